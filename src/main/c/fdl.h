/*
 * Shared declarations of the Font Downloader's native library (libfdl.so), which carries the
 * native methods of PrinterProperties, XlatManager, CMapManager, PSFileParser and
 * TrueTypeConvNative.
 */
#ifndef FDL_H
#define FDL_H

#include <jni.h>
#include <stddef.h>

#define FTYPE_UNKNOWN   -1
#define FTYPE_TRUETYPE  0
#define FTYPE_TYPE1_ASCII 1
#define FTYPE_TYPE1_BIN 2
#define FTYPE_TYPE42    3
#define FTYPE_CID       4
#define FTYPE_CMAP      5

/* A growing byte buffer. */
typedef struct {
    char *data;
    size_t len, cap;
} buf_t;

void buf_add(buf_t *b, const void *p, size_t n);
void buf_adds(buf_t *b, const char *s);
void buf_printf(buf_t *b, const char *fmt, ...);
void buf_free(buf_t *b);

/* The project folder: the parent of the folder that holds libfdl.so. */
const char *fdl_home(void);
/* Reads at most max bytes of a file (max 0: the whole file); NULL if it cannot be read. */
char *fdl_read_file(const char *path, size_t max, size_t *len);
/* Finds needle in the first n bytes of hay. */
const char *fdl_memstr(const char *hay, size_t n, const char *needle);
/* The PostScript name or string that follows key ("/FontName" -> name), into out. */
int fdl_ps_value(const char *text, size_t n, const char *key, char *out, size_t outlen);
/* A Java string from Latin-1 bytes. */
jstring fdl_jstring(JNIEnv *env, const char *s);
/* A C copy of a Java string (free() it), "" for null. */
char *fdl_cstring(JNIEnv *env, jstring s);

/* File type of a font file by its content (FTYPE_*), read from its first FDL_HEAD bytes. */
#define FDL_HEAD 65536
int fdl_text_type(const char *text, size_t n);
int fdl_file_type(const char *path);

/* CMaps */
int fdl_cmap_name(const char *path, char *name, size_t len);
int fdl_list_cmaps(const char *dir, char ***names, char ***files);

/* The printer driver (printer.c) */
char *fdl_msg(JNIEnv *env, int n);
void fdl_say(JNIEnv *env, jobject obj, const char *method, const char *text);
void fdl_sayf(JNIEnv *env, jobject pmd, int nl, int n, ...);
void fdl_call(JNIEnv *env, jobject obj, const char *method, const char *sig, int arg);
void fdl_ps_string(buf_t *b, const char *s);
void fdl_exitserver(buf_t *b, const char *pswd);
int fdl_job(JNIEnv *env, const char *printer, const char *ps, size_t len, buf_t *out,
            void (*progress)(void *, size_t, size_t), void *arg);
char *fdl_answer(buf_t *out);
int fdl_printer_errors(JNIEnv *env, jobject pmd, const char *out);

/* Translation tables: the Unicode value of each code 0..255 for table src (0: no character).
   Returns 0 when the table is not found. */
int fdl_xlat_table(int src, unsigned int map[256]);

#endif
