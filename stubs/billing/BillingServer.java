// Stand-in for the billing server's /mchecking/*.php pages, which can't be had here: a small
// working replacement on the JDK's com.sun.net.httpserver. It answers by the page name at the
// end of the path, whatever the host or prefix, from stubs/billing-data.txt (read at start);
// payments and submitted forms are kept in memory. The app reaches it through the JVM's proxy
// settings http.proxyHost=127.0.0.1 and http.proxyPort=<port>.
// On its own, from the project's root: java stubs/billing/BillingServer.java [port]
package billing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.*;

public class BillingServer {
    static final Map<String, String> pegawai = new HashMap<>();
    // nopel -> name, address, phone, monthly fee, months of arrears, fine, must be updated (1/0)
    static final Map<String, String[]> pelanggan = new TreeMap<>();
    // nopel, collector's name, months, amount, note, date
    static final List<String[]> pembayaran = new ArrayList<>();
    static final Map<String, List<String>> formulir = new HashMap<>();

    public static HttpServer start(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/billing-data.txt"))) {
            String[] f = line.split("\\|");
            if (f[0].equals("P")) pegawai.put(f[1], f[2]);
            if (f[0].equals("C")) pelanggan.put(f[1], Arrays.copyOfRange(f, 2, f.length));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", BillingServer::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            String[] p = kv.split("=", 2);
            q.put(p[0], p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
        String path = ex.getRequestURI().getPath(), page = path.substring(path.lastIndexOf('/') + 1), body;
        try {
            switch (page) {
                case "login.php": body = pegawai.getOrDefault(q.get("nopeg"), ""); break;
                case "getData.php": body = getData(q.get("id")); break;
                case "simpanIuran.php": body = simpanIuran(q); break;
                case "getHistory.php": body = history(q.get("nopeg"), false); break;
                case "getRekapPerforma.php": body = history(q.get("no"), true); break;
                case "getDataPelanggan.php": body = table(pelanggan.entrySet().stream().map(e -> e.getKey() + "<td>"
                        + String.join("<td>", Arrays.copyOf(e.getValue(), 6))).toArray(String[]::new)); break;
                case "inputGangguan.php": body = form(page, "no", q, "nopel", "gangguan"); break;
                case "pembayaranDP.php": body = form(page, "no", q, "nama", "alamat", "jumlah"); break;
                case "pengkinianData.php": body = form(page, "nopel", q, "alamat", "hp"); break;
                default: body = null;
            }
        } catch (RuntimeException e) {
            body = "Gagal~permintaan~salah";
        }
        byte[] b = (body == null ? "tidak ditemukan" : body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(body == null ? 404 : 200, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    // nine fields: name, status, address, fee, "Tunggakan : N", period, bill, fine, phone
    static String getData(String nopel) {
        String[] c = pelanggan.get(nopel);
        if (c == null) return "Pelanggan~tidak terdaftar~-~0~Tunggakan : 0~-~-~0~-";
        boolean perlu = c[6].equals("1");
        int tagihan = Integer.parseInt(c[4]) * Integer.parseInt(c[3]) + Integer.parseInt(c[5]);
        return String.join("~", perlu ? "Pelanggan" : c[0], perlu ? "perlu" : "aktif", c[1], c[3],
                "Tunggakan : " + c[4], "Periode : " + YearMonth.now(), "Total Tagihan : " + tagihan, c[5], c[2]);
    }

    static String simpanIuran(Map<String, String> q) {
        String[] c = pelanggan.get(q.get("id"));
        if (c == null) return "Gagal~tidak~terdaftar";
        if (c[6].equals("1")) return "Gagal~perlu~pengkinian";
        int bulan = Integer.parseInt(q.get("jum_pem"));
        int jumlah = bulan * Integer.parseInt(c[3]) + Integer.parseInt(c[5]) - Integer.parseInt(q.get("dis"));
        pembayaran.add(new String[]{q.get("id"), q.get("namapeg"), "" + bulan, "" + jumlah, q.get("ket"), "" + LocalDateTime.now().withNano(0)});
        c[4] = "" + Math.max(0, Integer.parseInt(c[4]) - bulan);
        if (c[4].equals("0")) c[5] = "0";
        return "Berhasil~pembayaran~tersimpan";
    }

    // a collector's payments, or their count and total
    static String history(String nopeg, boolean rekap) {
        String nama = pegawai.get(nopeg);
        List<String> rows = new ArrayList<>();
        int total = 0;
        for (String[] p : pembayaran) {
            if (!p[1].equals(nama)) continue;
            rows.add(String.join("<td>", p));
            total += Integer.parseInt(p[3]);
        }
        return rekap ? table(nama, "Transaksi<td>" + rows.size(), "Total<td>" + total) : table(rows.toArray(new String[0]));
    }

    static String table(String... rows) {
        return "<html><body><table border='1'><tr><td>" + String.join("</tr><tr><td>", rows) + "</tr></table></body></html>";
    }

    // a plain form that submits to its own page; what is submitted is kept and listed
    static String form(String page, String key, Map<String, String> q, String... fields) {
        List<String> isi = formulir.computeIfAbsent(page, k -> new ArrayList<>());
        String id = q.getOrDefault(key, ""), html = "<form action='" + page + "'><input type='hidden' name='" + key + "' value='" + id + "'>";
        if (q.containsKey(fields[0])) {
            String rec = key + "=" + id;
            for (String f : fields) rec += ", " + f + "=" + q.get(f);
            isi.add(rec);
            String[] c = pelanggan.get(id);
            if (page.equals("pengkinianData.php") && c != null) {
                c[1] = q.get("alamat");
                c[2] = q.get("hp");
                c[6] = "0";
            }
        }
        for (String f : fields) html += f + " <input name='" + f + "'><br>";
        return "<html><body>" + html + "<input type='submit' value='Simpan'></form><ul>" + (isi.isEmpty() ? "" : "<li>" + String.join("<li>", isi)) + "</ul></body></html>";
    }
}
