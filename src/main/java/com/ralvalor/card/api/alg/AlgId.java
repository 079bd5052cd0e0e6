/*
 * Integer identifiers for symmetric, asymmetric, digest and combined signature algorithms, held as
 * public static fields so callers can pass them where a numeric algorithm code is expected.
 */
package com.ralvalor.card.api.alg;

public class AlgId {

    /** SM1算法 */
    public static int SGD_SM1_ECB = 0x00000101;
    /**
     * For SM1 and SM4 the low byte gives the mode (0x01, 0x02, 0x10) and the next byte the cipher
     * (0x01 or 0x04), so 0x00000402 is SM4 with mode 0x02.
     */
    public static int SGD_SM1_CBC = 0x00000102;
    public static int SGD_SM1_MAC = 0x00000110;

    /** SM4算法 */
    public static int SGD_SM4_ECB = 0x00000401;
    public static int SGD_SM4_CBC = 0x00000402;
    public static int SGD_SM4_MAC = 0x00000410;

    /** RSA算法 */
    public static int SGD_RSA = 0x00010000;

    /** SM2算法 */
    public static int SGD_SM2 = 0x00020100;
    public static int SGD_SM2_1 = 0x00020200; // 签名算法
    public static int SGD_SM2_2 = 0x00020400; // 密钥交换算法
    public static int SGD_SM2_3 = 0x00020800; // 加密算法

    /** 非对称密码算法 */
    public static int SGD_ECC_NISTP256 = 0x00040100;

    /** 摘要算法 */
    public static int SGD_SM3 = 0x00000001; // 摘要算法
    public static int SGD_SHA1 = 0x00000002; // 摘要算法
    public static int SGD_SHA256 = 0x00000004; // 摘要算法

    /** 签名算法 */
    public static int SGD_SM3_RSA = 0x00010001; // 带摘要的签名算法
    /**
     * Each value here is a signature identifier ORed with a digest identifier: 0x00010000 |
     * 0x00000002 gives 0x00010002, and 0x00020100 | 0x00000001 gives SM3_SM2.
     */
    public static int SGD_SHA1_RSA = 0x00010002; // 带摘要的签名算法
    public static int SGD_SHA256_RSA = 0x00010004; // 带摘要的签名算法
    public static int SGD_SM3_SM2 = 0x00020101; // 带摘要的签名算法

    /** CCM算法*/
    public static int SGD_AES_CCM = 0x1111;
    public static int SGD_AES192_CCM = 0x1211;
    public static int SGD_AES256_CCM = 0x1411;
}
