/*
 * Holds eight name components as byte arrays, to be read by the code that builds a p10 request.
 */
package com.ralvalor.card.api.bean;

/**
 * sdk生成p10所需参数
 * 
 *
 */
public class ReqP10 {
	
	/**国家*/
	private byte[] c = new byte[512];
	
	/**省份*/
	private byte[] st = new byte[512];
	
	/**城市*/
	private byte[] l = new byte[512];
	
	/*辖区*/
	private byte[] l1 = new byte[512];
	
	private byte[] o = new byte[512];
	
	private byte[] ou = new byte[512];
	
	private byte[] ou1 = new byte[512];
	
	/**系统名称*/
	private byte[] cn = new byte[512];
	
	/**
	 * Each field keeps its initial zero-filled 512-byte buffer.
	 */
	public ReqP10() {}

	/**
	 * Stores the given arrays themselves, with no copy, length check or null check, so later
	 * writes to them show through here.
	 */
	public ReqP10(byte[] c, byte[] st, byte[] l, byte[] l1, byte[] o,
			byte[] ou, byte[] ou1, byte[] cn) {
		super();
		this.c = c;
		this.st = st;
		this.l = l;
		this.l1 = l1;
		this.o = o;
		this.ou = ou;
		this.ou1 = ou1;
		this.cn = cn;
	} 
	
	/**
	 * Each getter returns the stored array itself, so writing into it changes this object.
	 */
	public byte[] getC() {
		return c;
	}

	public void setC(byte[] c) {
		this.c = c;
	}

	public byte[] getSt() {
		return st;
	}

	public void setSt(byte[] st) {
		this.st = st;
	}

	public byte[] getL() {
		return l;
	}

	public void setL(byte[] l) {
		this.l = l;
	}

	public byte[] getL1() {
		return l1;
	}

	public void setL1(byte[] l1) {
		this.l1 = l1;
	}

	public byte[] getO() {
		return o;
	}

	public void setO(byte[] o) {
		this.o = o;
	}

	public byte[] getOu() {
		return ou;
	}

	public void setOu(byte[] ou) {
		this.ou = ou;
	}

	public byte[] getOu1() {
		return ou1;
	}

	public void setOu1(byte[] ou1) {
		this.ou1 = ou1;
	}

	public byte[] getCn() {
		return cn;
	}

	public void setCn(byte[] cn) {
		this.cn = cn;
	}

}
