package com.ralvalor.card.api;

import com.ralvalor.card.api.bean.DeviceInfo;
import com.ralvalor.card.api.bean.EccCipher;
import com.ralvalor.card.api.bean.EccPrivateKey;
import com.ralvalor.card.api.bean.EccPublicKey;
import com.ralvalor.card.api.bean.ReqP10;

/**
 * 终端密码设备管理JNI API接口类
 * sdk的核心类
 */
public class CdmApi {
    /*
	  libxdcdm 导出的接口函数
	 */

    static {
        //linux 下加载 xdcdm 库
        String os = System.getProperty("os.name");
        // os.name is read once, when the class initializes. A name starting with neither Linux nor
        // Windows loads no library, and every native method then throws UnsatisfiedLinkError on
        // its first call.
        if(os.startsWith("Linux")){
            // loadLibrary maps "xdcdm" to libxdcdm.so and searches java.library.path for it. If
            // the file is not found, the UnsatisfiedLinkError escapes this static block and class
            // initialization fails. Every later use of CdmApi then throws NoClassDefFoundError.
            System.loadLibrary("xdcdm");
        }

        //windows 下加载 libxdcdm 库
        if(os.startsWith("Windows")){
            // Windows adds no "lib" prefix when it maps names, so the prefix is written here to
            // load libxdcdm.dll. Both platforms therefore load a file named libxdcdm.
            System.loadLibrary("libxdcdm");
        }
    }

    /**
     * Path given to the second constructor. The native openDevice still takes its configuration
     * path as its own argument.
     */
    private String pucCfgPath;

    /**
     * Constructing an instance opens no device. Handles come back from openDevice and openSession
     * through caller-supplied long arrays and are released with closeDevice and closeSession.
     * Every native method returns an error code, where SdfApiCode.SDR_OK (0) means success.
     * Outputs such as lengths and key handles are written into caller-supplied arrays and objects.
     */
    public CdmApi() {
    }

    /**
     * Stores the path as given, with no check for null or relative paths. The openDevice
     * description asks for an absolute path.
     *
     * @param pucCfgPath 配置文件路径
     */
    public CdmApi(String pucCfgPath) {
        this.pucCfgPath = pucCfgPath;
    }

    /*
     * 设备管理类函数
	 */

    /*
     * Method:  openDevice (JNI)
	 *
	 * JNI 简要描述: 打开密码设备。
	 * 详细描述: 获取密码设备内相关设备的句柄。该句柄后续将用于调用其它接口函数。
	 *
	 * 主要参数:
	 * @param pucCfgPath 密码设备配置文件绝对路径名称
	 * @param hDeviceHandle 设备句柄: 所打开设备的句柄(输出)
	 *
	 * 返回值:
	 * @return 错误码
	 */
    public native int openDevice(String pucCfgPath, long[] hDeviceHandle);

    /*
     * Method:  closeDevice (JNI)
	 *
     * JNI 简要描述: 关闭密码设备
     * 详细描述: 关闭设备，并释放相关资源。关闭指定设备管理类句柄所标识的密码设备，
     * 并释放相应的设备句柄和相关资源。同一个密码设备同一个时刻可能会被多个应用打开，
     * 但是每个应用打开一个密码设备仅能够调用一次。
     *
     * 主要参数:
     * @param hDeviceHandle 设备句柄
     *
     * 返回值:
	 * @return 错误码
	 */
    public native int closeDevice(long hDeviceHandle);

    /*
	 * Method:  openSession (JNI)
	 *
	 * JNI 简要描述: 建立与密码设备的会话。
	 * 详细描述: 建立与密码设备的会话。该会话可用于与密码设备之间的通信。
	 *
	 * 主要参数:
	 * @param hDeviceHandle 设备句柄
	 * @param hSessionHandle 会话句柄
	 *
     * Single-element arrays such as phSession carry results out of native code, as phDevice does
     * for openDevice. Sessions are opened on a device handle obtained from openDevice.
	 * 返回值:
	 * @return 错误码
	 */
    public native int openSession(long hDeviceHandle, long[] hSessionHandle);

    /*
	 * Method:  closeSession (JNI)
	 *
	 * JNI 简要描述: 关闭与密码设备的会话，并释放相关资源。
	 * 详细描述: 关闭指定设备句柄所标识的密码设备与客户端的会话，并释放相应的会话句柄和相关资源
	 *
	 * 主要参数:
	 * @param hSessionHandle 会话句柄
	 *
	 * 返回值:
	 * @return 错误码
	 */
    public native int closeSession(long hSessionHandle);

    /*
	 * Method:  getCurrentStatus (JNI)
	 *
	 * JNI 简要描述: 获取密码设备的当前状态。
	 * 详细描述: 获取密码设备当前的相关状态及密钥状态。
	 *
	 * 主要参数:
	 * @param hDeviceHandle 设备句柄
	 * @param puiStatus 密码设备状态
	 *
	 * 返回值:
	 * @return 错误码
	 */
    public native int getCurrentStatus(long hDeviceHandle, int[] puiStatus);

    /*
	 * Method: getKeyStatus (JNI)
	 *
	 * JNI 简要描述: 获取密码设备中密钥的状态。
	 * 详细描述: 获取密码设备中密钥的存储状态。
	 *
	 * 主要参数:
	 * @param hDeviceHandle 设备句柄
	 * @param uiKeyType 密钥类型
	 * @param pucKeyID 密钥ID
	 * @param puiKeyStatus 密钥状态
	 *
	 * 返回值:
	 * @return 错误码
	 */
    public native int getKeyStatus(long hDeviceHandle, int uiKeyType, byte[] pucKeyID, int[] puiKeyStatus);

    /*
	 * Method: initDevice (JNI)
	 *
	 * JNI 简要描述: 初始化密码设备。
	 * 详细描述: 恢复密码设备到出厂默认状态。
	 *
	 * 主要参数:
	 * @param hDeviceHandle 设备句柄
	 *
	 * 返回值:
	 * @return 错误码
	 */
    public native int initDevice(long hDeviceHandle);

    /*
	 * Method: addUser (JNI)
	 *
	 * JNI 简要描述: 请求添加用户
	 * 详细描述: 创建用户，PIN码导入到智能密码钥匙内。
	 *
	 * 主要参数:
	 * @param hDeviceHandle 设备句柄
	 * @param uiUserID 用户标识
	 * @param pPINCipher 用户标识与PIN码的SM2密文
	 * @param pPINControlCipher 用户权限控制码与PIN控制码的SM2密文
	 *
	 * 返回值:
	 * @return 错误码
	 */
    public native int addUser(long hDeviceHandle, int uiUserID, EccCipher pPINCipher, EccCipher pPINControlCipher);

    /*
     * Method: addUserConfirm (JNI)
	 *
	 * JNI 简要描述: 确认添加用户
	 * 详细描述: 创建用户认证，PIN码导入到智能密码钥匙内。
	 *
	 * 主要参数:
	 * @param hDeviceHandle 设备句柄
	 * @param pAuthMDCipher 用户标识与认证数据摘要加密后密文
	 *
	 * 返回值:
	 * @return 错误码
	 */
    public native int addUserConfirm(long hDeviceHandle, EccCipher pAuthMDCipher);

    /*
     * Method:  userLogInit (JNI)
	 *
	 * JNI 简要描述: 请求用户登录
	 * 详细描述: 验证用户PIN
	 *
	 * 主要参数:
	 * @param hDeviceHandle 设备句柄
	 * @param uiUserID 用户标识
	 * @param pPINCipher 用户PIN与随机数的SM2加密密文
	 * @param pControlPINCipher 用户权限控制码与PIN控制码的SM2加密密文
	 *
	 * 返回值:
	 * @return 错误码
	 */
    public native int userLogInit(long hDeviceHandle, int uiUserID, EccCipher pPINCipher, EccCipher pControlPINCipher);

    /*
	 * Method: userLogEnd (JNI)
	 *
	 * JNI 简要描述: 确认用户登录
	 * 详细描述: 验证用户登录随机数摘要值
	 *
	 * 主要参数:
	 * @param hDeviceHandle 设备句柄
	 * @param uiUserType 用户类型
	 * @param pRandomMD 用户登录随机数摘要值
	 * @param uiTimeOut 超时时间(单位:分钟)
	 *				取值0：不用超时功能
	 *
	 * 返回值:
	 * @return 错误码
	 */
    public native int userLogEnd(long hDeviceHandle, int uiUserType, byte[] pRandomMD, int uiTimeOut);


    /*
     * Method:  userExit (JNI)
     *
	 * JNI 简要描述: 用户退出
	 * 详细描述: 用户退出。
	 *
	 * 主要参数:
	 * @param hDevhandle 设备句柄
	 *
	 * 返回值:
	 * @return 错误码
	 */
    public native int userExit(long hDevhandle);

    /*
	 * Method: specifyUserExit (JNI)
	 *
	 * JNI 简要描述: 指定用户退出
	 * 详细描述: 指定用户退出，并清除用户PIN码。
	 *
	 * 主要参数:
	 * @param hDevhandle 设备句柄
	 * @param uiUserID 用户标识
	 * @param pRandomModulCipher 用户随机数模刷新密文
	 *
	 * 返回值:
	 * @return 错误码
	 */
    public native int specifyUserExit(long hDevhandle, int uiUserID, EccCipher pRandomModulCipher);

    /**
     * Method: getDeviceInfo (JNI)
     * <p/>
     * JNI 简要描述: 获得密码设备相关信息
     * 详细描述: 获得密码设备相关的信息。
     *
     * @param hDeviceHandle 设备句柄
     * @param deviceInfo 设备信息
     * @param puiStatus 状态
     * @return 错误码
     */
    public native int getDeviceInfo(long hDeviceHandle, DeviceInfo deviceInfo, int[] puiStatus);

    /******************************************************************************
     Description:    密钥管理类函数
     ******************************************************************************/

    /*
     * Method: generateKeyWithKBK (JNI)
	 *
	 * JNI 简要描述: 生成指定长度的数据加密密钥并用输入的KBK加密输出
	 * 详细描述: 生成数据加密密钥并用输入的KBK加密输出。
	 *
	 * 主要参数:
	 * @param hSessionHandle 会话句柄
	 * @param uiAlgID 密钥算法标识
	 * @param uiConstructLength 密钥长度
	 * @param pucKBK 输入的产生密钥的密钥加密密钥（KBK）
	 * @param puiDataLen 输出密钥密文长度
	 * @param phKeyHandle 返回密钥句柄
	 *
     * Here the key data length is an array and is read back after the call. The import methods
     * take it as a plain int.
	 * 返回值:
	 * @return 错误码
	 */
    public native int generateKeyWithKBK(long hSessionHandle, int uiAlgID, int uiConstructLength, byte[] pucKBK, int[] puiDataLen, long[] phKeyHandle);

    /*
     * Method: importKeyWithKBK (JNI)
	 *
	 * JNI 简要描述: 输入数据加密密钥密文，导入到密码设备
	 * 详细描述: 输入数据加密密钥密文，导入到密码设备，并返回密钥句柄。
	 *
	 * 主要参数:
	 * @param hSessionHandle SDF会话句柄
	 * @param uiAlgID 密钥算法标识
	 * @param pucInData 输入的密钥密文
	 * @param uiInDataLen 输入的密钥密文长度
	 * @param phKeyHandle 返回密钥句柄
	 *
	 * 返回值:
	 * @return 错误码
	 */
    public native int importKeyWithKBK(long hSessionHandle, int uiAlgID, byte[] pucInData, int uiInDataLen, long[] phKeyHandle);

    /*
	 * Method: generateKeyWithKSK (JNI)
	 *
	 * JNI 简要描述: 生成指定长度的数据加密密钥并用输入的KSK加密输出。
	 * 详细描述: 生成数据加密密钥并用输入的KSK加密输出。
	 *
	 * 主要参数:
	 * @param hSessionHandle SDF会话句柄
	 * @param uiAlgID 指定加密密钥的算法标识
	 * @param uiKeyLength 密钥长度
	 * @param pucKSK 输入的密钥加密密钥
	 * @param puiDataLen 输出密钥密文长度
	 * @param phKeyHandle 返回的密钥句柄
	 *
	 * 返回值:
	 * @return 错误码
	 */
    public native int generateKeyWithKSK(long hSessionHandle, int uiAlgID, int uiKeyLength, byte[] pucKSK, int[] puiDataLen, long[] phKeyHandle);


    /*
     * Method: importKeyWithKSK (JNI)
     *
     * JNI 简要描述: 输入数据加密密钥密文，导入到密码设备。
     * 详细描述: 输入数据加密密钥密文，导入到密码设备，并返回密钥句柄。
     *
     * 主要参数:
     * @param hSessionHandle SDF会话句柄
     * @param uiAlgID 密钥算法标识
     * @param pucInData 输入的密钥密文
     * @param uiInDataLen 输入的密钥密文长度
     * @param phKeyHandle 返回密钥句柄
     *
     * 返回值:
     * @return 错误码
     */
    public native int importKeyWithKSK(long hSessionHandle, int uiAlgID, byte[] pucInData, int uiInDataLen, long[] phKeyHandle);

    /*
	 * Method: destroyKey (JNI)
	 *
	 * JNI 简要描述: 销毁密钥。
	 * 详细描述: 销毁密钥。
	 *
	 * 主要参数:
	 * @param hSessionHandle SDF会话句柄
	 * @param hKeyHandle 需要销毁的密钥句柄
	 *
	 * 返回值:
	 * @return 错误码
	 */
    public native int destroyKey(long hSessionHandle, long hKeyHandle);


    /******************************************************************************
     Description:    数据处理类函数
     ******************************************************************************/
    /*
	 * Method: encrypt (JNI)
	 *
	 * JNI 简要描述: 数据加密
	 * 详细描述: 使用密码设备所标识的密钥，对明文数据进行加密运算。
	 *
	 * 主要参数:
	 * @param hSessionHandle SDF会话句柄
	 * @param hKeyHandle 密钥句柄
	 * @param uiAlgID 密钥算法标识
	 * @param pucIV  初始化向量
	 * @param pucData 输入的明文数据
	 * @param uiDataLength 输入的明文数据长度
	 * @param pucEncData 输出的密文数据
	 * @param puiEncDataLen 输出的密文数据长度
	 *
	 * 返回值:
	 * @return 错误码
	 */
    public native int encrypt(long hSessionHandle, long hKeyHandle, int uiAlgID, byte[] pucIV, byte[] pucData, int uiDataLength, byte[] pucEncData, int[] puiEncDataLen);

    /*
	 * Method: decrypt (JNI)
	 *
	 * JNI 简要描述: 数据解密
	 * 详细描述: 使用密码设备所标识的密钥，对密文数据进行解密运算
	 *
	 * 主要参数:
	 * @param hSessionHandle SDF会话句柄
	 * @param hKeyHandle 密钥句柄
	 * @param uiAlgID 密钥算法标识
	 * @param pucIV 初始化向量
	 * @param pucEncData 输入的密文数据
	 * @param uiEncLength 输入的密文数据长度
	 * @param pucData 输出的明文数据
	 * @param puiDataLength 输出的明文数据长度
	 *
	 * 返回值:
	 * @return 错误码
	 */
    public native int decrypt(long hSessionHandle, long hKeyHandle, int uiAlgID, byte[] pucIV, byte[] pucEncData, int uiEncLength, byte[] pucData, int[] puiDataLength);

    /******************************************************************************
     Description:    密码设备内KEK管理类函数
     ******************************************************************************/

    /*
     * Method: generateKEK (JNI)
     *
     * JNI 简要描述: 生成KEK
     * 详细描述: 生成KEK，内部生成，使随机数生成器输出保护KEK
     *
     * 主要参数:
     * @param hDevhandle 设备句柄
     * @param uiKEKIndex KEK的索引值
     * @param uiKEKLength KEK的长度
     *
     * 返回值:
     * @return 错误码
     */
    public native int generateKEK(long hDevhandle, int uiKEKIndex, int uiKEKLength);

    /*
	 * Method: deleteKEK (JNI)
	 *
	 * JNI 简要描述: 删除KEK
	 * 详细描述: 删除KEK，不可恢复和重生。
	 *
	 * 主要参数:
     * @param hDevhandle 设备句柄
	 * @param uiKEKIndex KEK的索引值
	 *
	 * 返回值:
     * @return 错误码
     */
    public native int deleteKEK(long hDevhandle, int uiKEKIndex);

	/******************************************************************************
	 Description:	密钥对管理类函数
	 ******************************************************************************/

	/*
	 * Method: setPrivateKeyAccessPwd (JNI)
	 *
	 * JNI 简要描述: 设置私钥访问密码
	 * 详细描述: 设置私钥访问密码
	 *
	 * 主要参数:
	 * @param hDevhandle 设备句柄
	 * @param uiKeyIndex 密钥对的索引值
	 * @param pucPwd 验证密码
	 *
	 * 返回值:
	 * @return 错误码
	 */
	public native int setPrivateKeyAccessPwd(long hDevhandle, int uiKeyIndex, String pucPwd);

	/*
	 * Method: changePriAccessPin / resetPriAccessPin (JNI)
	 *
	 * 详细描述: 修改私钥访问密码（需原密码）；重置私钥访问密码为默认值。
	 *
	 * 主要参数:
	 * @param hSession 设备句柄
	 * @param uiIndex 密钥对的索引值
	 * @param pucPIN 原密码
	 * @param pucNewPIN 新密码
	 *
	 * 返回值:
	 * @return 错误码
	 */
    public native int changePriAccessPin(long hSession,int uiIndex,String pucPIN,String pucNewPIN);
    public native int resetPriAccessPin(long hSession,int uiIndex);


	/*
	 * Method: generateSM2KeyPair (JNI)
	 *
	 * JNI 简要描述: 产生SM2密钥对
	 * 详细描述: 产生SM2密钥对,并保护存储在密码设备内部
	 *
	 * 主要参数:
	 * @param hDevhandle 设备句柄
	 * @param uiKeyIndex 密钥对的索引值
	 * @param uiKeyBits 密钥的模长
	 *
	 * 返回值:
	 * @return 错误码
	 */
	public native int generateSM2KeyPair(long hDevhandle, int uiKeyIndex, int uiKeyBits);

    /*
     * Method: importEncSM2KeyPairAsni (JNI)
     *
     * JNI 简要描述: 导入SM2密钥对密文
     * 详细描述: 导入SM2密钥对密文到密码设备的指定索引处
     *
     * 主要参数:
     * @param hDevhandle 设备句柄
     * @param uiKeyIndex 密钥对的索引值
     * @param key 保护密钥
     * @param pEncPubKey 公钥密文
     * @param pEncPriKey 私钥密文
     *
     * 返回值:
     * @return 错误码
     */
    public native int importEncSM2KeyPairAsni(long hDevhandle, int uiKeyIndex, String key, String pEncPubKey, String pEncPriKey);

	/*
	 * Method: importEncSM2KeyPairBlob (JNI)
	 *
	 * JNI 简要描述: 导入SM2密钥对密文
	 * 详细描述: 导入SM2密钥对密文到密码设备的指定索引处
	 *
	 * 主要参数:
	 * @param hDevhandle 设备句柄
	 * @param uiKeyIndex 密钥对的索引值
	 * @param pucKey    密钥对结构
	 * @param uiKeyLen  密钥对结构长度
	 * @param pKeyFmt 密钥对编码格式
	 *
	 * 返回值:
	 * @return 错误码
	 */
	public native int importEncSM2KeyPairBlob(long hDevhandle, int uiKeyIndex, byte pucKey[], int uiKeyLen, String pKeyFmt);

	/*
	 * Method: importEncSM2EnvelopedKey (JNI)
	 *
	 * 详细描述: 导入SM2数字信封密钥对到指定索引处，并输出该密钥对。
	 *
	 * 主要参数:
	 * @param hSession 设备句柄
	 * @param uiDeviceKeyIndex 密钥对的索引值
	 * @param stEnvelopedKeyBlob 密钥对密文
	 * @param uiLen 密钥对密文长度
	 * @param pucPIN 保护口令，同时成为私钥访问密码
	 * @param pstSM2PublicKey 获得的公钥
	 * @param pstSM2PrivateKey 获得的私钥
	 *
	 * 返回值:
	 * @return 错误码
	 */
    public native int importEncSM2EnvelopedKey(long hSession,int uiDeviceKeyIndex,byte stEnvelopedKeyBlob[],int uiLen,String pucPIN,EccPublicKey pstSM2PublicKey,EccPrivateKey pstSM2PrivateKey);

	/*
	 * Method: importSM2KeyPair (JNI)
	 *
	 * 详细描述: 导入SM2明文密钥对到指定索引处。
	 *
	 * 主要参数:
	 * @param hSession 设备句柄
	 * @param uiDeviceKeyIndex 密钥对的索引值
	 * @param uiKeyLength 密钥的模长
	 * @param pucPublicKey 公钥
	 * @param pucPrivateKey 私钥
	 *
	 * 返回值:
	 * @return 错误码
	 */
    public native int importSM2KeyPair(long hSession,int uiDeviceKeyIndex,int uiKeyLength,EccPublicKey pucPublicKey,EccPrivateKey pucPrivateKey);


	/*
	 * Method: deleteSM2KeyPair (JNI)
	 *
	 * JNI 简要描述: 删除SM2密钥对
	 * 详细描述: 删除SM2密钥对
	 *
	 * 主要参数:
	 * @param hDevhandle 设备句柄
	 * @param uiKeyIndex 密钥对的索引值
	 * @param uiKeyPrivilege 密钥用途
	 *
	 * 返回值:
	 * @return 错误码
	 */
	public native int deleteSM2KeyPair(long hDevhandle, int uiKeyIndex, int uiKeyPrivilege);

    /*
      * Method: generateRSAKeyPair (JNI)
      *
      * JNI 简要描述: 产生RSA密钥对
      * 详细描述: 产生RSA密钥对,并保护存储在密码设备内部
      *
      * 主要参数:
      * @param hDevhandle 设备句柄
      * @param uiKeyIndex 密钥对的索引值
      * @param uiKeyBits 密钥的模长
      * @param uiKeyUsage 密钥用途
      *
      * 返回值:
      * @return 错误码
      */
    public native int generateRSAKeyPair(long hDevhandle, int uiKeyIndex, int uiKeyBits, int uiKeyUsage);

	/*
	 * Method: importEncRSAKeyPairAsni (JNI)
	 *
	 * JNI 简要描述: 导入RSA密钥对密文
	 * 详细描述: 导入RSA密钥对密文到密码设备的指定索引处
	 *
	 * 主要参数:
	 * @param hDevhandle 设备句柄
	 * @param uiKeyIndex 密钥对的索引值
	 * @param key 保护密钥
	 * @param pEncPubKey 公钥密文
	 * @param pEncPriKey 私钥密文
	 *
	 * 返回值:
	 * @return 错误码
	 */
	public native int importEncRSAKeyPairAsni(long hDevhandle, int uiKeyIndex, String key, String pEncPubKey, String pEncPriKey);


	/*
	   * Method: importEncRSAKeyPairBlob (JNI)
	   *
	   * JNI 简要描述: 导入RSA密钥对密文
	   * 详细描述: 导入RSA密钥对密文到密码设备的指定索引处
	   *
	   * 主要参数:
	   * @param hDevhandle 设备句柄
	   * @param uiKeyIndex 密钥对的索引值
	   * @param pucKey    密钥对结构
	   * @param uiKeyLen  密钥对结构长度
	   * @param pKeyFmt 密钥对编码格式
	   *
	   * 返回值:
	   * @return 错误码
	   */
	public native int importEncRSAKeyPairBlob(long hDevhandle, int uiKeyIndex, byte pucKey[], int uiKeyLen, String pKeyFmt);

	/*
	 * Method: deleteRSAKeyPair (JNI)
	 *
	 * JNI 简要描述: 删除RSA密钥对
	 * 详细描述: 删除RSA密钥对
	 *
	 * 主要参数:
	 * @param hDevhandle 设备句柄
	 * @param uiKeyIndex 密钥对的索引值
	 * @param uiKeyPrivilege 密钥用途
	 *
	 * 返回值:
	 * @return 错误码
	 */
	public native int deleteRSAKeyPair(long hDevhandle, int uiKeyIndex, int uiKeyPrivilege);


    /*
     * Method: exportDeviceSignPubkeyP10 (JNI)
     *
     * JNI 简要描述: 导出设备签名公钥的PKCS10请求格式
     * 详细描述: 导出设备签名公钥的PKCS10请求格式
     *
     * 主要参数:
     * @param hDevhandle 设备句柄
     * @param pucSubject 使用者信息，存入PKCS10中
     * @param pucPKCS10 获得的PKCS10请求
     * @param puiPKCS10Len 获得的PKCS10请求的长度
     *
     * 返回值:
     * @return 错误码
     */
    public native int exportDeviceSignPubkeyP10(long hDevhandle, ReqP10 pucSubject, byte[] pucPKCS10, int[] puiPKCS10Len);

	/*
	 * Method: exportRSASignPubkeyP10 (JNI)
	 *
	 * JNI 简要描述: 导出指定索引处RSA签名公钥的PKCS10请求格式
	 * 详细描述: 导出指定索引处RSA签名公钥的PKCS10请求格式
	 *
	 * 主要参数:
	 * @param hDevhandle 设备句柄
	 * @param pucSubject 使用者别名
	 * @param uiKeyIndex 密钥对的索引
	 * @param pucPKCS10 获得的PKCS10请求
	 * @param puiPKCS10Len 获得的PKCS10请求的长度
	 * @param pucPwd 密钥访问口令
	 *
	 * 返回值:
	 * @return 错误码
	 */
	public native int exportRSASignPubkeyP10(long hDevhandle, ReqP10 pucSubject, int uiKeyIndex, byte[] pucPKCS10, int[] puiPKCS10Len,
			String pucPwd);

	/*
	 * Method: exportRSAPubkeyOid (JNI)
	 *
	 * JNI 简要描述: 导出指定索引处RSA公钥的ASN.1编码
	 * 详细描述: 导出指定索引处RSA的ASN.1编码
	 *
	 * 主要参数:
	 * @param hDevhandle 设备句柄
	 * @param uiKeyIndex 密钥对的索引
	 * @param uiKeyPrivilege 密钥用途
	 * @param pucAsnODR 获得的RSA公钥的ASN.1编码
	 * @param puiAsnODRLen 获得的RSA公钥的ASN.1编码的长度
	 *
	 * 返回值:
	 * @return 错误码
	 */
	public native int exportRSAPubkeyOid(long hDevhandle, int uiKeyIndex, int uiKeyPrivilege, byte[] pucAsnODR, int[] puiAsnODRLen);

    /*
     * Method: exportRSAPubkeyRaw (JNI)
     *
     * JNI 简要描述: 导出指定索引处RSA公钥 二进制格式
     * 详细描述: 导出指定索引处RSA公钥的二进制格式
     *
     * 主要参数:
     * @param hDevhandle 设备句柄
     * @param uiKeyIndex 密钥对的索引
     * @param uiKeyPrivilege 密钥用途
     * @param pucPubKey 获得的公钥结构
     * @param puiPubKeyLen 获得的公钥结构长度
     *
     * 返回值:
     * @return 错误码
     */
	public native int exportRSAPubkeyRaw(long hDevhandle, int uiKeyIndex, int uiKeyPrivilege, byte[] pucPubKey, int[] puiPubKeyLen);

    /*
	 * Method: exportSM2SignPubkeyP10 (JNI)
	 *
	 * JNI 简要描述: 导出索引处SM2签名公钥的PKCS10请求格式
	 * 详细描述: 导出索引处SM2签名公钥的PKCS10请求格式
	 *
	 * 主要参数:
	 * @param hDevhandle 设备句柄
	 * @param pucSubject 使用者别名
	 * @param uiKeyIndex 密钥对的索引
	 * @param pucPKCS10 获得的PKCS10请求
	 * @param puiPKCS10Len 获得的PKCS10请求的长度
	 * @param pucPwd 密钥访问口令
	 *
	 * 返回值:
	 * @return 错误码
	 */
	public native int exportSM2SignPubkeyP10(long hDevhandle, ReqP10 pucSubject, int uiKeyIndex, byte[] pucPKCS10, int[] puiPKCS10Len, String pucPwd);

	/*
	 * Method: exportSM2PubkeyOid (JNI)
	 *
	 * JNI 简要描述: 导出指定索引处EC公钥的ASN.1编码请求格式
	 * 详细描述: 导出指定索引处SM2的ASN.1编码
	 *
	 * 主要参数:
	 * @param hDevhandle 设备句柄
	 * @param uiKeyIndex 密钥对的索引
	 * @param uiKeyPrivilege 密钥用途
	 * @param pucAsnODR 获得的EC公钥的ASN.1编码
	 * @param puiAsnODRLen 获得的EC公钥的ASN.1编码请求的长度
	 *
	 * 返回值:
	 * @return 错误码
	 */
	public native int exportSM2PubkeyOid(long hDevhandle, int uiKeyIndex, int uiKeyPrivilege, byte[] pucAsnODR, int[] puiAsnODRLen);

	/*
	 * Method: exportSM2PubkeyRaw (JNI)
	 *
	 * JNI 简要描述: 导出指定索引处EC公钥二进制格式
	 * 详细描述: 导出指定索引处SM2公钥的二进制格式
	 *
	 * 主要参数:
	 * @param hDevhandle 设备句柄
	 * @param uiKeyIndex 密钥对的索引
	 * @param uiKeyUsage 密钥用途
	 * @param pucPubKey 获得的EC公钥缓冲
	 * @param puiPubKeyLen 获得的EC公钥长度
	 *
	 * 返回值:
	 * @return 错误码
	 */
	public native int exportSM2PubkeyRaw(long hDevhandle, int uiKeyIndex, int uiKeyUsage, byte[] pucPubKey, int[] puiPubKeyLen);
	/*
	 * Method: exportDeviceSignPublicKeyECC (JNI)
	 *
	 * 详细描述: 导出设备签名公钥。
	 *
	 * 主要参数:
	 * @param hSession 设备句柄
	 * @param pstPublicKey 获得的公钥
	 * @param puiPublicKeyLen 获得的公钥长度
	 *
	 * 返回值:
	 * @return 错误码
	 */
    public native int exportDeviceSignPublicKeyECC(long hSession,byte pstPublicKey[],int puiPublicKeyLen[]);


	/*
	 * Method: exportSafePublicKeyECC (JNI)
	 *
	 * JNI 简要描述: 导出安全公钥。
	 * 详细描述: 导出安全公钥。
	 *
	 * 主要参数:
	 * @param hDevhandle 设备句柄
	 * @param pucPublicKey 获得的公钥
	 * @param puiPublicKeyLength 获得的公钥长度
	 *
	 * 返回值:
	 * @return 错误码
	 */
	public native int exportSafePublicKeyECC(long hDevhandle, byte[] pucPublicKey, int[] puiPublicKeyLength);

    /******************************************************************************
	 Description:	KSK管理类函数
     ******************************************************************************/
    /*
     * Method: inputKSK (JNI)
     *
     * JNI 简要描述: 输入KSK
     * 详细描述: 输入KSK。
     *
     * 主要参数:
     * @param hDevhandle 设备句柄
     * @param pucKSK                KSK结构
     * @param uiKSKLen              KSK结构长度
     *
     * 返回值:
     * @return 错误码
     */
    public native int inputKSK(long hDevhandle, byte[] pucKSK, int uiKSKLen);

    /*
	 * Method: generateKBK (JNI)
	 *
	 * JNI 简要描述: 生成KBK
	 * 详细描述: 生成KBK，内部生成
	 *
	 * 主要参数:
	 * @param hDevhandle 设备句柄
	 * @param uiKBKLength KBK的长度
	 *
	 * 返回值:
	 * @return 错误码
	 */
    public native int generateKBK(long hDevhandle, int uiKBKLength);

    /*
	 * Method: generateKBKComponent (JNI)
	 *
	 * JNI 简要描述: 生成KBK成分
	 * 详细描述: 生成KBK成分，生成的成分保存在密码卡内单独的空间。
	 *
	 * 主要参数:
	 * @param hDevhandle 设备句柄
	 *
	 * 返回值:
	 * @return 错误码
	 */
    public native int generateKBKComponent(long hDevhandle);

    /*
	 * Method: exportSubKBK (JNI)
	 *
	 * JNI 简要描述: 导出KBK子成分
	 * 详细描述: 加密导出KBK子成分
	 *
	 * 主要参数:
	 * @param hDevhandle 设备句柄
	 * @param uiType 导出方式
	 * @param pucSubCompSymCipher 导出的KBK子成分密文
	 * @param puiSubCompLen KBK子成分密文长度
	 *
	 * 返回值:
	 * @return 错误码
	 */
    public native int exportSubKBK(long hDevhandle, int uiType, byte[] pucSubCompSymCipher, int[] puiSubCompLen);

    /*
	 * Method: inputSubKBK (JNI)
	 *
	 * JNI 简要描述: 输入KBK子成分
	 * 详细描述: 输入KBK子成分。
	 *
	 * 主要参数:
	 * @param hDevhandle 设备句柄
	 * @param pucSubCompSymCipher KBK子成分密文
	 * @param uiSubCompLen KBK子成分密文长度
	 *
	 * 返回值:
	 * @return 错误码
	 */
    public native int inputSubKBK(long hDevhandle, byte[] pucSubCompSymCipher, int uiSubCompLen);

    /*
     * Method: inputSubKBK (JNI)
     *
     * 详细描述: 输入指定序号的KBK子成分。
     *
     * 主要参数:
     * @param hSession 设备句柄
     * @param uiIndex KBK子成分序号（从1开始）
     * @param pKBK KBK子成分密文
     * @param uiKBKLen KBK子成分密文长度
     *
     * 返回值:
     * @return 错误码
     */
    public native int inputSubKBK(long hSession,int uiIndex,byte pKBK[],int uiKBKLen);


	/******************************************************************************
	 Description:	其他函数
	 ******************************************************************************/
	/*
	 * 导出内部文件（KBK,KSK,密钥对等）
	 */
	public native int backupAllData(long hDevhandle, int uiType, String pucLogo);

	/*
	 * 导入内部文件（KBK,KSK,密钥对等）
	 */
	public native int restoreAllData(long hDevhandle, int uiType, String pucLogo);
}
