/*
 * Carries an SM2 private key between Java and the native import calls as a bit count and a byte
 * buffer.
 */
package com.ralvalor.card.api.bean;

import java.io.Serializable;

/**
 * JNI接口使用的结构体类EccPrivateKey：SM2私钥
 */
public class EccPrivateKey implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * k holds 64 bytes; an SM2 key uses the first 32, big-endian.
	 */
	private int bits;
	private byte[] k = new byte[64];

	public EccPrivateKey() {
	}

	public EccPrivateKey(int bits, byte[] k) {
		this.bits = bits;
		// The caller's array is stored itself, not a copy, and its length is not checked.
		this.k = k;
	}

	public int getBits() {
		return bits;
	}

	public void setBits(int bits) {
		this.bits = bits;
	}

	public byte[] getK() {
		return k;
	}

	public void setK(byte[] k) {
		this.k = k;
	}
}
