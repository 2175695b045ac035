/*
 * A stand-in for the payment gateway server, for runs and tests that must not reach the real one.
 * It serves the gateway's HTTP protocol (JSON, see the handlers below) on 127.0.0.1 at a port picked at start and
 * computes every answer from the request. It remembers the transactions it is sent (/card, /intent); each stays
 * PENDING until the payer's side settles it: settle(...) or POST /settle, as the payer's bank would.
 */
package gateway;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GatewayStandIn {
    private static final class Txn {
        String status = "PENDING";
        String clientCode;
        String clientTxnId;
        String amount;
        String transDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        transient String clientName;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Txn> txns = new ConcurrentHashMap<>();
    private HttpServer server;
    private String base;

    public static void main(String[] args) throws IOException {
        System.out.println(new GatewayStandIn().start());
    }

    /** Starts serving and returns the base URL, http://127.0.0.1:port. */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The payer's bank ends the transaction with "SUCCESS" or "FAILED". */
    public void settle(String clientTxnId, String status) {
        Txn txn = txns.get(clientTxnId);
        if (txn != null) txn.status = status;
    }

    /** Where the QR page sends the payer once the transaction is settled. */
    public String redirectUrl(String clientTxnId) {
        Txn t = txns.get(clientTxnId);
        String text = "status=" + t.status + "&clientCode=" + t.clientCode + "&clientTxnId=" + t.clientTxnId
                + "&amount=" + t.amount + "&transDate=" + t.transDate;
        return base + "/qr/response?qrPaymentResponse=1&relDetail=" + enc(t.clientTxnId) + "&response="
                + Base64.getUrlEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)) + "&clientResponse=" + enc(t.clientCode);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (ex.getRequestMethod().equals("GET")) {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                if (path.equals("/bank")) send(ex, 200, "text/html", bankPage(q.get("txn"), q.get("mode")));
                else if (path.equals("/qr/done")) {
                    ex.getResponseHeaders().set("Location", redirectUrl(q.get("txn")));
                    send(ex, 302, "text/plain", "");
                } else if (path.equals("/qr/response")) send(ex, 200, "text/html", "<html><body>Payment finished.</body></html>");
                else send(ex, 404, "text/plain", "not found");
                return;
            }
            JsonObject in = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject out = new JsonObject();
            switch (path) {
                case "/card": {
                    Txn t = remember(in);
                    out.addProperty("bankUrl", base + "/bank?txn=" + enc(t.clientTxnId) + "&mode="
                            + str(in.getAsJsonObject("payMode"), "paymodeId"));
                    break;
                }
                case "/vpa":
                    out.addProperty("valid", str(in, "vpa") != null && str(in, "vpa").matches("[\\w.\\-]+@[A-Za-z][\\w.\\-]*"));
                    break;
                case "/intent": {
                    String link = upiLink(remember(in));
                    for (String app : new String[]{"gpay", "phonepe", "paytm", "bhim", "default"}) out.addProperty(app, link);
                    break;
                }
                case "/decrypt":
                    out.addProperty("value", new String(Base64.getUrlDecoder().decode(str(in, "response")), StandardCharsets.UTF_8));
                    break;
                case "/status":
                case "/settle": {
                    Txn t = txns.get(str(in, "clientTxnId"));
                    if (t == null) {
                        send(ex, 404, "text/plain", "unknown transaction " + str(in, "clientTxnId"));
                        return;
                    }
                    if (path.equals("/settle")) t.status = str(in, "status");
                    out = gson.toJsonTree(t).getAsJsonObject();
                    break;
                }
                default:
                    send(ex, 404, "text/plain", "not found");
                    return;
            }
            send(ex, 200, "application/json", gson.toJson(out));
        } catch (Exception e) {
            send(ex, 500, "text/plain", e.toString());
        }
    }

    private Txn remember(JsonObject in) {
        Txn t = txns.computeIfAbsent(str(in, "clientTxnId"), id -> new Txn());
        t.clientTxnId = str(in, "clientTxnId");
        t.clientCode = str(in, "clientCode");
        t.clientName = str(in, "clientName");
        BigDecimal amount = new BigDecimal(str(in, "amount"));
        String donation = str(in, "donationAmount");
        t.amount = (donation == null ? amount : amount.add(new BigDecimal(donation))).toPlainString();
        return t;
    }

    /** The merchant's UPI address is derived from its client code. */
    private static String upiLink(Txn t) {
        return "upi://pay?pa=" + enc(t.clientCode.toLowerCase() + "@gateway") + "&pn=" + enc(t.clientName == null ? t.clientCode : t.clientName)
                + "&mc=" + enc(t.clientCode) + "&tr=" + enc(t.clientTxnId) + "&tn=" + enc("Payment " + t.clientTxnId)
                + "&am=" + t.amount + "&cu=INR";
    }

    private String bankPage(String txnId, String mode) throws Exception {
        Txn t = txns.get(txnId);
        String poll = "function poll(){fetch('" + base + "/status',{method:'POST',body:JSON.stringify({clientTxnId:'" + txnId + "'})})"
                + ".then(function(r){return r.json()}).then(function(s){if(s.status!=='PENDING'){%s}else{setTimeout(poll,2000)}})}poll();";
        if ("8".equals(mode)) {
            BitMatrix m = new QRCodeWriter().encode(upiLink(t), BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++)
                for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            return "<html><body><p>Scan to pay " + t.amount + "</p><img src=\"data:image/png;base64,"
                    + Base64.getEncoder().encodeToString(png.toByteArray()) + "\"><script>"
                    + String.format(poll, "location.href='" + base + "/qr/done?txn=" + enc(txnId) + "'") + "</script></body></html>";
        }
        String settle = "function settle(s){fetch('" + base + "/settle',{method:'POST',body:JSON.stringify({clientTxnId:'" + txnId + "',status:s})})}";
        return "<html><body><p>Bank page: pay " + t.amount + " for " + txnId + "</p><p id=\"s\">Waiting for the payer</p>"
                + "<button onclick=\"settle('SUCCESS')\">Pay</button> <button onclick=\"settle('FAILED')\">Decline</button><script>"
                + settle + String.format(poll, "document.getElementById('s').textContent='Payment '+s.status+'. Press back.'")
                + "</script></body></html>";
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String enc(String s) {
        return URLEncoder.encode(String.valueOf(s), StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String p : raw.split("&")) {
            String[] kv = p.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
