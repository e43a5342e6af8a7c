/*
 * Sends requests to paths under a base URL and copies each response body into an output stream,
 * which the public methods turn into a string, a JSON object or a file. postJson and postText
 * encode their body as UTF-8, can gzip it, and hand it through postBody to sendRequest; getJson
 * and downloadFile call sendRequest directly with no body. sendRequest follows 302 redirects
 * itself, turns 5xx replies into IOException and other non-2xx replies into HttpStatusException.
 * HTTPS connections whose URL starts with the base URL use a socket factory pinned to the given
 * server certificate.
 */
package com.dalrito.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {
    private final String baseUrl;
    /**
     * Optional; when set, downloadFile hashes the bytes it writes with it, and the instance is
     * reset after each download so the next one starts from an empty state.
     */
    private final MessageDigest digest;
    private final ServerCertificate pinnedCertificate;

    public HttpClient(String baseUrl, MessageDigest digest, ServerCertificate pinnedCertificate) {
        this.baseUrl = baseUrl;
        this.digest = digest;
        this.pinnedCertificate = pinnedCertificate;
    }

    public String postJson(String path, JSONObject json, boolean useGzip) {
        return postBody(path, json.toString(), useGzip, "application/json");
    }

    public String postText(String path, String text, boolean useGzip) {
        return postBody(path, text, useGzip, "text/plain; charset=UTF-8");
    }

    public JSONObject getJson(String path) {
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // A null body means doOutput is never set, so the request goes out as a GET; passing true
        // only adds a Content-Encoding header and leaves Accept-Encoding unset.
        sendRequest(path, buffer, null, true, null);
        try {
            // The bytes are decoded with the platform default charset, and malformed JSON is
            // rethrown as the checked JSONException without being declared.
            return new JSONObject(buffer.toString());
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public String downloadFile(String path, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        if (digest != null) {
            out = new DigestOutputStream(out, digest);
        }

        try {
            sendRequest(path, out, null, true, null);
            if (digest != null) {
                // The hash covers exactly the bytes written to the file; it is returned as hex, or
                // null when the client has no digest.
                final byte[] sha1 = digest.digest();
                return HexUtil.toHex(sha1);
            } else {
                return null;
            }
        } finally {
            if (out != null) {
                out.flush();
                out.close();
            }
            if (digest != null) {
                digest.reset();
            }
        }
    }

    private HttpURLConnection buildConnection(String path) throws IOException {
        String base = baseUrl;
        // A slash is inserted only when the path lacks a leading one, so base "b" with path "x" or
        // "/x" both give "b/x", and an empty path gives "b/".
        if (path.length() == 0 || path.charAt(0) != '/') {
            base += '/';
        }

        final String urlString = base + path;
        try {
            return openConnection(new URL(urlString));
        } catch (MalformedURLException e) {
            // A URL that cannot be parsed surfaces as an unchecked IllegalArgumentException
            // instead of an IOException.
            throw new IllegalArgumentException(e);
        }
    }

    private HttpURLConnection openConnection(URL url) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        // Both connecting and each read give up after 60 seconds.
        connection.setConnectTimeout(60 * 1000);
        connection.setReadTimeout(60 * 1000);

        // only connections to our own base URL are pinned to the server certificate
        if (url.getProtocol().equals("https") && url.toString().startsWith(baseUrl)) {
            // The check uses the full URL string, so a redirect that stays under the base URL is
            // pinned as well, while one leaving it keeps the default factory.
            final SSLSocketFactory factory = CertificateSslFactory.createPinnedSocketFactory
                (pinnedCertificate);

            ((HttpsURLConnection) connection).setSSLSocketFactory(factory);
        }

        return connection;
    }

    private String postBody(String path, String body, boolean useGzip, String contentType) {
        byte[] bodyLz = null;

        if (body != null) {
            try {
                final byte[] bodyUf = body.getBytes("UTF8");
                if (useGzip) {
                    final ByteArrayOutputStream bufferLz = new ByteArrayOutputStream();
                    final GZIPOutputStream gzip = new GZIPOutputStream(bufferLz);
                    gzip.write(bodyUf);
                    // Closing the gzip stream writes its trailer, which must happen before
                    // toByteArray or the body would be truncated.
                    gzip.close();

                    bodyLz = bufferLz.toByteArray();
                } else {
                    bodyLz = bodyUf;
                }
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        sendRequest(path, buffer, bodyLz, useGzip, contentType);
        return buffer.toString();
    }

    protected void sendRequest(String path, OutputStream result, byte[] postedData,
                               boolean useGzip, String contentType) {
        try {
            HttpURLConnection connection = buildConnection(path);

            int retryCount;
            // The loop counts only 302 redirects: each one reopens a connection to the Location
            // header, resolved against the current URL, and goes round again, while a completed
            // response breaks out, so five redirects in a row end in an HttpStatusException.
            for (retryCount = 0 ; retryCount < 5 ; ++retryCount) {
                try {
                    //noinspection ConstantConditions
                    connection.setInstanceFollowRedirects(false);
                    if (contentType != null) {
                        connection.setRequestProperty("Content-Type", contentType);
                    }
                    if (useGzip) {
                        connection.setRequestProperty("Content-Encoding", "gzip");
                    } else {
                        connection.setRequestProperty("Accept-Encoding", "identity");
                    }
                    if (postedData != null) {
                        connection.setDoOutput(true);
                        // Fixed-length mode sends a known Content-Length and streams the body
                        // without buffering it in the connection.
                        connection.setFixedLengthStreamingMode(postedData.length);

                        connection.getOutputStream().write(postedData);
                    }

                    final int status = connection.getResponseCode();
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP) {
                        final String redirectLocation = connection.getHeaderField("Location");
                        if (redirectLocation == null || redirectLocation.length() == 0) {
                            throw new HttpStatusException(HttpURLConnection.HTTP_MOVED_TEMP, "No redirect location");
                        }

                        connection.disconnect();

                        connection = openConnection(new URL(connection.getURL(),
                                                            redirectLocation));
                        continue;
                    } else if (500 <= status && status <= 599) {
                        throw new IOException(connection.getResponseMessage());
                    } else if (isFailureCode(status)) {
                        throw new HttpStatusException(status, connection.getResponseMessage());
                    }

                    InputStream inputStream = null;
                    try {
                        inputStream = connection.getInputStream();
                        if (inputStream != null) {
                            final byte[] buffer = new byte[65536];
                            int bytesRead = inputStream.read(buffer);
                            // read returns -1 at end of stream; the loop also stops on a zero-byte
                            // read.
                            while (bytesRead > 0) {
                                result.write(buffer, 0, bytesRead);

                                bytesRead = inputStream.read(buffer);
                            }
                        }
                    } finally {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    }

                    break;
                } finally {
                    connection.disconnect();
                }
            }

            if (retryCount >= 5) {
                throw new HttpStatusException(310, "Too many redirects");
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private boolean isFailureCode(int status) {
        // -1, which getResponseCode reports when no valid status line arrives, counts as success;
        // 204 passes, while 301 and 404 fail.
        return status != -1 && status / 100 != 2;
    }

    // rethrows any exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
