/*
 * Handles a collector's fee payment for one customer: it looks up the customer record, works out
 * the amount due, saves the payment on the server and prints a receipt on a paired Bluetooth
 * device. cek stores the typed customer number and runs getData, whose '~'-separated response
 * fills the shared data array and preselects the month count. Spinner changes and hitungDiskon
 * recompute the total from data, BesaranDenda and jumlah. simpan checks the arrears rules, starts
 * simpandata and prints through sendData, which needs bukaKoneksi to have opened the socket first;
 * closeKoneksi and onDestroy stop the reader thread and close the streams.
 */
package velrivik.yuliushari.cwmkolektor_mbilling;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.UUID;

public class Iuran extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    EditText myTextbox;
    EditText outputView;
    EditText txtInputNopel, txtJumlahBayar, txtKeterangan;
    Spinner txtBulanPembayaran;
    EditText txtDiskon;

    LoginLog lg = new LoginLog();
    BluetoothAdapter mBluetoothAdapter;
    BluetoothSocket mmSocket;
    BluetoothDevice mmDevice;

    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;

    /**
     * readBuffer collects the bytes of the incoming line until a newline; readBufferPosition is
     * the next free index and goes back to zero after each complete line.
     */
    byte[] readBuffer;
    TextView myLabel;

    int readBufferPosition;
    int counter;
    /**
     * Volatile so the worker thread sees the stop request that closeBT sets from the UI thread.
     */
    volatile boolean stopWorker;

    /**
     * Fields of the last lookup split on '~': index 0 is compared with Pelanggan, 3 is the monthly
     * fee, 4 is a label ending in ':' and the arrears count, and 7 is the fine; null before any
     * lookup and after a failed one.
     */
    String[] data;
    String nopel = "";
    /**
     * jumlah is the undiscounted total (months times fee plus fine); BesaranDenda is the fine from
     * the last lookup and stays 0 until one succeeds.
     */
    int jumlah, BesaranDenda = 0;
    /**
     * One progress dialog shared by both async tasks; each task replaces it in onPreExecute and
     * dismisses it on the UI thread.
     */
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iuran);
        outputView = findViewById(R.id.txtDetail);
        txtInputNopel = findViewById(R.id.txtNoPelanggan);
        txtJumlahBayar = findViewById(R.id.txtJumlahBayar);
        txtKeterangan = findViewById(R.id.txtKeterangan);
        txtBulanPembayaran = findViewById(R.id.txtComboPembayaran);
        txtDiskon=findViewById (R.id.txtDiskon);



        // Registering this activity as the listener makes every month choice rerun onItemSelected.
        txtBulanPembayaran.setOnItemSelectedListener(this);


    }

    @Override
    protected void onDestroy() {
        closeKoneksi(null);
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        // Before any successful lookup data is null, so selections change nothing.
        if (data != null) {
            // Example: 3 months at fee 40000 plus fine 10000 gives 130000; the spinner item and
            // data[3] must parse as integers or this throws NumberFormatException.
            jumlah = Integer.parseInt(txtBulanPembayaran.getSelectedItem().toString()) * Integer.parseInt(data[3]);
            jumlah = jumlah + BesaranDenda;

            txtJumlahBayar.setText(jumlah + "");
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parentView) {
        txtJumlahBayar.setText("80000");
    }
    /**
     * Subtracts the discount from jumlah, not from the displayed amount, so with a total of 150000
     * pressing it again with 20000 still shows 130000 and does not stack. A blank or non-numeric
     * discount leaves the field unchanged.
     */
    public void hitungDiskon(View v){
        try{
            int dis=Integer.parseInt(txtDiskon.getText ().toString ());
            int x=jumlah-dis;

            txtJumlahBayar.setText ("" + x);
        }catch (Exception e){

        }

    }

    /**
     * The customer number is uppercased before the lookup, and simpandata and the receipt reuse
     * this same nopel.
     */
    public void cek(View v) {
        nopel = txtInputNopel.getText().toString().toUpperCase();
        new getData(this).execute();
    }

    public void simpan(View v) {
        //kalau tunggakan diatas 12 bulan ditolak.
        //kalau pembayaran kurang dari tunggakan tidak bisa simpan
        try{
            // The arrears count is the number after the first ':' in data[4]; a null data array or
            // a label without ':' throws and is only printed, so nothing is saved.
            int tgk=Integer.parseInt(data[4].split(":")[1].trim());
            int jumlahPembayaran=Integer.parseInt(txtBulanPembayaran.getSelectedItem().toString());
            System.out.print ("Tunggakan = "+tgk+" jumlah pembayaran = "+jumlahPembayaran+"\n");
            // Example: arrears 5 with 6 months selected is saved; arrears 5 with 3 months is
            // refused; arrears of 13 or more is refused whatever is selected.
            if (tgk <= 12) {
                if(jumlahPembayaran>=tgk){
                    // The save request runs in the background while sendData prints at once, so
                    // the receipt does not wait for the server's answer; calling sendData twice
                    // prints two copies.
                    new simpandata(this).execute();
                    sendData();
                    sendData();
                }
                 else {
                        Toast.makeText(getApplicationContext(),
                                "Pembayaran tagihan harus sampai lunas tunggakan bulan berjalan",
                                Toast.LENGTH_SHORT).show();
                    }
             }else {
                Toast.makeText(getApplicationContext(),
                        "Tagihan tidak dapat diproses karena melebihi kriteria tunggakan, Pembayaran harus dilakukan di kantor",
                        Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    //method button print
    public void cetaknota(View v){
        try{
            sendData();
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    public void bukaKoneksi(View v) {
        try{
            // findBT catches its own errors but openBT rethrows, so the success toast appears only
            // after the socket has connected.
            findBT();
            openBT();
            Toast.makeText(getApplicationContext(),
                    "Koneksi Terhubung", Toast.LENGTH_SHORT).show();
        }catch (Exception ex) {
            Log.println(Log.ERROR,"error:",ex.getMessage());
        }

    }
    public void closeKoneksi(View v) {
        try {
            closeBT();
        }catch (Exception e) {
            e.printStackTrace();
        }

    }


    /////////////////////////////////////////////////////bluetoth;
    public void findBT() {
        try
        {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                Toast.makeText(getApplicationContext(),
                        "No bluetooth adapter available", Toast.LENGTH_SHORT).show();
                myLabel.setText("No bluetooth adapter available");
            }

            if (!mBluetoothAdapter.isEnabled()) { //memastikan setting blutooth pada smartphone nyala
                Intent enableBluetooth = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The enable request is asynchronous, so the method goes on to read the bonded
                // devices without waiting for the user's answer.
                startActivityForResult(enableBluetooth, 0);
            }
            // the first paired device is used as the printer
            Set< BluetoothDevice > pairedDevices = mBluetoothAdapter.getBondedDevices();
            // Takes whichever bonded device the set yields first; with no bonded device mmDevice
            // keeps its earlier value, which is null if it was never set.
            if (pairedDevices.size() > 0)
            {
                for (BluetoothDevice device : pairedDevices)
                {
                    mmDevice = device;
                    break;
                }
            }
        }catch(NullPointerException e)
        {
            e.printStackTrace();
        }
        catch(Exception e){
            e.printStackTrace();
        }

    }
    public void openBT() throws IOException {
        try {
            // Fixed service UUID used to open the RFCOMM socket to the chosen device.
            UUID uuid=UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
            mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            // connect blocks until the link is made or fails; on failure the catch closes the
            // socket and rethrows to bukaKoneksi.
            mmSocket.connect();
            mmOutputStream = mmSocket.getOutputStream();
            mmInputStream = mmSocket.getInputStream();

            // The listener thread starts only after both streams exist, because it polls
            // mmInputStream.
            beginListenForData();

        }catch(NullPointerException e){
            e.printStackTrace();
            throw e;
        }catch(Exception e){
            e.printStackTrace();
            mmSocket.close();
            throw e;
        }

    }

    public void beginListenForData() {
        try{
            // The Handler is created on the calling UI thread, so the toasts it posts run there
            // and not on the worker.
            final Handler handler = new Handler();

            final byte delimiter = 10; //This is the ASCII code for a newline character

            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];

            workerThread = new Thread(new Runnable() {
                public void run() {
                    // Polls available() so that read never blocks; the loop ends on an interrupt,
                    // when closeBT sets stopWorker, or on an IOException from the stream.
                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                        try {

                            int bytesAvailable = mmInputStream.available();
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                mmInputStream.read(packetBytes);
                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = packetBytes[i];
                                    // A newline ends a message: the bytes gathered since the last
                                    // one become a US-ASCII string and the buffer restarts at
                                    // index 0.
                                    if (b == delimiter) {
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        // This local data shadows the field, so the toast shows
                                        // the received line and not the customer record.
                                        final String data = new String(encodedBytes, "US-ASCII");
                                        readBufferPosition = 0;
                                        handler.post(new Runnable() {
                                            public void run() {
                                                 Toast.makeText(getApplicationContext(),
                                                    data, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    } else {
                                        // Any byte other than a newline is appended; the buffer
                                        // holds at most 1024 bytes of one pending line.
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }
                        }
                        catch (IOException ex) {
                            stopWorker = true;
                        }
                    }
                }
            });

            workerThread.start();
        }catch(NullPointerException e) {
            e.printStackTrace();
        }catch(Exception e) {
            e.printStackTrace();
        }

    }
    public void sendData() throws IOException {
        try{
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date date = new Date();
            System.out.println(dateFormat.format(date));
            String msg = "\n _________________________\n" +
                    "PT Contoh Tirta Abadi cab. Kota "+
                    "\n" +
                    "Jl. Contoh No. 1 -" +
                    "  dekat Pasar Contoh \n" +
                    "Kota Contoh\n" +
                    " 080000000001/080000000002\n"+
                    "_________________________ \n"+
                    "Tanggal : "+dateFormat.format(date)+"\n";
            // Receipt fields come from the last lookup's data array; with data null this throws
            // and the catch skips printing.
            msg +=nopel+"\n";
            msg += data[0]+"\n";
            msg += data[2]+"\n";
            msg+=data[8]+"\n";
            msg += data[4]+" Bulan \n";
            msg += data[5]+"\n";
            msg += "Iuran : "+data[3]+"\n";
            msg += "Denda : "+data[7]+"\n";
            msg += data[6]+"\n \n";
            msg += "Jumlah Pembayaran : "+txtBulanPembayaran.getSelectedItem().toString()+" Bulan \n";
            msg += "Kolektor : "+lg.getNamaPeg()+"\n";
            msg += "No Kolektor : "+lg.getNopeg()+"\n";
            msg+= "Total Bayar : "+txtJumlahBayar.getText().toString()+"\n \n";
            msg+= "terima kasih atas pembayarannya. \n simpan struk ini sebagai bukti pembayaran yang sah. \n \n \n \n";

            // getBytes uses the platform default charset; before bukaKoneksi mmOutputStream is
            // null, and the NullPointerException caught below means nothing prints and no toast
            // appears.
            mmOutputStream.write(msg.getBytes());

            Toast.makeText(getApplicationContext(),
                    "Mencetak Struk", Toast.LENGTH_SHORT).show();

        }catch(NullPointerException e) {
            e.printStackTrace();
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void closeBT() throws IOException {
        try {
            // Setting stopWorker first lets the reader loop exit. All the closes share one try, so
            // once one throws the rest are skipped; when nothing was ever opened the first close
            // throws NullPointerException and is swallowed.
            stopWorker = true;
            mmOutputStream.close();
            mmInputStream.close();
            mmSocket.close();
            myLabel.setText("Bluetooth Closed");
        }catch(NullPointerException e){
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /////////////////////////////////////////////Async task

    private class simpandata extends AsyncTask< String, Void, Void > {
        private final Context context;

        public simpandata(Context c) {
            this.context = c;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request and overwrites the shared progress field
            // with a new dialog.
            progress = new ProgressDialog(this.context);
            progress.setMessage("Loading");
            progress.show();
        }

        @Override
        protected Void doInBackground(String... params) {

            try {
                // A blank discount is sent as 0.
                int diskon=txtDiskon.length ()==0 ? 0 : Integer.parseInt (txtDiskon.getText ().toString ());
                // The customer number, collector name and note are URL-encoded; the month count
                // from the spinner and the integer discount are appended as they are.
                URL url = new URL("http://" + lg.getUrl() +
                        "/mchecking/simpanIuran.php?id=" + URLEncoder.encode(nopel, "UTF-8") +"&namapeg="+URLEncoder.encode(lg.getNamaPeg (), "UTF-8")+
                        "&jum_pem="+txtBulanPembayaran.getSelectedItem ().toString ()+
                        "&ket="+URLEncoder.encode(txtKeterangan.getText ().toString (), "UTF-8")+ "&dis="+diskon);
                System.out.println(url.toString());
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                con.setRequestProperty("USER-AGENT", "Mozilla/5.0");
                con.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
                // getResponseCode sends the request; getInputStream then throws IOException for an
                // error status, which ends in the 'server unreachable' branch.
                con.getResponseCode();

                final StringBuilder output = new StringBuilder();
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String line;
                System.out.println("" + br);
                // Lines are joined without separators, so the whole response is read as one
                // '~'-separated string.
                while ((line = br.readLine()) != null) {
                    output.append(line);
                }
                br.close();

                // UI updates must run on the main thread, so the result toast and the dialog
                // dismissal are posted through runOnUiThread.
                Iuran.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Expects at least three '~' parts: a status and then two note parts
                        // joined with a space.
                        String[] jawaban = output.toString().split("~");
                        String hasil = "Simpan : " + jawaban[0] + "\n Keterangan:"+jawaban[1]+" "+jawaban[2];
                        Toast.makeText(getApplicationContext(),
                                hasil, Toast.LENGTH_SHORT).show();
                        progress.dismiss();
                    }
                });

            } catch (MalformedURLException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
                Iuran.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Server tidak dapat dihubungi", Toast.LENGTH_SHORT).show();
                        progress.dismiss();
                    }
                });
            }

            return null;
        }
    }
    private class getData extends AsyncTask<String, Void, Void> {
        private final Context context;

        public getData(Context c) {
            this.context = c;
        }

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(this.context);
            progress.setMessage("Loading");
            progress.show();
        }

        @Override
        protected Void doInBackground(String... params) {

            try {


                URL url = new URL("http://" + lg.getUrl() + "/mchecking/getData.php?id=" + URLEncoder.encode(nopel, "UTF-8"));
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                con.setRequestProperty("USER-AGENT", "Mozilla/5.0");
                con.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
                con.getResponseCode();

                final StringBuilder output = new StringBuilder();
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String line;
                System.out.println("" + br);
                while ((line = br.readLine()) != null) {
                    output.append(line);
                }
                br.close();

                Iuran.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Parsing runs on the UI thread, so data is replaced only there, where
                        // onItemSelected and simpan also read it.
                        data = output.toString().split("~");
                        String hasil = data[0] + "\n" + nopel + "\n" + data[2] + "\nIuran:" + data[3] + "\n" + data[6] + "\n" + data[4] + "\n" +
                                data[5] + "\nDenda:" + data[7] + "\nHP:" + data[8];
                        outputView.setText(hasil);
                        // A first field other than Pelanggan marks a billable record; Pelanggan
                        // with data[1] equal to perlu opens activityPengkinianData for this
                        // customer instead.
                        if (!data[0].equals("Pelanggan")) {
                            int tgk=Integer.parseInt(data[4].split(":")[1].trim());
                            // The month count is the arrears clamped to 1..12 and turned into a
                            // zero-based spinner index: arrears 15 selects index 11 and arrears 0
                            // selects index 0.
                            txtBulanPembayaran.setSelection(Math.max(1, Math.min(tgk, 12))-1);
                            BesaranDenda = Integer.parseInt(data[7]);
                            // The total is also computed here directly, so it is correct even when
                            // the selection is unchanged and the listener does not fire.
                            jumlah = Integer.parseInt(txtBulanPembayaran.getSelectedItem().toString()) * Integer.parseInt(data[3]);
                            jumlah = jumlah + BesaranDenda;

                            txtJumlahBayar.setText(jumlah + "");
                        }
                        else if(data[1].equals("perlu")){
                            Intent i = new Intent(getBaseContext(), activityPengkinianData.class);
                            i.putExtra("nopel", nopel);
                            startActivity(i);
                        }

                        progress.dismiss();
                    }
                });

            } catch (MalformedURLException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
                Iuran.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Clearing data stops later month changes and simpan from using the
                        // previous customer's record.
                        data = null;
                        Toast.makeText(getApplicationContext(),
                                "Server tidak dapat dihubungi", Toast.LENGTH_SHORT).show();
                        progress.dismiss();
                    }
                });
            }

            return null;
        }

    }
}
