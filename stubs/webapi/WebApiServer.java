// Stand-in for the support center's reservation web server (the web API that oru/webapi/Client calls:
// POST https://<webapi_hostname>:443/client/{reserve,resolve,cancel}), with the operator-side calls.
package webapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** HTTPS server on 127.0.0.1:port (the app uses 443); key store: system property webapi.keyStore (PKCS12, "changeit"). */
public class WebApiServer {
    public static final int PORT = 443;
    private static final String COOKIE_NAME = "ORSID";
    private static final String[] RESERVE_HEADERS = {"X-Optimal-Remote-Protocol-Version",
            "X-Optimal-Remote-Galaxy-Code", "X-Optimal-Remote-User-ID", "X-Optimal-Remote-Os",
            "X-Optimal-Remote-OsType"};

    /** A reservation; endpoint fields are set once an operator takes the call. */
    private static class Reservation {
        final String receiptNumber;
        String address;
        int port;
        boolean useRelay;
        String sessionId;

        Reservation(String receiptNumber) {
            this.receiptNumber = receiptNumber;
        }
    }

    private final HttpsServer mServer;
    private final String mPhoneNumber;
    private final String mBusinessHours;
    private final boolean mSpeakerphoneChecked;
    private final Map<String, Reservation> mReservations = new LinkedHashMap<>(); // cookie -> reservation
    private final List<String> mCancelled = new ArrayList<>();
    private int mCount = 0;

    /**
     * Starts the server on 127.0.0.1:port. The other arguments are the support center's settings that
     * the reserve page carries (phone_number: 10-15 digits, display_business_hours, speakerphone_default_checked).
     */
    public WebApiServer(int port, String phoneNumber, String businessHours, boolean speakerphoneChecked)
            throws Exception {
        mPhoneNumber = phoneNumber;
        mBusinessHours = businessHours;
        mSpeakerphoneChecked = speakerphoneChecked;
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("webapi.keyStore"))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        mServer.createContext("/client/reserve", ex -> handle(ex, "reserve"));
        mServer.createContext("/client/resolve", ex -> handle(ex, "resolve"));
        mServer.createContext("/client/cancel", ex -> handle(ex, "cancel"));
        mServer.start();
    }

    /** Operator side: takes the call of a receipt number; resolve then answers this endpoint. */
    public synchronized void takeCall(String receiptNumber, String address, int port, boolean useRelay,
                                      String sessionId) {
        for (Reservation r : mReservations.values()) {
            if (r.receiptNumber.equals(receiptNumber)) {
                r.address = address;
                r.port = port;
                r.useRelay = useRelay;
                r.sessionId = sessionId;
                return;
            }
        }
        throw new IllegalStateException("no reservation " + receiptNumber);
    }

    /** Receipt numbers of the reservations held (not cancelled), oldest first. */
    public synchronized List<String> receiptNumbers() {
        List<String> list = new ArrayList<>();
        for (Reservation r : mReservations.values()) {
            list.add(r.receiptNumber);
        }
        return list;
    }

    /** Receipt numbers of the cancelled reservations, in order. */
    public synchronized List<String> cancelled() {
        return new ArrayList<>(mCancelled);
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange ex, String op) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            in.readAllBytes();
        }
        if (!"POST".equals(ex.getRequestMethod())
                || ex.getRequestHeaders().getFirst("X-Optimal-Remote-Protocol-Version") == null) {
            send(ex, 400, null);
            return;
        }
        synchronized (this) {
            if (op.equals("reserve")) {
                reserve(ex);
                return;
            }
            String cookie = cookieOf(ex.getRequestHeaders().getFirst("Cookie"));
            Reservation r = cookie == null ? null : mReservations.get(cookie);
            if (op.equals("cancel")) {
                if (r != null) {
                    mReservations.remove(cookie);
                    mCancelled.add(r.receiptNumber);
                }
                send(ex, r != null ? 200 : 404, null);
            } else if (r == null) {
                ex.getResponseHeaders().add("X-Optimal-Remote-Error-Code", "3000");
                send(ex, 400, null);
            } else if (r.address == null) {
                send(ex, 404, null);
            } else {
                ex.getResponseHeaders().add("X-Optimal-Remote-Address", r.address);
                ex.getResponseHeaders().add("X-Optimal-Remote-Port", String.valueOf(r.port));
                ex.getResponseHeaders().add("X-Optimal-Remote-Use-Relay", String.valueOf(r.useRelay));
                ex.getResponseHeaders().add("X-Optimal-Remote-Relay-Session-Id", r.sessionId);
                send(ex, 200, null);
            }
        }
    }

    private void reserve(HttpExchange ex) throws IOException {
        for (String h : RESERVE_HEADERS) {
            if (ex.getRequestHeaders().getFirst(h) == null) {
                send(ex, 400, null);
                return;
            }
        }
        String receiptNumber = String.format("%06d", ++mCount);
        String cookie = UUID.randomUUID().toString().replace("-", "");
        mReservations.put(cookie, new Reservation(receiptNumber));
        ex.getResponseHeaders().add("Set-Cookie", COOKIE_NAME + "=" + cookie + "; Path=/client");
        ex.getResponseHeaders().add("X-Optimal-Remote-Receipt-Number", receiptNumber);
        ex.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
        send(ex, 200, "<html><head><meta charset=\"UTF-8\"><title>" + receiptNumber + "</title></head><body>\n"
                + "<p>" + ex.getRequestHeaders().getFirst("X-Optimal-Remote-Galaxy-Code") + ": " + receiptNumber + "</p>\n"
                + "<!-- DO NOT DELETE FOR ANDROID\n"
                + "phone_number=" + mPhoneNumber + "\n"
                + "display_business_hours=" + mBusinessHours + "\n"
                + "speakerphone_default_checked=" + mSpeakerphoneChecked + "\n"
                + "//-->\n</body></html>\n");
    }

    /** The value of our cookie in a Cookie header (Client sends back the Set-Cookie value as it came). */
    private static String cookieOf(String header) {
        if (header != null) {
            for (String part : header.split(";")) {
                part = part.trim();
                if (part.startsWith(COOKIE_NAME + "=")) {
                    return part.substring(COOKIE_NAME.length() + 1);
                }
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
