// Stand-in for the error-reporting server (outside code that can't be had): a small working replacement that
// answers the app's connection test and keeps the error reports the app posts, so the job can be run on this machine.
//   java stubs/com/telmelio/reportserver/ReportServer.java [port] [file]
// listens on 127.0.0.1:port (default 8080); each report is kept in memory, printed, and appended to file if given.
package com.telmelio.reportserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's calls (see ReportServerConfigurationActivity and ErrorInfoUploader):
 * <ul>
 * <li>POST {@link #TEST_PATH}, empty body (Retrofit) - answered {"status":"SUCCESS"};</li>
 * <li>POST {@link #UPLOAD_PATH}, body {"ErrorInfos":[...]} as application/json (Volley) - kept, answered
 * {"status":"SUCCESS"}, on which the app moves its upload window on;</li>
 * <li>GET / - every report kept so far, as one JSON array.</li>
 * </ul>
 */
public class ReportServer {
    public static final String TEST_PATH = "/servermonitorReportingServer/index.php/home/test/testConnect/";
    public static final String UPLOAD_PATH = "/servermonitorReportingServer/index.php/home/index/getDataFromAndroid";
    private static final String SUCCESS = "{\"status\":\"SUCCESS\"}";

    private final HttpServer server;
    private final File file;
    private final List<String> reports = Collections.synchronizedList(new ArrayList<>());

    public ReportServer(int port, File file) throws IOException {
        this.file = file;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int code = 200;
        String reply;
        if (method.equals("POST") && path.equals(TEST_PATH)) {
            reply = SUCCESS;
        } else if (method.equals("POST") && path.equals(UPLOAD_PATH)) {
            reports.add(body);
            System.out.println("report: " + body);
            if (file != null) {
                try (OutputStream out = new FileOutputStream(file, true)) {
                    out.write((body + "\n").getBytes(StandardCharsets.UTF_8));
                }
            }
            reply = SUCCESS;
        } else if (method.equals("GET") && path.equals("/")) {
            synchronized (reports) {
                reply = "[" + String.join(",", reports) + "]";
            }
        } else {
            code = 404;
            reply = "{\"status\":\"NOT_FOUND\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The bodies of the reports received, oldest first. */
    public List<String> getReports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File file = args.length > 1 ? new File(args[1]) : null;
        ReportServer reportServer = new ReportServer(port, file);
        reportServer.start();
        System.out.println("report server on http://127.0.0.1:" + reportServer.getPort()
                + " - in the app's report server screen enter 127.0.0.1:" + reportServer.getPort());
    }
}
