/*
 * Names the int status codes returned by the CdmApi native methods. SDR_OK, zero, means success;
 * every error is SDR_BASE plus an offset from 1 to 0x1E, so all errors lie between 0x01000001 and
 * 0x0100001E. As public static final int constants they are inlined into calling classes at
 * compile time, so a changed value reaches callers only when those are recompiled.
 */
package com.ralvalor.card.api.bean;

import java.io.Serializable;

/**  
 * 终端密码设备管理API接口函数返回的错误码
*/
public class SdfApiCode implements Serializable {
	private static final long serialVersionUID = 1L;
	/*
	  错误码返回值定义
	 */
	public static final int SDR_OK = 0x0; /*成功*/
	/*
		错误码定义
	*/
	public static final int SDR_BASE   					= (0x01000000); 			// 错误码基础码
	/**
	 * Offsets start at 1, so no error code here equals SDR_BASE itself; subtracting SDR_BASE
	 * recovers the offset, e.g. SDR_KEYNOTEXIST is 0x01000008, 16777224 in decimal, and 16777224 -
	 * 16777216 = 8.
	 */
	public static final int SDR_UNKNOWERR   			= (SDR_BASE + 0x00000001); 	// 未定义的错误
	public static final int SDR_NOTSUPPORT 				= (SDR_BASE + 0x00000002); 	// 服务器不支持的功能
	public static final int SDR_COMMFAIL 				= (SDR_BASE + 0x00000003); 	// 与服务器通信失败
	public static final int SDR_HARDFAIL 				= (SDR_BASE + 0x00000004); 	// 服务器执行结果失败
	public static final int SDR_OPENDEVICE 				= (SDR_BASE + 0x00000005); 	// 打开密码设备失败
	public static final int SDR_OPENSESSION 			= (SDR_BASE + 0x00000006); 	// 打开密码设备会话句柄失败
	public static final int SDR_PARDENY 				= (SDR_BASE + 0x00000007); 	// 访问服务器拒绝
	public static final int SDR_KEYNOTEXIST 			= (SDR_BASE + 0x00000008); 	// 密钥不存在
	public static final int SDR_ALGNOTSUPPORT 			= (SDR_BASE + 0x00000009); 	// 不支持的算法
	public static final int SDR_ALGMODNOTSUPPORT		= (SDR_BASE + 0x0000000A); 	// 不支持的算法模式
	public static final int SDR_PKOPERR   				= (SDR_BASE + 0x0000000B); 	// 公钥运算失败
	public static final int SDR_SKOPERR   				= (SDR_BASE + 0x0000000C); 	// 私钥运算失败
	public static final int SDR_SIGNERR   				= (SDR_BASE + 0x0000000D); 	// 签名运算失败
	public static final int SDR_VERIFYERR   			= (SDR_BASE + 0x0000000E); 	// 验证签名失败
	public static final int SDR_SYMOPERR   				= (SDR_BASE + 0x0000000F); 	// 对称算法运算失败
	public static final int SDR_STEPERR   				= (SDR_BASE + 0x00000010); 	// 多步运算步骤错误
	public static final int SDR_FILESIZEERR   			= (SDR_BASE + 0x00000011); 	// 文件长度超出限制
	public static final int SDR_FILENOEXIST   			= (SDR_BASE + 0x00000012); 	// 指定的文件不存在 
	public static final int SDR_FILEOFSERR   			= (SDR_BASE + 0x00000013); 	// 文件起始位置错误
	public static final int SDR_KEYTYPEERR   			= (SDR_BASE + 0x00000014); 	// 密钥类型错误
	public static final int SDR_KEYERR   				= (SDR_BASE + 0x00000015); 	// 密钥错误
	public static final int SDR_ENCDATAERR   			= (SDR_BASE + 0x00000016); 	// 非对称处理的数据的加密数据格式错误
	public static final int SDR_RANDERR   				= (SDR_BASE + 0x00000017); 	// 随机数产生失败
	public static final int SDR_PRKRERR   				= (SDR_BASE + 0x00000018); 	// 非对称密钥操作权限非法
	public static final int SDR_MACERR   				= (SDR_BASE + 0x00000019); 	// MAC值错误
	public static final int SDR_FILEEXISTS   			= (SDR_BASE + 0x0000001A); 	// 文件已经存在
	public static final int SDR_FILEWERR   				= (SDR_BASE + 0x0000001B); 	// 文件写入失败
	public static final int SDR_NOBUFFER   				= (SDR_BASE + 0x0000001C); 	// 存储空间不足
	public static final int SDR_INARGERR   				= (SDR_BASE + 0x0000001D); 	// 输入参数错误
	/**
	 * Offsets 0x01 through 0x1E are each used once, 30 codes in all, so any new code needs an
	 * offset outside that range to stay distinct.
	 */
	public static final int SDR_OUTARGERR   			= (SDR_BASE + 0x0000001E); 	// 输出参数错误
}
