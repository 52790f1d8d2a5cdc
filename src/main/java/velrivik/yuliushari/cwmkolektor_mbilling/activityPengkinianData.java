/*
 * Shows the server's pengkinianData.php page for one customer in a WebView, with the host from
 * LoginLog and the customer number from the launching intent.
 */
package velrivik.yuliushari.cwmkolektor_mbilling;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class activityPengkinianData extends AppCompatActivity {
    WebView wv;
    LoginLog lg=new LoginLog();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pengkinian_data);
        wv=findViewById(R.id.webViewPengkinianData);
        wv.setWebViewClient(new WebViewClient());
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setLoadsImagesAutomatically(true);
        // The caller must supply the "nopel" extra; IuranTest shows Iuran starting this screen
        // with it.
        String url="http://"+lg.getUrl()+"/mchecking/pengkinianData.php?nopel="+getIntent().getStringExtra("nopel");
        wv.loadUrl(url);
    }
}
