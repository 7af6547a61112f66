/* Helpers shared by the native library: buffers, files, strings. */
#define _GNU_SOURCE
#include "fdl.h"

#include <dlfcn.h>
#include <limits.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

void buf_add(buf_t *b, const void *p, size_t n)
{
    if (b->len + n + 1 > b->cap) {
        b->cap = (b->len + n + 1) * 2;
        b->data = realloc(b->data, b->cap);
    }
    memcpy(b->data + b->len, p, n);
    b->len += n;
    b->data[b->len] = 0;
}

void buf_adds(buf_t *b, const char *s)
{
    buf_add(b, s, strlen(s));
}

void buf_printf(buf_t *b, const char *fmt, ...)
{
    char tmp[1024];
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(tmp, sizeof tmp, fmt, ap);
    va_end(ap);
    buf_add(b, tmp, n < (int)sizeof tmp ? (size_t)n : sizeof tmp - 1);
}

void buf_free(buf_t *b)
{
    free(b->data);
    b->data = NULL;
    b->len = b->cap = 0;
}

const char *fdl_home(void)
{
    static char home[PATH_MAX];
    if (!home[0]) {
        Dl_info info;
        char *slash;
        if (dladdr((void *)fdl_home, &info) && info.dli_fname && realpath(info.dli_fname, home)) {
            int i;
            for (i = 0; i < 2 && (slash = strrchr(home, '/')) != NULL; i++)
                *slash = 0;
        }
        if (!home[0])
            strcpy(home, ".");
    }
    return home;
}

char *fdl_read_file(const char *path, size_t max, size_t *len)
{
    FILE *f = fopen(path, "rb");
    buf_t b = {0};
    char tmp[65536];
    size_t n;
    if (!f)
        return NULL;
    while ((n = fread(tmp, 1, max && max - b.len < sizeof tmp ? max - b.len : sizeof tmp, f)) > 0)
        buf_add(&b, tmp, n);
    fclose(f);
    if (!b.data)
        b.data = calloc(1, 1);
    *len = b.len;
    return b.data;
}

const char *fdl_memstr(const char *hay, size_t n, const char *needle)
{
    return memmem(hay, n, needle, strlen(needle));
}

int fdl_ps_value(const char *text, size_t n, const char *key, char *out, size_t outlen)
{
    const char *p = fdl_memstr(text, n, key), *end = text + n;
    size_t k = 0;
    if (!p || outlen == 0)
        return 0;
    p += strlen(key);
    while (p < end && (*p == ' ' || *p == '\t' || *p == '\r' || *p == '\n'))
        p++;
    if (p < end && *p == '/') {
        for (p++; p < end && !strchr(" \t\r\n/[]{}()<>%", *p) && k + 1 < outlen; p++)
            out[k++] = *p;
    } else if (p < end && *p == '(') {
        int level = 0;
        for (p++; p < end && k + 1 < outlen; p++) {
            if (*p == '\\' && p + 1 < end) {
                int c = 0, i;
                p++;
                for (i = 0; i < 3 && p < end && *p >= '0' && *p <= '7'; i++)
                    c = c * 8 + *p++ - '0';
                if (i > 0) {
                    out[k++] = (char)c;
                    p--;
                    continue;
                }
            } else if (*p == '(') {
                level++;
            } else if (*p == ')' && level-- == 0) {
                break;
            }
            out[k++] = *p;
        }
    } else {
        return 0;
    }
    out[k] = 0;
    return k > 0;
}

jstring fdl_jstring(JNIEnv *env, const char *s)
{
    size_t n = strlen(s), i;
    jchar *u = malloc((n + 1) * sizeof(jchar));
    jstring r;
    for (i = 0; i < n; i++)
        u[i] = (unsigned char)s[i];
    r = (*env)->NewString(env, u, (jsize)n);
    free(u);
    return r;
}

char *fdl_cstring(JNIEnv *env, jstring s)
{
    const char *c;
    char *r;
    if (!s)
        return strdup("");
    c = (*env)->GetStringUTFChars(env, s, NULL);
    r = strdup(c ? c : "");
    if (c)
        (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}
