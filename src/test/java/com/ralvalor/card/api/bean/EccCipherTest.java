/*
 * Checks the flat byte form EccCipher produces and that getEccCipher reads it back.
 */
package com.ralvalor.card.api.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Test;

public class EccCipherTest {

    @Test
    public void byteLayoutAndRoundTrip() {
        byte[] x = new byte[64], y = new byte[64], m = new byte[32], c = new byte[0x0110];
        Arrays.fill(x, (byte) 0x11);
        Arrays.fill(y, (byte) 0x22);
        Arrays.fill(m, (byte) 0x33);
        for (int i = 0; i < c.length; i++) c[i] = (byte) i;
        int l = 0x0102;
        // x fills the first 32 bytes, y starts at 32 and m ends at 95. L follows as four
        // little-endian bytes, so 0x0102 becomes 02 01 00 00, then the first l bytes of the
        // 272-byte c.
        byte[] a = new EccCipher(x, y, m, l, c).getObjectByteArray();
        // 164 + l is 100 header bytes, l ciphertext bytes and 64 more after them, the first of
        // which must be zero.
        assertEquals(164 + l, a.length);
        assertEquals(0x11, a[31]);
        assertEquals(0x22, a[32]);
        assertEquals(0x33, a[95]);
        assertArrayEquals(new byte[] {0x02, 0x01, 0, 0}, Arrays.copyOfRange(a, 96, 100));
        assertArrayEquals(Arrays.copyOf(c, l), Arrays.copyOfRange(a, 100, 100 + l));
        assertEquals(0, a[100 + l]);

        // Only the written prefixes are compared, because x, y and c lose their tails in the byte
        // form.
        EccCipher back = EccCipher.getEccCipher(a);
        assertEquals(l, back.getL());
        assertArrayEquals(Arrays.copyOf(x, 32), Arrays.copyOf(back.getX(), 32));
        assertArrayEquals(Arrays.copyOf(y, 32), Arrays.copyOf(back.getY(), 32));
        assertArrayEquals(m, back.getM());
        assertArrayEquals(Arrays.copyOf(c, l), Arrays.copyOf(back.getC(), l));
    }
}
