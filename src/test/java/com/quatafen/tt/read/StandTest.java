package com.quatafen.tt.read;

import org.junit.After;
import org.junit.Before;

/** A reading job's test: a fresh stand for each test. */
abstract class StandTest {
    Stand stand;

    @Before
    public void startStand() throws Exception {
        stand = new Stand();
    }

    @After
    public void stopStand() {
        stand.stop();
    }
}
