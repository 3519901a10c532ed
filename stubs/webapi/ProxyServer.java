// Stand-in for an HTTP proxy that asks for credentials (Basic authentication): a CONNECT proxy on a free local
// port that tunnels every CONNECT, whatever host it names, to the web API stand-in on 127.0.0.1.
package webapi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class ProxyServer {
    private final ServerSocket mServerSocket;
    private final String mAuthorization;
    private final int mTargetPort;
    private final List<String> mHosts = new ArrayList<>();
    private final List<Socket> mSockets = new ArrayList<>();

    /** Starts the proxy on 127.0.0.1 at a free port; tunnels go to 127.0.0.1:targetPort. */
    public ProxyServer(String user, String password, int targetPort) throws IOException {
        mAuthorization = "Basic " + Base64.getEncoder()
                .encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        mTargetPort = targetPort;
        mServerSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        start(() -> {
            while (!mServerSocket.isClosed()) {
                Socket s = mServerSocket.accept();
                track(s);
                start(() -> serve(s));
            }
        });
    }

    public int port() {
        return mServerSocket.getLocalPort();
    }

    /** The host names of the tunnels opened (authenticated CONNECTs), in order. */
    public synchronized List<String> hosts() {
        return new ArrayList<>(mHosts);
    }

    public synchronized void stop() throws IOException {
        mServerSocket.close();
        for (Socket s : mSockets) {
            s.close();
        }
    }

    private void serve(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        OutputStream out = client.getOutputStream();
        while (true) {
            String request = readLine(in);
            if (request == null) {
                client.close();
                return;
            }
            boolean authorized = false;
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Proxy-Authorization")) {
                    authorized = line.substring(colon + 1).trim().equals(mAuthorization);
                }
            }
            String[] parts = request.split(" ");
            if (parts.length < 3 || !parts[0].equals("CONNECT")) {
                write(out, "HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n");
                client.close();
                return;
            }
            if (!authorized) {
                write(out, "HTTP/1.1 407 Proxy Authentication Required\r\n"
                        + "Proxy-Authenticate: Basic realm=\"proxy\"\r\nContent-Length: 0\r\n\r\n");
                continue;
            }
            Socket server = new Socket(InetAddress.getLoopbackAddress(), mTargetPort);
            track(server);
            synchronized (this) {
                mHosts.add(parts[1].substring(0, Math.max(parts[1].lastIndexOf(':'), 0)));
            }
            write(out, "HTTP/1.1 200 Connection established\r\n\r\n");
            start(() -> pipe(server.getInputStream(), out, server, client));
            pipe(in, server.getOutputStream(), client, server);
            return;
        }
    }

    private static void pipe(InputStream in, OutputStream out, Socket a, Socket b) throws IOException {
        try {
            in.transferTo(out);
        } finally {
            a.close();
            b.close();
        }
    }

    /** One header line (ISO-8859-1, without CRLF) read byte by byte, so that nothing after the header is taken. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                return null;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static void write(OutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    private synchronized void track(Socket s) throws IOException {
        if (mServerSocket.isClosed()) {
            s.close();
        }
        mSockets.add(s);
    }

    private interface IoRunnable {
        void run() throws IOException;
    }

    private static void start(IoRunnable r) {
        Thread t = new Thread(() -> {
            try {
                r.run();
            } catch (IOException e) {
                // the connection ended
            }
        }, "ProxyServer");
        t.setDaemon(true);
        t.start();
    }
}
