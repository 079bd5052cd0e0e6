package com.ralvalor.card.api;

import static com.ralvalor.card.api.bean.SdfApiCode.SDR_OK;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;

/** Opens the stand-in card, a session on it, and returns the card to its first state. */
public abstract class CardTest {
    static final String CFG = "stubs/xdcdm/xdcdm.cfg";

    protected final CdmApi api = new CdmApi(CFG);
    protected long dev;
    protected long ses;

    @Before
    public void open() {
        long[] h = new long[1];
        assertEquals(SDR_OK, api.openDevice(CFG, h));
        dev = h[0];
        assertEquals(SDR_OK, api.openSession(dev, h));
        ses = h[0];
        assertEquals(SDR_OK, api.initDevice(ses));
    }

    @After
    public void close() {
        api.closeSession(ses);
        api.closeDevice(dev);
    }
}
