/*
 * Carries an ECC ciphertext made of x, y, m, a length l and data c, as passed to CdmApi methods
 * such as addUser, and converts it to and from a flat byte array. getObjectByteArray and
 * getEccCipher share one layout: x, y and m take 32 bytes each at offsets 0, 32 and 64, l sits
 * little-endian at 96 to 99, and c starts at 100.
 */
package com.ralvalor.card.api.bean;

import java.io.Serializable;
import java.util.Arrays;

/**
 * JNI接口使用的结构体类EccCipher
 */
public class EccCipher implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private byte[] x = new byte[64];
	private byte[] y = new byte[64];
	private byte[] m = new byte[32];
	private int l;
	private byte[] c = new byte[1];

	public EccCipher() {
	}

	public EccCipher(byte[] x, byte[] y, byte[] m, int l, byte[] c) {
		this.x = x;
		this.y = y;
		this.m = m;
		this.l = l;
		this.c = c;
	}

	public byte[] getX() {
		return x;
	}

	public void setX(byte[] x) {
		this.x = x;
	}

	public byte[] getY() {
		return y;
	}

	public void setY(byte[] y) {
		this.y = y;
	}

	public byte[] getM() {
		return m;
	}

	public void setM(byte[] m) {
		this.m = m;
	}

	public int getL() {
		return l;
	}

	public void setL(int l) {
		this.l = l;
	}

	public byte[] getC() {
		return c;
	}

	public void setC(byte[] c) {
		this.c = c;
	}

	@Override
	public String toString() {
		return "EccCipher [x=" + Arrays.toString(x) + ", y=" + Arrays.toString(y) + ", m="
				+ Arrays.toString(m) + ", l=" + l + ", c=" + Arrays.toString(c) + "]";
	}

	/**
	 * 将对象转换为字节数组：x、y、m 各取前32字节，
	 * 偏移96处以小端序写入 l，偏移100处起为 c 的前 l 个字节。
	 * 
	 * @return 字节数组
	 */
	public byte[] getObjectByteArray() {
		byte[] arry = new byte[164 + this.getL()];
		System.arraycopy(this.getX(), 0, arry, 0, 32);
		System.arraycopy(this.getY(), 0, arry, 32, 32);
		System.arraycopy(this.getM(), 0, arry, 64, 32);
		// l is written low byte first: l = 0x0102 puts 0x02 at 96, 0x01 at 97 and zero at 98 and
		// 99.
		arry[99] = (byte) (this.getL() >> 24 & 0xff);
		arry[98] = (byte) (this.getL() >> 16 & 0xff);
		arry[97] = (byte) (this.getL() >> 8 & 0xff);
		arry[96] = (byte) (this.getL() & 0xff);
		// c must hold at least l bytes, or arraycopy throws IndexOutOfBoundsException.
		System.arraycopy(this.getC(), 0, arry, 100, this.getL());
		return arry;
	}

	/**
	 * 从 getObjectByteArray 格式的字节数组解析 EccCipher 对象
	 * 
	 * @param arry 字节数组
	 * @return EccCipher 对象
	 */
	public static EccCipher getEccCipher(byte[] arry) {
		EccCipher eccCipher = new EccCipher();
		byte[] x = new byte[64];
		byte[] y = new byte[64];
		byte[] m = new byte[32];
		byte[] c = new byte[arry.length - 100];
		int l = 0;
		System.arraycopy(arry, 0, x, 0, 32);
		eccCipher.setX(x);
		System.arraycopy(arry, 32, y, 0, 32);
		eccCipher.setY(y);
		System.arraycopy(arry, 64, m, 0, 32);
		eccCipher.setM(m);
		// n counts up as i counts down, so byte 99 is shifted 24 bits and byte 96 not at all,
		// matching the write order; an array from getObjectByteArray with l = 5 has 169 bytes,
		// giving c 69 bytes of which the first 5 are filled.
		for (int i = 99, n = 0; i >= 96; i--, n++) {
			l += (arry[i] & 0xff) << ((3 - n) * 8);
		}
		eccCipher.setL(l);
		System.arraycopy(arry, 100, c, 0, l);
		eccCipher.setC(c);
		return eccCipher;
	}

}
