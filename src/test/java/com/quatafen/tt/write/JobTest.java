package com.quatafen.tt.write;

import org.junit.After;
import org.junit.Before;

import server.StubServer;

/** A writing job's test: the stand-in server runs for each test, the app pointed at it. */
abstract class JobTest {
    StubServer server;

    @Before
    public void startServer() throws Exception {
        server = Jobs.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
