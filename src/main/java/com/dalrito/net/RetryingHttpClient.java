/*
 * Wraps each HttpClient request in a retry loop that re-runs a failed attempt after a growing,
 * randomized delay. Each attempt writes into its own buffer, and only a successful one is copied
 * into the caller's stream, so partial data from failed attempts never reaches it. The retry count
 * and first delay are read from the value sources on every request, and after a request succeeds a
 * listener is told how many retries it needed.
 */
package com.dalrito.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Random;

public class RetryingHttpClient extends HttpClient {
    /**
     * When null, a request is tried once and retryDelay is never read.
     */
    private final ValueSource maxRetries;
    private final ValueSource retryDelay;
    private final RetryListener retryListener;

    public RetryingHttpClient(String baseUrl,
                              ValueSource maxRetries,
                              ValueSource retryDelay,
                              MessageDigest digest,
                              RetryListener retryListener,
                              ServerCertificate pinnedCertificate) {
        super(baseUrl, digest, pinnedCertificate);
        this.maxRetries = maxRetries;
        this.retryDelay = retryDelay;
        this.retryListener = retryListener;
    }

    public RetryingHttpClient(String baseUrl,
                              ValueSource maxRetries,
                              ValueSource retryDelay) {
        this(baseUrl, maxRetries, retryDelay, null, null, null);
    }

    @Override
    protected void sendRequest(String path, OutputStream result, byte[] postedData,
                               boolean useGzip, String contentType) {
        try {
            try {
                final Random rnd = new Random();
                int retries = 0;
                int delay = 0;
                if (maxRetries != null) {
                    // maxRetries must yield an Integer and retryDelay a Long, or the casts throw
                    // ClassCastException; a value of 3 allows four attempts.
                    retries = (Integer) maxRetries.get();
                    delay = ((Long) retryDelay.get()).intValue();
                }
                int retry = 0;
                for (int nextDelay = 0 ; retry <= retries ; ++retry, delay = nextDelay) {
                    // an attempt reaches the result only once it has completed
                    final ByteArrayOutputStream attempt = new ByteArrayOutputStream();
                    try {
                        // the superclass rethrows IOException undeclared; this lets the catch below compile
                        if (false) {
                            throw (IOException) null;
                        }
                        super.sendRequest(path, attempt, postedData, useGzip, contentType);
                    } catch (IOException e) {
                        // The last attempt's IOException is rethrown unchanged to the caller.
                        if (retry == retries) throw e;

                        try {
                            Thread.sleep(delay);
                        } catch (InterruptedException e1) {
                            // The interrupt flag is restored and the request gives up with the
                            // original IOException.
                            Thread.currentThread().interrupt();
                            throw e;
                        }
                        // The delay doubles plus up to delay-1 ms of jitter: 100 becomes 200 to
                        // 299, and a zero delay stays zero.
                        nextDelay = 2 * delay + (delay > 0 ? rnd.nextInt(delay) : 0);
                        continue;
                    }

                    attempt.writeTo(result);
                    break;
                }
                // retry now equals the number of failed attempts, so the listener hears nothing
                // when the first attempt succeeds or when every attempt fails.
                if (retry > 0 && retryListener != null) {
                    retryListener.onRetry(retry);
                }
            } finally {
                // The caller's stream is closed whether the request succeeded or not.
                result.close();
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // rethrows any exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
