package velrivik.yuliushari.cwmkolektor_mbilling;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import billing.BillingServer;
import com.sun.net.httpserver.HttpServer;
import java.util.function.BooleanSupplier;

/** Starts the billing server stand-in once and waits for the app's background work. */
class Stub {
    static HttpServer server;

    static void start() throws Exception {
        if (server == null) server = BillingServer.start(Integer.getInteger("http.proxyPort"));
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** LoginLog as MainActivity leaves it after a login on server 0. */
    static void login(String nopeg, String nama) {
        LoginLog lg = new LoginLog();
        lg.setUrl(0);
        lg.setNopeg(nopeg);
        lg.setNamaPeg(nama);
    }
}
