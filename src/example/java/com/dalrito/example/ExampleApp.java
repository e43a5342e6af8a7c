package com.dalrito.example;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.dalrito.sdk.AdAction;
import com.dalrito.sdk.AdFormat;
import com.dalrito.sdk.Currency;
import com.dalrito.sdk.EventTracker;
import com.dalrito.sdk.SdkAgent;
import com.dalrito.sdk.SdkHost;
import com.dalrito.server.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the SDK the way an app does, with Robolectric as the device and stubs/server as the
 * server, and prints what the server received. Input (system properties, all optional):
 * example.key, example.events (name:value,...), example.config (JSON file), example.dyn (folder).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void run() throws Exception {
        final SdkHost host = new SdkHost();
        final StubServer server = new StubServer(0, config(), dyn(), tmp.newFolder("inbox"));
        server.start();
        try {
            host.setServer(server.getBaseUrl());
            // The device is on wifi, so the config task fetches the config at once.
            host.setWifi(true);

            SdkAgent.appStarted(host.app, System.getProperty("example.key", "example-key"));
            host.settle();
            for (String event : System.getProperty("example.events", "level:3,coins:250").split(",")) {
                if (event.isEmpty()) {
                    continue;
                }
                final int colon = event.lastIndexOf(':');
                SdkAgent.event(host.app, event.substring(0, colon), Integer.parseInt(event.substring(colon + 1)));
            }
            final EventTracker tracker = SdkAgent.getEventTracker();
            tracker.sendRevenueEvent(Currency.EURO, 1.99f, "sword");
            tracker.sendEvent("tutorial-done");
            tracker.sendEvent("play-time", 120);
            tracker.sendSocialEvent("shared a score");
            tracker.sendAdEvent("example-network", AdFormat.BANNER, AdAction.CLICK);
            host.settle();
            SdkAgent.appClosed(host.app);
            int rounds = 0;
            do {
                host.advance(31000);
            } while (!host.isStopped() && ++rounds < 20);
        } finally {
            server.stop();
        }

        System.out.println("== requests received by " + server.getBaseUrl());
        for (StubServer.Received r : server.received()) {
            System.out.println("-- " + r.method() + " /" + r.path() + (r.query() == null ? "" : "?" + r.query())
                    + " -> " + r.status());
            if (!r.body().isEmpty()) {
                System.out.println(r.body());
            }
        }
    }

    private File config() throws Exception {
        final String given = System.getProperty("example.config");
        if (given != null) {
            return new File(given);
        }
        final File file = tmp.newFile("config.json");
        Files.write(file.toPath(), "{\"cfg\": {\"239\": \"60000\"}}".getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private File dyn() throws Exception {
        final String given = System.getProperty("example.dyn");
        return given != null ? new File(given) : tmp.newFolder("dyn");
    }
}
