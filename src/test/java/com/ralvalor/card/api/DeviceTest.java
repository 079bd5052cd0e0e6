/*
 * Checks device and session handling on the card that CardTest opens. A second session opens and
 * closes, and its handle is then refused. A config file that does not exist fails to open.
 * getDeviceInfo fills the bean from the config, and status reads 0 after initDevice.
 */
package com.ralvalor.card.api;

import static com.ralvalor.card.api.bean.SdfApiCode.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvalor.card.api.bean.DeviceInfo;
import org.junit.Test;

public class DeviceTest extends CardTest {

    @Test
    public void openAndCloseDeviceAndSession() {
        long[] h = new long[1];
        assertEquals(SDR_OK, api.openSession(dev, h));
        assertEquals(SDR_OK, api.closeSession(h[0]));
        // Once a session is closed, its handle is refused with SDR_INARGERR: a second close fails,
        // and so does a status query.
        assertEquals(SDR_INARGERR, api.closeSession(h[0]));
        assertEquals(SDR_INARGERR, api.getCurrentStatus(h[0], new int[1]));
        assertEquals(SDR_OPENDEVICE, api.openDevice("stubs/xdcdm/missing.cfg", h));
    }

    @Test
    public void deviceInfoCarriesTheConfig() {
        DeviceInfo info = new DeviceInfo();
        // Status starts at -1, so the later check for 0 shows that the native call wrote it.
        int[] status = {-1};
        assertEquals(SDR_OK, api.getDeviceInfo(ses, info, status));
        assertEquals("Stand-in Issuer", new String(info.getIssuerName()).trim());
        assertEquals("XD0000000001", new String(info.getDeviceSerial()).trim());
        assertEquals(0, status[0]);
        assertTrue(info.getBufferSize() > 0);
        assertTrue(info.toString().contains("xdcdm stand-in card"));
    }

    @Test
    public void statusAfterInitDeviceIsNoUser() {
        int[] status = {-1};
        assertEquals(SDR_OK, api.initDevice(dev));
        assertEquals(SDR_OK, api.getCurrentStatus(dev, status));
        assertEquals(0, status[0]);
    }
}
