/*
 * Robolectric tests of login against the local BillingServer. The login helper fills in the number
 * and the server spinner, clicks login, and waits until a toast or a started activity appears. It
 * returns the started intent, or null if none was started. The tests cover a known number, empty
 * and unknown numbers, and logout from Home.
 */
package velrivik.yuliushari.cwmkolektor_mbilling;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        Stub.start();
        main = Robolectric.setupActivity(MainActivity.class);
    }

    Intent login(String nopeg, int server) throws Exception {
        ((EditText) main.findViewById(R.id.txtNopeg)).setText(nopeg);
        ((Spinner) main.findViewById(R.id.txtServer)).setSelection(server);
        ShadowToast.reset();
        main.findViewById(R.id.btnLogin).performClick();
        // Stub.await gives up silently after 100 rounds of 50 ms, about five seconds, so a stalled
        // request shows up as a failed assertion below.
        Stub.await(() -> ShadowToast.getLatestToast() != null || shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void knownNumberOpensHomeWhichGreetsTheCollector() throws Exception {
        Intent home = login("1001", 1);
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        // A fresh LoginLog sees what MainActivity stored, so these values are shared across
        // instances.
        LoginLog lg = new LoginLog();
        assertEquals("1001", lg.getNopeg());
        assertEquals("cdn.billing.example/billingbula", lg.getUrl());
        TextView nama = Robolectric.buildActivity(Home.class, home).setup().get().findViewById(R.id.txtNamaPeg);
        assertEquals("Halo Budi Santoso", nama.getText().toString());
    }

    @Test
    public void unknownOrEmptyNumberStaysWithAMessage() throws Exception {
        // The empty number is rejected before any request is made. 9999 gets an empty body from
        // the server, so the screen stays with a toast.
        assertNull(login("", 0));
        assertEquals("Nomor pegawai harus diisi", ShadowToast.getTextOfLatestToast());
        assertNull(login("9999", 0));
        assertEquals("Nomor pegawai tidak terdaftar", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutClearsNopegAndGoesBackToLogin() {
        Stub.login("1002", "Sari");
        Home home = Robolectric.setupActivity(Home.class);
        home.findViewById(R.id.btnLogout).performClick();
        // Logout leaves an empty employee number, not null.
        assertEquals("", new LoginLog().getNopeg());
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
