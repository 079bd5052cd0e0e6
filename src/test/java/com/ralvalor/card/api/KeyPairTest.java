/*
 * Exercises SM2 and RSA key pairs on the card opened by CardTest: generation, import from files
 * under /keys, raw and ASN.1 public-key export, PKCS#10 requests, access passwords and deletion.
 * The helpers allocate an output buffer and a length array, call one native export, assert the
 * code and trim the buffer to the reported length. The results are then compared with each other
 * or with PEM files, or parsed by the JDK and Bouncy Castle.
 */
package com.ralvalor.card.api;

import static com.ralvalor.card.api.bean.SdfApiCode.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvalor.card.api.bean.EccPrivateKey;
import com.ralvalor.card.api.bean.EccPublicKey;
import com.ralvalor.card.api.bean.ReqP10;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.Test;

public class KeyPairTest extends CardTest {
    static final String PIN = "12345678"; // the config's pin

    static byte[] resource(String name) throws Exception {
        // The file is read from the classpath into an 8192-byte buffer with a single read call,
        // and the result is cut to the count that call returns. An empty file makes read return
        // -1, which Arrays.copyOf rejects.
        try (InputStream in = KeyPairTest.class.getResourceAsStream("/keys/" + name)) {
            byte[] b = new byte[8192];
            return Arrays.copyOf(b, in.read(b));
        }
    }

    static String text(String name) throws Exception {
        return new String(resource(name), StandardCharsets.US_ASCII);
    }

    /** The DER inside a PEM file. */
    static byte[] pemDer(String name) throws Exception {
        // The regex removes the BEGIN and END marker lines, since their labels contain no dash.
        // The MIME decoder then skips the remaining line breaks while decoding the Base64 body.
        return Base64.getMimeDecoder().decode(text(name).replaceAll("-----[^-]+-----", ""));
    }

    byte[] export(int rc, byte[] out, int[] len) {
        assertEquals(SDR_OK, rc);
        // The buffer is trimmed to the length the native call reported, so a 65 in len[0] gives
        // the first 65 bytes of out.
        return Arrays.copyOf(out, len[0]);
    }

    byte[] sm2Oid(int index, int usage) {
        byte[] out = new byte[512];
        int[] len = new int[1];
        return export(api.exportSM2PubkeyOid(ses, index, usage, out, len), out, len);
    }

    byte[] sm2Raw(int index, int usage) {
        // 65 bytes hold an uncompressed SM2 point: a 0x04 tag, then 32-byte X and 32-byte Y.
        byte[] out = new byte[65];
        int[] len = new int[1];
        return export(api.exportSM2PubkeyRaw(ses, index, usage, out, len), out, len);
    }

    byte[] rsaOid(int index, int usage) {
        byte[] out = new byte[1024];
        int[] len = new int[1];
        return export(api.exportRSAPubkeyOid(ses, index, usage, out, len), out, len);
    }

    int status(int type, int index) {
        int[] s = {-1};
        // The key ID is a single byte holding the index, so an index above 127 wraps to a negative
        // byte. The tests use type 4 for SM2 pairs and type 5 for RSA pairs.
        assertEquals(SDR_OK, api.getKeyStatus(ses, type, new byte[] {(byte) index}, s));
        return s[0];
    }

    static ReqP10 subject() {
        ReqP10 r = new ReqP10();
        r.setC("CN".getBytes());
        r.setO("Ralvalor".getBytes());
        r.setOu1("Cards".getBytes());
        r.setCn("terminal 7".getBytes());
        return r;
    }

    /** Parses the request, checks its subject and public key, and verifies its signature. */
    static void verifyP10(byte[] der, byte[] spki) throws Exception {
        PKCS10CertificationRequest req = new PKCS10CertificationRequest(der);
        // The expected text lists the subject's C, O, Ou1 and Cn fields in that order.
        assertEquals("C=CN,O=Ralvalor,OU=Cards,CN=terminal 7", req.getSubject().toString());
        assertArrayEquals(spki, req.getSubjectPublicKeyInfo().getEncoded());
        // The request is verified with its own public key, which checks that the card signed it
        // with the matching private key. The Bouncy Castle provider supplies the SM2 signature
        // algorithms as well as RSA.
        assertTrue(req.isSignatureValid(new JcaContentVerifierProviderBuilder()
                .setProvider(new BouncyCastleProvider()).build(req.getSubjectPublicKeyInfo())));
    }

    byte[] sm2P10(int index, String pwd, int expected) {
        byte[] out = new byte[2048];
        int[] len = new int[1];
        assertEquals(expected, api.exportSM2SignPubkeyP10(ses, subject(), index, out, len, pwd));
        // The caller passes the expected code, so failures can be asserted too. After a failure
        // the array holds len[0] bytes, which is 0 unless the native call wrote a length.
        return Arrays.copyOf(out, len[0]);
    }

    @Test
    public void sm2PairGeneratesExportsAndDeletes() {
        assertEquals(SDR_OK, api.generateSM2KeyPair(ses, 1, 256));
        assertEquals(1, status(4, 1));
        byte[] raw = sm2Raw(1, 1), oid = sm2Oid(1, 1);
        assertEquals(65, raw.length);
        assertEquals(4, raw[0]);
        // A SubjectPublicKeyInfo ends with the key's bit string, so the last 65 bytes of the ASN.1
        // export must equal the raw point.
        assertArrayEquals(raw, Arrays.copyOfRange(oid, oid.length - 65, oid.length));
        assertEquals(SDR_OK, api.deleteSM2KeyPair(ses, 1, 1));
        assertEquals(0, status(4, 1));
        assertEquals(SDR_KEYNOTEXIST, api.exportSM2PubkeyRaw(ses, 1, 1, new byte[65], new int[1]));
        // Deleting an index that is already empty fails with SDR_KEYNOTEXIST rather than
        // succeeding again.
        assertEquals(SDR_KEYNOTEXIST, api.deleteSM2KeyPair(ses, 1, 1));
    }

    @Test
    public void rsaPairParsesInTheJdkWithItsBits() throws Exception {
        assertEquals(SDR_OK, api.generateRSAKeyPair(ses, 2, 2048, 2));
        assertEquals(2, status(5, 2));
        byte[] oid = rsaOid(2, 2), raw = new byte[1024];
        int[] len = new int[1];
        // The JDK parses the ASN.1 export as an X.509 SubjectPublicKeyInfo. This confirms both its
        // encoding and the requested 2048-bit modulus.
        RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(oid));
        assertEquals(2048, key.getModulus().bitLength());
        raw = export(api.exportRSAPubkeyRaw(ses, 2, 2, raw, len), raw, len);
        // The raw export must equal the tail of the SubjectPublicKeyInfo, taken at its own length.
        assertArrayEquals(raw, Arrays.copyOfRange(oid, oid.length - raw.length, oid.length));
        assertEquals(SDR_OK, api.deleteRSAKeyPair(ses, 2, 2));
        // The trimmed raw array is reused as the output buffer, since only the error code matters
        // once the pair is deleted.
        assertEquals(SDR_KEYNOTEXIST, api.exportRSAPubkeyOid(ses, 2, 2, raw, len));
    }

    @Test
    public void sm2P10CarriesSubjectAndVerifies() throws Exception {
        assertEquals(SDR_OK, api.generateSM2KeyPair(ses, 1, 256));
        // The public key inside the request must match the one exported separately for index 1,
        // usage 1.
        verifyP10(sm2P10(1, PIN, SDR_OK), sm2Oid(1, 1));
    }

    @Test
    public void rsaP10CarriesSubjectAndVerifies() throws Exception {
        assertEquals(SDR_OK, api.generateRSAKeyPair(ses, 2, 1024, 1));
        byte[] out = new byte[2048];
        int[] len = new int[1];
        assertEquals(SDR_OK, api.exportRSASignPubkeyP10(ses, subject(), 2, out, len, PIN));
        verifyP10(Arrays.copyOf(out, len[0]), rsaOid(2, 1));
    }

    @Test
    public void deviceKeysExportAndSignTheirP10() throws Exception {
        byte[] sign = new byte[65], safe = new byte[65], out = new byte[2048];
        int[] len = new int[1];
        assertEquals(SDR_OK, api.exportDeviceSignPublicKeyECC(ses, sign, len));
        assertEquals(SDR_OK, api.exportSafePublicKeyECC(ses, safe, len));
        // Both calls share len, so only the safe key's length is checked here.
        assertEquals(65, len[0]);
        assertFalse(Arrays.equals(sign, safe));
        assertEquals(SDR_OK, api.exportDeviceSignPubkeyP10(ses, subject(), out, len));
        PKCS10CertificationRequest req = new PKCS10CertificationRequest(Arrays.copyOf(out, len[0]));
        byte[] spki = req.getSubjectPublicKeyInfo().getEncoded();
        // The request's key ends with the same point as the device signing key exported above.
        assertArrayEquals(sign, Arrays.copyOfRange(spki, spki.length - 65, spki.length));
        verifyP10(req.getEncoded(), spki);
        assertEquals(SDR_OK, api.initDevice(ses));
        byte[] renewed = new byte[65];
        assertEquals(SDR_OK, api.exportDeviceSignPublicKeyECC(ses, renewed, len));
        // After initDevice the device signing key is a new one, so its export differs from the
        // first.
        assertFalse(Arrays.equals(sign, renewed));
    }

    @Test
    public void importedKeysExportTheirFilesPublicKey() throws Exception {
        byte[] der = resource("sm2.der");
        assertEquals(SDR_OK, api.importEncSM2KeyPairBlob(ses, 1, der, der.length, "DER"));
        assertArrayEquals(pemDer("sm2.pub.pem"), sm2Oid(1, 2));
        // This import takes the protection key and the PEM texts themselves, not a byte blob. It
        // must give the same public key as the blob import at index 1.
        assertEquals(SDR_OK, api.importEncSM2KeyPairAsni(ses, 2, "secret", text("sm2.pub.pem"), text("sm2.enc.pem")));
        assertArrayEquals(pemDer("sm2.pub.pem"), sm2Oid(2, 2));
        assertEquals(2, status(4, 2));

        byte[] pem = resource("rsa.pem");
        assertEquals(SDR_OK, api.importEncRSAKeyPairBlob(ses, 3, pem, pem.length, "PEM"));
        assertArrayEquals(pemDer("rsa.pub.pem"), rsaOid(3, 2));
        assertEquals(SDR_OK, api.importEncRSAKeyPairAsni(ses, 4, "secret", text("rsa.pub.pem"), text("rsa.enc.pem")));
        assertArrayEquals(pemDer("rsa.pub.pem"), rsaOid(4, 2));
    }

    @Test
    public void badImportsAreRefused() throws Exception {
        byte[] der = resource("sm2.der");
        // The wrong protection key, an SM2 public key given to an RSA import, and a format label
        // that does not match the blob all give SDR_KEYERR. An SM2 blob given to an RSA import
        // gives SDR_KEYTYPEERR.
        assertEquals(SDR_KEYERR, api.importEncSM2KeyPairAsni(ses, 1, "wrong", text("sm2.pub.pem"), text("sm2.enc.pem")));
        assertEquals(SDR_KEYERR, api.importEncRSAKeyPairAsni(ses, 1, "secret", text("sm2.pub.pem"), text("rsa.enc.pem")));
        assertEquals(SDR_KEYTYPEERR, api.importEncRSAKeyPairBlob(ses, 1, der, der.length, "DER"));
        assertEquals(SDR_KEYERR, api.importEncSM2KeyPairBlob(ses, 1, der, der.length, "PEM"));
        // The OR is 0 only when both statuses are 0; for example 1|0 gives 1, so a failed import
        // leaves neither index filled.
        assertEquals(0, status(4, 1) | status(5, 1));
    }

    @Test
    public void accessPinGuardsThePrivateKey() {
        assertEquals(SDR_OK, api.generateSM2KeyPair(ses, 1, 256));
        // Before any password is set, a wrong password is refused with SDR_PRKRERR.
        sm2P10(1, "wrong", SDR_PRKRERR);
        assertEquals(SDR_OK, api.setPrivateKeyAccessPwd(ses, 1, "first"));
        // Once set, the new password replaces the config's PIN, and a change must give the current
        // password.
        sm2P10(1, PIN, SDR_PRKRERR);
        assertEquals(SDR_PRKRERR, api.changePriAccessPin(ses, 1, PIN, "second"));
        assertEquals(SDR_OK, api.changePriAccessPin(ses, 1, "first", "second"));
        sm2P10(1, "second", SDR_OK);
        assertEquals(SDR_OK, api.resetPriAccessPin(ses, 1));
        // Reset makes the config's PIN work again.
        sm2P10(1, PIN, SDR_OK);
    }

    @Test
    public void envelopedKeyFillsTheBeansThatImportAgain() throws Exception {
        byte[] env = resource("sm2.env.der");
        EccPublicKey pub = new EccPublicKey();
        EccPrivateKey pri = new EccPrivateKey();
        assertEquals(SDR_KEYERR, api.importEncSM2EnvelopedKey(ses, 3, env, env.length, "wrong", pub, pri));
        assertEquals(SDR_OK, api.importEncSM2EnvelopedKey(ses, 3, env, env.length, "envpin", pub, pri));
        // The envelope's PIN becomes the key's access password, so it is changed to the config's
        // PIN here.
        assertEquals(SDR_OK, api.changePriAccessPin(ses, 3, "envpin", PIN));
        assertArrayEquals(pemDer("sm2.pub.pem"), sm2Oid(3, 2));

        assertEquals(SDR_OK, api.importSM2KeyPair(ses, 4, 256, pub, pri));
        assertArrayEquals(sm2Raw(3, 2), sm2Raw(4, 2));
        byte[] raw = sm2Raw(4, 2);
        // The X coordinate sits in bytes 1 to 32 of the raw point and in the first 32 bytes of the
        // bean's 64-byte x. Both are read as unsigned numbers.
        assertEquals(new BigInteger(1, Arrays.copyOfRange(raw, 1, 33)), new BigInteger(1, Arrays.copyOf(pub.getX(), 32)));

        // Flipping the low bit of Y's last used byte makes the public key no longer match the
        // private key. The import is refused, and index 5 stays empty.
        pub.getY()[31] ^= 1;
        assertEquals(SDR_KEYERR, api.importSM2KeyPair(ses, 5, 256, pub, pri));
        assertEquals(0, status(4, 5));
    }
}
