/*
 * Runs the test server as a child JVM and gives tests a plain HTTP GET to its control paths. start
 * launches it at most once per JVM, guarded by the standin.started system property, after first
 * asking any leftover server to quit. It then polls /__standin/ping until it answers "pong". call
 * sends each request to the fixed loopback base and returns the body as text, whatever the status.
 */
package com.zenvora.chat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Starts the stand-in server (stubs/server) as a process of its own, once per test JVM, and makes
 * the stand-in's own calls (/__standin/...) that tests use to read or set its state.
 */
public final class StandIn {

    /**
     * Every request goes here, so the server must listen on loopback port 80.
     */
    private static final String BASE = "http://127.0.0.1:80";

    private StandIn() {
    }

    public static synchronized void start() {
        if (System.getProperty("standin.started") != null) {
            return;
        }
        try {
            try {
                // A failure here only means nothing is listening yet, so it is swallowed; the
                // pause gives the old process time to free the port.
                call("/__standin/quit"); // an earlier run's server: replace it
                Thread.sleep(300);
            } catch (Exception ignored) {
            }
            String dir = System.getProperty("standin.dir", "target/standin");
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            Process p = new ProcessBuilder(java, "-cp", dir + "/classes", "standin.StandInServer", dir + "/server.p12")
                    .redirectErrorStream(true).redirectOutput(new File(dir, "server.log")).start();
            // The child process is killed when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            // Up to 100 attempts; each failed connection waits 100 ms, so about ten seconds plus
            // connect timeouts before giving up.
            for (int i = 0; i < 100; i++) {
                try {
                    if ("pong".equals(call("/__standin/ping"))) {
                        System.setProperty("standin.started", "true");
                        return;
                    }
                } catch (Exception e) {
                    Thread.sleep(100);
                }
            }
            throw new IllegalStateException("stand-in server did not start; see " + dir + "/server.log");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** GET on the stand-in's own path, e.g. call("/__standin/code?phone=13800000000"). */
    public static String call(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + pathAndQuery).openConnection();
        c.setConnectTimeout(2000);
        c.setReadTimeout(5000);
        // Statuses of 400 and above are read from the error stream, so the caller gets the body
        // and no exception; that stream may be null, which yields an empty string.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
            return bo.toString(StandardCharsets.UTF_8.name());
        }
    }
}
