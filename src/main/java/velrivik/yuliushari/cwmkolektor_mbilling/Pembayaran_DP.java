/*
 * Shows the server's pembayaranDP.php page for the logged-in collector in a WebView, with the host
 * and employee number taken from LoginLog.
 */
package velrivik.yuliushari.cwmkolektor_mbilling;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Pembayaran_DP extends AppCompatActivity {
    WebView wv;
    LoginLog lg=new LoginLog();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pembayaran_dp);
        wv=findViewById(R.id.webViewPembayaranDP);
        // A plain WebViewClient keeps links and form submits inside this view instead of handing
        // them to a browser.
        wv.setWebViewClient(new WebViewClient());
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setLoadsImagesAutomatically(true);
        String url="http://"+lg.getUrl()+"/mchecking/pembayaranDP.php?no="+lg.getNopeg();
        wv.loadUrl(url);
    }
}
