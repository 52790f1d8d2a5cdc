/*
 * Landing screen that greets the collector by the name held in the shared LoginLog session and
 * sends each button press to its feature screen by starting an activity.
 */
package velrivik.yuliushari.cwmkolektor_mbilling;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class Home extends AppCompatActivity {
    TextView nama;
    LoginLog lg=new LoginLog();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        nama=findViewById (R.id.txtNamaPeg);
        nama.setText ("Halo "+lg.getNamaPeg ());
    }

    /**
     * Handlers take a View so they can be bound as click callbacks; each one only starts its
     * target activity and leaves Home on the back stack.
     */
    public void iuran(View v){

        Intent i= new Intent(this, Iuran.class);
        startActivity(i);
    }
    public void history(View v){

        Intent i= new Intent(this, ActivityHistory.class);
        startActivity(i);
    }
    public void pembayaranDP(View v){

        Intent i= new Intent(this, Pembayaran_DP.class);
        startActivity(i);
    }
    public void TestPrinter(View v){

        Intent i= new Intent(this, TestPrint.class);
        startActivity(i);
    }
    /**
     * Clearing the employee number ends the session for every screen that reads LoginLog; finish
     * removes Home so Back cannot return to it after logout.
     */
    public void logout(View v){
        lg.setNopeg ("");
        Intent i =new  Intent(this,MainActivity.class);
        startActivity (i);
        finish();
    }
    public void cariPelanggan(View v){
        Intent i =new  Intent(this,activity_Cari_Pelanggan.class);
        startActivity (i);

    }

    public void inputGangguan(View v){
        Intent i =new  Intent(this,inputGangguan.class);
        startActivity (i);

    }
    public void viewRekap(View v){
        Intent i =new  Intent(this,RekapPerformance.class);
        startActivity (i);
    }


}
