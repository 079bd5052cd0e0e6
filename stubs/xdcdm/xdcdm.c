/*
 * xdcdm.c: a plain stand-in for the crypto card and its vendor library libxdcdm. It is not the
 * vendor's code. It serves the native methods of com.ralvalor.card.api.CdmApi as JNI functions,
 * written from CdmApi's declarations and Javadoc; OpenSSL's libcrypto does every algorithm
 * (SM2, SM3, SM4, RSA, PKCS#8, PKCS#10). One card per process, its state kept in memory only.
 * README.md names its formats.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/bio.h>
#include <openssl/core_names.h>
#include <openssl/ec.h>
#include <openssl/evp.h>
#include <openssl/param_build.h>
#include <openssl/pem.h>
#include <openssl/rand.h>
#include <openssl/x509.h>

/* Return codes, as SdfApiCode names them. */
#define SDR_OK 0
#define SDR_BASE 0x01000000
#define SDR_OPENDEVICE (SDR_BASE + 0x05)
#define SDR_OPENSESSION (SDR_BASE + 0x06)
#define SDR_PARDENY (SDR_BASE + 0x07)
#define SDR_KEYNOTEXIST (SDR_BASE + 0x08)
#define SDR_ALGNOTSUPPORT (SDR_BASE + 0x09)
#define SDR_SIGNERR (SDR_BASE + 0x0D)
#define SDR_VERIFYERR (SDR_BASE + 0x0E)
#define SDR_STEPERR (SDR_BASE + 0x10)
#define SDR_FILENOEXIST (SDR_BASE + 0x12)
#define SDR_KEYTYPEERR (SDR_BASE + 0x14)
#define SDR_KEYERR (SDR_BASE + 0x15)
#define SDR_PRKRERR (SDR_BASE + 0x18)
#define SDR_FILEWERR (SDR_BASE + 0x1B)
#define SDR_NOBUFFER (SDR_BASE + 0x1C)
#define SDR_INARGERR (SDR_BASE + 0x1D)

/* AlgId values the stand-in implements. */
#define SGD_SM4_ECB 0x00000401
#define SGD_SM4_CBC 0x00000402
#define SGD_RSA 0x00010000
#define SGD_SM2_1 0x00020200
#define SGD_SM2_3 0x00020800
#define SGD_SM3 0x00000001
#define SGD_SHA256 0x00000004

#define FN(name) JNIEXPORT jint JNICALL Java_com_ralvalor_card_api_CdmApi_##name
#define CHECK_HANDLE(h) if (!handle_open(h)) return SDR_INARGERR

#define MAXHANDLES 64   /* device and session handles: slot + 1 */
#define MAXIDX 64       /* KEK and key-pair indexes 0..63 */
#define MAXCOMP 8       /* KBK components 1..8 */
#define MAXUSERS 16
#define MAXKEYS 256     /* session keys */
#define MAXPIN 64
#define KEYLEN 16       /* SM4 */
#define STORE_BYTES (1 << 20)

typedef struct { int used, id, cleared, pinlen; unsigned char pin[MAXPIN]; } user_t;

static int handles[MAXHANDLES];
static struct { char issuer[40], name[40], serial[40], pin[MAXPIN + 1]; } cfg;

/* Everything initDevice returns to its first state. */
static struct {
    int ready;
    EVP_PKEY *signkey, *enckey;               /* the card's own SM2 pairs */
    int haskek[MAXIDX], haskbk, hasksk;
    unsigned char kek[MAXIDX][KEYLEN], kbk[KEYLEN], ksk[KEYLEN];
    int hascomp[MAXCOMP];
    unsigned char comp[MAXCOMP][KEYLEN];
    EVP_PKEY *pair[2][MAXIDX][2];             /* [0 SM2, 1 RSA][index][0 signing, 1 encryption] */
    char apin[MAXIDX][MAXPIN + 1];            /* private key access PINs; "" is cfg.pin */
    user_t users[MAXUSERS], pending;
    int logging, loggedin;                    /* user slot + 1, 0 none */
    jlong keyh[MAXKEYS], nextkey;
    unsigned char key[MAXKEYS][KEYLEN];
} card;

/* ---- helpers ---- */

static int handle_open(jlong h) {
    return h >= 1 && h <= MAXHANDLES && handles[h - 1];
}

/* A copy of a Java byte array's first n bytes, or NULL when it is null or shorter. */
static unsigned char *jbytes(JNIEnv *env, jbyteArray a, jint n) {
    if (!a || n < 0 || (*env)->GetArrayLength(env, a) < n) return NULL;
    unsigned char *p = malloc(n + 1);
    (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *)p);
    p[n] = 0;
    return p;
}

/* A copy of a whole Java byte array, its length in *n. */
static unsigned char *jall(JNIEnv *env, jbyteArray a, int *n) {
    *n = a ? (*env)->GetArrayLength(env, a) : 0;
    return jbytes(env, a, *n);
}

static char *jstr(JNIEnv *env, jstring s) {
    if (!s) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *p = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return p;
}

static void put_int(JNIEnv *env, jintArray a, jint v) {
    if (a && (*env)->GetArrayLength(env, a) > 0) (*env)->SetIntArrayRegion(env, a, 0, 1, &v);
}

static void put_long(JNIEnv *env, jlongArray a, jlong v) {
    if (a && (*env)->GetArrayLength(env, a) > 0) (*env)->SetLongArrayRegion(env, a, 0, 1, &v);
}

/* Opens a new handle into out[0]; fail when none is free. */
static int handle_new(JNIEnv *env, jlongArray out, int fail) {
    for (int i = 0; i < MAXHANDLES; i++)
        if (!handles[i]) {
            handles[i] = 1;
            put_long(env, out, i + 1);
            return SDR_OK;
        }
    return fail;
}

static int handle_close(jlong h) {
    CHECK_HANDLE(h);
    handles[h - 1] = 0;
    return SDR_OK;
}

/* Writes a result into the caller's array and its length into len[0]. */
static int put_bytes(JNIEnv *env, jbyteArray out, jintArray len, const unsigned char *d, int n) {
    if (n < 0) return SDR_INARGERR;
    put_int(env, len, n);
    if (!out || (*env)->GetArrayLength(env, out) < n) return SDR_NOBUFFER;
    (*env)->SetByteArrayRegion(env, out, 0, n, (const jbyte *)d);
    return SDR_OK;
}

static void set_bytes_field(JNIEnv *env, jobject o, const char *f, const void *d, int n, int size) {
    jbyteArray a = (*env)->NewByteArray(env, size);
    (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *)d);
    (*env)->SetObjectField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), f, "[B"), a);
}

static void set_int_field(JNIEnv *env, jobject o, const char *f, jint v) {
    (*env)->SetIntField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), f, "I"), v);
}

static jbyteArray get_bytes_field(JNIEnv *env, jobject o, const char *f) {
    return (*env)->GetObjectField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), f, "[B"));
}

static EVP_PKEY *sm2_new(void) {
    return EVP_PKEY_Q_keygen(NULL, NULL, "SM2");
}

/* Encrypts or decrypts n bytes with SM4 ECB or CBC; the output length, or -1. */
static int sm4(int enc, int cbc, const unsigned char *key, const unsigned char *iv,
               const unsigned char *in, int n, unsigned char *out, int pad) {
    EVP_CIPHER_CTX *c = EVP_CIPHER_CTX_new();
    int l1 = 0, l2 = 0;
    int ok = EVP_CipherInit_ex(c, cbc ? EVP_sm4_cbc() : EVP_sm4_ecb(), NULL, key, iv, enc)
             && EVP_CIPHER_CTX_set_padding(c, pad)
             && EVP_CipherUpdate(c, out, &l1, in, n) && EVP_CipherFinal_ex(c, out + l1, &l2);
    EVP_CIPHER_CTX_free(c);
    return ok ? l1 + l2 : -1;
}

/* ---- the key store: records of tag (1 byte), index (4), length (4) and data ---- */

typedef struct { unsigned char *p; int n; } buf_t;

static void rec(buf_t *b, int tag, int idx, const void *d, int n) {
    b->p = realloc(b->p, b->n + 9 + n);
    unsigned char *h = b->p + b->n;
    h[0] = tag;
    for (int i = 0; i < 4; i++) { h[1 + i] = idx >> (24 - 8 * i); h[5 + i] = n >> (24 - 8 * i); }
    if (n) memcpy(h + 9, d, n);
    b->n += 9 + n;
}

/* Writes the KEKs, KSK, access PINs, users and key pairs. */
static void store_write(buf_t *b) {
    for (int i = 0; i < MAXIDX; i++) {
        if (card.haskek[i]) rec(b, 'K', i, card.kek[i], KEYLEN);
        if (card.apin[i][0]) rec(b, 'P', i, card.apin[i], strlen(card.apin[i]));
        for (int a = 0; a < 2; a++)
            for (int u = 0; u < 2; u++) {
                if (!card.pair[a][i][u]) continue;
                BIO *m = BIO_new(BIO_s_mem());
                char *d;
                PEM_write_bio_PrivateKey(m, card.pair[a][i][u], NULL, NULL, 0, NULL, NULL);
                long n = BIO_get_mem_data(m, &d);
                rec(b, a ? 'R' : 'M', i * 2 + u, d, n);
                BIO_free(m);
            }
    }
    if (card.hasksk) rec(b, 'S', 0, card.ksk, KEYLEN);
    for (int i = 0; i < MAXUSERS; i++) {
        user_t *u = &card.users[i];
        if (u->used) rec(b, u->cleared ? 'u' : 'U', u->id, u->pin, u->pinlen);
    }
}

static void store_clear(void) {
    for (int a = 0; a < 2; a++)
        for (int i = 0; i < MAXIDX; i++)
            for (int u = 0; u < 2; u++) { EVP_PKEY_free(card.pair[a][i][u]); card.pair[a][i][u] = NULL; }
    memset(card.haskek, 0, sizeof card.haskek);
    memset(card.apin, 0, sizeof card.apin);
    memset(card.users, 0, sizeof card.users);
    card.hasksk = card.loggedin = card.logging = 0;
}

/* Reads records written by store_write; 0 when they don't parse. */
static int store_read(const unsigned char *p, int n) {
    store_clear();
    int nu = 0;
    while (n >= 9) {
        int idx = (p[1] << 24) | (p[2] << 16) | (p[3] << 8) | p[4];
        int len = (p[5] << 24) | (p[6] << 16) | (p[7] << 8) | p[8];
        const unsigned char *d = p + 9;
        if (len < 0 || len > n - 9) return 0;
        if (p[0] == 'K' && idx >= 0 && idx < MAXIDX && len == KEYLEN) {
            memcpy(card.kek[idx], d, KEYLEN); card.haskek[idx] = 1;
        } else if (p[0] == 'S' && len == KEYLEN) {
            memcpy(card.ksk, d, KEYLEN); card.hasksk = 1;
        } else if (p[0] == 'P' && idx >= 0 && idx < MAXIDX && len <= MAXPIN) {
            memcpy(card.apin[idx], d, len); card.apin[idx][len] = 0;
        } else if ((p[0] == 'U' || p[0] == 'u') && nu < MAXUSERS && len <= MAXPIN) {
            user_t *u = &card.users[nu++];
            u->used = 1; u->id = idx; u->cleared = p[0] == 'u'; u->pinlen = len;
            memcpy(u->pin, d, len);
        } else if ((p[0] == 'M' || p[0] == 'R') && idx >= 0 && idx < MAXIDX * 2) {
            BIO *m = BIO_new_mem_buf(d, len);
            card.pair[p[0] == 'R'][idx / 2][idx % 2] = PEM_read_bio_PrivateKey(m, NULL, NULL, "");
            BIO_free(m);
        } else return 0;
        p += 9 + len; n -= 9 + len;
    }
    return n == 0;
}

/* ---- device and sessions ---- */

static int read_cfg(const char *path) {
    FILE *f = path ? fopen(path, "r") : NULL;
    char line[256];
    if (!f) return 0;
    while (fgets(line, sizeof line, f)) {
        char *v = strchr(line, '=');
        if (!v) continue;
        *v++ = 0;
        v[strcspn(v, "\r\n")] = 0;
        if (!strcmp(line, "issuer")) snprintf(cfg.issuer, sizeof cfg.issuer, "%s", v);
        else if (!strcmp(line, "name")) snprintf(cfg.name, sizeof cfg.name, "%s", v);
        else if (!strcmp(line, "serial")) snprintf(cfg.serial, sizeof cfg.serial, "%s", v);
        else if (!strcmp(line, "pin")) snprintf(cfg.pin, sizeof cfg.pin, "%s", v);
    }
    fclose(f);
    return 1;
}

/* The card's first state: every key, user and PIN gone, new device keys. */
static void card_reset(void) {
    store_clear();
    EVP_PKEY_free(card.signkey);
    EVP_PKEY_free(card.enckey);
    memset(&card, 0, sizeof card);
    card.signkey = sm2_new();
    card.enckey = sm2_new();
    card.nextkey = 1;
    card.ready = 1;
}

static int card_status(void) {
    if (card.loggedin) return 2;
    for (int i = 0; i < MAXUSERS; i++)
        if (card.users[i].used) return 1;
    return 0;
}

FN(openDevice)(JNIEnv *env, jobject self, jstring path, jlongArray out) {
    char *p = jstr(env, path);
    int ok = read_cfg(p);
    free(p);
    if (!ok) return SDR_OPENDEVICE;
    if (!card.ready) card_reset();
    return handle_new(env, out, SDR_OPENDEVICE);
}

FN(closeDevice)(JNIEnv *env, jobject self, jlong h) {
    return handle_close(h);
}

FN(openSession)(JNIEnv *env, jobject self, jlong h, jlongArray out) {
    CHECK_HANDLE(h);
    return handle_new(env, out, SDR_OPENSESSION);
}

FN(closeSession)(JNIEnv *env, jobject self, jlong h) {
    return handle_close(h);
}

FN(getCurrentStatus)(JNIEnv *env, jobject self, jlong h, jintArray status) {
    CHECK_HANDLE(h);
    put_int(env, status, card_status());
    return SDR_OK;
}

FN(initDevice)(JNIEnv *env, jobject self, jlong h) {
    CHECK_HANDLE(h);
    card_reset();
    return SDR_OK;
}

FN(getDeviceInfo)(JNIEnv *env, jobject self, jlong h, jobject info, jintArray status) {
    CHECK_HANDLE(h);
    if (!info) return SDR_INARGERR;
    buf_t b = {0};
    store_write(&b);
    free(b.p);
    set_bytes_field(env, info, "issuerName", cfg.issuer, strlen(cfg.issuer), 40);
    set_bytes_field(env, info, "deviceName", cfg.name, strlen(cfg.name), 40);
    set_bytes_field(env, info, "deviceSerial", cfg.serial, strlen(cfg.serial), 40);
    set_int_field(env, info, "deviceVersion", 0x00010000);
    set_int_field(env, info, "standardVersion", 0x00010000);
    jintArray asym = (*env)->NewIntArray(env, 2);
    jint caps[2] = {SGD_RSA | SGD_SM2_1 | SGD_SM2_3, 0};
    (*env)->SetIntArrayRegion(env, asym, 0, 2, caps);
    (*env)->SetObjectField(env, info, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, info),
                           "asymAlgAbility", "[I"), asym);
    set_int_field(env, info, "symAlgAbility", SGD_SM4_ECB | SGD_SM4_CBC);
    set_int_field(env, info, "hashAlgAbility", SGD_SM3 | SGD_SHA256);
    set_int_field(env, info, "bufferSize", STORE_BYTES - b.n);
    put_int(env, status, card_status());
    return SDR_OK;
}

/* ---- users: the PIN an EccCipher carries is the first l bytes of its c ---- */

static int cipher_pin(JNIEnv *env, jobject cipher, unsigned char *pin, int *n) {
    if (!cipher) return 0;
    jint l = (*env)->GetIntField(env, cipher, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, cipher), "l", "I"));
    if (l > MAXPIN) return 0;
    unsigned char *p = jbytes(env, get_bytes_field(env, cipher, "c"), l);
    if (!p) return 0;
    memcpy(pin, p, l);
    *n = l;
    free(p);
    return 1;
}

static user_t *find_user(int id) {
    for (int i = 0; i < MAXUSERS; i++)
        if (card.users[i].used && card.users[i].id == id) return &card.users[i];
    return NULL;
}

FN(addUser)(JNIEnv *env, jobject self, jlong h, jint id, jobject pin, jobject ctl) {
    CHECK_HANDLE(h);
    user_t u = {1, id};
    if (!cipher_pin(env, pin, u.pin, &u.pinlen)) return SDR_INARGERR;
    card.pending = u;
    return SDR_OK;
}

FN(addUserConfirm)(JNIEnv *env, jobject self, jlong h, jobject auth) {
    CHECK_HANDLE(h);
    unsigned char pin[MAXPIN];
    int n;
    if (!card.pending.used) return SDR_STEPERR;
    if (!cipher_pin(env, auth, pin, &n)) return SDR_INARGERR;
    if (n != card.pending.pinlen || memcmp(pin, card.pending.pin, n)) return SDR_VERIFYERR;
    user_t *u = find_user(card.pending.id);
    for (int i = 0; !u && i < MAXUSERS; i++)
        if (!card.users[i].used) u = &card.users[i];
    if (!u) return SDR_NOBUFFER;
    *u = card.pending;
    card.pending.used = 0;
    return SDR_OK;
}

FN(userLogInit)(JNIEnv *env, jobject self, jlong h, jint id, jobject pin, jobject ctl) {
    CHECK_HANDLE(h);
    unsigned char p[MAXPIN];
    int n;
    user_t *u = find_user(id);
    if (!cipher_pin(env, pin, p, &n)) return SDR_INARGERR;
    if (!u || u->cleared || n != u->pinlen || memcmp(p, u->pin, n)) return SDR_PARDENY;
    card.logging = u - card.users + 1;
    return SDR_OK;
}

FN(userLogEnd)(JNIEnv *env, jobject self, jlong h, jint type, jbyteArray md, jint timeout) {
    CHECK_HANDLE(h);
    if (!card.logging) return SDR_STEPERR;
    card.loggedin = card.logging;
    card.logging = 0;
    return SDR_OK;
}

FN(userExit)(JNIEnv *env, jobject self, jlong h) {
    CHECK_HANDLE(h);
    card.loggedin = 0;
    return SDR_OK;
}

FN(specifyUserExit)(JNIEnv *env, jobject self, jlong h, jint id, jobject c) {
    CHECK_HANDLE(h);
    user_t *u = find_user(id);
    if (!u) return SDR_PARDENY;
    if (card.loggedin == u - card.users + 1) card.loggedin = 0;
    u->cleared = 1;
    return SDR_OK;
}

/* ---- symmetric keys: 16-byte SM4 keys ---- */

static int sym_alg(jint alg) {
    return alg == SGD_SM4_ECB || alg == SGD_SM4_CBC;
}

static unsigned char *session_key(jlong hk) {
    for (int i = 0; hk > 0 && i < MAXKEYS; i++)
        if (card.keyh[i] == hk) return card.key[i];
    return NULL;
}

/* Stores a session key and returns its handle through phKey. */
static int session_new(JNIEnv *env, const unsigned char *k, jlongArray phKey) {
    for (int i = 0; i < MAXKEYS; i++)
        if (!card.keyh[i]) {
            memcpy(card.key[i], k, KEYLEN);
            card.keyh[i] = card.nextkey++;
            put_long(env, phKey, card.keyh[i]);
            return SDR_OK;
        }
    return SDR_NOBUFFER;
}

/* A random session key, written out SM4-ECB encrypted under wrap. */
static int gen_key(JNIEnv *env, int has, const unsigned char *wrap, jint alg, jbyteArray out,
                   jintArray outLen, jlongArray phKey) {
    unsigned char k[KEYLEN], c[KEYLEN * 2];
    if (!sym_alg(alg)) return SDR_ALGNOTSUPPORT;
    if (!has) return SDR_KEYNOTEXIST;
    RAND_bytes(k, KEYLEN);
    int rc = put_bytes(env, out, outLen, c, sm4(1, 0, wrap, NULL, k, KEYLEN, c, 0));
    return rc ? rc : session_new(env, k, phKey);
}

static int import_key(JNIEnv *env, int has, const unsigned char *wrap, jint alg, jbyteArray in,
                      jint inLen, jlongArray phKey) {
    unsigned char k[KEYLEN * 2];
    if (!sym_alg(alg)) return SDR_ALGNOTSUPPORT;
    if (!has) return SDR_KEYNOTEXIST;
    unsigned char *c = inLen == KEYLEN ? jbytes(env, in, inLen) : NULL;
    if (!c) return SDR_INARGERR;
    sm4(0, 0, wrap, NULL, c, KEYLEN, k, 0);
    free(c);
    return session_new(env, k, phKey);
}

FN(generateKeyWithKBK)(JNIEnv *env, jobject self, jlong h, jint alg, jint len, jbyteArray out,
                       jintArray outLen, jlongArray phKey) {
    CHECK_HANDLE(h);
    return gen_key(env, card.haskbk, card.kbk, alg, out, outLen, phKey);
}

FN(importKeyWithKBK)(JNIEnv *env, jobject self, jlong h, jint alg, jbyteArray in, jint inLen, jlongArray phKey) {
    CHECK_HANDLE(h);
    return import_key(env, card.haskbk, card.kbk, alg, in, inLen, phKey);
}

FN(generateKeyWithKSK)(JNIEnv *env, jobject self, jlong h, jint alg, jint len, jbyteArray out,
                       jintArray outLen, jlongArray phKey) {
    CHECK_HANDLE(h);
    return gen_key(env, card.hasksk, card.ksk, alg, out, outLen, phKey);
}

FN(importKeyWithKSK)(JNIEnv *env, jobject self, jlong h, jint alg, jbyteArray in, jint inLen, jlongArray phKey) {
    CHECK_HANDLE(h);
    return import_key(env, card.hasksk, card.ksk, alg, in, inLen, phKey);
}

FN(destroyKey)(JNIEnv *env, jobject self, jlong h, jlong hk) {
    CHECK_HANDLE(h);
    unsigned char *k = session_key(hk);
    if (!k) return SDR_KEYNOTEXIST;
    card.keyh[(k - card.key[0]) / KEYLEN] = 0;
    return SDR_OK;
}

/* SM4 ECB or CBC (16-byte IV) without padding. */
static int crypt(JNIEnv *env, int enc, jlong h, jlong hk, jint alg, jbyteArray iv, jbyteArray in,
                 jint n, jbyteArray out, jintArray outLen) {
    CHECK_HANDLE(h);
    if (!sym_alg(alg)) return SDR_ALGNOTSUPPORT;
    unsigned char *k = session_key(hk);
    if (!k) return SDR_KEYNOTEXIST;
    int cbc = alg == SGD_SM4_CBC;
    unsigned char *v = cbc ? jbytes(env, iv, 16) : NULL;
    unsigned char *d = n % 16 ? NULL : jbytes(env, in, n);
    int rc = SDR_INARGERR;
    if (d && (v || !cbc)) {
        unsigned char *r = malloc(n + 16);
        rc = put_bytes(env, out, outLen, r, sm4(enc, cbc, k, v, d, n, r, 0));
        free(r);
    }
    free(v);
    free(d);
    return rc;
}

FN(encrypt)(JNIEnv *env, jobject self, jlong h, jlong hk, jint alg, jbyteArray iv, jbyteArray in,
            jint n, jbyteArray out, jintArray outLen) {
    return crypt(env, 1, h, hk, alg, iv, in, n, out, outLen);
}

FN(decrypt)(JNIEnv *env, jobject self, jlong h, jlong hk, jint alg, jbyteArray iv, jbyteArray in,
            jint n, jbyteArray out, jintArray outLen) {
    return crypt(env, 0, h, hk, alg, iv, in, n, out, outLen);
}

FN(generateKEK)(JNIEnv *env, jobject self, jlong h, jint idx, jint len) {
    CHECK_HANDLE(h);
    if (idx < 0 || idx >= MAXIDX) return SDR_INARGERR;
    RAND_bytes(card.kek[idx], KEYLEN);
    card.haskek[idx] = 1;
    return SDR_OK;
}

FN(deleteKEK)(JNIEnv *env, jobject self, jlong h, jint idx) {
    CHECK_HANDLE(h);
    if (idx < 0 || idx >= MAXIDX) return SDR_INARGERR;
    if (!card.haskek[idx]) return SDR_KEYNOTEXIST;
    card.haskek[idx] = 0;
    return SDR_OK;
}

FN(inputKSK)(JNIEnv *env, jobject self, jlong h, jbyteArray k, jint len) {
    CHECK_HANDLE(h);
    unsigned char *p = len == KEYLEN ? jbytes(env, k, len) : NULL;
    if (!p) return SDR_INARGERR;
    memcpy(card.ksk, p, KEYLEN);
    card.hasksk = 1;
    free(p);
    return SDR_OK;
}

FN(generateKBK)(JNIEnv *env, jobject self, jlong h, jint len) {
    CHECK_HANDLE(h);
    memset(card.hascomp, 0, sizeof card.hascomp);
    RAND_bytes(card.kbk, KEYLEN);
    card.haskbk = 1;
    return SDR_OK;
}

/* Sets component number n (from 1); the KBK becomes the XOR of the card's components. */
static int set_comp(int n, const unsigned char *c) {
    if (n < 1 || n > MAXCOMP) return SDR_INARGERR;
    memcpy(card.comp[n - 1], c, KEYLEN);
    card.hascomp[n - 1] = 1;
    memset(card.kbk, 0, KEYLEN);
    for (int i = 0; i < MAXCOMP; i++)
        for (int j = 0; card.hascomp[i] && j < KEYLEN; j++) card.kbk[j] ^= card.comp[i][j];
    card.haskbk = 1;
    return SDR_OK;
}

static int next_comp(void) {
    int n = 1;
    while (n <= MAXCOMP && card.hascomp[n - 1]) n++;
    return n;
}

FN(generateKBKComponent)(JNIEnv *env, jobject self, jlong h) {
    CHECK_HANDLE(h);
    unsigned char c[KEYLEN];
    RAND_bytes(c, KEYLEN);
    return set_comp(next_comp(), c) ? SDR_NOBUFFER : SDR_OK;
}

FN(exportSubKBK)(JNIEnv *env, jobject self, jlong h, jint type, jbyteArray out, jintArray len) {
    CHECK_HANDLE(h);
    if (type < 1 || type > MAXCOMP || !card.hascomp[type - 1]) return SDR_KEYNOTEXIST;
    return put_bytes(env, out, len, card.comp[type - 1], KEYLEN);
}

static int input_comp(JNIEnv *env, int n, jbyteArray c, jint len) {
    unsigned char *p = len == KEYLEN ? jbytes(env, c, len) : NULL;
    int rc = p ? set_comp(n, p) : SDR_INARGERR;
    free(p);
    return rc;
}

/* inputSubKBK is overloaded, so both take JNI's long names. */
JNIEXPORT jint JNICALL Java_com_ralvalor_card_api_CdmApi_inputSubKBK__J_3BI(
        JNIEnv *env, jobject self, jlong h, jbyteArray c, jint len) {
    CHECK_HANDLE(h);
    return input_comp(env, next_comp(), c, len);
}

JNIEXPORT jint JNICALL Java_com_ralvalor_card_api_CdmApi_inputSubKBK__JI_3BI(
        JNIEnv *env, jobject self, jlong h, jint n, jbyteArray c, jint len) {
    CHECK_HANDLE(h);
    return input_comp(env, n, c, len);
}

/* Key status: 1 KEK, 2 KBK, 3 KSK, 4 SM2 pair, 5 RSA pair; pairs give bit 1 signing, bit 2 encryption. */
FN(getKeyStatus)(JNIEnv *env, jobject self, jlong h, jint type, jbyteArray keyId, jintArray status) {
    CHECK_HANDLE(h);
    unsigned char *p = jbytes(env, keyId, 1);
    int idx = p ? p[0] : -1, s;
    free(p);
    if (idx < 0 || idx >= MAXIDX) return SDR_INARGERR;
    switch (type) {
    case 1: s = card.haskek[idx]; break;
    case 2: s = card.haskbk; break;
    case 3: s = card.hasksk; break;
    case 4: case 5: s = (card.pair[type - 4][idx][0] ? 1 : 0) | (card.pair[type - 4][idx][1] ? 2 : 0); break;
    default: return SDR_INARGERR;
    }
    put_int(env, status, s);
    return SDR_OK;
}

/* ---- backup: a random IV, then the key store behind a magic, SM4-CBC under the KBK ---- */

static const char MAGIC[8] = "XDCDMBK1";

FN(backupAllData)(JNIEnv *env, jobject self, jlong h, jint type, jstring file) {
    CHECK_HANDLE(h);
    if (!card.haskbk) return SDR_KEYNOTEXIST;
    char *path = jstr(env, file);
    FILE *f = path ? fopen(path, "wb") : NULL;
    free(path);
    if (!f) return SDR_FILEWERR;
    buf_t b = {malloc(8), 8};
    memcpy(b.p, MAGIC, 8);
    store_write(&b);
    unsigned char *c = malloc(16 + b.n + 16);
    RAND_bytes(c, 16);
    int n = sm4(1, 1, card.kbk, c, b.p, b.n, c + 16, 1);
    int ok = fwrite(c, 1, 16 + n, f) == (size_t)(16 + n);
    ok = !fclose(f) && ok;
    free(b.p);
    free(c);
    return ok ? SDR_OK : SDR_FILEWERR;
}

FN(restoreAllData)(JNIEnv *env, jobject self, jlong h, jint type, jstring file) {
    CHECK_HANDLE(h);
    char *path = jstr(env, file);
    FILE *f = path ? fopen(path, "rb") : NULL;
    free(path);
    if (!f) return SDR_FILENOEXIST;
    if (!card.haskbk) { fclose(f); return SDR_KEYNOTEXIST; }
    buf_t b = {0};
    unsigned char chunk[4096];
    size_t r;
    while ((r = fread(chunk, 1, sizeof chunk, f)) > 0) {
        b.p = realloc(b.p, b.n + r);
        memcpy(b.p + b.n, chunk, r);
        b.n += r;
    }
    fclose(f);
    unsigned char *d = malloc(b.n + 16);
    int n = b.n > 16 ? sm4(0, 1, card.kbk, b.p, b.p + 16, b.n - 16, d, 1) : -1;
    int rc = n < 8 || memcmp(d, MAGIC, 8) || !store_read(d + 8, n - 8) ? SDR_KEYERR : SDR_OK;
    free(b.p);
    free(d);
    return rc;
}

/* ---- key pairs: [0 SM2, 1 RSA][index][usage 1 signing, 2 encryption] ---- */

static EVP_PKEY **slot(int rsa, jint idx, jint usage) {
    if (idx < 0 || idx >= MAXIDX || (usage != 1 && usage != 2)) return NULL;
    return &card.pair[rsa][idx][usage - 1];
}

static int fill(EVP_PKEY **s, EVP_PKEY *k) {
    if (!s) { EVP_PKEY_free(k); return SDR_INARGERR; }
    EVP_PKEY_free(*s);
    *s = k;
    return SDR_OK;
}

/* The access PIN of an index: SDR_OK when pwd is it. */
static int check_pin(jint idx, const char *pwd) {
    const char *pin = card.apin[idx][0] ? card.apin[idx] : cfg.pin;
    return pwd && !strcmp(pwd, pin) ? SDR_OK : SDR_PRKRERR;
}

static int set_pin(jint idx, const char *pin) {
    if (idx < 0 || idx >= MAXIDX || !pin || strlen(pin) > MAXPIN) return SDR_INARGERR;
    strcpy(card.apin[idx], pin);
    return SDR_OK;
}

FN(setPrivateKeyAccessPwd)(JNIEnv *env, jobject self, jlong h, jint idx, jstring pwd) {
    CHECK_HANDLE(h);
    char *p = jstr(env, pwd);
    int rc = set_pin(idx, p);
    free(p);
    return rc;
}

FN(changePriAccessPin)(JNIEnv *env, jobject self, jlong h, jint idx, jstring old, jstring pin) {
    CHECK_HANDLE(h);
    if (idx < 0 || idx >= MAXIDX) return SDR_INARGERR;
    char *o = jstr(env, old), *p = jstr(env, pin);
    int rc = check_pin(idx, o);
    if (!rc) rc = set_pin(idx, p);
    free(o);
    free(p);
    return rc;
}

FN(resetPriAccessPin)(JNIEnv *env, jobject self, jlong h, jint idx) {
    CHECK_HANDLE(h);
    return set_pin(idx, "");
}

FN(generateSM2KeyPair)(JNIEnv *env, jobject self, jlong h, jint idx, jint bits) {
    CHECK_HANDLE(h);
    if (bits != 256) return SDR_INARGERR;
    return slot(0, idx, 1) ? fill(slot(0, idx, 1), sm2_new()) : SDR_INARGERR;
}

FN(generateRSAKeyPair)(JNIEnv *env, jobject self, jlong h, jint idx, jint bits, jint usage) {
    CHECK_HANDLE(h);
    EVP_PKEY **s = slot(1, idx, usage);
    EVP_PKEY *k = s && bits >= 1024 && bits <= 4096 ? EVP_PKEY_Q_keygen(NULL, NULL, "RSA", (size_t)bits) : NULL;
    return k ? fill(s, k) : SDR_INARGERR;
}

static int deletepair(int rsa, jlong h, jint idx, jint usage) {
    CHECK_HANDLE(h);
    EVP_PKEY **s = slot(rsa, idx, usage);
    if (!s) return SDR_INARGERR;
    if (!*s) return SDR_KEYNOTEXIST;
    return fill(s, NULL);
}

FN(deleteSM2KeyPair)(JNIEnv *env, jobject self, jlong h, jint idx, jint usage) {
    return deletepair(0, h, idx, usage);
}

FN(deleteRSAKeyPair)(JNIEnv *env, jobject self, jlong h, jint idx, jint usage) {
    return deletepair(1, h, idx, usage);
}

/* Fills the encryption slot with an imported key of the right algorithm. */
static int import_pair(int rsa, jint idx, EVP_PKEY *k) {
    if (!k) return SDR_KEYERR;
    if (!EVP_PKEY_is_a(k, rsa ? "RSA" : "SM2")) { EVP_PKEY_free(k); return SDR_KEYTYPEERR; }
    return fill(slot(rsa, idx, 2), k);
}

/* An unencrypted PKCS#8 private key, fmt "DER" or "PEM". */
static int import_blob(JNIEnv *env, int rsa, jlong h, jint idx, jbyteArray key, jint len, jstring fmt) {
    CHECK_HANDLE(h);
    char *f = jstr(env, fmt);
    unsigned char *d = jbytes(env, key, len);
    int pem = f && !strcmp(f, "PEM"), der = f && !strcmp(f, "DER");
    free(f);
    if (!d || !slot(rsa, idx, 2) || !(pem || der)) { free(d); return SDR_INARGERR; }
    BIO *b = BIO_new_mem_buf(d, len);
    EVP_PKEY *k = pem ? PEM_read_bio_PrivateKey(b, NULL, NULL, "") : d2i_PrivateKey_bio(b, NULL);
    BIO_free(b);
    free(d);
    return import_pair(rsa, idx, k);
}

FN(importEncSM2KeyPairBlob)(JNIEnv *env, jobject self, jlong h, jint idx, jbyteArray key, jint len, jstring fmt) {
    return import_blob(env, 0, h, idx, key, len, fmt);
}

FN(importEncRSAKeyPairBlob)(JNIEnv *env, jobject self, jlong h, jint idx, jbyteArray key, jint len, jstring fmt) {
    return import_blob(env, 1, h, idx, key, len, fmt);
}

/* pri: a PEM private key encrypted with the password key; pub: its PEM public key. */
static int import_asni(JNIEnv *env, int rsa, jlong h, jint idx, jstring key, jstring pub, jstring pri) {
    CHECK_HANDLE(h);
    char *pw = jstr(env, key), *pu = jstr(env, pub), *pr = jstr(env, pri);
    int rc = SDR_INARGERR;
    if (pw && pu && pr && slot(rsa, idx, 2)) {
        BIO *b = BIO_new_mem_buf(pr, -1), *c = BIO_new_mem_buf(pu, -1);
        EVP_PKEY *k = PEM_read_bio_PrivateKey(b, NULL, NULL, pw), *p = PEM_read_bio_PUBKEY(c, NULL, NULL, NULL);
        if (k && EVP_PKEY_is_a(k, rsa ? "RSA" : "SM2") && (!p || EVP_PKEY_eq(k, p) != 1)) {
            EVP_PKEY_free(k);
            k = NULL;
        }
        rc = import_pair(rsa, idx, k);
        EVP_PKEY_free(p);
        BIO_free(b);
        BIO_free(c);
    }
    free(pw);
    free(pu);
    free(pr);
    return rc;
}

FN(importEncSM2KeyPairAsni)(JNIEnv *env, jobject self, jlong h, jint idx, jstring key, jstring pub, jstring pri) {
    return import_asni(env, 0, h, idx, key, pub, pri);
}

FN(importEncRSAKeyPairAsni)(JNIEnv *env, jobject self, jlong h, jint idx, jstring key, jstring pub, jstring pri) {
    return import_asni(env, 1, h, idx, key, pub, pri);
}

/* An SM2 key from its private scalar k (32 bytes, big-endian); its point 04||X||Y into pub. */
static EVP_PKEY *sm2_from(const unsigned char *k32, unsigned char *pub) {
    EC_GROUP *g = EC_GROUP_new_by_curve_name(NID_sm2);
    EC_POINT *p = EC_POINT_new(g);
    BIGNUM *k = BN_bin2bn(k32, 32, NULL);
    OSSL_PARAM_BLD *b = OSSL_PARAM_BLD_new();
    OSSL_PARAM *ps = NULL;
    EVP_PKEY_CTX *c = EVP_PKEY_CTX_new_from_name(NULL, "SM2", NULL);
    EVP_PKEY *key = NULL;
    if (EC_POINT_mul(g, p, k, NULL, NULL, NULL)
        && EC_POINT_point2oct(g, p, POINT_CONVERSION_UNCOMPRESSED, pub, 65, NULL) == 65
        && OSSL_PARAM_BLD_push_utf8_string(b, OSSL_PKEY_PARAM_GROUP_NAME, "SM2", 0)
        && OSSL_PARAM_BLD_push_BN(b, OSSL_PKEY_PARAM_PRIV_KEY, k)
        && OSSL_PARAM_BLD_push_octet_string(b, OSSL_PKEY_PARAM_PUB_KEY, pub, 65)
        && (ps = OSSL_PARAM_BLD_to_param(b)) && EVP_PKEY_fromdata_init(c) > 0)
        EVP_PKEY_fromdata(c, &key, EVP_PKEY_KEYPAIR, ps);
    EVP_PKEY_CTX_free(c);
    OSSL_PARAM_free(ps);
    OSSL_PARAM_BLD_free(b);
    BN_free(k);
    EC_POINT_free(p);
    EC_GROUP_free(g);
    return key;
}

/* x, y and k sit big-endian in the first 32 bytes of the beans' 64-byte arrays. */
FN(importSM2KeyPair)(JNIEnv *env, jobject self, jlong h, jint idx, jint bits, jobject pub, jobject pri) {
    CHECK_HANDLE(h);
    if (bits != 256 || !pub || !pri || !slot(0, idx, 2)) return SDR_INARGERR;
    unsigned char *x = jbytes(env, get_bytes_field(env, pub, "x"), 32);
    unsigned char *y = jbytes(env, get_bytes_field(env, pub, "y"), 32);
    unsigned char *k = jbytes(env, get_bytes_field(env, pri, "k"), 32), p[65];
    int rc = SDR_INARGERR;
    if (x && y && k) {
        EVP_PKEY *key = sm2_from(k, p);
        if (key && (memcmp(p + 1, x, 32) || memcmp(p + 33, y, 32))) {
            EVP_PKEY_free(key);
            key = NULL;
        }
        rc = import_pair(0, idx, key);
    }
    free(x);
    free(y);
    free(k);
    return rc;
}

/* blob: a DER PKCS#8 SM2 private key encrypted with the password pin, which becomes its access PIN. */
FN(importEncSM2EnvelopedKey)(JNIEnv *env, jobject self, jlong h, jint idx, jbyteArray blob, jint len,
                             jstring pin, jobject pub, jobject pri) {
    CHECK_HANDLE(h);
    char *pw = jstr(env, pin);
    unsigned char *d = jbytes(env, blob, len);
    int rc = SDR_INARGERR;
    if (pw && d && pub && pri && slot(0, idx, 2) && strlen(pw) <= MAXPIN) {
        BIO *b = BIO_new_mem_buf(d, len);
        EVP_PKEY *k = d2i_PKCS8PrivateKey_bio(b, NULL, NULL, pw);
        BIO_free(b);
        rc = import_pair(0, idx, k);
        if (!rc) {
            unsigned char pt[65], *q = pt, s[32];
            BIGNUM *bn = NULL;
            i2d_PublicKey(k, &q);
            EVP_PKEY_get_bn_param(k, OSSL_PKEY_PARAM_PRIV_KEY, &bn);
            BN_bn2binpad(bn, s, 32);
            BN_clear_free(bn);
            set_int_field(env, pub, "bits", 256);
            set_bytes_field(env, pub, "x", pt + 1, 32, 64);
            set_bytes_field(env, pub, "y", pt + 33, 32, 64);
            set_int_field(env, pri, "bits", 256);
            set_bytes_field(env, pri, "k", s, 32, 64);
            set_pin(idx, pw);
        }
    }
    free(pw);
    free(d);
    return rc;
}

/* ---- public key export ---- */

/* SM2: the point 04||X||Y; RSA: the PKCS#1 RSAPublicKey DER; oid: the SubjectPublicKeyInfo DER. */
static int export_pub(JNIEnv *env, EVP_PKEY *k, int oid, jbyteArray out, jintArray len) {
    unsigned char *d = NULL;
    if (!k) return SDR_KEYNOTEXIST;
    int n = oid ? i2d_PUBKEY(k, &d) : i2d_PublicKey(k, &d);
    int rc = put_bytes(env, out, len, d, n);
    OPENSSL_free(d);
    return rc;
}

static int export_slot(JNIEnv *env, int rsa, int oid, jlong h, jint idx, jint usage, jbyteArray out, jintArray len) {
    CHECK_HANDLE(h);
    EVP_PKEY **s = slot(rsa, idx, usage);
    return s ? export_pub(env, *s, oid, out, len) : SDR_INARGERR;
}

FN(exportSM2PubkeyRaw)(JNIEnv *env, jobject self, jlong h, jint idx, jint usage, jbyteArray out, jintArray len) {
    return export_slot(env, 0, 0, h, idx, usage, out, len);
}

FN(exportSM2PubkeyOid)(JNIEnv *env, jobject self, jlong h, jint idx, jint usage, jbyteArray out, jintArray len) {
    return export_slot(env, 0, 1, h, idx, usage, out, len);
}

FN(exportRSAPubkeyRaw)(JNIEnv *env, jobject self, jlong h, jint idx, jint usage, jbyteArray out, jintArray len) {
    return export_slot(env, 1, 0, h, idx, usage, out, len);
}

FN(exportRSAPubkeyOid)(JNIEnv *env, jobject self, jlong h, jint idx, jint usage, jbyteArray out, jintArray len) {
    return export_slot(env, 1, 1, h, idx, usage, out, len);
}

FN(exportDeviceSignPublicKeyECC)(JNIEnv *env, jobject self, jlong h, jbyteArray out, jintArray len) {
    CHECK_HANDLE(h);
    return export_pub(env, card.signkey, 0, out, len);
}

FN(exportSafePublicKeyECC)(JNIEnv *env, jobject self, jlong h, jbyteArray out, jintArray len) {
    CHECK_HANDLE(h);
    return export_pub(env, card.enckey, 0, out, len);
}

/* ---- PKCS#10: the subject from ReqP10, signed by the key (SM2 with SM3, RSA with SHA-256) ---- */

static int p10(JNIEnv *env, jobject subject, EVP_PKEY *k, jbyteArray out, jintArray len) {
    static const char *F[8][2] = {{"c", "C"}, {"st", "ST"}, {"l", "L"}, {"l1", "L"},
                                  {"o", "O"}, {"ou", "OU"}, {"ou1", "OU"}, {"cn", "CN"}};
    if (!k) return SDR_KEYNOTEXIST;
    if (!subject) return SDR_INARGERR;
    X509_REQ *r = X509_REQ_new();
    X509_NAME *name = X509_REQ_get_subject_name(r);
    int rc = SDR_OK, n;
    for (int i = 0; i < 8 && !rc; i++) {
        unsigned char *v = jall(env, get_bytes_field(env, subject, F[i][0]), &n);
        int vl = v ? strnlen((char *)v, n) : 0;
        if (vl && !X509_NAME_add_entry_by_txt(name, F[i][1], MBSTRING_UTF8, v, vl, -1, 0)) rc = SDR_INARGERR;
        free(v);
    }
    /* SM2 signs with the standard's default ID 1234567812345678, which OpenSSL 3.0 leaves empty. */
    int sm2 = EVP_PKEY_is_a(k, "SM2");
    EVP_MD_CTX *m = EVP_MD_CTX_new();
    EVP_PKEY_CTX *pc = EVP_PKEY_CTX_new_from_pkey(NULL, k, NULL);
    EVP_MD_CTX_set_pkey_ctx(m, pc);
    unsigned char *d = NULL;
    if (!rc && !(X509_REQ_set_pubkey(r, k) && (!sm2 || EVP_PKEY_CTX_set1_id(pc, "1234567812345678", 16) > 0)
                 && EVP_DigestSignInit(m, NULL, sm2 ? EVP_sm3() : EVP_sha256(), NULL, k) > 0
                 && X509_REQ_sign_ctx(r, m) > 0)) rc = SDR_SIGNERR;
    if (!rc) rc = put_bytes(env, out, len, d, i2d_X509_REQ(r, &d));
    OPENSSL_free(d);
    EVP_MD_CTX_free(m);
    EVP_PKEY_CTX_free(pc);
    X509_REQ_free(r);
    return rc;
}

static int pair_p10(JNIEnv *env, int rsa, jlong h, jobject subject, jint idx, jbyteArray out, jintArray len, jstring pwd) {
    CHECK_HANDLE(h);
    EVP_PKEY **s = slot(rsa, idx, 1);
    if (!s) return SDR_INARGERR;
    if (!*s) return SDR_KEYNOTEXIST;
    char *p = jstr(env, pwd);
    int rc = check_pin(idx, p);
    free(p);
    return rc ? rc : p10(env, subject, *s, out, len);
}

FN(exportSM2SignPubkeyP10)(JNIEnv *env, jobject self, jlong h, jobject subject, jint idx, jbyteArray out,
                           jintArray len, jstring pwd) {
    return pair_p10(env, 0, h, subject, idx, out, len, pwd);
}

FN(exportRSASignPubkeyP10)(JNIEnv *env, jobject self, jlong h, jobject subject, jint idx, jbyteArray out,
                           jintArray len, jstring pwd) {
    return pair_p10(env, 1, h, subject, idx, out, len, pwd);
}

FN(exportDeviceSignPubkeyP10)(JNIEnv *env, jobject self, jlong h, jobject subject, jbyteArray out, jintArray len) {
    CHECK_HANDLE(h);
    return p10(env, subject, card.signkey, out, len);
}
