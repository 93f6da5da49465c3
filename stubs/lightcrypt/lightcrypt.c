/*
 * Stand-in for liblightCryptNDK, the native library behind cn.symetor.secapi.Light_Crypt (its four
 * native methods). The vendor library is not here; this one is written from Light_Crypt's callers.
 * build/prepare.sh compiles it with gcc against the JDK's jni.h into target/native/, and the tests
 * load it through java.library.path (surefire argLine).
 *
 * light_crypt0: message cipher between two 8-character ids. The key comes from the pair of ids
 * (either order), so either side can open what the other sealed. Sealed form:
 *   version(1) | nonce(8) | XTEA-CTR ciphertext(n) | XTEA CBC-MAC(8)
 * outData gets a 4-byte little-endian length, then the data.
 * Password offsets: hex(salt(8)) + hex(hash(salt | userID | 0 | pwd)(16)); verify recomputes it.
 * Error codes follow Light_Crypt.getErrorInfo: -1 flag, -2 id length, -3 data length, -4 encrypt,
 * -5 version, -6 decrypt, -7 MAC, -8 other, -9 offset mismatch.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define VERSION 0x01
#define NONCE_LEN 8
#define MAC_LEN 8
#define OVERHEAD (1 + NONCE_LEN + MAC_LEN)
#define SALT_LEN 8
#define HASH_LEN 16

static void xtea(const uint32_t k[4], uint32_t v[2]) {
    uint32_t v0 = v[0], v1 = v[1], sum = 0, delta = 0x9E3779B9;
    for (int i = 0; i < 32; i++) {
        v0 += (((v1 << 4) ^ (v1 >> 5)) + v1) ^ (sum + k[sum & 3]);
        sum += delta;
        v1 += (((v0 << 4) ^ (v0 >> 5)) + v0) ^ (sum + k[(sum >> 11) & 3]);
    }
    v[0] = v0;
    v[1] = v1;
}

static uint32_t get32(const unsigned char *p) {
    return ((uint32_t) p[0] << 24) | ((uint32_t) p[1] << 16) | ((uint32_t) p[2] << 8) | p[3];
}

static void put32(unsigned char *p, uint32_t x) {
    p[0] = (unsigned char) (x >> 24);
    p[1] = (unsigned char) (x >> 16);
    p[2] = (unsigned char) (x >> 8);
    p[3] = (unsigned char) x;
}

/* 16 bytes of ids -> base key; sub-keys for the cipher (label 1) and the MAC (label 2). */
static void derive(const unsigned char ids[16], uint32_t label, uint32_t out[4]) {
    uint32_t base[4] = {get32(ids), get32(ids + 4), get32(ids + 8), get32(ids + 12)};
    uint32_t a[2] = {label, 0}, b[2] = {label, 1};
    xtea(base, a);
    xtea(base, b);
    out[0] = a[0]; out[1] = a[1]; out[2] = b[0]; out[3] = b[1];
}

static void pair_key(const char *x, const char *y, unsigned char ids[16]) {
    const char *lo = memcmp(x, y, 8) <= 0 ? x : y;
    const char *hi = lo == x ? y : x;
    memcpy(ids, lo, 8);
    memcpy(ids + 8, hi, 8);
}

static void ctr(const uint32_t k[4], const unsigned char nonce[8], const unsigned char *in,
                unsigned char *out, size_t n) {
    uint32_t n0 = get32(nonce), n1 = get32(nonce + 4);
    for (size_t i = 0; i < n; i += 8) {
        uint32_t v[2] = {n0, n1 + (uint32_t) (i / 8)};
        unsigned char ks[8];
        xtea(k, v);
        put32(ks, v[0]);
        put32(ks + 4, v[1]);
        for (size_t j = 0; j < 8 && i + j < n; j++) out[i + j] = in[i + j] ^ ks[j];
    }
}

/* CBC-MAC over a length block, then the data zero-padded to 8 bytes. */
static void mac(const uint32_t k[4], const unsigned char *data, size_t n, unsigned char tag[8]) {
    uint32_t v[2] = {0, (uint32_t) n};
    xtea(k, v);
    for (size_t i = 0; i < n; i += 8) {
        unsigned char blk[8] = {0};
        memcpy(blk, data + i, n - i < 8 ? n - i : 8);
        v[0] ^= get32(blk);
        v[1] ^= get32(blk + 4);
        xtea(k, v);
    }
    put32(tag, v[0]);
    put32(tag + 4, v[1]);
}

static void random_bytes(unsigned char *p, size_t n) {
    static uint32_t counter = 0;
    FILE *f = fopen("/dev/urandom", "rb");
    size_t got = 0;
    if (f) {
        got = fread(p, 1, n, f);
        fclose(f);
    }
    if (got < n) {
        uint32_t seed = (uint32_t) time(NULL) ^ (uint32_t) clock() ^ (++counter * 0x9E3779B9u);
        for (size_t i = got; i < n; i++) {
            seed = seed * 1103515245u + 12345u;
            p[i] = (unsigned char) (seed >> 16);
        }
    }
}

/* Davies-Meyer over XTEA, two lanes, Merkle-Damgard padding: 16-byte digest. */
static void hash(const unsigned char *msg, size_t n, unsigned char out[HASH_LEN]) {
    size_t padded = ((n + 1 + 8 + 15) / 16) * 16;
    unsigned char *buf = calloc(padded, 1);
    uint32_t h[2][2] = {{0x6A09E667, 0xBB67AE85}, {0x3C6EF372, 0xA54FF53A}};
    if (!buf) return;
    memcpy(buf, msg, n);
    buf[n] = 0x80;
    put32(buf + padded - 8, (uint32_t) ((uint64_t) n >> 32));
    put32(buf + padded - 4, (uint32_t) n);
    for (size_t i = 0; i < padded; i += 16) {
        uint32_t k[4] = {get32(buf + i), get32(buf + i + 4), get32(buf + i + 8), get32(buf + i + 12)};
        for (int lane = 0; lane < 2; lane++) {
            uint32_t v[2] = {h[lane][0] ^ (uint32_t) lane, h[lane][1]};
            xtea(k, v);
            h[lane][0] ^= v[0];
            h[lane][1] ^= v[1];
        }
    }
    free(buf);
    put32(out, h[0][0]); put32(out + 4, h[0][1]); put32(out + 8, h[1][0]); put32(out + 12, h[1][1]);
}

static void offset_tag(const unsigned char salt[SALT_LEN], const char *user, const char *pwd,
                       unsigned char tag[HASH_LEN]) {
    size_t ul = strlen(user), pl = strlen(pwd);
    size_t n = SALT_LEN + ul + 1 + pl;
    unsigned char *m = malloc(n);
    if (!m) { memset(tag, 0, HASH_LEN); return; }
    memcpy(m, salt, SALT_LEN);
    memcpy(m + SALT_LEN, user, ul);
    m[SALT_LEN + ul] = 0;
    memcpy(m + SALT_LEN + ul + 1, pwd, pl);
    hash(m, n, tag);
    free(m);
}

static void to_hex(const unsigned char *p, size_t n, char *out) {
    static const char digits[] = "0123456789ABCDEF";
    for (size_t i = 0; i < n; i++) {
        out[2 * i] = digits[p[i] >> 4];
        out[2 * i + 1] = digits[p[i] & 15];
    }
    out[2 * n] = 0;
}

static int from_hex(const char *s, unsigned char *out, size_t n) {
    if (strlen(s) != 2 * n) return -1;
    for (size_t i = 0; i < 2 * n; i++) {
        char c = s[i];
        int d = c >= '0' && c <= '9' ? c - '0' : c >= 'A' && c <= 'F' ? c - 'A' + 10
                : c >= 'a' && c <= 'f' ? c - 'a' + 10 : -1;
        if (d < 0) return -1;
        if (i % 2 == 0) out[i / 2] = (unsigned char) (d << 4); else out[i / 2] |= (unsigned char) d;
    }
    return 0;
}

static void put_err(JNIEnv *env, jbyteArray err, int code) {
    if (err && (*env)->GetArrayLength(env, err) >= 4) {
        jbyte b[4] = {(jbyte) code, (jbyte) (code >> 8), (jbyte) (code >> 16), (jbyte) (code >> 24)};
        (*env)->SetByteArrayRegion(env, err, 0, 4, b);
    }
}

/* 0 when the offset belongs to user and pwd, -9 when it does not. */
static int verify_offset(const char *user, const char *pwd, const char *offset) {
    unsigned char stored[SALT_LEN + HASH_LEN], tag[HASH_LEN];
    if (from_hex(offset, stored, sizeof stored) != 0) return -9;
    offset_tag(stored, user, pwd, tag);
    return memcmp(tag, stored + SALT_LEN, HASH_LEN) == 0 ? 0 : -9;
}

static jstring new_offset(JNIEnv *env, const char *user, const char *pwd) {
    unsigned char salt[SALT_LEN], tag[HASH_LEN];
    char hex[2 * (SALT_LEN + HASH_LEN) + 1];
    random_bytes(salt, SALT_LEN);
    offset_tag(salt, user, pwd, tag);
    to_hex(salt, SALT_LEN, hex);
    to_hex(tag, HASH_LEN, hex + 2 * SALT_LEN);
    return (*env)->NewStringUTF(env, hex);
}

JNIEXPORT jint JNICALL Java_cn_symetor_secapi_Light_1Crypt_light_1crypt0(
        JNIEnv *env, jclass cls, jint enc, jstring localID, jstring destID, jbyteArray inData,
        jbyteArray outData) {
    (void) cls;
    if (enc != 0 && enc != 1) return -1;
    if (!localID || !destID || (*env)->GetStringUTFLength(env, localID) != 8
        || (*env)->GetStringUTFLength(env, destID) != 8) return -2;
    if (!inData || !outData) return -8;
    jsize n = (*env)->GetArrayLength(env, inData);
    jsize cap = (*env)->GetArrayLength(env, outData) - 4;
    if (n > 8000) return -3;

    const char *l = (*env)->GetStringUTFChars(env, localID, NULL);
    const char *d = (*env)->GetStringUTFChars(env, destID, NULL);
    unsigned char ids[16];
    uint32_t kc[4], km[4];
    pair_key(l, d, ids);
    (*env)->ReleaseStringUTFChars(env, localID, l);
    (*env)->ReleaseStringUTFChars(env, destID, d);
    derive(ids, 1, kc);
    derive(ids, 2, km);

    unsigned char *in = malloc(n > 0 ? n : 1);
    unsigned char *out = malloc(n + OVERHEAD + 4);
    int rc = 0;
    jsize outLen = 0;
    if (!in || !out) { free(in); free(out); return -8; }
    (*env)->GetByteArrayRegion(env, inData, 0, n, (jbyte *) in);

    if (enc == 1) {
        unsigned char *p = out + 4;
        if (n + OVERHEAD > cap) { rc = -4; goto done; }
        p[0] = VERSION;
        random_bytes(p + 1, NONCE_LEN);
        ctr(kc, p + 1, in, p + 1 + NONCE_LEN, (size_t) n);
        mac(km, p, (size_t) (1 + NONCE_LEN + n), p + 1 + NONCE_LEN + n);
        outLen = n + OVERHEAD;
    } else {
        unsigned char tag[MAC_LEN];
        if (n < OVERHEAD) { rc = -6; goto done; }
        if (in[0] != VERSION) { rc = -5; goto done; }
        mac(km, in, (size_t) (n - MAC_LEN), tag);
        if (memcmp(tag, in + n - MAC_LEN, MAC_LEN) != 0) { rc = -7; goto done; }
        outLen = n - OVERHEAD;
        if (outLen > cap) { rc = -6; goto done; }
        ctr(kc, in + 1, in + 1 + NONCE_LEN, out + 4, (size_t) outLen);
    }
    out[0] = (unsigned char) outLen;
    out[1] = (unsigned char) (outLen >> 8);
    out[2] = (unsigned char) (outLen >> 16);
    out[3] = (unsigned char) (outLen >> 24);
    (*env)->SetByteArrayRegion(env, outData, 0, outLen + 4, (jbyte *) out);
done:
    free(in);
    free(out);
    return rc;
}

JNIEXPORT jstring JNICALL Java_cn_symetor_secapi_Light_1Crypt_light_1gen_1pwdoffset0(
        JNIEnv *env, jclass cls, jstring userID, jstring pwd, jbyteArray err) {
    (void) cls;
    if (!userID || !pwd) { put_err(env, err, -8); return NULL; }
    const char *u = (*env)->GetStringUTFChars(env, userID, NULL);
    const char *p = (*env)->GetStringUTFChars(env, pwd, NULL);
    jstring result = NULL;
    if (*u == 0 || *p == 0) {
        put_err(env, err, -8);
    } else {
        result = new_offset(env, u, p);
        put_err(env, err, 0);
    }
    (*env)->ReleaseStringUTFChars(env, userID, u);
    (*env)->ReleaseStringUTFChars(env, pwd, p);
    return result;
}

JNIEXPORT jint JNICALL Java_cn_symetor_secapi_Light_1Crypt_light_1verify_1pwdoffset0(
        JNIEnv *env, jclass cls, jstring userID, jstring pwd, jstring pwdoffset) {
    (void) cls;
    if (!userID || !pwd || !pwdoffset) return -8;
    const char *u = (*env)->GetStringUTFChars(env, userID, NULL);
    const char *p = (*env)->GetStringUTFChars(env, pwd, NULL);
    const char *o = (*env)->GetStringUTFChars(env, pwdoffset, NULL);
    int rc = verify_offset(u, p, o);
    (*env)->ReleaseStringUTFChars(env, userID, u);
    (*env)->ReleaseStringUTFChars(env, pwd, p);
    (*env)->ReleaseStringUTFChars(env, pwdoffset, o);
    return rc;
}

JNIEXPORT jstring JNICALL Java_cn_symetor_secapi_Light_1Crypt_light_1update_1pwdoffset0(
        JNIEnv *env, jclass cls, jstring userID, jstring oldPwd, jstring newPwd, jstring oldOffset,
        jbyteArray err) {
    (void) cls;
    if (!userID || !oldPwd || !newPwd || !oldOffset) { put_err(env, err, -8); return NULL; }
    const char *u = (*env)->GetStringUTFChars(env, userID, NULL);
    const char *op = (*env)->GetStringUTFChars(env, oldPwd, NULL);
    const char *np = (*env)->GetStringUTFChars(env, newPwd, NULL);
    const char *oo = (*env)->GetStringUTFChars(env, oldOffset, NULL);
    jstring result = NULL;
    int rc = verify_offset(u, op, oo);
    if (rc == 0 && *np == 0) rc = -8;
    if (rc == 0) result = new_offset(env, u, np);
    put_err(env, err, rc);
    (*env)->ReleaseStringUTFChars(env, userID, u);
    (*env)->ReleaseStringUTFChars(env, oldPwd, op);
    (*env)->ReleaseStringUTFChars(env, newPwd, np);
    (*env)->ReleaseStringUTFChars(env, oldOffset, oo);
    return result;
}
