/*
 * Robolectric checks that each Home button starts its screen. They also check that each WebView
 * screen loads the server page for the logged-in collector, read back from the shadow WebView
 * without any network.
 */
package velrivik.yuliushari.cwmkolektor_mbilling;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void eachHomeButtonOpensItsScreen() {
        Stub.login("1001", "Budi Santoso");
        Home home = Robolectric.setupActivity(Home.class);
        // buttons and screens are parallel arrays. Each getNextStartedActivity call consumes one
        // intent, so a button that starts nothing fails at its own index.
        int[] buttons = {R.id.btnIuran, R.id.btnHistory, R.id.btnPembayaranDP, R.id.btnTestPrinter,
                R.id.btnCariPelanggan, R.id.btnInputGangguan, R.id.btnRekap};
        Class<?>[] screens = {Iuran.class, ActivityHistory.class, Pembayaran_DP.class, TestPrint.class,
                activity_Cari_Pelanggan.class, inputGangguan.class, RekapPerformance.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    String loaded(Class<? extends Activity> screen, int webView) {
        // Every screen gets the "nopel" extra A004: activityPengkinianData reads it, and
        // Pembayaran_DP ignores it.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("nopel", "A004");
        WebView wv = Robolectric.buildActivity(screen, i).setup().get().findViewById(webView);
        // getLastLoadedUrl records the loadUrl call, so the URL is checked without the page being
        // fetched.
        return shadowOf(wv).getLastLoadedUrl();
    }

    @Test
    public void webScreensLoadTheirServerPageForTheCollector() {
        // Server 0, as set by Stub.login, has no path prefix, so each expected URL goes straight
        // to /mchecking/.
        Stub.login("1001", "Budi Santoso");
        String server = "http://cdn.billing.example/mchecking/";
        assertEquals(server + "getHistory.php?nopeg=1001", loaded(ActivityHistory.class, R.id.WebViewHistory));
        assertEquals(server + "getDataPelanggan.php?no=1001", loaded(activity_Cari_Pelanggan.class, R.id.WebViewCariPelanggan));
        assertEquals(server + "inputGangguan.php?no=1001", loaded(inputGangguan.class, R.id.webViewGangguan));
        assertEquals(server + "getRekapPerforma.php?no=1001", loaded(RekapPerformance.class, R.id.webViewRekapPerformance));
        assertEquals(server + "pembayaranDP.php?no=1001", loaded(Pembayaran_DP.class, R.id.webViewPembayaranDP));
        assertEquals(server + "pengkinianData.php?nopel=A004", loaded(activityPengkinianData.class, R.id.webViewPengkinianData));
    }
}
