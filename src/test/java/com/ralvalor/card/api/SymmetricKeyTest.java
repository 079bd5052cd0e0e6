/*
 * Drives the card api through symmetric key scenarios: session keys made or reimported under a KBK
 * or KSK and used for SM4 in ECB and CBC mode, KEK creation and deletion, carrying the KBK over as
 * exported components, and whole-card backup and restore. Each test runs its steps in a fixed
 * order, because later calls rely on keys that earlier calls installed or that initDevice wiped.
 * Every step's SDR return code is checked. The helpers below fold the success check into
 * encryption, decryption and status lookups.
 */
package com.ralvalor.card.api;

import static com.ralvalor.card.api.bean.SdfApiCode.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ralvalor.card.api.alg.AlgId;
import java.io.File;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SymmetricKeyTest extends CardTest {
    /**
     * Exactly 48 ASCII bytes, three 16-byte SM4 blocks, so it passes the block-length check that
     * rejects a 15-byte length further down.
     */
    static final byte[] DATA = "forty-eight bytes of plain data, three blocks!!!".getBytes();
    /**
     * One SM4 block long; the same IV goes to every encrypt and decrypt, which a CBC round trip
     * needs.
     */
    static final byte[] IV = new byte[16];

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Encrypts DATA under the given key handle and mode. It requires success, an output length
     * equal to the input length and output unlike the plaintext, then returns the ciphertext.
     */
    byte[] encrypt(long key, int alg) {
        byte[] out = new byte[DATA.length];
        int[] len = new int[1];
        assertEquals(SDR_OK, api.encrypt(ses, key, alg, IV, DATA, DATA.length, out, len));
        assertEquals(DATA.length, len[0]);
        assertFalse(Arrays.equals(DATA, out));
        return out;
    }

    /**
     * The reported output length is ignored, so callers compare the whole buffer, sized to the
     * input, against DATA.
     */
    byte[] decrypt(long key, int alg, byte[] in) {
        byte[] out = new byte[in.length];
        assertEquals(SDR_OK, api.decrypt(ses, key, alg, IV, in, in.length, out, new int[1]));
        return out;
    }

    /**
     * Reads one status word for a key type at a one-byte index; the -1 start shows if the call
     * leaves it unset. In these tests type 1 follows generateKEK, 2 generateKBK, 3 inputKSK and 4
     * generateSM2KeyPair, reading 1 after creation and 0 after deletion.
     */
    int status(int type, int index) {
        int[] s = {-1};
        assertEquals(SDR_OK, api.getKeyStatus(ses, type, new byte[] {(byte) index}, s));
        return s[0];
    }

    @Test
    public void sessionKeyUnderKbkEncryptsAndImportsAgain() {
        assertEquals(SDR_OK, api.generateKBK(ses, 16));
        byte[] wrapped = new byte[16];
        long[] key = new long[1], again = new long[1];
        assertEquals(SDR_OK, api.generateKeyWithKBK(ses, AlgId.SGD_SM4_ECB, 16, wrapped, new int[1], key));
        byte[] ecb = encrypt(key[0], AlgId.SGD_SM4_ECB);
        byte[] cbc = encrypt(key[0], AlgId.SGD_SM4_CBC);
        // Same key and IV give different ciphertext in ECB and CBC, so the mode argument changes
        // the result.
        assertFalse(Arrays.equals(ecb, cbc));
        assertArrayEquals(DATA, decrypt(key[0], AlgId.SGD_SM4_ECB, ecb));
        // Unwrapping the same bytes yields a second handle to the same key, and the next decrypt
        // shows that a key made for ECB also serves CBC.
        assertEquals(SDR_OK, api.importKeyWithKBK(ses, AlgId.SGD_SM4_ECB, wrapped, 16, again));
        assertArrayEquals(DATA, decrypt(again[0], AlgId.SGD_SM4_CBC, cbc));
        // Type 2, index 0 reads 1 once generateKBK has run.
        assertEquals(1, status(2, 0));
    }

    @Test
    public void sessionKeyUnderKskImportsAgain() {
        assertEquals(SDR_OK, api.inputKSK(ses, "sixteen byte ksk".getBytes(), 16));
        byte[] wrapped = new byte[16];
        long[] key = new long[1], again = new long[1];
        assertEquals(SDR_OK, api.generateKeyWithKSK(ses, AlgId.SGD_SM4_CBC, 16, wrapped, new int[1], key));
        byte[] cbc = encrypt(key[0], AlgId.SGD_SM4_CBC);
        assertEquals(SDR_OK, api.importKeyWithKSK(ses, AlgId.SGD_SM4_CBC, wrapped, 16, again));
        assertArrayEquals(DATA, decrypt(again[0], AlgId.SGD_SM4_CBC, cbc));
        assertEquals(1, status(3, 0));
    }

    @Test
    public void keysAndArgumentsAreChecked() {
        byte[] out = new byte[64];
        long[] key = new long[1];
        // With no KBK or KSK installed yet, wrapping and unwrapping both fail with
        // SDR_KEYNOTEXIST.
        assertEquals(SDR_KEYNOTEXIST, api.generateKeyWithKBK(ses, AlgId.SGD_SM4_ECB, 16, out, new int[1], key));
        assertEquals(SDR_KEYNOTEXIST, api.importKeyWithKSK(ses, AlgId.SGD_SM4_ECB, out, 16, key));
        assertEquals(SDR_OK, api.generateKBK(ses, 16));
        assertEquals(SDR_ALGNOTSUPPORT, api.generateKeyWithKBK(ses, AlgId.SGD_SM1_ECB, 16, out, new int[1], key));
        // A 16-byte wrapped key does not fit an 8-byte output buffer.
        assertEquals(SDR_NOBUFFER, api.generateKeyWithKBK(ses, AlgId.SGD_SM4_ECB, 16, new byte[8], new int[1], key));
        assertEquals(SDR_OK, api.generateKeyWithKBK(ses, AlgId.SGD_SM4_ECB, 16, out, new int[1], key));
        // 15 bytes is not a whole number of 16-byte blocks.
        assertEquals(SDR_INARGERR, api.encrypt(ses, key[0], AlgId.SGD_SM4_ECB, IV, DATA, 15, out, new int[1]));
        assertEquals(SDR_ALGNOTSUPPORT, api.encrypt(ses, key[0], AlgId.SGD_SM1_CBC, IV, DATA, 16, out, new int[1]));
        assertEquals(SDR_OK, api.destroyKey(ses, key[0]));
        // destroyKey invalidates the handle, so later use and a second destroy both report
        // SDR_KEYNOTEXIST.
        assertEquals(SDR_KEYNOTEXIST, api.decrypt(ses, key[0], AlgId.SGD_SM4_ECB, IV, DATA, 16, out, new int[1]));
        assertEquals(SDR_KEYNOTEXIST, api.destroyKey(ses, key[0]));
    }

    @Test
    public void kekStatusFollowsGenerateAndDelete() {
        // KEK slot 5 starts empty, is filled by generateKEK and empties again on deleteKEK;
        // deleting an empty slot fails.
        assertEquals(0, status(1, 5));
        assertEquals(SDR_OK, api.generateKEK(dev, 5, 16));
        assertEquals(1, status(1, 5));
        assertEquals(SDR_OK, api.deleteKEK(dev, 5));
        assertEquals(0, status(1, 5));
        assertEquals(SDR_KEYNOTEXIST, api.deleteKEK(dev, 5));
    }

    @Test
    public void kbkComponentsCarryTheKbkToAnotherCard() {
        // The KBK built from these two components is the one that wraps the session key below.
        assertEquals(SDR_OK, api.generateKBKComponent(ses));
        assertEquals(SDR_OK, api.generateKBKComponent(ses));
        byte[] c1 = new byte[16], c2 = new byte[16], wrapped = new byte[16];
        assertEquals(SDR_OK, api.exportSubKBK(ses, 1, c1, new int[1]));
        assertEquals(SDR_OK, api.exportSubKBK(ses, 2, c2, new int[1]));
        long[] key = new long[1];
        assertEquals(SDR_OK, api.generateKeyWithKBK(ses, AlgId.SGD_SM4_ECB, 16, wrapped, new int[1], key));
        byte[] ecb = encrypt(key[0], AlgId.SGD_SM4_ECB);

        // initDevice wipes the KBK, so the old wrapped key cannot be unwrapped until both
        // components are entered again. Here they go in reverse order, the second through the
        // overload without an index.
        assertEquals(SDR_OK, api.initDevice(ses));
        assertEquals(SDR_KEYNOTEXIST, api.importKeyWithKBK(ses, AlgId.SGD_SM4_ECB, wrapped, 16, key));
        assertEquals(SDR_OK, api.inputSubKBK(ses, 2, c2, 16));
        assertEquals(SDR_OK, api.inputSubKBK(ses, c1, 16));
        assertEquals(SDR_OK, api.importKeyWithKBK(ses, AlgId.SGD_SM4_ECB, wrapped, 16, key));
        // Ciphertext made before the reset decrypts under the reimported key, so the rebuilt KBK
        // matches the first one.
        assertArrayEquals(DATA, decrypt(key[0], AlgId.SGD_SM4_ECB, ecb));
    }

    @Test
    public void backupRestoresUnderTheSameKbkOnly() throws Exception {
        String file = new File(tmp.getRoot(), "card.bak").getPath();
        assertEquals(SDR_OK, api.generateKBKComponent(ses));
        byte[] c1 = new byte[16];
        assertEquals(SDR_OK, api.exportSubKBK(ses, 1, c1, new int[1]));
        assertEquals(SDR_OK, api.generateKEK(ses, 3, 16));
        assertEquals(SDR_OK, api.inputKSK(ses, "sixteen byte ksk".getBytes(), 16));
        assertEquals(SDR_OK, api.generateSM2KeyPair(ses, 2, 256));
        // The backup holds KEK 3, the KSK and SM2 pair 2, all created after the single KBK
        // component.
        assertEquals(SDR_OK, api.backupAllData(ses, 0, file));

        assertEquals(SDR_OK, api.initDevice(ses));
        // After initDevice there is no KBK, so restoring fails until the exported component is
        // entered.
        assertEquals(SDR_KEYNOTEXIST, api.restoreAllData(ses, 0, file));
        assertEquals(SDR_OK, api.inputSubKBK(ses, c1, 16));
        assertEquals(SDR_OK, api.restoreAllData(ses, 0, file));
        // Each key created before the backup reads 1 again.
        assertEquals(1, status(1, 3));
        assertEquals(1, status(3, 0));
        assertEquals(1, status(4, 2));

        // A newly generated KBK differs from the one the backup used, giving SDR_KEYERR; a missing
        // path gives SDR_FILENOEXIST.
        assertEquals(SDR_OK, api.generateKBK(ses, 16));
        assertEquals(SDR_KEYERR, api.restoreAllData(ses, 0, file));
        assertEquals(SDR_FILENOEXIST, api.restoreAllData(ses, 0, file + ".missing"));
    }
}
