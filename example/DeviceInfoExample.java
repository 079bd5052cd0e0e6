/*
 * Calls are made in a fixed order: open the device with the path from args[0], open a session on
 * it, read the info and status through that session, print both, then close the session before the
 * device.
 */
import com.ralvalor.card.api.CdmApi;
import com.ralvalor.card.api.bean.DeviceInfo;
import com.ralvalor.card.api.bean.SdfApiCode;

/** Opens the device from the config path given on the command line and prints its DeviceInfo. */
public class DeviceInfoExample {
    public static void main(String[] args) {
        CdmApi api = new CdmApi(args[0]);
        // Native calls write each handle into index 0 of these one-element arrays, and the next
        // call reads it from there.
        long[] dev = new long[1], ses = new long[1];
        check(api.openDevice(args[0], dev));
        check(api.openSession(dev[0], ses));
        DeviceInfo info = new DeviceInfo();
        int[] status = new int[1];
        check(api.getDeviceInfo(ses[0], info, status));
        System.out.println(info);
        System.out.println("Status: " + status[0]);
        check(api.closeSession(ses[0]));
        check(api.closeDevice(dev[0]));
    }

    static void check(int rc) {
        // For example, a failed open returning SDR_OPENDEVICE stops the program with the message
        // "error 0x01000005".
        if (rc != SdfApiCode.SDR_OK) throw new IllegalStateException(String.format("error 0x%08X", rc));
    }
}
