/*
 * Base for Robolectric tests that talk to a local help desk server over HTTP. Before each test a
 * new server starts on a free port, and the config is pointed at it with a fixed access token and
 * attachments off. The server is stopped after each test. Subclasses may stop it during a test and
 * restart it on the same port, and they use waitFor to pump the main looper until background
 * results have landed.
 */
package com.zendesk.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zendesk.sdk.network.impl.ZendeskConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stubs.HelpDeskServer;

/**
 * Starts the help desk server stand-in for each test, with the app pointed at it as Alice.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

    protected HelpDeskServer mServer;
    private int mPort;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server choose a free port. The port is kept so a restart can reuse it.
        mServer = HelpDeskServer.start(0);
        mPort = mServer.getPort();
        ZendeskConfig.INSTANCE.setUrl("http://127.0.0.1:" + mPort);
        ZendeskConfig.INSTANCE.setAccessToken("alice-token");
        // Tests that need attachments switch them on themselves.
        ZendeskConfig.INSTANCE.setAttachmentsEnabled(false);
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /**
     * Restarts the stopped server on its port, with fresh data.
     */
    protected void restartServer() throws Exception {
        // Reusing the port keeps the configured URL valid, so the app reaches the new server
        // without setting it up again.
        mServer = HelpDeskServer.start(mPort);
    }

    /**
     * Runs the main thread until the background calls have given what the condition waits for.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up 5000 ms after the start.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Runs the queued main-thread work, such as callbacks posted by background calls,
            // before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails the test once the deadline has passed; otherwise it polls again every 10 ms.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
