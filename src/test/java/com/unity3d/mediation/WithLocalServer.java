package com.unity3d.mediation;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/**
 * Gives each test the SDK's parts joined against a fresh local server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithLocalServer {
    LocalServer sdk;

    @Before
    public void startServer() throws IOException {
        sdk = new LocalServer();
    }

    /**
     * Runs after every test, even a failing one, so each test's server is closed before the next
     * test starts.
     */
    @After
    public void stopServer() throws IOException {
        sdk.close();
    }
}
