package com.ralvalor.card.api;

import com.ralvalor.card.api.bean.DeviceInfo;
import com.ralvalor.card.api.bean.EccCipher;
import com.ralvalor.card.api.bean.EccPrivateKey;
import com.ralvalor.card.api.bean.EccPublicKey;
import com.ralvalor.card.api.bean.ReqP10;

/**
 * sdk的核心类
 * 
 *
 */
public class CdmApi {
    private String pucCfgPath;

    // 加载动态库
    static {
        // The library is chosen by the os.name prefix. On any other OS neither call runs, and the
        // first native call throws UnsatisfiedLinkError.
        String os = System.getProperty("os.name");
        // System.loadLibrary adds the platform prefix and suffix, so "xdcdm" resolves to
        // libxdcdm.so here and "libxdcdm" resolves to libxdcdm.dll on Windows.
        if (os.startsWith("Linux"))
            System.loadLibrary("xdcdm");
        if (os.startsWith("Windows"))
            System.loadLibrary("libxdcdm");
    }

    public CdmApi() {
    }

    /**
     * @param pucCfgPath 配置文件路径
     */
    public CdmApi(String pucCfgPath) {
        this.pucCfgPath = pucCfgPath;
    }

    /**
     * 打开设备
     * 
     * @param pucCfgPath
     *            配置文件路径
     * @param phDevice
     *            所打开设备的句柄(输出)
     * @return 方法返回值，若成功则返回SDR_OK,否则返回SDR_OK以外的代码
     */
    public native int openDevice(String pucCfgPath, long[] phDevice);
    
    /**
     * 关闭设备
     * @param hDevice
     *            设备句柄
     * @return 方法返回值，若成功则返回SDR_OK,否则返回SDR_OK以外的代码
     */
    public native int closeDevice(long hDevice);
    
    /**
     * Single-element arrays such as phSession carry results out of native code, as phDevice does
     * for openDevice. Sessions are opened on a device handle obtained from openDevice.
     */
    public native int openSession(long hDevice, long phSession[]);
    public native int closeSession(long hSession);
    public native int getCurrentStatus(long hSession, int pucCurrentStatus[]);
    public native int getKeyStatus(long hSession, int uiKeyId, byte keyId[], int KeyTypeStatus[]);
    public native int initDevice(long hSession);
    public native int addUser(long hSession, int uiUserType, EccCipher pstAdminPublicKey, EccCipher pstNewUserPublicKey);
    public native int addUserConfirm(long hSession, EccCipher pstAdminPublicKey);
    /**
     * Login takes two calls: userLogInit with a challenge, then userLogEnd with the response.
     */
    public native int userLogInit(long hSession, int ui4Challenge, EccCipher pstUserPublicKey, EccCipher pstUserCertFZ);
    public native int userLogEnd(long hSession, int ui4Response, byte pChain[], int uiChainLen);
    public native int userExit(long hSession);
    public native int specifyUserExit(long hSession,int ui4UserNo,EccCipher pstUserPublicKey);
    public native int getDeviceInfo(long hSession,DeviceInfo pstDeviceInfo,int puiLen[]);
    /**
     * Here the key data length is an array and is read back after the call. The import methods
     * take it as a plain int.
     */
    public native int generateKeyWithKBK(long hSession,int uiIndex,int uiAlgID,byte pKeyData[],int uiKeyDataLen[],long phKey[]);
    public native int importKeyWithKBK(long hSession,int uiIndex,byte pKeyData[],int uiKeyDataLen,long phKey[]);
    public native int generateKeyWithKSK(long hSession,int uiIndex,int uiAlgID,byte pKeyData[],int pdwKeyDataLen[],long phKey[]);
    public native int importKeyWithKSK(long hSession,int uiIndex,byte pKeyData[],int pdwKeyDataLen,long phKey[]);
    public native int destroyKey(long hSession,long hKey);
    /**
     * pdwInLen is passed by value, and pdwOutLen as an array so the output length can be returned.
     * pbOut is allocated by the caller.
     */
    public native int encrypt(long hSession,long hKey,int uiAlgID,byte pbIV[],byte pbIn[],int pdwInLen,byte pbOut[],int pdwOutLen[]);
    public native int decrypt(long hSession,long hKey,int uiAlgID,byte pbIV[],byte pbIn[],int pdwInLen,byte pbOut[],int pdwOutLen[]);
    public native int generateKEK(long hSession,int uiIndex,int uiAlg);
    public native int deleteKEK(long hSession,int uiIndex);
    public native int changePriAccessPin(long hSession,int uiIndex,String pucPIN,String pucNewPIN);
    public native int resetPriAccessPin(long hSession,int uiIndex);
    public native int generateSM2KeyPair(long hSession,int uiIndex,int uiAlgID);
    public native int importEncSM2KeyPairAsni(long hSession,int uiIndex,String path,String pass,String pin);
    public native int importEncSM2KeyPairBlob(long hSession,int uiIndex,byte stEnvelopedKeyBlob[],int uiLen,String pucPIN);
    public native int deleteSM2KeyPair(long hSession,int uiIndex,int uiAlgID);
    public native int generateRSAKeyPair(long hSession,int uiIndex,int uiAlgID,int uiPrivEn);
    public native int importEncRSAKeyPairAsni(long hSession,int uiIndex,String path,String pass,String pin);
	public native int importEncRSAKeyPairBlob(long hSession,int uiIndex,byte stEnvelopedKeyBlob[],int uiLen,String pucPIN);
    public native int deleteRSAKeyPair(long hSession,int uiIndex,int uiAlgID);
    public native int exportDeviceSignPubkeyP10(long hSession,ReqP10 pstReqP10,byte pReqP10[],int puiP10Len[]);
    public native int exportRSASignPubkeyP10(long hSession,ReqP10 pstReqP10,int uiIndex,byte pReqP10[],int puiP10Len[],String pucPIN);
    public native int exportRSAPubkeyOid(long hSession,int uiIndex,int uiAlgID,byte pOid[],int uiOidLen[]);
    public native int exportRSAPubkeyRaw(long hSession,int uiIndex,int uiAlgID,byte pucBits[],int puiBitsLen[]);
    public native int exportSM2SignPubkeyP10(long hSession,ReqP10 pstReqP10,int uiIndex,byte pReqP10[],int puiP10Len[],String pucPIN);
    public native int exportSM2PubkeyOid(long hSession,int uiIndex,int uiAlgID,byte pOid[],int uiOidLen[]);
    public native int exportSM2PubkeyRaw(long hSession,int uiIndex,int uiAlgID,byte pucBits[],int puiBitsLen[]);
    public native int exportDeviceSignPublicKeyECC(long hSession,byte pstPublicKey[],int puiPublicKeyLen[]);
    public native int exportSafePublicKeyECC(long hSession,byte pRemotePublicKey[],int puiRemotePublicKeyLen[]);
    public native int inputKSK(long hSession,byte pStKey[],int uiKeyexLen);
    public native int generateKBK(long hSession,int uiIndex);
    public native int exportSubKBK(long hSession,int uiIndex,byte pKBK[],int puiKBKLen[]);
    public native int inputSubKBK(long hSession,int uiIndex,byte pKBK[],int uiKBKLen);
    public native int backupAllData(long hSession,int uiIndex,String fileName);
    public native int restoreAllData(long hSession,int uiIndex,String fileName);
    public native int importEncSM2EnvelopedKey(long hSession,int uiDeviceKeyIndex,byte stEnvelopedKeyBlob[],int uiLen,String pucPIN,EccPublicKey pstSM2PublicKey,EccPrivateKey pstSM2PrivateKey);
    public native int importSM2KeyPair(long hSession,int uiDeviceKeyIndex,int uiKeyLength,EccPublicKey pucPublicKey,EccPrivateKey pucPrivateKey);
}
