/*
 * Opens the server's customer search page in a WebView, identifying the collector by the employee
 * number held in LoginLog.
 */
package velrivik.yuliushari.cwmkolektor_mbilling;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class activity_Cari_Pelanggan extends AppCompatActivity {

    WebView wv;
    LoginLog lg = new LoginLog();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__cari__pelanggan);
        wv=findViewById(R.id.WebViewCariPelanggan);
        wv.setWebViewClient(new WebViewClient());
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setLoadsImagesAutomatically(true);
        // The URL is built once in onCreate, so a server or employee change made later is seen
        // only when this screen is created again.
        String url="http://"+lg.getUrl ()+"/mchecking/getDataPelanggan.php?no="+lg.getNopeg();
        wv.loadUrl (url);
    }

}
