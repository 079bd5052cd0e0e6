package com.ralvalor.card.api.bean;

import java.io.Serializable;

/**
 * JNI接口使用的结构体类EccPublicKey：SM2公钥
 */
public class EccPublicKey implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * x and y hold 64 bytes; an SM2 key uses the first 32 of each, big-endian, as EccCipher does.
	 */
	private int bits;
	private byte[] x = new byte[64];
	private byte[] y = new byte[64];

	public EccPublicKey() {
	}

	public EccPublicKey(int bits, byte[] x, byte[] y) {
		this.bits = bits;
		this.x = x;
		this.y = y;
	}

	public int getBits() {
		return bits;
	}

	public void setBits(int bits) {
		this.bits = bits;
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
}
