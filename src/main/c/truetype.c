/* TrueType (sfnt) files: the tables, the names, and TrueTypeConvNative.parseInfo. */
#include "fdl.h"
#include "truetype.h"

#include <stdlib.h>
#include <string.h>

unsigned tt_u16(const unsigned char *p)
{
    return (p[0] << 8) | p[1];
}

unsigned long tt_u32(const unsigned char *p)
{
    return ((unsigned long)p[0] << 24) | ((unsigned long)p[1] << 16) | (p[2] << 8) | p[3];
}

int tt_load(tt_font *f, const char *path)
{
    size_t n;
    memset(f, 0, sizeof *f);
    f->data = (unsigned char *)fdl_read_file(path, 0, &n);
    f->len = n;
    if (!f->data || n < 12 || (tt_u32(f->data) != 0x00010000 && memcmp(f->data, "true", 4) != 0)) {
        tt_free(f);
        return 0;
    }
    f->ntables = tt_u16(f->data + 4);
    if (12 + 16 * (size_t)f->ntables > n) {
        tt_free(f);
        return 0;
    }
    return 1;
}

void tt_free(tt_font *f)
{
    free(f->data);
    f->data = NULL;
}

const unsigned char *tt_table(const tt_font *f, const char *tag, unsigned long *len)
{
    int i;
    for (i = 0; i < f->ntables; i++) {
        const unsigned char *d = f->data + 12 + 16 * i;
        unsigned long off = tt_u32(d + 8), l = tt_u32(d + 12);
        if (memcmp(d, tag, 4) == 0 && off + l <= f->len && off <= f->len) {
            if (len)
                *len = l;
            return f->data + off;
        }
    }
    return NULL;
}

/* Name id into out as UTF-16: Windows Unicode names first (US English first), else Macintosh
   Roman, read as Latin-1. Returns the length, 0 if there is none. */
int tt_name(const tt_font *f, int id, jchar *out, int max)
{
    unsigned long len;
    const unsigned char *name = tt_table(f, "name", &len);
    int count, i, pass, k;
    if (!name || len < 6)
        return 0;
    count = tt_u16(name + 2);
    for (pass = 0; pass < 3; pass++) {
        for (i = 0; i < count && 6 + 12 * (unsigned long)(i + 1) <= len; i++) {
            const unsigned char *r = name + 6 + 12 * i;
            unsigned platform = tt_u16(r), lang = tt_u16(r + 4), nl = tt_u16(r + 8);
            unsigned long off = tt_u16(name + 4) + tt_u16(r + 10);
            if (tt_u16(r + 6) != (unsigned)id || off + nl > len)
                continue;
            if (pass == 0 && !(platform == 3 && lang == 0x409))
                continue;
            if (pass == 1 && platform != 3)
                continue;
            if (pass == 2 && platform != 1)
                continue;
            k = 0;
            if (platform == 3)
                for (; k < max && 2 * k + 1 < (int)nl; k++)
                    out[k] = tt_u16(name + off + 2 * k);
            else
                for (; k < max && k < (int)nl; k++)
                    out[k] = name[off + k];
            return k;
        }
    }
    return 0;
}

/* The PostScript name (name id 6) as a C string; 0 if there is none. */
int tt_psname(const tt_font *f, char *out, size_t max)
{
    jchar u[128];
    int n = tt_name(f, 6, u, 127), i, k = 0;
    for (i = 0; i < n && (size_t)k + 1 < max; i++)
        if (u[i] > ' ' && u[i] < 127 && !strchr("[](){}<>/%", u[i]))
            out[k++] = (char)u[i];
    out[k] = 0;
    return k > 0;
}

JNIEXPORT jint JNICALL Java_TrueTypeConvNative_parseInfo(JNIEnv *env, jobject self, jstring path, jobjectArray info)
{
    static const int ids[6] = { 6, 4, 1, 0, -1, 5 };
    char *file = fdl_cstring(env, path);
    tt_font f;
    int i, result = 0;
    if (!tt_load(&f, file) || !tt_table(&f, "name", NULL) || !tt_table(&f, "head", NULL)) {
        result = 1;
    } else {
        char ps[128];
        if (!tt_psname(&f, ps, sizeof ps))
            result = 2;
        for (i = 0; i < 6 && !result; i++) {
            jchar u[1024];
            int n = ids[i] < 0 ? 0 : tt_name(&f, ids[i], u, 1024);
            jstring s = ids[i] < 0 ? (*env)->NewStringUTF(env, "TrueType")
                      : i == 0 ? (*env)->NewStringUTF(env, ps) : (*env)->NewString(env, u, n);
            (*env)->SetObjectArrayElement(env, info, i, s);
            (*env)->DeleteLocalRef(env, s);
        }
    }
    tt_free(&f);
    free(file);
    return result;
}
