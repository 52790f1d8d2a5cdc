/*
 * Robolectric tests of the Iuran payment screen against the local BillingServer that Stub starts.
 * setUp fills LoginLog as a login would and opens the screen. The helpers click its buttons and
 * poll with Stub.await until the background answer shows. The tests cover the customer check,
 * recalculation of the amount, the save rules, server failures, the printer connection and
 * receipt, and the redirect for customers whose data must be updated.
 */
package velrivik.yuliushari.cwmkolektor_mbilling;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IuranTest {
    Iuran iuran;

    @Before
    public void setUp() throws Exception {
        Stub.start();
        Stub.login("1001", "Budi Santoso");
        iuran = Robolectric.setupActivity(Iuran.class);
    }

    /**
     * The output is cleared first, so the wait ends only on the new answer and not on the previous
     * customer's text.
     */
    void cek(String nopel) throws Exception {
        iuran.txtInputNopel.setText(nopel);
        iuran.outputView.setText("");
        iuran.findViewById(R.id.btnCek).performClick();
        Stub.await(() -> iuran.outputView.length() > 0);
    }

    /**
     * Position n - 1 selects n months; idling the main looper lets the selection listener
     * recompute the amount before it is read.
     */
    String months(int n) {
        iuran.txtBulanPembayaran.setSelection(n - 1);
        shadowOf(Looper.getMainLooper()).idle();
        return iuran.txtJumlahBayar.getText().toString();
    }

    String simpan() throws Exception {
        return simpan(R.id.btnSimpan);
    }

    /** Clicks the button and returns the toast that the answer brings. */
    String simpan(int button) throws Exception {
        ShadowToast.reset();
        iuran.findViewById(button).performClick();
        // Toasts starting with "Mencetak" are skipped, so the wait ends on the server's reply.
        Stub.await(() -> ShadowToast.getLatestToast() != null && !ShadowToast.getTextOfLatestToast().startsWith("Mencetak"));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void cekShowsTheCustomerAndTheAmountForTheArrears() throws Exception {
        // Lower-case input still finds A001. The amounts fit 25000 a month plus 5000: 3 × 25000 +
        // 5000 = 80000.
        cek("a001");
        assertTrue(iuran.outputView.getText().toString().startsWith("Ahmad\nA001\nJl. Mawar 1\nIuran:25000"));
        assertEquals("3", iuran.txtBulanPembayaran.getSelectedItem());
        assertEquals("80000", iuran.txtJumlahBayar.getText().toString());
    }

    @Test
    public void otherMonthsAndADiscountRecomputeTheAmount() throws Exception {
        cek("A001");
        // 5 × 25000 + 5000 = 130000; the 10000 discount then gives 120000.
        assertEquals("130000", months(5));
        iuran.txtDiskon.setText("10000");
        iuran.findViewById(R.id.btnHitungDiskon).performClick();
        assertEquals("120000", iuran.txtJumlahBayar.getText().toString());
    }

    @Test
    public void simpanRefusesArrearsOverTwelveAndPaymentsBelowTheArrears() throws Exception {
        // A003 is refused for arrears beyond twelve months. A001 with two months selected against
        // three in arrears is refused for paying too little.
        cek("A003");
        assertEquals("Tagihan tidak dapat diproses karena melebihi kriteria tunggakan, Pembayaran harus dilakukan di kantor", simpan());
        cek("A001");
        months(2);
        assertEquals("Pembayaran tagihan harus sampai lunas tunggakan bulan berjalan", simpan());
    }

    @Test
    public void anEmptyDiscountSavesThePaymentWithoutOne() throws Exception {
        cek("A005");
        iuran.txtDiskon.setText("");
        assertEquals("Simpan : Berhasil\n Keterangan:pembayaran tersimpan", simpan());
    }

    @Test
    public void anUnreachableServerIsToldAndTheLastCustomerIsNotKept() throws Exception {
        cek("A001");
        // A closed local port makes each request fail. Save and check must then both report this,
        // dismiss the dialog and leave data null instead of keeping A001.
        LoginLog.url = "127.0.0.1:1";
        assertEquals("Server tidak dapat dihubungi", simpan());
        assertFalse(iuran.progress.isShowing());
        iuran.txtInputNopel.setText("A002");
        assertEquals("Server tidak dapat dihubungi", simpan(R.id.btnCek));
        assertFalse(iuran.progress.isShowing());
        assertNull(iuran.data);
    }

    @Test
    public void closingTheScreenReleasesThePrinterAndAFailedConnectIsNotShownAsConnected() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(
                Collections.singleton(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")));
        ActivityController<Iuran> screen = Robolectric.buildActivity(Iuran.class).setup();
        screen.get().findViewById(R.id.btnBukaKoneksi).performClick();
        BluetoothSocket socket = screen.get().mmSocket;
        screen.destroy();
        assertFalse(socket.isConnected());
        ShadowToast.reset();
        // The connect click on the setUp screen must raise no toast at all.
        iuran.findViewById(R.id.btnBukaKoneksi).performClick();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void customerWhoseDataMustBeUpdatedOpensTheUpdateScreen() throws Exception {
        // A004 is flagged for update, so the check opens activityPengkinianData with A004 as the
        // "nopel" extra.
        cek("A004");
        Intent next = shadowOf(iuran).getNextStartedActivity();
        assertEquals(activityPengkinianData.class.getName(), next.getComponent().getClassName());
        assertEquals("A004", next.getStringExtra("nopel"));
    }

    @Test
    public void simpanSavesThePaymentAndThePrinterGetsTheReceipt() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        iuran.findViewById(R.id.btnBukaKoneksi).performClick();
        assertTrue(iuran.mmSocket.isConnected());
        // the printer's side is read while the app prints: the pipe holds less than a receipt
        InputStream sink = shadowOf(iuran.mmSocket).getOutputStreamSink();
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Draining the sink on its own thread keeps the app's writes from blocking; transferTo
        // ends once the connection is closed.
        Thread reader = new Thread(() -> {
            try {
                sink.transferTo(printed);
            } catch (java.io.IOException e) {
            }
        });
        reader.start();

        // A002 owes one month at 30000 with no fine, since two months below come to exactly 60000.
        cek("A002");
        iuran.txtKeterangan.setText("lunas Desember");
        assertEquals("Simpan : Berhasil\n Keterangan:pembayaran tersimpan", simpan());
        iuran.findViewById(R.id.btnCetak).performClick();
        // Even with two months selected after the print click, every printed footer must still
        // show one month and 30000.
        assertEquals("60000", months(2));
        iuran.findViewById(R.id.btnTutupKoneksi).performClick();
        reader.join(5000);
        assertFalse(iuran.mmSocket.isConnected());

        String receipt = "\nA002\nWati\nJl. Melati 2\n081200000002\nTunggakan : 1 Bulan \n";
        String end = "Jumlah Pembayaran : 1 Bulan \nKolektor : Budi Santoso\nNo Kolektor : 1001\nTotal Bayar : 30000\n";
        // Four pieces from each split pin how many copies of the receipt's header and footer
        // reached the printer.
        assertEquals(4, printed.toString().split(receipt).length);
        assertEquals(4, printed.toString().split(end).length);
        // The server's history rows join nopel, collector, months, amount and note with <td>.
        try (InputStream history = new URL("http://cdn.billing.example/mchecking/getHistory.php?nopeg=1001").openStream()) {
            assertTrue(new String(history.readAllBytes()).contains("A002<td>Budi Santoso<td>1<td>30000<td>lunas Desember"));
        }
    }
}
