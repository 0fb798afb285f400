/*
 * Stand-in for the STARTTLS step of a mail submission server (port 587), in front of GreenMail's SMTP, which has
 * no STARTTLS; the app's OAuth2 (Gmail) accounts send only after it. On 127.0.0.1 it greets, answers EHLO with
 * STARTTLS, turns the connection into TLS with the given context, then joins it to the SMTP server behind it
 * (whose greeting it drops: the client's next EHLO goes on there, with its AUTH and the mail).
 */
package mailapi;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class SmtpStartTls implements Closeable {
    private final ServerSocket server;

    /** Listens on 127.0.0.1:port (0: a free port) and joins each client, after STARTTLS, to 127.0.0.1:smtpPort. */
    public SmtpStartTls(int port, SSLContext tls, int smtpPort) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    new Thread(() -> serve(client, tls, smtpPort), "smtp-starttls").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "smtp-starttls-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private static void serve(Socket client, SSLContext tls, int smtpPort) {
        try (Socket plain = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(plain.getInputStream(), StandardCharsets.US_ASCII));
            OutputStream out = plain.getOutputStream();
            reply(out, "220 127.0.0.1 ESMTP");
            for (String line; (line = in.readLine()) != null; ) {
                String command = line.trim().toUpperCase(Locale.ROOT);
                if (command.startsWith("EHLO")) {
                    reply(out, "250-127.0.0.1\r\n250 STARTTLS");
                } else if (command.equals("STARTTLS")) {
                    reply(out, "220 Ready to start TLS");
                    SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(plain, "127.0.0.1", plain.getPort(), false);
                    secure.setUseClientMode(false);
                    secure.startHandshake();
                    try (Socket smtp = new Socket(InetAddress.getLoopbackAddress(), smtpPort)) {
                        InputStream fromServer = smtp.getInputStream();
                        while (fromServer.read() != '\n') {
                            // the server's greeting line
                        }
                        Thread up = new Thread(() -> pipe(secure, smtp), "smtp-starttls-up");
                        up.start();
                        pipe(smtp, secure);
                        up.join();
                    }
                    return;
                } else if (command.equals("QUIT")) {
                    reply(out, "221 Bye");
                    return;
                } else {
                    reply(out, "530 Must issue a STARTTLS command first");
                }
            }
        } catch (IOException | InterruptedException ignored) {
            // the client went away
        }
    }

    private static void reply(OutputStream out, String text) throws IOException {
        out.write((text + "\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }

    /** Copies from one socket to the other until the first ends, then closes the other's output. */
    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException | UnsupportedOperationException e) {
            try {
                to.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
