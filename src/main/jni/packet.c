/*
 * packet.c - libpacket-jni: keyed-value packet codec behind KVPacketWrapper,
 * KVSetWrapper and KVRowWrapper.
 *
 * Wire format (all integers big-endian, unsigned unless noted):
 *   body   = "KVP1" map                    (no trailing bytes allowed)
 *   map    = u32 count, count * entry       (entries in insertion order)
 *   entry  = u16 keylen, key bytes (modified UTF-8 from Java), u8 type, value
 *   value  = 1 INT    i32
 *          | 2 LONG   i64
 *          | 3 FLOAT  IEEE-754 f32 bits
 *          | 4 DOUBLE IEEE-754 f64 bits
 *          | 5 CHAR   u16
 *          | 6 STRING u32 len, UTF-8 bytes
 *          | 7 BYTES  u32 len, bytes
 *          | 8 SET    u32 rows, rows * map  (nesting depth limited to MAXDEPTH)
 *
 * Encryption: when the key is "given" (non-null and not all zero bytes) the
 * body is encrypted with XTEA (64 rounds) in CBC mode, zero IV, PKCS#7
 * padding to 8-byte blocks. The key is 16 bytes; shorter keys are
 * zero-padded, longer ones XOR-folded into 16 bytes. encrypt()/decrypt()
 * always apply the cipher (a null key acts as all zeros).
 *
 * Objects: packets, rows and sets live in one global table indexed by int
 * handles. Handles start at 1 and are never reused; a freed slot is NULL, so
 * a stale handle reads as empty and ignores puts. One mutex guards the table
 * and all objects; it is never held while Java code can run. A set value
 * stores a set handle and a set stores row handles (no copies); clearing a
 * packet or a set frees what it references, recursively.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <limits.h>

#define MAGIC     "KVP1"
#define MAXDEPTH  32                    /* nested set levels */
#define MAXBUF    ((size_t)1 << 28)     /* largest body we serialise */

enum { T_INT = 1, T_LONG, T_FLOAT, T_DOUBLE, T_CHAR, T_STR, T_BYTES, T_SET };
enum { O_PACKET = 1, O_ROW, O_SET };

typedef struct {
    char *key;
    size_t klen;
    int type;
    int64_t i;          /* INT, LONG, CHAR; set handle for SET */
    double d;           /* FLOAT, DOUBLE */
    uint8_t *b;         /* STRING, BYTES */
    size_t len;
} entry_t;

typedef struct {
    int kind;           /* O_PACKET and O_ROW use e, O_SET uses rows */
    int n, cap;
    entry_t *e;
    jint *rows;
} obj_t;

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static obj_t **tab;
static int tab_n = 1, tab_cap;          /* next handle, table size */

static jfieldID fid_pkt, fid_set, fid_row;
static jclass set_cls, row_cls, str_cls;
static jmethodID set_ctor, row_ctor, str_ctor;
static jstring utf8_name;

/* ---------- handle table and objects (caller holds mu) ---------- */

/* returns p, or p grown if n == *cap; NULL (p untouched) on failure */
static void *grow(void *p, int *cap, int n, size_t sz)
{
    if (n < *cap) return p;
    if (*cap > INT_MAX / 2) return NULL;
    int c = *cap ? *cap * 2 : 8;
    void *q = realloc(p, (size_t)c * sz);
    if (q) *cap = c;
    return q;
}

static jint obj_new(int kind)
{
    obj_t **t, *o;
    if (tab_n == INT_MAX || !(t = grow(tab, &tab_cap, tab_n, sizeof *t))) return 0;
    tab = t;
    if (!(o = calloc(1, sizeof *o))) return 0;
    o->kind = kind;
    tab[tab_n] = o;
    return tab_n++;
}

static obj_t *obj_get(jint h, int kind)
{
    if (h <= 0 || h >= tab_n || !tab[h] || tab[h]->kind != kind) return NULL;
    return tab[h];
}

static void obj_free(jint h);

/* frees an object's contents and what they reference; o itself stays.
 * The arrays are detached first so a reference cycle cannot free them twice. */
static void obj_release(obj_t *o)
{
    entry_t *e = o->e;
    jint *rows = o->rows;
    int n = o->n;

    o->e = NULL;
    o->rows = NULL;
    o->n = o->cap = 0;
    for (int i = 0; rows && i < n; i++)
        obj_free(rows[i]);
    for (int i = 0; e && i < n; i++) {
        free(e[i].key);
        free(e[i].b);
        if (e[i].type == T_SET) obj_free((jint)e[i].i);
    }
    free(e);
    free(rows);
}

static void obj_free(jint h)
{
    obj_t *o;
    if (h <= 0 || h >= tab_n || !(o = tab[h])) return;
    tab[h] = NULL;                      /* dead before recursing */
    obj_release(o);
    free(o);
}

static entry_t *map_find(obj_t *o, const char *k, size_t kl)
{
    for (int i = 0; i < o->n; i++)
        if (o->e[i].klen == kl && memcmp(o->e[i].key, k, kl) == 0) return &o->e[i];
    return NULL;
}

/* appends a zeroed entry holding a copy of the key */
static entry_t *map_add(obj_t *o, const void *k, size_t kl)
{
    entry_t *e = grow(o->e, &o->cap, o->n, sizeof *e);
    char *key = malloc(kl + 1);
    if (!e || !key) {
        free(key);
        return NULL;
    }
    o->e = e;
    e = memset(&o->e[o->n++], 0, sizeof *e);
    memcpy(key, k, kl);
    key[kl] = 0;
    e->key = key;
    e->klen = kl;
    return e;
}

static int set_append(obj_t *s, jint row)
{
    jint *rows = grow(s->rows, &s->cap, s->n, sizeof *rows);
    if (!rows) return 0;
    s->rows = rows;
    s->rows[s->n++] = row;
    return 1;
}

/* ---------- XTEA-CBC with PKCS#7 padding ---------- */

static uint32_t be32(const uint8_t *p)
{
    return (uint32_t)p[0] << 24 | (uint32_t)p[1] << 16 | (uint32_t)p[2] << 8 | p[3];
}

static void st32(uint8_t *p, uint32_t v)
{
    for (int i = 0; i < 4; i++) p[i] = (uint8_t)(v >> (24 - 8 * i));
}

static void xtea(uint32_t v[2], const uint32_t k[4], int enc)
{
    uint32_t v0 = v[0], v1 = v[1], delta = 0x9E3779B9, sum = enc ? 0 : delta * 32;
    for (int i = 0; i < 32; i++) {
        if (enc) {
            v0 += (((v1 << 4) ^ (v1 >> 5)) + v1) ^ (sum + k[sum & 3]);
            sum += delta;
            v1 += (((v0 << 4) ^ (v0 >> 5)) + v0) ^ (sum + k[(sum >> 11) & 3]);
        } else {
            v1 -= (((v0 << 4) ^ (v0 >> 5)) + v0) ^ (sum + k[(sum >> 11) & 3]);
            sum -= delta;
            v0 -= (((v1 << 4) ^ (v1 >> 5)) + v1) ^ (sum + k[sum & 3]);
        }
    }
    v[0] = v0;
    v[1] = v1;
}

/* returns a malloc'd result and its length, or NULL (bad input/padding, no memory) */
static uint8_t *xtea_cbc(const uint8_t *in, size_t n, const uint32_t k[4], int enc, size_t *outn)
{
    uint32_t prev[2] = { 0, 0 }, v[2], c[2];
    size_t m = enc ? n / 8 * 8 + 8 : n, i;
    uint8_t *out, pad;

    if ((!enc && (n == 0 || n % 8)) || !(out = malloc(m))) return NULL;
    memcpy(out, in, n);
    if (enc) memset(out + n, (int)(m - n), m - n);
    for (i = 0; i < m; i += 8) {
        v[0] = c[0] = be32(out + i);
        v[1] = c[1] = be32(out + i + 4);
        if (enc) {
            v[0] ^= prev[0];
            v[1] ^= prev[1];
            xtea(v, k, 1);
            c[0] = v[0];
            c[1] = v[1];
        } else {
            xtea(v, k, 0);
            v[0] ^= prev[0];
            v[1] ^= prev[1];
        }
        prev[0] = c[0];                 /* previous ciphertext block */
        prev[1] = c[1];
        st32(out + i, v[0]);
        st32(out + i + 4, v[1]);
    }
    if (!enc) {
        pad = out[m - 1];
        for (i = 1; pad >= 1 && pad <= 8 && i <= pad && out[m - i] == pad; i++)
            ;
        if (pad < 1 || pad > 8 || i <= pad) {
            free(out);
            return NULL;
        }
        m -= pad;
    }
    *outn = m;
    return out;
}

/* ---------- serialisation ---------- */

typedef struct { uint8_t *p; size_t n, cap; int err; } buf_t;
typedef struct { const uint8_t *p; size_t n, off; int err; } rd_t;

static void put_raw(buf_t *b, const void *s, size_t n)
{
    size_t c;
    uint8_t *q;
    if (b->err || n == 0) return;
    if (n > MAXBUF - b->n) {
        b->err = 1;
        return;
    }
    if (b->n + n > b->cap) {
        for (c = b->cap ? b->cap : 256; c < b->n + n; c *= 2)
            ;
        if (!(q = realloc(b->p, c))) {
            b->err = 1;
            return;
        }
        b->p = q;
        b->cap = c;
    }
    memcpy(b->p + b->n, s, n);
    b->n += n;
}

static void put_be(buf_t *b, uint64_t v, int bytes)
{
    uint8_t t[8];
    for (int i = 0; i < bytes; i++) t[i] = (uint8_t)(v >> (8 * (bytes - 1 - i)));
    put_raw(b, t, (size_t)bytes);
}

static const uint8_t *get_raw(rd_t *r, size_t n)
{
    const uint8_t *p = r->p + r->off;
    if (r->err || r->n - r->off < n) {
        r->err = 1;
        return NULL;
    }
    r->off += n;
    return p;
}

static uint64_t get_be(rd_t *r, int bytes)
{
    const uint8_t *p = get_raw(r, (size_t)bytes);
    uint64_t v = 0;
    for (int i = 0; p && i < bytes; i++) v = v << 8 | p[i];
    return v;
}

static void w_map(buf_t *b, const obj_t *o, int depth)
{
    int n = o ? o->n : 0;
    put_be(b, (uint32_t)n, 4);
    for (int i = 0; i < n; i++) {
        const entry_t *e = &o->e[i];
        const obj_t *s;
        uint32_t u32;
        uint64_t u64;
        float f;

        put_be(b, e->klen, 2);
        put_raw(b, e->key, e->klen);
        put_be(b, (uint64_t)e->type, 1);
        switch (e->type) {
        case T_INT:  put_be(b, (uint32_t)e->i, 4); break;
        case T_LONG: put_be(b, (uint64_t)e->i, 8); break;
        case T_CHAR: put_be(b, (uint16_t)e->i, 2); break;
        case T_FLOAT:
            f = (float)e->d;
            memcpy(&u32, &f, 4);
            put_be(b, u32, 4);
            break;
        case T_DOUBLE:
            memcpy(&u64, &e->d, 8);
            put_be(b, u64, 8);
            break;
        case T_STR:
        case T_BYTES:
            put_be(b, e->len, 4);
            put_raw(b, e->b, e->len);
            break;
        case T_SET:     /* a dead set, or one too deep (a cycle), is written empty */
            s = depth < MAXDEPTH ? obj_get((jint)e->i, O_SET) : NULL;
            put_be(b, s ? (uint32_t)s->n : 0, 4);
            for (int j = 0; s && j < s->n; j++)
                w_map(b, obj_get(s->rows[j], O_ROW), depth + 1);
            break;
        }
    }
}

/* parses a map into o, creating handles for nested sets and rows; -1 on error.
 * Everything created is linked into o at once, so obj_release(o) cleans up. */
static int r_map(rd_t *r, obj_t *o, int depth)
{
    uint32_t n = (uint32_t)get_be(r, 4), m, u32;
    uint64_t u64;
    float f;

    for (uint32_t i = 0; i < n && !r->err; i++) {
        size_t kl = (size_t)get_be(r, 2), len;
        const uint8_t *k = get_raw(r, kl), *s;
        int type = (int)get_be(r, 1);
        entry_t *e;
        jint h;

        if (r->err || !(e = map_add(o, k, kl))) return -1;
        e->type = type;
        switch (type) {
        case T_INT:  e->i = (int32_t)(uint32_t)get_be(r, 4); break;
        case T_LONG: e->i = (int64_t)get_be(r, 8); break;
        case T_CHAR: e->i = (int64_t)get_be(r, 2); break;
        case T_FLOAT:
            u32 = (uint32_t)get_be(r, 4);
            memcpy(&f, &u32, 4);
            e->d = f;
            break;
        case T_DOUBLE:
            u64 = get_be(r, 8);
            memcpy(&e->d, &u64, 8);
            break;
        case T_STR:
        case T_BYTES:
            len = (size_t)get_be(r, 4);
            s = get_raw(r, len);
            if (r->err || !(e->b = malloc(len ? len : 1))) return -1;
            memcpy(e->b, s, len);
            e->len = len;
            break;
        case T_SET: {
            m = (uint32_t)get_be(r, 4);
            if (r->err || (m && depth >= MAXDEPTH) || !(h = obj_new(O_SET))) return -1;
            e->i = h;
            obj_t *set = tab[h];            /* e may move from here on; set does not */
            for (uint32_t j = 0; j < m; j++) {
                if (!(h = obj_new(O_ROW)) || !set_append(set, h)) return -1;
                if (r_map(r, tab[h], depth + 1)) return -1;
            }
            break;
        }
        default:
            return -1;
        }
    }
    return r->err ? -1 : 0;
}

/* ---------- JNI helpers ---------- */

static uint8_t *jbytes(JNIEnv *env, jbyteArray a, size_t *n)
{
    *n = 0;
    if (!a) return NULL;
    jsize len = (*env)->GetArrayLength(env, a);
    uint8_t *p = malloc(len ? (size_t)len : 1);
    if (p) {
        (*env)->GetByteArrayRegion(env, a, 0, len, (jbyte *)p);
        *n = (size_t)len;
    }
    return p;
}

static jbyteArray to_jarr(JNIEnv *env, const uint8_t *p, size_t n)
{
    jbyteArray a = (*env)->NewByteArray(env, (jsize)n);
    if (a && n) (*env)->SetByteArrayRegion(env, a, 0, (jsize)n, (const jbyte *)p);
    return a;
}

/* fills k from the Java key; returns 1 if the key is given (not null/all zero) */
static int get_key(JNIEnv *env, jbyteArray a, uint32_t k[4])
{
    uint8_t kb[16] = { 0 }, any = 0;
    size_t n;
    uint8_t *p = jbytes(env, a, &n);
    for (size_t i = 0; i < n; i++) {
        kb[i & 15] ^= p[i];
        any |= p[i];
    }
    free(p);
    for (int i = 0; i < 4; i++) k[i] = be32(kb + 4 * i);
    return any != 0;
}

static jbyteArray run_cipher(JNIEnv *env, jbyteArray in, jbyteArray key, int enc)
{
    uint32_t k[4];
    size_t n, m;
    uint8_t *p, *q = NULL;
    jbyteArray res = NULL;

    if (!in) return NULL;
    get_key(env, key, k);
    if ((p = jbytes(env, in, &n)) && (q = xtea_cbc(p, n, k, enc, &m)))
        res = to_jarr(env, q, m);
    free(p);
    free(q);
    return res;
}

typedef struct { int type; int64_t i; double d; jbyteArray arr; } val_t;

/* copies the value at key out of map h; string/bytes become a Java array if want */
static int lookup(JNIEnv *env, jint h, int kind, jstring jk, val_t *v, int want)
{
    const char *k;
    entry_t *e;

    memset(v, 0, sizeof *v);
    if (!jk || !(k = (*env)->GetStringUTFChars(env, jk, NULL))) return 0;
    pthread_mutex_lock(&mu);
    obj_t *o = obj_get(h, kind);
    if (o && (e = map_find(o, k, strlen(k)))) {
        v->type = e->type;
        v->i = e->i;
        v->d = e->d;
        if (want && (e->type == T_STR || e->type == T_BYTES)) v->arr = to_jarr(env, e->b, e->len);
    }
    pthread_mutex_unlock(&mu);
    (*env)->ReleaseStringUTFChars(env, jk, k);
    return v->type;
}

/* Java-style saturating double -> integer conversions */
static int64_t d2l(double d)
{
    if (d != d) return 0;
    if (d >= 9223372036854775807.0) return INT64_MAX;
    if (d <= -9223372036854775808.0) return INT64_MIN;
    return (int64_t)d;
}

static int32_t d2i(double d)
{
    int64_t l = d2l(d);
    return l > INT32_MAX ? INT32_MAX : l < INT32_MIN ? INT32_MIN : (int32_t)l;
}

static int is_fp(int t) { return t == T_FLOAT || t == T_DOUBLE; }
static int is_int(int t) { return t == T_INT || t == T_LONG || t == T_CHAR; }

static jlong get_long(JNIEnv *env, jint h, int kind, jstring k)
{
    val_t v;
    lookup(env, h, kind, k, &v, 0);
    return is_fp(v.type) ? d2l(v.d) : is_int(v.type) ? v.i : 0;
}

static jint get_int(JNIEnv *env, jint h, int kind, jstring k)
{
    val_t v;
    lookup(env, h, kind, k, &v, 0);
    return is_fp(v.type) ? d2i(v.d) : is_int(v.type) ? (jint)v.i : 0;   /* long truncates */
}

static jdouble get_double(JNIEnv *env, jint h, int kind, jstring k)
{
    val_t v;
    lookup(env, h, kind, k, &v, 0);
    return is_fp(v.type) ? v.d : is_int(v.type) ? (double)v.i : 0;
}

static jbyteArray get_bytes(JNIEnv *env, jint h, int kind, jstring k)
{
    val_t v;
    lookup(env, h, kind, k, &v, 1);
    return v.arr;
}

/* new String(bytes, "UTF-8"): NewStringUTF would mangle 4-byte UTF-8 (emoji) */
static jstring get_string(JNIEnv *env, jint h, int kind, jstring k)
{
    jbyteArray a = get_bytes(env, h, kind, k);
    if (!a) return NULL;
    jstring s = (*env)->NewObject(env, str_cls, str_ctor, a, utf8_name);
    (*env)->DeleteLocalRef(env, a);
    return s;
}

static jint get_set(JNIEnv *env, jint h, int kind, jstring k)
{
    val_t v;
    return lookup(env, h, kind, k, &v, 0) == T_SET ? (jint)v.i : 0;
}

static jboolean has_key(JNIEnv *env, jint h, int kind, jstring k)
{
    val_t v;
    return lookup(env, h, kind, k, &v, 0) ? JNI_TRUE : JNI_FALSE;
}

/* stores a value at key in map h, replacing any old value; null bytes are ignored.
 * A replaced set is not freed: it is only referenced and may be shared. */
static void put(JNIEnv *env, jint h, int kind, jstring jk, int type, int64_t i, double d,
                jbyteArray arr)
{
    const char *k;
    size_t len = 0;
    uint8_t *b = NULL;
    entry_t *e;

    if (!jk) return;
    if ((type == T_STR || type == T_BYTES) && !(b = jbytes(env, arr, &len))) return;
    if (!(k = (*env)->GetStringUTFChars(env, jk, NULL))) {
        free(b);
        return;
    }
    size_t kl = strlen(k);
    pthread_mutex_lock(&mu);
    obj_t *o = obj_get(h, kind);
    if (o && kl <= 0xFFFF && ((e = map_find(o, k, kl)) || (e = map_add(o, k, kl)))) {
        free(e->b);
        e->type = type;
        e->i = i;
        e->d = d;
        e->b = b;
        e->len = len;
        b = NULL;
    }
    pthread_mutex_unlock(&mu);
    (*env)->ReleaseStringUTFChars(env, jk, k);
    free(b);
}

static jint new_obj(int kind)
{
    pthread_mutex_lock(&mu);
    jint h = obj_new(kind);
    pthread_mutex_unlock(&mu);
    return h;
}

static jclass global_class(JNIEnv *env, const char *name)
{
    jclass c = (*env)->FindClass(env, name), g = NULL;
    if (c) {
        g = (*env)->NewGlobalRef(env, c);
        (*env)->DeleteLocalRef(env, c);
    }
    return g;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    jstring s;
    (void)reserved;
    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    if (!(str_cls = global_class(env, "java/lang/String"))) return JNI_ERR;
    str_ctor = (*env)->GetMethodID(env, str_cls, "<init>", "([BLjava/lang/String;)V");
    if (!str_ctor || !(s = (*env)->NewStringUTF(env, "UTF-8"))) return JNI_ERR;
    utf8_name = (*env)->NewGlobalRef(env, s);
    (*env)->DeleteLocalRef(env, s);
    return utf8_name ? JNI_VERSION_1_6 : JNI_ERR;
}

/* ---------- KVPacketWrapper ---------- */

#define PKT(name) Java_com_pribelio_common_protocol_KVPacketWrapper_##name
#define ROW(name) Java_com_pribelio_common_protocol_KVRowWrapper_##name
#define SET(name) Java_com_pribelio_common_protocol_KVSetWrapper_##name
/* PH/RH expand to the two arguments "handle, kind" of the map helpers */
#define PH(thiz)  (*env)->GetIntField(env, thiz, fid_pkt), O_PACKET
#define RH(thiz)  (*env)->GetIntField(env, thiz, fid_row), O_ROW
#define SH(thiz)  (*env)->GetIntField(env, thiz, fid_set)

JNIEXPORT void JNICALL PKT(nativeClassInit)(JNIEnv *env, jclass cls)
{
    fid_pkt = (*env)->GetFieldID(env, cls, "mNativePacket", "I");
    if ((set_cls = global_class(env, "com/pribelio/common/protocol/KVSetWrapper")))
        set_ctor = (*env)->GetMethodID(env, set_cls, "<init>", "(I)V");
}

/* body null -> empty packet; otherwise decrypt (if the key is given) and parse */
JNIEXPORT void JNICALL PKT(init)(JNIEnv *env, jobject thiz, jbyteArray body, jbyteArray key)
{
    uint32_t k[4];
    size_t n;
    uint8_t *raw = jbytes(env, body, &n), *plain = raw;

    if (raw && get_key(env, key, k)) {
        plain = xtea_cbc(raw, n, k, 0, &n);
        free(raw);
    }
    pthread_mutex_lock(&mu);
    jint h = obj_new(O_PACKET);
    if (h && plain) {
        rd_t r = { plain, n, 4, 0 };
        if (n < 4 || memcmp(plain, MAGIC, 4) || r_map(&r, tab[h], 0) || r.off != n)
            obj_release(tab[h]);        /* malformed: leave it empty */
    }
    pthread_mutex_unlock(&mu);
    free(plain);
    (*env)->SetIntField(env, thiz, fid_pkt, h);
}

JNIEXPORT void JNICALL PKT(clear)(JNIEnv *env, jobject thiz)
{
    jint h = (*env)->GetIntField(env, thiz, fid_pkt);
    pthread_mutex_lock(&mu);
    if (obj_get(h, O_PACKET)) obj_free(h);
    pthread_mutex_unlock(&mu);
}

JNIEXPORT jbyteArray JNICALL PKT(packet)(JNIEnv *env, jobject thiz, jbyteArray key)
{
    jint h = (*env)->GetIntField(env, thiz, fid_pkt);
    buf_t b = { NULL, 0, 0, 0 };
    uint32_t k[4];
    uint8_t *c = NULL;
    size_t n;
    jbyteArray res = NULL;

    put_raw(&b, MAGIC, 4);
    pthread_mutex_lock(&mu);
    w_map(&b, obj_get(h, O_PACKET), 0);
    pthread_mutex_unlock(&mu);
    if (!b.err && get_key(env, key, k)) {
        if ((c = xtea_cbc(b.p, b.n, k, 1, &n))) res = to_jarr(env, c, n);
    } else if (!b.err) {
        res = to_jarr(env, b.p, b.n);
    }
    free(b.p);
    free(c);
    return res;
}

JNIEXPORT jbyteArray JNICALL PKT(encrypt)(JNIEnv *env, jobject thiz, jbyteArray in, jbyteArray key)
{ (void)thiz; return run_cipher(env, in, key, 1); }
JNIEXPORT jbyteArray JNICALL PKT(decrypt)(JNIEnv *env, jobject thiz, jbyteArray in, jbyteArray key)
{ (void)thiz; return run_cipher(env, in, key, 0); }

JNIEXPORT jbyteArray JNICALL PKT(getBytes)(JNIEnv *env, jobject thiz, jstring k)
{ return get_bytes(env, PH(thiz), k); }
JNIEXPORT jstring JNICALL PKT(getString)(JNIEnv *env, jobject thiz, jstring k)
{ return get_string(env, PH(thiz), k); }
JNIEXPORT jchar JNICALL PKT(getChar)(JNIEnv *env, jobject thiz, jstring k)
{ return (jchar)get_int(env, PH(thiz), k); }
JNIEXPORT jint JNICALL PKT(getInt)(JNIEnv *env, jobject thiz, jstring k)
{ return get_int(env, PH(thiz), k); }
JNIEXPORT jlong JNICALL PKT(getLong)(JNIEnv *env, jobject thiz, jstring k)
{ return get_long(env, PH(thiz), k); }
JNIEXPORT jfloat JNICALL PKT(getFloat)(JNIEnv *env, jobject thiz, jstring k)
{ return (jfloat)get_double(env, PH(thiz), k); }
JNIEXPORT jdouble JNICALL PKT(getDouble)(JNIEnv *env, jobject thiz, jstring k)
{ return get_double(env, PH(thiz), k); }
JNIEXPORT jboolean JNICALL PKT(hasKey)(JNIEnv *env, jobject thiz, jstring k)
{ return has_key(env, PH(thiz), k); }

/* a missing key gives KVSetWrapper(0), whose constructor makes a new empty set */
JNIEXPORT jobject JNICALL PKT(getSet)(JNIEnv *env, jobject thiz, jstring k)
{ return (*env)->NewObject(env, set_cls, set_ctor, get_set(env, PH(thiz), k)); }

JNIEXPORT void JNICALL PKT(putInt)(JNIEnv *env, jobject thiz, jstring k, jint v)
{ put(env, PH(thiz), k, T_INT, v, 0, NULL); }
JNIEXPORT void JNICALL PKT(putLong)(JNIEnv *env, jobject thiz, jstring k, jlong v)
{ put(env, PH(thiz), k, T_LONG, v, 0, NULL); }
JNIEXPORT void JNICALL PKT(putChar)(JNIEnv *env, jobject thiz, jstring k, jchar v)
{ put(env, PH(thiz), k, T_CHAR, v, 0, NULL); }
JNIEXPORT void JNICALL PKT(putFloat)(JNIEnv *env, jobject thiz, jstring k, jfloat v)
{ put(env, PH(thiz), k, T_FLOAT, 0, v, NULL); }
JNIEXPORT void JNICALL PKT(putDouble)(JNIEnv *env, jobject thiz, jstring k, jdouble v)
{ put(env, PH(thiz), k, T_DOUBLE, 0, v, NULL); }
JNIEXPORT void JNICALL PKT(putString)(JNIEnv *env, jobject thiz, jstring k, jbyteArray v)
{ put(env, PH(thiz), k, T_STR, 0, 0, v); }
JNIEXPORT void JNICALL PKT(putBytes)(JNIEnv *env, jobject thiz, jstring k, jbyteArray v)
{ put(env, PH(thiz), k, T_BYTES, 0, 0, v); }
JNIEXPORT void JNICALL PKT(putSet)(JNIEnv *env, jobject thiz, jstring k, jint set)
{ put(env, PH(thiz), k, T_SET, set, 0, NULL); }

/* ---------- KVRowWrapper ---------- */

JNIEXPORT void JNICALL ROW(nativeClassInit)(JNIEnv *env, jclass cls)
{ fid_row = (*env)->GetFieldID(env, cls, "mNativeRow", "I"); }

JNIEXPORT jstring JNICALL ROW(nativeGetString)(JNIEnv *env, jobject thiz, jstring k)
{ return get_string(env, RH(thiz), k); }
JNIEXPORT jbyteArray JNICALL ROW(nativeGetBytes)(JNIEnv *env, jobject thiz, jstring k)
{ return get_bytes(env, RH(thiz), k); }
JNIEXPORT jboolean JNICALL ROW(nativeHasKey)(JNIEnv *env, jobject thiz, jstring k)
{ return has_key(env, RH(thiz), k); }
JNIEXPORT jint JNICALL ROW(nativeGetInt)(JNIEnv *env, jobject thiz, jstring k)
{ return get_int(env, RH(thiz), k); }
JNIEXPORT jlong JNICALL ROW(nativeGetLong)(JNIEnv *env, jobject thiz, jstring k)
{ return get_long(env, RH(thiz), k); }
JNIEXPORT jfloat JNICALL ROW(nativeGetFloat)(JNIEnv *env, jobject thiz, jstring k)
{ return (jfloat)get_double(env, RH(thiz), k); }
JNIEXPORT jdouble JNICALL ROW(nativeGetDouble)(JNIEnv *env, jobject thiz, jstring k)
{ return get_double(env, RH(thiz), k); }
JNIEXPORT jint JNICALL ROW(nativeGetSet)(JNIEnv *env, jobject thiz, jstring k)
{ return get_set(env, RH(thiz), k); }

JNIEXPORT void JNICALL ROW(nativePutInt)(JNIEnv *env, jobject thiz, jstring k, jint v)
{ put(env, RH(thiz), k, T_INT, v, 0, NULL); }
JNIEXPORT void JNICALL ROW(nativePutFloat)(JNIEnv *env, jobject thiz, jstring k, jfloat v)
{ put(env, RH(thiz), k, T_FLOAT, 0, v, NULL); }
JNIEXPORT void JNICALL ROW(nativePutDouble)(JNIEnv *env, jobject thiz, jstring k, jdouble v)
{ put(env, RH(thiz), k, T_DOUBLE, 0, v, NULL); }
JNIEXPORT void JNICALL ROW(nativePutBytes)(JNIEnv *env, jobject thiz, jstring k, jbyteArray v)
{ put(env, RH(thiz), k, T_BYTES, 0, 0, v); }
JNIEXPORT void JNICALL ROW(nativePutString)(JNIEnv *env, jobject thiz, jstring k, jbyteArray v)
{ put(env, RH(thiz), k, T_STR, 0, 0, v); }
JNIEXPORT void JNICALL ROW(nativePutSet)(JNIEnv *env, jobject thiz, jstring k, jint set)
{ put(env, RH(thiz), k, T_SET, set, 0, NULL); }

/* ---------- KVSetWrapper ---------- */

JNIEXPORT void JNICALL SET(nativeClassInit)(JNIEnv *env, jclass cls)
{
    fid_set = (*env)->GetFieldID(env, cls, "mNativeSet", "I");
    if ((row_cls = global_class(env, "com/pribelio/common/protocol/KVRowWrapper")))
        row_ctor = (*env)->GetMethodID(env, row_cls, "<init>", "(I)V");
}

JNIEXPORT jint JNICALL SET(creatEmptySet)(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz; return new_obj(O_SET); }
JNIEXPORT jint JNICALL SET(creatEmptyRow)(JNIEnv *env, jobject thiz)
{ (void)env; (void)thiz; return new_obj(O_ROW); }

JNIEXPORT void JNICALL SET(clear)(JNIEnv *env, jobject thiz)
{
    jint h = SH(thiz);
    pthread_mutex_lock(&mu);
    obj_t *o = obj_get(h, O_SET);
    if (o) obj_release(o);
    pthread_mutex_unlock(&mu);
}

JNIEXPORT jint JNICALL SET(getRowCount)(JNIEnv *env, jobject thiz)
{
    jint h = SH(thiz);
    pthread_mutex_lock(&mu);
    obj_t *o = obj_get(h, O_SET);
    jint n = o ? o->n : 0;
    pthread_mutex_unlock(&mu);
    return n;
}

/* a new KVRowWrapper for the row at pos, or null when out of range */
JNIEXPORT jobject JNICALL SET(getRow)(JNIEnv *env, jobject thiz, jint pos)
{
    jint h = SH(thiz), row = 0;
    int found = 0;
    pthread_mutex_lock(&mu);
    obj_t *o = obj_get(h, O_SET);
    if (o && pos >= 0 && pos < o->n) {
        row = o->rows[pos];
        found = 1;
    }
    pthread_mutex_unlock(&mu);
    return found ? (*env)->NewObject(env, row_cls, row_ctor, row) : NULL;
}

JNIEXPORT void JNICALL SET(putRow)(JNIEnv *env, jobject thiz, jint row)
{
    jint h = SH(thiz);
    pthread_mutex_lock(&mu);
    obj_t *o = obj_get(h, O_SET);
    if (o) set_append(o, row);
    pthread_mutex_unlock(&mu);
}
