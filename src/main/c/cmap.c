/* CMapManager natives: the CMap files of a folder, their names, and the CMap check. */
#include "fdl.h"

#include <dirent.h>
#include <glob.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

int fdl_cmap_name(const char *path, char *name, size_t len)
{
    size_t n;
    char *text = fdl_read_file(path, FDL_HEAD, &n);
    int ok = 0;
    name[0] = 0;
    if (text) {
        ok = fdl_ps_value(text, n, "/CMapName", name, len);
        free(text);
    }
    return ok;
}

typedef struct {
    char *name, *file;
} entry_t;

static int entry_cmp(const void *a, const void *b)
{
    return strcmp(((const entry_t *)a)->name, ((const entry_t *)b)->name);
}

/* The CMaps of dir sorted by name, as two parallel arrays; returns their length. */
int fdl_list_cmaps(const char *dir, char ***names, char ***files)
{
    DIR *d = opendir(dir);
    struct dirent *e;
    entry_t *list = NULL;
    int n = 0, i;
    while (d && (e = readdir(d)) != NULL) {
        char file[4096], name[256], *text;
        size_t len;
        struct stat st;
        int cmap;
        snprintf(file, sizeof file, "%s/%s", dir, e->d_name);
        if (stat(file, &st) != 0 || !S_ISREG(st.st_mode) || !(text = fdl_read_file(file, FDL_HEAD, &len)))
            continue;
        cmap = fdl_text_type(text, len) == FTYPE_CMAP && fdl_ps_value(text, len, "/CMapName", name, sizeof name);
        free(text);
        if (!cmap)
            continue;
        list = realloc(list, (n + 1) * sizeof *list);
        list[n].name = strdup(name);
        list[n].file = realpath(file, NULL);
        if (!list[n].file)
            list[n].file = strdup(file);
        n++;
    }
    if (d)
        closedir(d);
    if (n)
        qsort(list, n, sizeof *list, entry_cmp);
    *names = malloc((n + 1) * sizeof **names);
    *files = malloc((n + 1) * sizeof **files);
    for (i = 0; i < n; i++) {
        (*names)[i] = list[i].name;
        (*files)[i] = list[i].file;
    }
    free(list);
    return n;
}

static jobjectArray cmap_array(JNIEnv *env, jstring path, int wantFiles)
{
    char *dir = fdl_cstring(env, path), **names, **files;
    int n = fdl_list_cmaps(dir, &names, &files), i;
    jobjectArray r = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (i = 0; i < n; i++) {
        jstring s = wantFiles ? (*env)->NewStringUTF(env, files[i]) : fdl_jstring(env, names[i]);
        (*env)->SetObjectArrayElement(env, r, i, s);
        (*env)->DeleteLocalRef(env, s);
        free(names[i]);
        free(files[i]);
    }
    free(names);
    free(files);
    free(dir);
    return r;
}

JNIEXPORT jobjectArray JNICALL Java_CMapManager_GetCMapsPrim(JNIEnv *env, jclass cls, jstring path)
{
    return cmap_array(env, path, 0);
}

JNIEXPORT jobjectArray JNICALL Java_CMapManager_GetCMapFilesPrim(JNIEnv *env, jclass cls, jstring path)
{
    return cmap_array(env, path, 1);
}

/* The folder named by FDL_CMAP_PATH, else Ghostscript's CMap resource folder. */
JNIEXPORT jstring JNICALL Java_CMapManager_GetEnvCMapPath(JNIEnv *env, jclass cls)
{
    const char *env_path = getenv("FDL_CMAP_PATH");
    char path[4096] = "";
    glob_t g;
    if (env_path && *env_path) {
        snprintf(path, sizeof path, "%s", env_path);
    } else if (glob("/usr/share/ghostscript/*/Resource/CMap", 0, NULL, &g) == 0) {
        snprintf(path, sizeof path, "%s", g.gl_pathv[g.gl_pathc - 1]);
        globfree(&g);
    }
    return (*env)->NewStringUTF(env, path);
}

JNIEXPORT jboolean JNICALL Java_CMapManager_isCMap(JNIEnv *env, jclass cls, jstring filename)
{
    char *file = fdl_cstring(env, filename);
    jboolean r = fdl_file_type(file) == FTYPE_CMAP;
    free(file);
    return r;
}

JNIEXPORT jstring JNICALL Java_CMapManager_GetCMapName(JNIEnv *env, jclass cls, jstring filename)
{
    char *file = fdl_cstring(env, filename), name[256];
    fdl_cmap_name(file, name, sizeof name);
    free(file);
    return fdl_jstring(env, name);
}
