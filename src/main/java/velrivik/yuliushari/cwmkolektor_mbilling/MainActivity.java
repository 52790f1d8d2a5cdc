/*
 * Logs a collector in by employee number. login checks the field, stores the chosen server in
 * LoginLog and starts cekLogin. cekLogin shows a progress dialog, then asks the server's login
 * page for the collector's name off the main thread. When the answer comes it dismisses the dialog
 * and either warns with a toast or saves the number and name and opens Home. The body decides
 * which: null for no connection, empty for an unknown number, otherwise the name.
 */
package velrivik.yuliushari.cwmkolektor_mbilling;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class MainActivity extends AppCompatActivity {
    EditText txtNopeg;
    Spinner txtServer;
    /**
     * LoginLog values outlive this instance: the tests read back, through a fresh LoginLog, what a
     * login stored here.
     */
    LoginLog lg = new LoginLog();
    String nopeg = "";
    /**
     * Created by cekLogin.onPreExecute and dismissed by its onPostExecute.
     */
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        txtNopeg = findViewById(R.id.txtNopeg);
        txtServer = findViewById(R.id.txtServer);
    }

    public void login(View v) {
        nopeg = txtNopeg.getText().toString().trim();
        if (nopeg.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Nomor pegawai harus diisi", Toast.LENGTH_SHORT).show();
            return;
        }
        // This must come before execute, because doInBackground builds its URL from the stored
        // host. LoginTest shows spinner position 1 selecting a host that carries a path prefix.
        lg.setUrl(txtServer.getSelectedItemPosition());
        new cekLogin(this).execute();
    }

    private class cekLogin extends AsyncTask<String, Void, String> {
        private final Context context;

        public cekLogin(Context c) {
            this.context = c;
        }

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(this.context);
            progress.setMessage("Loading");
            progress.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Encoding the number keeps characters such as & or spaces from breaking the
                // query.
                URL url = new URL("http://" + lg.getUrl() + "/mchecking/login.php?nopeg=" + URLEncoder.encode(nopeg, "UTF-8"));
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder responseOutput = new StringBuilder();
                String line;
                // readLine drops line breaks, so a body of several lines is joined into one string
                // before it is trimmed.
                while ((line = br.readLine()) != null) {
                    responseOutput.append(line);
                }
                br.close();
                return responseOutput.toString().trim();
            } catch (IOException e) {
                e.printStackTrace();
                // null rather than an empty string marks a failed connection, so onPostExecute can
                // tell it apart from an unknown number.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String nama) {
            progress.dismiss();
            if (nama == null) {
                Toast.makeText(getApplicationContext(), "Server tidak dapat dihubungi", Toast.LENGTH_SHORT).show();
            } else if (nama.isEmpty()) {
                Toast.makeText(getApplicationContext(), "Nomor pegawai tidak terdaftar", Toast.LENGTH_SHORT).show();
            } else {
                lg.setNopeg(nopeg);
                lg.setNamaPeg(nama);
                startActivity(new Intent(MainActivity.this, Home.class));
            }
        }
    }
}
