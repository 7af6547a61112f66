/*
 * PrinterProperties.Download and DownloadProgress: sends font files to the printer's RAM (after
 * exitserver) or to its disk, one job per file. The font program travels as ASCIIHex data that
 * the printer either runs or writes to the disk file. TrueType fonts are converted first.
 */
#include "fdl.h"
#include "convert.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define DEST_RAM 1
#define DEST_DISK 2
#define CONV_CID 2

static volatile int progress;

typedef struct {
    JNIEnv *env;
    jobject pmd;
    int index, count;
} sending_t;

static void sent(void *arg, size_t done, size_t len)
{
    sending_t *s = arg;
    progress = (int)((100.0 * s->index + 100.0 * done / len) / s->count);
    fdl_call(s->env, s->pmd, "setBar", "(I)V", progress);
}

JNIEXPORT jint JNICALL Java_PrinterProperties_DownloadProgress(JNIEnv *env, jobject self)
{
    return progress;
}

/*
 * One job: the program goes to the disk file (dest DEST_DISK), into RAM (DEST_RAM), or to the
 * disk when the printer has one (else). Returns 0 when the printer took it.
 */
static int send_program(sending_t *s, const char *printer, const char *pw, int dest, const char *file,
                        const char *program, size_t len)
{
    static const char hex[] = "0123456789ABCDEF";
    buf_t job = {0}, out = {0};
    size_t i;
    int err;
    if (dest != DEST_DISK)
        fdl_exitserver(&job, pw);
    else
        buf_adds(&job, "%!PS\n");
    buf_adds(&job, "(\\n%%FDL-BEGIN\\n) print\n");
    buf_adds(&job, dest == DEST_DISK ? "true" : dest == DEST_RAM ? "false"
                   : "statusdict /diskonline known { statusdict /diskonline get exec } { false } ifelse");
    buf_adds(&job, "\n{ ");
    fdl_ps_string(&job, file);
    buf_adds(&job, " (w) file currentfile /ASCIIHexDecode filter 4096 string\n"
                   "  { 2 copy readstring exch 4 index exch writestring not { exit } if } loop pop pop closefile }\n"
                   "{ currentfile /ASCIIHexDecode filter cvx exec } ifelse\n");
    for (i = 0; i < len; i++) {
        buf_add(&job, &hex[(unsigned char)program[i] >> 4], 1);
        buf_add(&job, &hex[program[i] & 15], 1);
        if (i % 40 == 39)
            buf_adds(&job, "\n");
    }
    buf_adds(&job, ">\n(K) print (\\n%%FDL-END\\n) print flush\n");
    err = fdl_job(s->env, printer, job.data, job.len, &out, sent, s);
    if (!err && !fdl_answer(&out))
        err = 8;
    if (err) {
        fdl_printer_errors(s->env, s->pmd, out.data);
        fdl_sayf(s->env, s->pmd, 1, 17, err);
        fdl_call(s->env, s->pmd, "keepOpen", "()V", 0);
    }
    buf_free(&job);
    buf_free(&out);
    return err;
}

/* The font program of a PostScript font file: PFB segments joined, other files as they are. */
static char *ps_program(const char *path, size_t *len)
{
    size_t n, k = 0;
    unsigned char *t = (unsigned char *)fdl_read_file(path, 0, &n), *p;
    if (!t || n < 2 || t[0] != 0x80)
        return (char *)(*len = n, t);
    for (p = t; p + 6 <= t + n && p[0] == 0x80 && (p[1] == 1 || p[1] == 2);) {
        size_t seg = p[2] | (p[3] << 8) | ((size_t)p[4] << 16) | ((size_t)p[5] << 24);
        if (p + 6 + seg > t + n)
            seg = t + n - p - 6;
        memmove(t + k, p + 6, seg);
        k += seg;
        p += 6 + seg;
    }
    *len = k;
    return (char *)t;
}

/* Says a conversion error: s18 (Type 42) or s21 (CID) with its code and text. */
static void conversion_error(JNIEnv *env, jobject pmd, int cid, int code)
{
    char *text = fdl_msg(env, code >= 1 && code <= 6 ? 21 + code : 28);
    if (cid) {
        fdl_sayf(env, pmd, 1, 21, code, text);
    } else {
        fdl_sayf(env, pmd, 1, 18, code);
        fdl_say(env, pmd, "setMessage", text);
    }
    fdl_call(env, pmd, "keepOpen", "()V", 0);
    free(text);
}

static char *string_field(JNIEnv *env, jobject obj, const char *name)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    jstring s = (*env)->GetObjectField(env, obj, (*env)->GetFieldID(env, cls, name, "Ljava/lang/String;"));
    char *r = fdl_cstring(env, s);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, cls);
    return r;
}

static int int_field(JNIEnv *env, jobject obj, const char *name)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    int v = (*env)->GetIntField(env, obj, (*env)->GetFieldID(env, cls, name, "I"));
    (*env)->DeleteLocalRef(env, cls);
    return v;
}

static const char *leaf(const char *path)
{
    const char *s = strrchr(path, '/');
    return s ? s + 1 : path;
}

/* Sends the CMaps of the folder whose character collection is that of the CID font. */
static int send_cmaps(sending_t *s, const char *printer, const char *pw, const char *cidfont, const char *folder)
{
    char reg[64] = "", ord[64] = "", **names, **files, path[1024];
    size_t n;
    char *t = fdl_read_file(cidfont, FDL_HEAD, &n);
    int count, i, err = 0;
    if (t) {
        fdl_ps_value(t, n, "/Registry", reg, sizeof reg);
        fdl_ps_value(t, n, "/Ordering", ord, sizeof ord);
        free(t);
    }
    count = fdl_list_cmaps(folder, &names, &files);
    for (i = 0; i < count; i++) {
        char creg[64] = "", cord[64] = "";
        if ((t = fdl_read_file(files[i], FDL_HEAD, &n)) != NULL) {
            fdl_ps_value(t, n, "/Registry", creg, sizeof creg);
            fdl_ps_value(t, n, "/Ordering", cord, sizeof cord);
            free(t);
        }
        if (strcmp(creg, reg) == 0 && strcmp(cord, ord) == 0 && (t = fdl_read_file(files[i], 0, &n))) {
            fdl_sayf(s->env, s->pmd, 1, 15, names[i]);
            snprintf(path, sizeof path, "Resource/CMap/%s", names[i]);
            err |= send_program(s, printer, pw, DEST_DISK, path, t, n);
            free(t);
        }
        free(names[i]);
        free(files[i]);
    }
    free(names);
    free(files);
    return err;
}

JNIEXPORT jstring JNICALL Java_PrinterProperties_Download(JNIEnv *env, jobject self, jstring printer, jstring pswd,
                                                          jobjectArray props, jstring cmapfolder, jobject pmd)
{
    char *name = fdl_cstring(env, printer), *pw = fdl_cstring(env, pswd), *folder = fdl_cstring(env, cmapfolder);
    sending_t s = { env, pmd, 0, props ? (*env)->GetArrayLength(env, props) : 0 };
    int failed = 0;
    progress = 0;
    fdl_sayf(env, pmd, 1, 1);
    fdl_call(env, pmd, "showBar", "(Z)V", 1);
    for (s.index = 0; s.index < s.count; s.index++) {
        jobject dp = (*env)->GetObjectArrayElement(env, props, s.index);
        char *path = string_field(env, dp, "fontpathstr"), *psname = string_field(env, dp, "psname");
        char *cmapfile = string_field(env, dp, "cmapfile"), *cmapname = string_field(env, dp, "cmapname");
        int type = fdl_file_type(path), dest = int_field(env, dp, "destination");
        int cid = int_field(env, dp, "conversion") == CONV_CID, err = 0;
        char file[1024], fontname[256] = "", *program = NULL;
        size_t len = 0;
        buf_t b = {0};

        fdl_sayf(env, pmd, 1, type == FTYPE_TRUETYPE ? (cid ? 12 : 9) : type == FTYPE_CID ? 14 : type == FTYPE_CMAP ? 15 : 13,
                 leaf(path));
        fdl_sayf(env, pmd, 0, 10, s.index + 1, s.count);
        if (type == FTYPE_TRUETYPE) {
            tt_font f;
            if (!psname[0] && tt_load(&f, path)) {
                tt_psname(&f, fontname, sizeof fontname);
                tt_free(&f);
            } else {
                snprintf(fontname, sizeof fontname, "%s", psname);
            }
            if (cid) {
                char *s19 = fdl_msg(env, 19);
                fdl_say(env, pmd, "setMessage", " ");
                fdl_say(env, pmd, "setMessage", s19);
                fdl_say(env, pmd, "setMessage", " ");
                fdl_say(env, pmd, "setMessage", cmapname);
                free(s19);
                err = tt_to_cid(path, fontname, cmapfile, folder, &b);
                if (!err && int_field(env, dp, "cmapstate") == 1 && (program = fdl_read_file(cmapfile, 0, &len))) {
                    /* a custom CMap goes first */
                    fdl_sayf(env, pmd, 1, 15, leaf(cmapfile));
                    snprintf(file, sizeof file, "Resource/CMap/%s", cmapname);
                    send_program(&s, name, pw, dest, file, program, len);
                    free(program);
                }
                snprintf(file, sizeof file, "Resource/CIDFont/%s", fontname);
                if (dest != DEST_DISK)
                    buf_printf(&b, "/%s-%s /%s [/%s] composefont pop\n", fontname, cmapname, cmapname, fontname);
            } else {
                err = tt_to_type42(path, fontname, int_field(env, dp, "encodingID"), &b);
                snprintf(file, sizeof file, "fonts/%s", fontname);
            }
            if (err) {
                conversion_error(env, pmd, cid, err);
                failed = 8;
            } else if (send_program(&s, name, pw, dest, file, b.data, b.len)) {
                failed = 8;
            }
        } else if (type >= FTYPE_TYPE1_ASCII && (program = ps_program(path, &len)) != NULL) {
            const char *key = type == FTYPE_CID ? "/CIDFontName" : type == FTYPE_CMAP ? "/CMapName" : "/FontName";
            fdl_ps_value(program, len < FDL_HEAD ? len : FDL_HEAD, key, fontname, sizeof fontname);
            snprintf(file, sizeof file, "%s%s", type == FTYPE_CID ? "Resource/CIDFont/" : type == FTYPE_CMAP ? "Resource/CMap/" : "fonts/",
                     fontname);
            if (send_program(&s, name, pw, type >= FTYPE_CID ? DEST_DISK : dest, file, program, len))
                failed = 8;
            else if (type == FTYPE_CID && int_field(env, dp, "includeCMap") && send_cmaps(&s, name, pw, path, folder))
                failed = 8;
            free(program);
        } else {
            fdl_sayf(env, pmd, 1, 17, 8);
            fdl_call(env, pmd, "keepOpen", "()V", 0);
            failed = 8;
        }
        buf_free(&b);
        free(path);
        free(psname);
        free(cmapfile);
        free(cmapname);
        (*env)->DeleteLocalRef(env, dp);
    }
    progress = 100;
    fdl_call(env, pmd, "setBar", "(I)V", 100);
    free(name);
    free(pw);
    free(folder);
    if (failed) {
        char r[4];
        snprintf(r, sizeof r, "-%d", failed);
        return (*env)->NewStringUTF(env, r);
    }
    return (*env)->NewStringUTF(env, "+");
}
