package com.lanrolix.mini;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

/** The app-server stand-in on ServerConfig's port, stopped after each test. */
public class AppServerRule extends ExternalResource {
    public AppServer server;

    public AppServer start(Path items, Path store, String version) throws IOException {
        server = new AppServer(items, store, version);
        server.start(AppServer.DEFAULT_PORT);
        return server;
    }

    @Override
    protected void after() {
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the main looper until done holds; the requests run on Rx's io threads meanwhile. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
