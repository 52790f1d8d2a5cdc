/*
 * Robolectric tests of TestPrint. With one paired device the test text reaches its socket and the
 * socket ends closed; with none, the collector is warned.
 */
package velrivik.yuliushari.cwmkolektor_mbilling;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestPrintTest {

    @Test
    public void testTextReachesTheFirstPairedPrinter() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(
                Collections.singleton(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")));
        TestPrint screen = Robolectric.setupActivity(TestPrint.class);
        screen.findViewById(R.id.btnTestPrint).performClick();
        // readAllBytes returns because TestPrint closed the stream and the socket before its click
        // handler finished.
        String printed = new String(shadowOf(screen.mmSocket).getOutputStreamSink().readAllBytes());
        assertTrue(printed, printed.contains("Test Print") && printed.contains("Tanggal : "));
        assertFalse(screen.mmSocket.isConnected());
    }

    @Test
    public void noPairedPrinterIsToldToTheCollector() {
        // No bonded devices are set here, so TestPrint finds an empty set and stops before opening
        // a socket.
        Robolectric.setupActivity(TestPrint.class).findViewById(R.id.btnTestPrint).performClick();
        assertEquals("Printer bluetooth belum dipasangkan", ShadowToast.getTextOfLatestToast());
    }
}
