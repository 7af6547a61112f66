/* Font file natives: the type of a font file by its content, and PSFileParser's header readers. */
#include "fdl.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>


int fdl_text_type(const char *t, size_t n)
{
    if (n >= 4 && (memcmp(t, "\0\1\0\0", 4) == 0 || memcmp(t, "true", 4) == 0))
        return FTYPE_TRUETYPE;
    if (n >= 2 && (unsigned char)t[0] == 0x80 && t[1] == 1)
        return FTYPE_TYPE1_BIN;
    if (strncmp(t, "%!PS-Adobe-3.0 Resource-CMap", 28) == 0
        || (fdl_memstr(t, n, "/CMapName") && fdl_memstr(t, n, "begincmap")))
        return FTYPE_CMAP;
    if (n < 2 || t[0] != '%' || t[1] != '!')
        return FTYPE_UNKNOWN;
    if (strncmp(t, "%!PS-Adobe-3.0 Resource-CIDFont", 31) == 0
        || (fdl_memstr(t, n, "/CIDFontName") && fdl_memstr(t, n, "/CIDFontType")))
        return FTYPE_CID;
    if (fdl_memstr(t, n, "/FontType 42"))
        return FTYPE_TYPE42;
    if (strncmp(t, "%!PS-AdobeFont-1", 16) == 0 || strncmp(t, "%!FontType1", 11) == 0
        || (fdl_memstr(t, n, "/FontType 1") && fdl_memstr(t, n, "eexec")))
        return FTYPE_TYPE1_ASCII;
    return FTYPE_UNKNOWN;
}

int fdl_file_type(const char *path)
{
    size_t n;
    char *t = fdl_read_file(path, FDL_HEAD, &n);
    int type = t ? fdl_text_type(t, n) : FTYPE_UNKNOWN;
    free(t);
    return type;
}

JNIEXPORT jint JNICALL Java_PrinterProperties_GetFileType(JNIEnv *env, jclass cls, jstring font)
{
    char *path = fdl_cstring(env, font);
    int type = fdl_file_type(path);
    free(path);
    return type;
}

/* The cleartext head of a PostScript font file; the first segment of a PFB file. */
static char *ps_head(const char *path, size_t *n)
{
    char *t = fdl_read_file(path, FDL_HEAD, n);
    if (t && *n > 6 && (unsigned char)t[0] == 0x80 && t[1] == 1) {
        size_t seg = (unsigned char)t[2] | ((unsigned char)t[3] << 8) | ((size_t)(unsigned char)t[4] << 16);
        memmove(t, t + 6, *n - 6);
        *n = seg < *n - 6 ? seg : *n - 6;
    }
    return t;
}

/* Joins the text of every DSC comment line that starts with key, e.g. "%%Copyright:". */
static void dsc_lines(const char *t, size_t n, const char *key, char *out, size_t max)
{
    const char *p = t, *end = t + n;
    size_t k = 0;
    out[0] = 0;
    while ((p = fdl_memstr(p, end - p, key)) != NULL) {
        p += strlen(key);
        while (p < end && *p == ' ')
            p++;
        while (p < end && *p != '\n' && *p != '\r' && k + 2 < max)
            out[k++] = *p++;
        if (k > 0 && out[k - 1] != ' ' && k + 2 < max)
            out[k++] = ' ';
        out[k] = 0;
    }
    while (k > 0 && out[k - 1] == ' ')
        out[--k] = 0;
    if (k > 1 && out[0] == '(' && out[k - 1] == ')') {
        memmove(out, out + 1, k - 2);
        out[k - 2] = 0;
    }
}

static void set_slot(JNIEnv *env, jobjectArray parms, int i, const char *value)
{
    if (value[0] && i < (*env)->GetArrayLength(env, parms)) {
        jstring s = fdl_jstring(env, value);
        (*env)->SetObjectArrayElement(env, parms, i, s);
        (*env)->DeleteLocalRef(env, s);
    }
}

JNIEXPORT jint JNICALL Java_PSFileParser_parseFile(JNIEnv *env, jobject self, jstring filename, jobjectArray parms)
{
    static const char *keys[6] = { "/FontName", "/FullName", "/FamilyName", NULL, "/Weight", "/Notice" };
    char *path = fdl_cstring(env, filename), value[4096];
    size_t n;
    char *t = ps_head(path, &n);
    int i;
    free(path);
    if (!t)
        return -1;
    for (i = 0; i < 6; i++) {
        if (keys[i] && fdl_ps_value(t, n, keys[i], value, sizeof value))
            set_slot(env, parms, i, value);
    }
    set_slot(env, parms, 3, fdl_memstr(t, n, "/FontType 42") ? "Type 42" : "Type 1");
    free(t);
    return 0;
}

JNIEXPORT jint JNICALL Java_PSFileParser_parseCID(JNIEnv *env, jclass cls, jstring filename, jobjectArray parms)
{
    char *path = fdl_cstring(env, filename), value[4096], reg[64], ord[64];
    size_t n;
    char *t = fdl_read_file(path, FDL_HEAD, &n);
    free(path);
    if (!t)
        return -1;
    if (fdl_ps_value(t, n, "/CIDFontName", value, sizeof value))
        set_slot(env, parms, 0, value);
    if (fdl_ps_value(t, n, "/FullName", value, sizeof value)) {
        set_slot(env, parms, 1, value);
    } else if (fdl_ps_value(t, n, "/Registry", reg, sizeof reg) && fdl_ps_value(t, n, "/Ordering", ord, sizeof ord)) {
        snprintf(value, sizeof value, "%s-%s", reg, ord);
        set_slot(env, parms, 1, value);
    }
    if (!fdl_ps_value(t, n, "/Notice", value, sizeof value))
        dsc_lines(t, n, "%%Copyright:", value, sizeof value);
    if (!value[0])
        dsc_lines(t, n, "% Copyright", value, sizeof value);
    set_slot(env, parms, 2, value);
    free(t);
    return 0;
}

JNIEXPORT jint JNICALL Java_PSFileParser_parseCMap(JNIEnv *env, jclass cls, jstring cmapFile, jobjectArray parms)
{
    char *path = fdl_cstring(env, cmapFile), value[4096];
    size_t n;
    char *t = fdl_read_file(path, FDL_HEAD, &n);
    free(path);
    if (!t)
        return -1;
    if (fdl_ps_value(t, n, "/CMapName", value, sizeof value))
        set_slot(env, parms, 0, value);
    dsc_lines(t, n, "%%Title:", value, sizeof value);
    set_slot(env, parms, 1, value);
    dsc_lines(t, n, "%%Copyright:", value, sizeof value);
    set_slot(env, parms, 2, value);
    free(t);
    return 0;
}
