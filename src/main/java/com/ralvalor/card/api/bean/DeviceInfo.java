/*
 * Holds the device description passed to CdmApi.getDeviceInfo: three 40-byte text buffers for
 * issuer, device name and serial, integer version and algorithm-capability fields, and a storage
 * size in bytes. The constructor, setters and getters pass array references straight through with
 * no copy or length check, and toString prints every field as one multi-line block.
 */
package com.ralvalor.card.api.bean;

import java.io.Serializable;

/**
 * 终端管理设备信息结构体类
 */
public class DeviceInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Each default buffer is 40 zero bytes; toString decodes the whole array, so unused trailing
	 * zeros show up as NUL characters in the printed text.
	 */
	private byte[] issuerName = new byte[40]; // 厂商名称
	private byte[] deviceName = new byte[40]; // 设备名称
	private byte[] deviceSerial = new byte[40]; // 设备序列号
	private int deviceVersion; // 版本信息
	private int standardVersion; // 版本信息
	/**
	 * toString reads indexes 0 and 1, so any array stored here needs at least two elements or
	 * toString throws ArrayIndexOutOfBoundsException.
	 */
	private int[] asymAlgAbility = new int[2]; // 非对称算法能力
	private int symAlgAbility; // 支持的对称算法标识
	private int hashAlgAbility; // 支持的杂凑算法标识
	private int bufferSize; // 文件存储空间的大小(单位字节)

	public DeviceInfo() {
	}

	public DeviceInfo(byte[] issuerName, byte[] deviceName, byte[] deviceSerial,
			int deviceVersion, int standardVersion, int[] asymAlgAbility, int symAlgAbility,
			int hashAlgAbility, int bufferSize) {
		this.issuerName = issuerName;
		this.deviceName = deviceName;
		this.deviceSerial = deviceSerial;
		this.deviceVersion = deviceVersion;
		this.standardVersion = standardVersion;
		this.asymAlgAbility = asymAlgAbility;
		this.symAlgAbility = symAlgAbility;
		this.hashAlgAbility = hashAlgAbility;
		this.bufferSize = bufferSize;
	}

	public byte[] getIssuerName() {
		return issuerName;
	}

	public void setIssuerName(byte[] issuerName) {
		this.issuerName = issuerName;
	}

	public byte[] getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(byte[] deviceName) {
		this.deviceName = deviceName;
	}

	public byte[] getDeviceSerial() {
		return deviceSerial;
	}

	public void setDeviceSerial(byte[] deviceSerial) {
		this.deviceSerial = deviceSerial;
	}

	public int getDeviceVersion() {
		return deviceVersion;
	}

	public void setDeviceVersion(int deviceVersion) {
		this.deviceVersion = deviceVersion;
	}

	public int getStandardVersion() {
		return standardVersion;
	}

	public void setStandardVersion(int standardVersion) {
		this.standardVersion = standardVersion;
	}

	public int[] getAsymAlgAbility() {
		return asymAlgAbility;
	}

	public void setAsymAlgAbility(int[] asymAlgAbility) {
		this.asymAlgAbility = asymAlgAbility;
	}

	public int getSymAlgAbility() {
		return symAlgAbility;
	}

	public void setSymAlgAbility(int symAlgAbility) {
		this.symAlgAbility = symAlgAbility;
	}

	public int getHashAlgAbility() {
		return hashAlgAbility;
	}

	public void setHashAlgAbility(int hashAlgAbility) {
		this.hashAlgAbility = hashAlgAbility;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	@Override
	public String toString() {
		// The format has nine placeholders filled in field order; %X prints versions and algorithm
		// flags as uppercase hex with no prefix, so 256 appears as 100, while the buffer size uses
		// decimal %d. The byte arrays are decoded with the platform default charset.
		String info = "DeviceInfo:";
		info += "\n\t IsserName      : %s";
		info += "\n\t DeviceName     : %s";
		info += "\n\t DeviceSerial   : %s";
		info += "\n\t DeviceVersion  : %X";
		info += "\n\t StandardVersion: %X";
		info += "\n\t AsymAlgAbility : %X, %X";
		info += "\n\t SymAlgAbility  : %X";
		info += "\n\t HashAlgAbility : %X";
		info += "\n\t BufferSize     : %d bytes";
		return String.format(info, new String(issuerName), new String(deviceName), new String(
				deviceSerial), deviceVersion, standardVersion, asymAlgAbility[0], asymAlgAbility[1],
				symAlgAbility, hashAlgAbility, bufferSize);
	}
}
