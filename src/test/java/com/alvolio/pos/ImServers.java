/*
 * Stands up the IM servers on loopback for a test. The constructor wipes target/im, makes a
 * self-signed key and certificate with openssl, stores the certificate in trust.p12 and the key
 * pair in server.p12, writes a prosody config, registers the given users, starts prosody and waits
 * for its port, then serves configJson over HTTPS. sendAsKitchen logs in as one registered user
 * and sends chat messages to another, and close stops both servers. The chown and setpriv steps
 * and the bind to port 443 need root privileges.
 */
package com.alvolio.pos;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageBuilder;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The IM side for runs and tests, on loopback: Debian's prosody as the XMPP server on 127.0.0.1:5222
 * (run as its own user) and the config server on 127.0.0.1:443, both with a self-signed certificate
 * for the code's host names; the JVM trusts it through -Djavax.net.ssl.trustStore (target/im/trust.p12).
 */
public class ImServers implements AutoCloseable {
    public static final String DOMAIN = "im.pos-service.example";
    static final File DIR = new File("target/im").getAbsoluteFile();
    private final Process prosody;
    private final HttpsServer config;

    private static void run(String... command) throws IOException, InterruptedException {
        // Each command overwrites setup.log, so after a failure it holds only the failing
        // command's output, which goes into the exception.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File(DIR, "setup.log")).start();
        if (process.waitFor() != 0) {
            throw new IOException("failed: " + String.join(" ", command) + "\n" + new String(Files.readAllBytes(new File(DIR, "setup.log").toPath())));
        }
    }

    /** Starts both servers; users are registered as {name, password} pairs. */
    public ImServers(String configJson, String[]... users) throws Exception {
        // Starts from an empty folder so no certificate, trust store or user data from an earlier
        // run is reused.
        if (DIR.exists()) {
            run("rm", "-rf", DIR.getPath());
        }
        new File(DIR, "data").mkdirs();
        String key = new File(DIR, "im.key").getPath();
        String crt = new File(DIR, "im.crt").getPath();
        // RSA 2048 key without a passphrase (-nodes) so prosody reads it unattended; both host
        // names are subject alternative names, and the certificate is valid 30 days.
        run("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", key, "-out", crt, "-days", "30",
                "-subj", "/CN=" + DOMAIN, "-addext", "subjectAltName=DNS:" + DOMAIN + ",DNS:adminapi.posvendor.example");
        // The same key and certificate as PKCS12 for the HTTPS server below, which loads it with
        // the password changeit.
        run("openssl", "pkcs12", "-export", "-in", crt, "-inkey", key, "-out", new File(DIR, "server.p12").getPath(), "-passout", "pass:changeit");
        // trust.p12 holds only the certificate; the JVM's trust store points at this file, so its
        // clients accept both servers.
        run("keytool", "-importcert", "-noprompt", "-alias", "im", "-file", crt, "-keystore", new File(DIR, "trust.p12").getPath(),
                "-storetype", "PKCS12", "-storepass", "changeit");

        File cfg = new File(DIR, "prosody.cfg.lua");
        // Loopback only, clients on 5222, server-to-server ports left empty and client encryption
        // required, with the one virtual host using the new key and certificate.
        Files.write(cfg.toPath(), String.join("\n",
                "pidfile = \"" + DIR + "/prosody.pid\"",
                "data_path = \"" + DIR + "/data\"",
                "certificates = \"" + DIR + "\"",
                "log = { info = \"" + DIR + "/prosody.log\"; error = \"" + DIR + "/prosody.err\" }",
                "interfaces = { \"127.0.0.1\" }",
                "c2s_ports = { 5222 }",
                "s2s_ports = { }",
                "c2s_require_encryption = true",
                "authentication = \"internal_hashed\"",
                "modules_enabled = { \"roster\"; \"saslauth\"; \"tls\"; \"disco\"; \"ping\"; \"posix\" }",
                "VirtualHost \"" + DOMAIN + "\"",
                "  ssl = { key = \"" + key + "\"; certificate = \"" + crt + "\" }", "").getBytes(StandardCharsets.UTF_8));
        // Hands the folder to the prosody user, which must read the key and write data, pid and
        // logs.
        run("chown", "-R", "prosody:prosody", DIR.getPath());
        for (String[] user : users) {
            // Users are registered in the data folder before the server starts; each entry is
            // {name, password}.
            run("prosodyctl", "--config", cfg.getPath(), "register", user[0], DOMAIN, user[1]);
        }
        // Runs prosody as the prosody user through setpriv; this Process is what close destroys,
        // and its output in prosody.out is what waitForPort reports on failure.
        prosody = new ProcessBuilder("setpriv", "--reuid=prosody", "--regid=prosody", "--init-groups", "prosody", "--config", cfg.getPath(), "-F")
                .redirectErrorStream(true).redirectOutput(new File(DIR, "prosody.out")).start();
        waitForPort(5222);

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(new File(DIR, "server.p12"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are set, so the server presents the self-signed certificate with
        // default trust and randomness.
        tls.init(kmf.getKeyManagers(), null, null);
        config = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        config.setHttpsConfigurator(new HttpsConfigurator(tls));
        // Every request to /config.json, whatever its method, gets 200 with configJson as UTF-8
        // and its exact length.
        config.createContext("/config.json", exchange -> {
            byte[] body = configJson.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        config.start();
    }

    private static void waitForPort(int port) throws Exception {
        // Up to 100 tries 100 ms apart, about ten seconds, before giving up with prosody's output.
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IOException("prosody did not start: " + new String(Files.readAllBytes(new File(DIR, "prosody.out").toPath())));
    }

    /** The user "kitchen" (registered by the caller) sends each body as a chat message to user@domain. */
    public void sendAsKitchen(String user, String... bodies) throws Exception {
        // Logs in as kitchen with password kitchenpw, so the caller must have registered
        // {"kitchen", "kitchenpw"}; TLS is required, matching the server.
        XMPPTCPConnection kitchen = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(DOMAIN).setHost(DOMAIN).setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setUsernameAndPassword("kitchen", "kitchenpw").build());
        kitchen.connect().login();
        for (String body : bodies) {
            kitchen.sendStanza(MessageBuilder.buildMessage().to(user + "@" + DOMAIN).ofType(Message.Type.chat).setBody(body).build());
        }
        // Half a second for the server to take the stanzas before the connection closes.
        Thread.sleep(500);
        kitchen.disconnect();
    }

    @Override
    public void close() {
        // Stops the HTTPS server at once, then ends prosody and waits for it to exit; an interrupt
        // cuts the wait short.
        config.stop(0);
        prosody.destroy();
        try {
            prosody.waitFor();
        } catch (InterruptedException ignored) {
        }
    }
}
