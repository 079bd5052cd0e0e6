/*
 * Tests card user handling: two-step enrolment and login, logging users out, and the errors for
 * calls out of order or wrong PINs. getCurrentStatus reads 0 after initDevice, 1 once users exist
 * and 2 while one is logged in.
 */
package com.ralvalor.card.api;

import static com.ralvalor.card.api.bean.SdfApiCode.*;
import static org.junit.Assert.assertEquals;

import com.ralvalor.card.api.bean.DeviceInfo;
import com.ralvalor.card.api.bean.EccCipher;
import org.junit.Test;

public class UserTest extends CardTest {

    /**
     * Packs a PIN into an EccCipher holding only C and its length L; the other fields stay unset.
     */
    static EccCipher pin(String pin) {
        EccCipher c = new EccCipher();
        c.setC(pin.getBytes());
        c.setL(pin.length());
        return c;
    }

    int status() {
        int[] s = {-1};
        assertEquals(SDR_OK, api.getCurrentStatus(ses, s));
        return s[0];
    }

    /**
     * Enrolment needs addUser followed by addUserConfirm with the same PIN.
     */
    void addUser(int id, String p) {
        assertEquals(SDR_OK, api.addUser(ses, id, pin(p), new EccCipher()));
        assertEquals(SDR_OK, api.addUserConfirm(ses, pin(p)));
    }

    /**
     * Login is userLogInit then userLogEnd, which here accepts a 32-byte buffer.
     */
    void logIn(int id, String p) {
        assertEquals(SDR_OK, api.userLogInit(ses, id, pin(p), new EccCipher()));
        assertEquals(SDR_OK, api.userLogEnd(ses, 0, new byte[32], 0));
    }

    @Test
    public void addedUsersLogInAndExit() {
        addUser(1, "1111");
        addUser(2, "2222");
        assertEquals(1, status());
        logIn(2, "2222");
        assertEquals(2, status());
        int[] s = {-1};
        // getDeviceInfo reports the same status value, 2, through its output array.
        assertEquals(SDR_OK, api.getDeviceInfo(dev, new DeviceInfo(), s));
        assertEquals(2, s[0]);
        assertEquals(SDR_OK, api.userExit(ses));
        assertEquals(1, status());
        assertEquals(SDR_OK, api.initDevice(ses));
        assertEquals(0, status());
    }

    @Test
    public void specifyUserExitLogsOutAndClearsPin() {
        addUser(1, "1111");
        addUser(2, "2222");
        logIn(1, "1111");
        // After specifyUserExit, user 1 is logged out and its PIN no longer logs in, while user 2
        // can still log in.
        assertEquals(SDR_OK, api.specifyUserExit(ses, 1, new EccCipher()));
        assertEquals(1, status());
        assertEquals(SDR_PARDENY, api.userLogInit(ses, 1, pin("1111"), new EccCipher()));
        logIn(2, "2222");
    }

    @Test
    public void stepsAndPinsAreChecked() {
        // Confirming before addUser is a step error. A wrong PIN in the confirm fails with
        // SDR_VERIFYERR but keeps the pending add, so the right PIN then succeeds.
        assertEquals(SDR_STEPERR, api.addUserConfirm(ses, pin("1111")));
        assertEquals(SDR_OK, api.addUser(ses, 1, pin("1111"), new EccCipher()));
        assertEquals(SDR_VERIFYERR, api.addUserConfirm(ses, pin("9999")));
        assertEquals(SDR_OK, api.addUserConfirm(ses, pin("1111")));
        // A wrong PIN and the unknown id 7 both give SDR_PARDENY; with no successful init,
        // userLogEnd reports SDR_STEPERR and the status stays 1.
        assertEquals(SDR_PARDENY, api.userLogInit(ses, 1, pin("9999"), new EccCipher()));
        assertEquals(SDR_PARDENY, api.userLogInit(ses, 7, pin("1111"), new EccCipher()));
        assertEquals(SDR_STEPERR, api.userLogEnd(ses, 0, new byte[32], 0));
        assertEquals(1, status());
    }
}
