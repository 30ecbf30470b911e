/*
 * Runs Checks.check for every port_type against a real server that the test starts on loopback,
 * which can be an HTTP server, a bare ServerSocket, an FTP, SMTP or SSH server, or a hand-written
 * UDP DNS responder. Each test asserts the status word and, where it matters, the stored
 * status_code or log_record. Every server is added to the servers list right after it starts, and
 * stopServers closes them after each test. The login and dns helpers build the protocol_identity
 * JSON that a site row carries. Timeout and retry settings are written to the shared preferences
 * that Checks.check reads.
 */
package com.telmelio.servermonitorplus.provider;

import static com.telmelio.servermonitorplus.provider.Checks.app;
import static com.telmelio.servermonitorplus.provider.Checks.check;
import static com.telmelio.servermonitorplus.provider.Checks.lastLog;
import static com.telmelio.servermonitorplus.provider.Checks.site;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.Gson;
import com.telmelio.servermonitorplus.activity.SettingsActivity;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.subethamail.smtp.server.SMTPServer;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import fi.iki.elonen.NanoHTTPD;

/**
 * Each check (ProtocolFactory by port_type) against a real server that the test starts on
 * loopback: one case the check must record as normal, one it must record as an error.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolChecksTest {

    /**
     * Gives the FTP users a real, per-test home directory.
     */
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    /**
     * Holds a closer for every started server, so that stopServers shuts them down even when an
     * assertion failed earlier.
     */
    private final List<AutoCloseable> servers = new ArrayList<>();

    @After
    public void stopServers() throws Exception {
        for (AutoCloseable server : servers) {
            server.close();
        }
    }

    @Test
    public void http_acceptedCodeAndExpectedText() throws Exception {
        // Port 0 takes a free port; "/gone" answers 404 and every other path answers 200 with a
        // body containing "monitor ok".
        NanoHTTPD http = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                if (session.getUri().equals("/gone")) {
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_HTML, "gone");
                }
                return newFixedLengthResponse("<p>server monitor ok</p>");
            }
        };
        // The second argument makes the server threads daemon threads.
        http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        servers.add(http::stop);
        String url = "http://127.0.0.1:" + http.getListeningPort() + "/";

        // Accepted codes are slash-separated, so "301/200" accepts 200, and the expected text is
        // found in the body.
        assertEquals("normal", check(site("HTTP", url, 1, "301/200", "monitor ok", "")));
        SiteInfo missingText = site("HTTP", url, 1, "200", "database up", "");
        assertEquals("false", check(missingText));
        // A 200 without the expected text is recorded with this log text.
        assertEquals("check content error.", lastLog(missingText.getId()).getLog_record());
        // The body matches, but 204 is not the returned code, so the check fails.
        assertEquals("false", check(site("HTTP", url, 1, "204", "monitor ok", "")));
        // an error status is recorded as the server gave it, and the accepted codes decide
        SiteInfo gone = site("HTTP", url + "gone", 1, "404", "", "");
        // A 404 counts as normal when it is listed, and it is stored as received.
        assertEquals("normal", check(gone));
        assertEquals("404", Checks.row(gone.getId()).getStatus_code());
    }

    /** "Reconnect tries" 1 is one attempt plus one retry when the first attempt fails. */
    @Test
    public void http_retriesAfterAFailedAttempt() throws Exception {
        // The socket accepts connections but never writes, so every HTTP attempt ends by timeout.
        ServerSocket mute = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        servers.add(mute);
        List<Socket> accepted = new CopyOnWriteArrayList<>();
        // Counts each connection. The loop ends when stopServers closes the socket and accept
        // throws.
        Executors.newSingleThreadExecutor().submit(() -> {
            while (true) {
                accepted.add(mute.accept());
            }
        });
        // A 300 ms timeout keeps the two attempts short; 1 retry means two connections in total.
        app().getSharedPreferences(SettingsActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt("connection_timeout_data", 300).putInt("reconnect_tries_data", 1).commit();
        assertEquals("false", check(site("HTTP", "http://127.0.0.1:" + mute.getLocalPort() + "/", 1, "200", "", "")));
        assertEquals(2, accepted.size());
    }

    /** A server that accepts the connection but never answers is an error once the timeout has passed. */
    @Test
    public void silentServer_isAnErrorAfterTheConnectionTimeout() throws Exception {
        ServerSocket mute = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        servers.add(mute);
        int port = mute.getLocalPort();
        app().getSharedPreferences(SettingsActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt("connection_timeout_data", 1000).commit();
        // One mute port serves all four protocols, since each only connects and waits.
        for (SiteInfo silent : List.of(site("HTTP", "http://127.0.0.1:" + port + "/", 1, "200", "", ""),
                site("FTP", "127.0.0.1", port, "1000/0", "", login("monitor", "secret")),
                site("SMTP", "127.0.0.1", port, "1000/0", "", ""),
                site("SSH", "127.0.0.1", port, "1000/0", "", login("monitor", "secret")))) {
            // Each check runs on its own thread, bounded to 20 seconds, so a check that ignores
            // the timeout fails the test instead of hanging it.
            assertEquals(silent.getPort_type(), "false", Executors.newSingleThreadExecutor()
                    .submit(() -> check(silent)).get(20, TimeUnit.SECONDS));
        }
    }

    @Test
    public void ftp_anonymousAndPasswordLogin() throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(0);
        Listener listener = listenerFactory.createListener();
        factory.addListener("default", listener);
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        // The user manager is built from empty properties, so these two saved users are the only
        // accounts.
        factory.getUserManager().save(ftpUser("monitor", "secret"));
        factory.getUserManager().save(ftpUser("anonymous", null));
        FtpServer ftp = factory.createServer();
        ftp.start();
        servers.add(ftp::stop);
        // The listener reports the real port only after the server has started.
        int port = listener.getPort();

        // The anonymous account has a null password, and the check logs in with an empty one.
        assertEquals("normal", check(site("FTP", "127.0.0.1", port, "1000/0", "", login("anonymous", ""))));
        assertEquals("normal", check(site("FTP", "127.0.0.1", port, "1000/0", "", login("monitor", "secret"))));
        SiteInfo wrong = site("FTP", "127.0.0.1", port, "1000/0", "", login("monitor", "guess"));
        assertEquals("false", check(wrong));
        // A failed login stores 1001 on the site row, while the log keeps the server's reply
        // starting with 530.
        assertEquals("1001", Checks.row(wrong.getId()).getStatus_code());
        assertEquals("530", lastLog(wrong.getId()).getLog_record().substring(0, 3));
    }

    @Test
    public void smtp_greetingAndHelo() throws Exception {
        // The message handler does nothing, because the check only needs the greeting and the HELO
        // reply.
        SMTPServer smtp = SMTPServer.port(0).bindAddress(InetAddress.getLoopbackAddress())
                .messageHandler((context, from, to, data) -> { }).build();
        smtp.start();
        servers.add(smtp::stop);

        SiteInfo up = site("SMTP", "127.0.0.1", smtp.getPortAllocated(), "250/0", "", "");
        assertEquals("normal", check(up));
        // The site row stores the 250 reply code, not 1000.
        assertEquals("250", Checks.row(up.getId()).getStatus_code());
        // A released port has no listener, so the connection is refused.
        assertEquals("false", check(site("SMTP", "127.0.0.1", closedPort(), "250/0", "", "")));
    }

    @Test
    public void ssh_passwordLogin() throws Exception {
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        // JSch 0.1.55 knows ecdsa-sha2-nistp256 host keys (and the ecdh kex the server offers).
        SimpleGeneratorHostKeyProvider hostKey = new SimpleGeneratorHostKeyProvider();
        hostKey.setAlgorithm(KeyUtils.EC_ALGORITHM);
        sshd.setKeyPairProvider(hostKey);
        // Only this pair is accepted, so the "guess" login below is rejected.
        sshd.setPasswordAuthenticator((user, password, session) ->
                "monitor".equals(user) && "secret".equals(password));
        sshd.start();
        servers.add(sshd::stop);

        assertEquals("normal", check(site("SSH", "127.0.0.1", sshd.getPort(), "1000/0", "", login("monitor", "secret"))));
        SiteInfo wrong = site("SSH", "127.0.0.1", sshd.getPort(), "1000/0", "", login("monitor", "guess"));
        assertEquals("false", check(wrong));
        // The log record keeps the client's failure text as is.
        assertEquals("Auth fail", lastLog(wrong.getId()).getLog_record());
    }

    /**
     * The site address is the resolver and dnsjava's SimpleResolver(String) asks it on port 53
     * (the app stores 53 for every DNS site and offers no other), so the responder binds
     * 127.0.0.1:53, which needs root, as the test machines run.
     */
    @Test
    public void dns_expectedAnswer() throws Exception {
        // The keys end in a dot because DNS Name.toString gives absolute names in that form.
        Map<String, String> zone = Map.of("up.monitor.test.", "127.0.0.9", "moved.monitor.test.", "127.0.0.8");
        DatagramSocket udp = new DatagramSocket(new InetSocketAddress("127.0.0.1", 53));
        servers.add(udp::close);
        Thread responder = new Thread(() -> {
            // 512 bytes is the classic size limit of a UDP DNS message.
            byte[] buffer = new byte[512];
            while (true) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    udp.receive(packet);
                    // Only the received length is parsed, because the buffer is reused across
                    // packets.
                    Message query = new Message(Arrays.copyOf(packet.getData(), packet.getLength()));
                    Record question = query.getQuestion();
                    // Names under "silent." get no reply, which drives the timeout case below.
                    if (question.getName().toString().startsWith("silent.")) {
                        continue;
                    }
                    // The reply reuses the query id and sets QR, so the resolver matches it to its
                    // query as a response.
                    Message answer = new Message(query.getHeader().getID());
                    answer.getHeader().setFlag(Flags.QR);
                    answer.addRecord(question, Section.QUESTION);
                    String address = zone.get(question.getName().toString());
                    if (address != null) {
                        answer.addRecord(new ARecord(question.getName(), DClass.IN, 60,
                                InetAddress.getByName(address)), Section.ANSWER);
                    } else {
                        // Unknown names get NXDOMAIN and no answer record.
                        answer.getHeader().setRcode(Rcode.NXDOMAIN);
                    }
                    byte[] out = answer.toWire();
                    udp.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
                } catch (IOException closed) {
                    return;
                }
            }
        });
        // As a daemon the responder never keeps the JVM alive after the tests.
        responder.setDaemon(true);
        responder.start();

        // The content field holds the expected address; up.monitor.test resolves to it.
        assertEquals("normal", check(site("DNS", "127.0.0.1", 53, "1000/0", "127.0.0.9", dns("up.monitor.test"))));
        SiteInfo moved = site("DNS", "127.0.0.1", 53, "1000/0", "127.0.0.9", dns("moved.monitor.test"));
        assertEquals("false", check(moved));
        // On a mismatch the log record holds the address actually returned.
        assertEquals("127.0.0.8", lastLog(moved.getId()).getLog_record());

        // A resolver that never answers is an error once the connection timeout (ms) has passed.
        app().getSharedPreferences(SettingsActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt("connection_timeout_data", 1000).commit();
        // The timeout was just lowered to 1000 ms, and the check is bounded to 20 seconds like the
        // silent-server cases.
        SiteInfo mute = site("DNS", "127.0.0.1", 53, "1000/0", "127.0.0.9", dns("silent.monitor.test"));
        assertEquals("false", Executors.newSingleThreadExecutor().submit(() -> check(mute))
                .get(20, TimeUnit.SECONDS));

        // a name answered above is asked again of each site's own resolver, here one with no server
        assertEquals("false", check(site("DNS", "127.0.0.2", 53, "1000/0", "127.0.0.9", dns("up.monitor.test"))));
    }

    @Test
    public void socket_openAndClosedPort() throws Exception {
        // The socket is closed once the block ends, so the open-port check runs only while it is
        // listening.
        try (ServerSocket open = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            SiteInfo up = site("SOCKET", "127.0.0.1", open.getLocalPort(), "1000/0", "", "");
            assertEquals("normal", check(up));
            // A socket success is stored as 1000 and a failure as 1001.
            assertEquals("1000", Checks.row(up.getId()).getStatus_code());
        }
        SiteInfo closed = site("SOCKET", "127.0.0.1", closedPort(), "1000/0", "", "");
        assertEquals("false", check(closed));
        assertEquals("1001", Checks.row(closed.getId()).getStatus_code());
    }

    /**
     * The bad host has a label longer than 63 characters: the resolver refuses the name on this
     * machine before any query is sent, so ping fails without leaving it.
     */
    @Test
    public void icmp_pingLoopbackAndBadHost() {
        assertEquals("normal", check(site("ICMP", "127.0.0.1", 1, "1000/0", "", "")));
        assertEquals("false", check(site("ICMP", "a".repeat(70) + ".test", 1, "1000/0", "", "")));
    }

    private static int closedPort() throws IOException {
        // The port is bound and released at once, so nothing listens on it when the check
        // connects.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    /** The JSON that EditServerActivity stores in protocol_identity for FTP and SSH. */
    private static String login(String name, String password) {
        User user = new User();
        user.setServer_username(name);
        user.setServer_password(password);
        // Serialised with Gson, so the field names come from User.
        return new Gson().toJson(user);
    }

    /** The JSON that EditServerActivity stores in protocol_identity for DNS. */
    private static String dns(String domain) {
        // Always an A-record query for the given domain.
        return new Gson().toJson(new DNSConfiguration("A", domain));
    }

    private BaseUser ftpUser(String name, String password) {
        BaseUser user = new BaseUser();
        user.setName(name);
        // A null password is passed for the anonymous account.
        user.setPassword(password);
        // Each user's home is the temporary folder, which is removed after the test.
        user.setHomeDirectory(home.getRoot().getPath());
        return user;
    }
}
