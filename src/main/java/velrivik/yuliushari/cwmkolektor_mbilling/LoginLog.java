/*
 * Holds the session's employee number, employee name and server host in static fields, so every
 * LoginLog instance created by any activity reads and writes the same values.
 */
package velrivik.yuliushari.cwmkolektor_mbilling;

public class LoginLog {
    public static String nopeg;
    public static String url;
    public static String namapeg;

    public void setNopeg(String np){
        nopeg = np;

    }
    /**
     * Maps a server index to a host; index 0 and any index outside 0 to 4 give the same default
     * host.
     */
    public void setUrl(int server){
        switch (server){
            case 0 : url="cdn.billing.example";
                break;
            case 1 : url="cdn.billing.example/billingbula";
                break;
            case 2 : url="cdn.billing.example/billingsorsel";
                break;
            case 3 : url="dyn.server.example";
                break;
            case 4 : url = "192.168.0.104";
                break;
            default : url="cdn.billing.example";
        }

    }

    public String getNopeg(){
        return nopeg;
    }
    public void setNamaPeg(String nama){
        namapeg=nama;
    }
    public String getNamaPeg(){
        return namapeg;
    }

    public String getUrl(){
        return url;
    }

}
