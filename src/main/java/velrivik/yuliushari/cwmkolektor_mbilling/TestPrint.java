/*
 * When the button is pressed, sends a short dated test text to the first paired Bluetooth device
 * over an RFCOMM socket. It then closes the connection and reports either success or the exception
 * message in a toast.
 */
package velrivik.yuliushari.cwmkolektor_mbilling;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class TestPrint extends AppCompatActivity {
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Kept as a field after closing so the connection can be inspected; each press replaces it.
     */
    BluetoothSocket mmSocket;
    OutputStream mmOutputStream;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_print);
    }

    public void testPrint(View v) {
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // the first paired device is used as the printer
            BluetoothDevice mmDevice = null;
            // Takes whichever bonded device the set yields first and ignores the rest; an empty
            // set leaves mmDevice null.
            for (BluetoothDevice device : mBluetoothAdapter.getBondedDevices()) {
                mmDevice = device;
                break;
            }
            if (mmDevice == null) {
                Toast.makeText(getApplicationContext(), "Printer bluetooth belum dipasangkan", Toast.LENGTH_SHORT).show();
                return;
            }
            // The standard Serial Port Profile UUID, so the socket opens a serial channel to the
            // device.
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
            mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            try {
                mmSocket.connect();
                mmOutputStream = mmSocket.getOutputStream();
                DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                String msg = "\n Test Print Printer Bluetooth\n Tanggal : " + dateFormat.format(new Date()) + "\n \n \n";
                mmOutputStream.write(msg.getBytes());
                mmOutputStream.close();
            } finally {
                mmSocket.close();
            }
            Toast.makeText(getApplicationContext(), "Test print berhasil", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Test print gagal: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
