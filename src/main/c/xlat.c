/*
 * XlatManager natives: translation tables. A table is a text file named *.xlt in one of the
 * folders of the colon-separated path given to setpath:
 *   src <id>, dst <id>, srcshort, dstshort, srclong, dstlong <names>   (one per line)
 *   <code> <unicode>                                                    (two hex numbers)
 * Codes that are not listed keep their own value as Unicode. Lines starting with '#' are
 * comments. The first folder that holds a table of a given src wins.
 */
#include "fdl.h"

#include <dirent.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    int src, dst;
    char names[4][128];          /* srcshort dstshort srclong dstlong */
    unsigned int map[256];
} xlat_t;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *curpath;

static const char *keys[] = { "srcshort", "dstshort", "srclong", "dstlong" };

static int read_table(const char *file, xlat_t *t)
{
    FILE *f = fopen(file, "r");
    char line[512];
    int i;
    if (!f)
        return 0;
    memset(t, 0, sizeof *t);
    t->src = -1;
    for (i = 0; i < 256; i++)
        t->map[i] = i;
    while (fgets(line, sizeof line, f)) {
        unsigned int code, uni;
        line[strcspn(line, "\r\n")] = 0;
        if (line[0] == '#' || line[0] == 0)
            continue;
        if (sscanf(line, "src %d", &t->src) == 1 || sscanf(line, "dst %d", &t->dst) == 1)
            continue;
        for (i = 0; i < 4; i++) {
            size_t k = strlen(keys[i]);
            if (strncmp(line, keys[i], k) == 0 && line[k] == ' ') {
                snprintf(t->names[i], sizeof t->names[i], "%s", line + k + 1);
                break;
            }
        }
        if (i == 4 && sscanf(line, "%x %x", &code, &uni) == 2 && code < 256)
            t->map[code] = uni;
    }
    fclose(f);
    return t->src >= 0;
}

static int name_cmp(const void *a, const void *b)
{
    return strcmp(*(char *const *)a, *(char *const *)b);
}

/* Calls fn for every table on the current path, first folder first, one per src. */
static void for_each_table(void (*fn)(xlat_t *, void *), void *arg)
{
    char *path, *dir, *save = NULL;
    int seen[64], nseen = 0;
    pthread_mutex_lock(&lock);
    path = strdup(curpath && *curpath ? curpath : "");
    pthread_mutex_unlock(&lock);
    if (!*path) {
        free(path);
        path = malloc(strlen(fdl_home()) + 6);
        sprintf(path, "%s/xlat", fdl_home());
    }
    for (dir = strtok_r(path, ":", &save); dir; dir = strtok_r(NULL, ":", &save)) {
        DIR *d = opendir(dir);
        struct dirent *e;
        char **files = NULL;
        size_t n = 0, i;
        if (!d)
            continue;
        while ((e = readdir(d)) != NULL) {
            size_t l = strlen(e->d_name);
            if (l > 4 && strcmp(e->d_name + l - 4, ".xlt") == 0) {
                files = realloc(files, (n + 1) * sizeof *files);
                files[n++] = strdup(e->d_name);
            }
        }
        closedir(d);
        if (n)
            qsort(files, n, sizeof *files, name_cmp);
        for (i = 0; i < n; i++) {
            char file[4096];
            xlat_t t;
            int j;
            snprintf(file, sizeof file, "%s/%s", dir, files[i]);
            free(files[i]);
            if (!read_table(file, &t))
                continue;
            for (j = 0; j < nseen && seen[j] != t.src; j++)
                ;
            if (j < nseen || nseen == 64)
                continue;
            seen[nseen++] = t.src;
            fn(&t, arg);
        }
        free(files);
    }
    free(path);
}

static void add_escaped(buf_t *b, const char *s)
{
    buf_adds(b, "(");
    for (; *s; s++) {
        if (*s == ')' || *s == '(' || *s == '\\')
            buf_adds(b, "\\");
        buf_add(b, s, 1);
    }
    buf_adds(b, ")");
}

typedef struct {
    buf_t b;
    int has1100;
} rows_t;

static void add_row(xlat_t *t, void *arg)
{
    rows_t *r = arg;
    int i;
    buf_printf(&r->b, "[(%d)(%d)", t->src, t->dst);
    for (i = 0; i < 4; i++)
        add_escaped(&r->b, t->names[i]);
    buf_adds(&r->b, "]");
    r->has1100 |= t->src == 1100;
}

typedef struct {
    int src, found;
    unsigned int *map;
} find_t;

static void find_table(xlat_t *t, void *arg)
{
    find_t *f = arg;
    if (!f->found && t->src == f->src) {
        memcpy(f->map, t->map, sizeof t->map);
        f->found = 1;
    }
}

int fdl_xlat_table(int src, unsigned int map[256])
{
    find_t f = { src, 0, map };
    for_each_table(find_table, &f);
    return f.found;
}

JNIEXPORT void JNICALL Java_XlatManager_setpath(JNIEnv *env, jclass cls, jstring path)
{
    char *p = fdl_cstring(env, path);
    pthread_mutex_lock(&lock);
    free(curpath);
    curpath = p;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring JNICALL Java_XlatManager_getXStr(JNIEnv *env, jclass cls)
{
    rows_t r = { {0}, 0 };
    jstring s;
    buf_adds(&r.b, "[");
    for_each_table(add_row, &r);
    /* The font's default encoding, 1100, is always offered. */
    if (!r.has1100)
        buf_adds(&r.b, "[(1100)(1100)(Default)(Default)(Font default encoding)(Font default encoding)]");
    buf_adds(&r.b, "]");
    s = fdl_jstring(env, r.b.data);
    buf_free(&r.b);
    return s;
}

JNIEXPORT jstring JNICALL Java_XlatManager_GetPlatformDefaultPath(JNIEnv *env, jclass cls)
{
    char path[4096];
    snprintf(path, sizeof path, "%s/xlat", fdl_home());
    return (*env)->NewStringUTF(env, path);
}
