package com.dalrito.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HttpClientTest {
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();
    private final List<String> seen = new ArrayList<>();
    private final List<Long> times = new ArrayList<>();
    private HttpServer server;

    @After
    public void stop() {
        server.stop(0);
    }

    /** /r/N redirects to /r/N-1; /fail/S/N answers S to the first N requests; /cut/N breaks off their bodies. */
    private synchronized void handle(HttpExchange ex) throws IOException {
        final String path = ex.getRequestURI().getPath();
        final String[] part = path.split("/");
        byte[] body = ex.getRequestBody().readAllBytes();
        if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding")) && body.length > 0) {
            body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
        }
        seen.add(path + " " + ex.getRequestHeaders().getFirst("Content-Type") + " " + new String(body, "UTF-8"));
        times.add(System.nanoTime());
        int status = 200;
        if (part[1].equals("r") && !part[2].equals("0")) {
            status = 302;
            ex.getResponseHeaders().set("Location", "/r/" + (Integer.parseInt(part[2]) - 1));
        } else if (part[1].equals("fail") && seen.size() <= Integer.parseInt(part[3])) {
            status = Integer.parseInt(part[2]);
        } else if (part[1].equals("none")) {
            status = 204;
        }
        final byte[] out = (part[1].equals("json") ? "{\"a\":[1]}" : path + seen.size()).getBytes();
        if (part[1].equals("cut") && seen.size() <= Integer.parseInt(part[2])) {
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(out, 0, 3);
            ex.getResponseBody().flush();
            throw new IOException("cut");
        }
        ex.sendResponseHeaders(status, status == 204 ? -1 : out.length);
        if (status != 204) {
            ex.getResponseBody().write(out);
        }
        ex.close();
    }

    private String start(HttpServer created) throws Exception {
        server = created;
        server.createContext("/", this::handle);
        server.start();
        return (created instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort();
    }

    private String start() throws Exception {
        return start(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
    }

    private RetryingHttpClient retrying(String base, int retries, long delay, List<Integer> told) {
        return new RetryingHttpClient(base, () -> retries, () -> delay, null, told::add, null);
    }

    @Test
    public void sendsBodiesPlainOrGzippedAndReadsJson() throws Exception {
        final HttpClient client = new HttpClient(start(), null, null);
        assertEquals("/t1", client.postText("t", "h\u00e9 gz", true));
        assertEquals("/j2", client.postJson("/j", new JSONObject().put("k", 1), false));
        assertEquals("[/t text/plain; charset=UTF-8 h\u00e9 gz, /j application/json {\"k\":1}]", seen.toString());
        assertEquals(1, client.getJson("json").getJSONArray("a").getInt(0));
        assertEquals("", client.postText("none", "x", false));
    }

    @Test
    public void downloadsAFileAndGivesItsSha1() throws Exception {
        final String base = start();
        final HttpClient client = new HttpClient(base, MessageDigest.getInstance("SHA-1"), null);
        final File file = tmp.newFile();
        for (int i = 1; i <= 2; i++) {
            final String sha1 = client.downloadFile("dyn/f", file);
            final byte[] got = Files.readAllBytes(file.toPath());
            assertEquals("/dyn/f" + i, new String(got));
            assertEquals(HexUtil.toHex(MessageDigest.getInstance("SHA-1").digest(got)), sha1);
        }
        // a body cut short leaves nothing in the next hash, nor in a retry's file
        assertThrows(IOException.class, () -> client.downloadFile("cut/3", file));
        assertEquals(HexUtil.toHex(MessageDigest.getInstance("SHA-1").digest("/dyn/f4".getBytes())),
                client.downloadFile("dyn/f", file));
        seen.clear();
        final String sha1 = new RetryingHttpClient(base, () -> 1, () -> 10L, MessageDigest.getInstance("SHA-1"),
                null, null).downloadFile("cut/1", file);
        assertEquals("/cut/12", new String(Files.readAllBytes(file.toPath())));
        assertEquals(HexUtil.toHex(MessageDigest.getInstance("SHA-1").digest("/cut/12".getBytes())), sha1);
    }

    @Test
    public void followsFiveRedirectsThenFailsWith310() throws Exception {
        final HttpClient client = new HttpClient(start(), null, null);
        assertEquals("/r/05", client.postText("r/4", "x", false));
        assertTrue(assertThrows(HttpStatusException.class, () -> client.postText("r/9", "x", false))
                .getMessage().startsWith("310 "));
        assertEquals(10, seen.size());
    }

    @Test
    public void retriesServerAndIoErrorsButNotClientErrors() throws Exception {
        final String base = start();
        final List<Integer> told = new ArrayList<>();
        assertEquals("/fail/503/23", retrying(base, 2, 100, told).postText("fail/503/2", "x", true));
        assertEquals(List.of(2), told);
        assertTrue(times.get(1) - times.get(0) >= 100_000_000L);
        assertTrue(times.get(2) - times.get(1) >= 200_000_000L);

        seen.clear();
        assertThrows(IOException.class, () -> retrying(base, 1, 10, told).getJson("fail/500/9"));
        assertEquals(2, seen.size());
        seen.clear();
        assertThrows(HttpStatusException.class, () -> retrying(base, 3, 10, told).getJson("fail/404/9"));
        assertEquals(1, seen.size());
        assertEquals(List.of(2), told);

        server.stop(0);
        final long began = System.nanoTime();
        assertThrows(ConnectException.class, () -> retrying(base, 2, 100, new ArrayList<>()).getJson("x"));
        assertTrue(System.nanoTime() - began >= 300_000_000L);
    }

    @Test
    public void pinsHttpsToItsCertificate() throws Exception {
        final File store = new File(tmp.getRoot(), "ks.p12");
        final Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-keystore", store.getPath(), "-storepass", "secret", "-alias", "s",
                "-keyalg", "EC", "-dname", "CN=test", "-ext", "SAN=ip:127.0.0.1", "-validity", "2")
                .inheritIO().start();
        assertEquals(0, keytool.waitFor());
        final KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(store), "secret".toCharArray());
        final KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, "secret".toCharArray());
        final TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
        tmf.init(keys);
        final SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        final HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        final String base = start(https);

        final SSLSocketFactory before = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        try {
            // trusted by default now, so only the pin can refuse it
            assertEquals(200, ((HttpsURLConnection) new URL(base + "/x").openConnection()).getResponseCode());
            final HttpClient client = new HttpClient(base, null, ServerCertificate.ADBOOST_DALRITO_COM);
            assertThrows(SSLHandshakeException.class, () -> client.getJson("json"));
            assertEquals(1, seen.size());
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(before);
        }
    }
}
