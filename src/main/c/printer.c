/*
 * PrinterProperties natives: the TCP/IP printer driver. A printer is named by its host name; each
 * job is one connection to port 9100: the PostScript is sent, the write side shut down, and the
 * printer's output read until it closes. The programs print their answer between
 * %%FDL-BEGIN and %%FDL-END, so status lines the printer adds are left out.
 * Replies to Java: '+' and the answer, or '-' and an error code 1..8.
 */
#include "fdl.h"

#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <poll.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define ERR_HOST 1
#define ERR_NAME 2
#define ERR_CONNECT 3
#define ERR_SOCKET 4
#define ERR_WRITE 5
#define ERR_READ 7
#define ERR_INTERNAL 8

#define READ_TIMEOUT_MS 120000

#define BEGIN "\n%%FDL-BEGIN\n"
#define END "\n%%FDL-END\n"

/* ---- messages and callbacks into Java ---- */

char *fdl_msg(JNIEnv *env, int n)
{
    char name[8];
    jclass cls = (*env)->FindClass(env, "PrinterProperties");
    jfieldID id;
    jstring s;
    char *r;
    snprintf(name, sizeof name, "s%d", n);
    id = (*env)->GetStaticFieldID(env, cls, name, "Ljava/lang/String;");
    s = (*env)->GetStaticObjectField(env, cls, id);
    r = fdl_cstring(env, s);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, cls);
    return r;
}

/* Calls a void method taking one String (setMessage, setMessageNL, displayStatus). */
void fdl_say(JNIEnv *env, jobject obj, const char *method, const char *text)
{
    jclass cls;
    jmethodID id;
    jstring s;
    if (!obj)
        return;
    cls = (*env)->GetObjectClass(env, obj);
    id = (*env)->GetMethodID(env, cls, method, "(Ljava/lang/String;)V");
    s = (*env)->NewStringUTF(env, text);
    if (id && s)
        (*env)->CallVoidMethod(env, obj, id, s);
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, cls);
}

/* Says message sN, formatted with the arguments, on a new line (nl) or the current one. */
void fdl_sayf(JNIEnv *env, jobject pmd, int nl, int n, ...)
{
    char *fmt = fdl_msg(env, n), text[2048];
    va_list ap;
    va_start(ap, n);
    vsnprintf(text, sizeof text, fmt, ap);
    va_end(ap);
    fdl_say(env, pmd, nl ? "setMessageNL" : "setMessage", text);
    free(fmt);
}

/* Calls a void method with no argument (keepOpen) or one int or boolean (setBar, showBar). */
void fdl_call(JNIEnv *env, jobject obj, const char *method, const char *sig, int arg)
{
    jclass cls;
    jmethodID id;
    if (!obj)
        return;
    cls = (*env)->GetObjectClass(env, obj);
    id = (*env)->GetMethodID(env, cls, method, sig);
    if (id && strcmp(sig, "()V") == 0)
        (*env)->CallVoidMethod(env, obj, id);
    else if (id && strcmp(sig, "(Z)V") == 0)
        (*env)->CallVoidMethod(env, obj, id, (jboolean)arg);
    else if (id)
        (*env)->CallVoidMethod(env, obj, id, (jint)arg);
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, cls);
}

/* ---- PostScript text ---- */

/* Appends s as a PostScript string literal. */
void fdl_ps_string(buf_t *b, const char *s)
{
    buf_adds(b, "(");
    for (; *s; s++) {
        if (*s == '(' || *s == ')' || *s == '\\')
            buf_adds(b, "\\");
        buf_add(b, s, 1);
    }
    buf_adds(b, ")");
}

/* Starts an unencapsulated job: the password as an integer when it is all digits. */
void fdl_exitserver(buf_t *b, const char *pswd)
{
    size_t i, n = strlen(pswd);
    for (i = 0; i < n && pswd[i] >= '0' && pswd[i] <= '9'; i++)
        ;
    buf_adds(b, "%!PS\nserverdict begin ");
    if (n > 0 && i == n)
        buf_adds(b, pswd);
    else
        fdl_ps_string(b, pswd);
    buf_adds(b, " exitserver\n");
}

/* ---- the connection ---- */

static int timeout_seconds(JNIEnv *env)
{
    jclass cls = (*env)->FindClass(env, "FontDownloaderMainFrame");
    int t = 0;
    if (cls) {
        jfieldID id = (*env)->GetStaticFieldID(env, cls, "CTimeOut", "I");
        if (id)
            t = (*env)->GetStaticIntField(env, cls, id);
        (*env)->DeleteLocalRef(env, cls);
    }
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env);
    return t > 0 ? t : 36;
}

static int connect_printer(JNIEnv *env, const char *printer, int *err)
{
    struct addrinfo hints, *res, *ai;
    int fd = -1;
    if (!printer[0] || strchr(printer, ' ')) {
        *err = ERR_NAME;
        return -1;
    }
    memset(&hints, 0, sizeof hints);
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(printer, "9100", &hints, &res) != 0) {
        *err = ERR_HOST;
        return -1;
    }
    *err = ERR_CONNECT;
    for (ai = res; ai && fd < 0; ai = ai->ai_next) {
        struct pollfd p;
        int soerr = 0;
        socklen_t len = sizeof soerr;
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd < 0) {
            *err = ERR_SOCKET;
            continue;
        }
        fcntl(fd, F_SETFL, O_NONBLOCK);
        if (connect(fd, ai->ai_addr, ai->ai_addrlen) != 0) {
            p.fd = fd;
            p.events = POLLOUT;
            if (errno != EINPROGRESS)
                soerr = errno;
            else if (poll(&p, 1, timeout_seconds(env) * 1000) != 1)
                soerr = ETIMEDOUT;
            else
                getsockopt(fd, SOL_SOCKET, SO_ERROR, &soerr, &len);
        }
        if (soerr != 0) {
            close(fd);
            fd = -1;
            *err = ERR_CONNECT;
        }
    }
    freeaddrinfo(res);
    if (fd >= 0)
        fcntl(fd, F_SETFL, 0);
    return fd;
}

/*
 * Sends one job and reads the printer's output into out. progress, when given, is told the
 * share sent so far. Returns 0 or an error code.
 */
int fdl_job(JNIEnv *env, const char *printer, const char *ps, size_t len, buf_t *out,
            void (*progress)(void *, size_t, size_t), void *arg)
{
    int err = 0, fd;
    size_t sent = 0;
    char tmp[8192];
    fd = connect_printer(env, printer, &err);
    if (fd < 0)
        return err;
    err = 0;
    while (sent < len) {
        size_t chunk = len - sent < 65536 ? len - sent : 65536;
        ssize_t n = send(fd, ps + sent, chunk, MSG_NOSIGNAL);
        if (n <= 0) {
            close(fd);
            return ERR_WRITE;
        }
        sent += n;
        if (progress)
            progress(arg, sent, len);
    }
    shutdown(fd, SHUT_WR);
    for (;;) {
        struct pollfd p = { fd, POLLIN, 0 };
        ssize_t n;
        if (poll(&p, 1, READ_TIMEOUT_MS) != 1) {
            err = ERR_READ;
            break;
        }
        n = recv(fd, tmp, sizeof tmp, 0);
        if (n < 0)
            err = ERR_READ;
        if (n <= 0)
            break;
        buf_add(out, tmp, n);
    }
    close(fd);
    if (!out->data)
        buf_add(out, "", 0);
    return err;
}

/* The answer between the markers, or NULL. */
char *fdl_answer(buf_t *out)
{
    char *b = strstr(out->data, BEGIN), *e;
    if (!b)
        return NULL;
    b += strlen(BEGIN);
    e = strstr(b, END);
    if (!e)
        return NULL;
    *e = 0;
    return b;
}

/* Shows the printer's error lines in the progress dialog; returns how many there were. */
int fdl_printer_errors(JNIEnv *env, jobject pmd, const char *out)
{
    int n = 0;
    const char *p = out ? out : "";
    while ((p = strstr(p, "%%[ Error")) != NULL) {
        char line[512];
        size_t k = strcspn(p, "\r\n");
        snprintf(line, sizeof line, "%.*s", (int)(k < sizeof line ? k : sizeof line - 1), p);
        fdl_say(env, pmd, "setMessageNL", line);
        p += k;
        n++;
    }
    return n;
}

static jstring reply_error(JNIEnv *env, int code)
{
    char r[8];
    snprintf(r, sizeof r, "-%d", code);
    return (*env)->NewStringUTF(env, r);
}

/* ---- the property query ---- */

static const char *QUERY =
    "%!PS\n"
    "/fdl$clean { dup length string copy 0 1 2 index length 1 sub { 2 copy get dup 40 eq exch 41 eq or\n"
    "  { 2 copy 95 put } if pop } for } bind def\n"
    "/fdl$q { dup type /stringtype ne { 128 string cvs } if fdl$clean (\\() print print (\\)) print } bind def\n"
    "/fdl$st { statusdict exch known } bind def\n"
    "/fdl$leaf { { (/) search { pop pop } { exit } ifelse } loop } bind def\n"
    "/fdl$seen 2000 dict def\n"
    "/fdl$f { ([) print 3 -1 roll fdl$q exch fdl$q fdl$q (]) print } bind def\n"
    "/fdl$tc { dup 0 eq { pop 0 } { dup 1 eq 1 index 3 eq or { pop 1 } { dup 42 eq { pop 2 }\n"
    "  { dup 2 eq exch 4 eq or { 4 } { 5 } ifelse } ifelse } ifelse } ifelse } bind def\n"
    "/fdl$vm { fdl$seen 2 index known { pop pop } { 1 index fdl$seen exch true put\n"
    "  dup /FontType get fdl$tc exch gcheck { 10 } { 9 } ifelse fdl$f } ifelse } bind def\n"
    "/fdl$disk /diskonline fdl$st { statusdict /diskonline get exec } { false } ifelse def\n"
    "(\\n%%FDL-BEGIN\\n) print\n"
    "version fdl$q product fdl$q /languagelevel where { pop languagelevel } { 1 } ifelse fdl$q\n"
    "{ 42 /FontType resourcestatus { pop pop true } { false } ifelse } stopped { false } if fdl$q\n"
    "{ 11 /FontType resourcestatus { pop pop true } { false } ifelse } stopped { false } if fdl$q\n"
    "{ currentsystemparams /RamSize get } stopped { vmstatus exch pop exch pop } if\n"
    "  dup 2147483647 gt { pop 2147483647 } if cvi fdl$q\n"
    "vmstatus exch sub exch pop fdl$q\n"
    "fdl$disk { 1 statusdict /diskstatus get exec } { 0 0 0 } ifelse 3 -1 roll fdl$q fdl$q fdl$q\n"
    "/pagecount fdl$st { statusdict /pagecount get exec }\n"
    "  { { currentsystemparams /PageCount get } stopped { 0 } if } ifelse fdl$q\n"
    "([) print\n"
    "fdl$disk { (fonts/*) { dup (r) file dup 64 string readstring pop exch closefile\n"
    "  (TrueType) search { pop pop pop 2 } { pop 1 } ifelse exch fdl$leaf dup length string copy\n"
    "  dup fdl$seen exch true put exch 8 fdl$f } 256 string filenameforall } if\n"
    "FontDirectory { fdl$vm } forall\n"
    "/GlobalFontDirectory where { pop GlobalFontDirectory { fdl$vm } forall } if\n"
    "/resourceforall where { pop { (*) { dup fdl$seen exch known { pop }\n"
    "  { dup length string copy dup fdl$seen exch true put 1 10 fdl$f } ifelse } 256 string\n"
    "  /Font resourceforall } stopped pop } if\n"
    "(]) print\n"
    "[(Resource/CIDFont/*) (Resource/CMap/*)] { ([) print fdl$disk { { fdl$leaf fdl$q } 256 string\n"
    "  filenameforall } { pop } ifelse (]) print } forall\n"
    "(\\n%%FDL-END\\n) print flush\n";

/* Reads the printer's properties: "+" and the property list, or "-N". */
jstring fdl_query(JNIEnv *env, const char *printer)
{
    buf_t out = {0}, r = {0};
    char *answer;
    int err = fdl_job(env, printer, QUERY, strlen(QUERY), &out, NULL, NULL);
    jstring result;
    if (!err && !(answer = fdl_answer(&out)))
        err = ERR_INTERNAL;
    if (err) {
        buf_free(&out);
        return reply_error(env, err);
    }
    buf_adds(&r, "+");
    buf_adds(&r, answer);
    result = fdl_jstring(env, r.data);
    buf_free(&out);
    buf_free(&r);
    return result;
}

JNIEXPORT jstring JNICALL Java_PrinterProperties_queryPrinterProps(JNIEnv *env, jobject self,
                                                                   jstring printer, jobject status)
{
    char *name = fdl_cstring(env, printer), *s1 = fdl_msg(env, 1), *s4 = fdl_msg(env, 4);
    jstring r;
    fdl_say(env, status, "displayStatus", s1);
    fdl_say(env, status, "displayStatus", s4);
    r = fdl_query(env, name);
    free(name);
    free(s1);
    free(s4);
    return r;
}

/* ---- jobs that change the printer ---- */

/*
 * Runs a job whose answer is one K or E per step; says each E, and the printer's error lines.
 * Returns 0 when the job ran, else an error code.
 */
static int run_steps(JNIEnv *env, jobject pmd, const char *printer, buf_t *ps)
{
    buf_t out = {0};
    char *answer;
    int err = fdl_job(env, printer, ps->data, ps->len, &out, NULL, NULL);
    if (!err && !(answer = fdl_answer(&out)))
        err = ERR_INTERNAL;
    if (err) {
        fdl_printer_errors(env, pmd, out.data);
        fdl_sayf(env, pmd, 1, 17, err);
        fdl_call(env, pmd, "keepOpen", "()V", 0);
    } else if (strchr(answer, 'E')) {
        fdl_sayf(env, pmd, 1, 17, ERR_INTERNAL);
        fdl_call(env, pmd, "keepOpen", "()V", 0);
    }
    buf_free(&out);
    return err;
}

/* Removes files from the printer's disk (folder, e.g. "fonts/") or fonts from its RAM. */
static jstring remove_items(JNIEnv *env, jstring printer, jstring pswd, jobjectArray list,
                            jobject pmd, const char *folder, int msg)
{
    char *name = fdl_cstring(env, printer), *pw = fdl_cstring(env, pswd), *s1 = fdl_msg(env, 1);
    jsize n = list ? (*env)->GetArrayLength(env, list) : 0, i;
    buf_t ps = {0};
    int ram = 0, err = 0;
    jstring r;
    jfieldID nameId = NULL, whereId = NULL;
    fdl_say(env, pmd, "setMessageNL", s1);
    for (i = 0; i < n; i++) {
        jobject item = (*env)->GetObjectArrayElement(env, list, i);
        jstring js = item;
        int where = 8;
        char *item_name;
        if (!folder) {
            if (!nameId) {
                jclass cls = (*env)->GetObjectClass(env, item);
                nameId = (*env)->GetFieldID(env, cls, "name", "Ljava/lang/String;");
                whereId = (*env)->GetFieldID(env, cls, "where", "I");
                (*env)->DeleteLocalRef(env, cls);
            }
            js = (*env)->GetObjectField(env, item, nameId);
            where = (*env)->GetIntField(env, item, whereId);
        }
        item_name = fdl_cstring(env, js);
        if (where <= 9) {
            char path[1024], *text = fdl_msg(env, folder ? msg : (where == 9 ? 2 : 3));
            snprintf(path, sizeof path, "%s%s", folder ? folder : "fonts/", item_name);
            buf_adds(&ps, "{ ");
            fdl_ps_string(&ps, where == 9 ? item_name : path);
            buf_adds(&ps, where == 9 ? " cvn undefinefont" : " deletefile");
            buf_adds(&ps, " } stopped { (E) } { (K) } ifelse print\n");
            ram |= where == 9;
            fdl_say(env, pmd, "setMessageNL", text);
            fdl_say(env, pmd, "setMessage", item_name);
            free(text);
        }
        free(item_name);
        if (js != item)
            (*env)->DeleteLocalRef(env, js);
        (*env)->DeleteLocalRef(env, item);
    }
    if (ps.len) {
        buf_t job = {0};
        if (ram)
            fdl_exitserver(&job, pw);
        else
            buf_adds(&job, "%!PS\n");
        buf_adds(&job, "(\\n%%FDL-BEGIN\\n) print\n");
        buf_add(&job, ps.data, ps.len);
        buf_adds(&job, "(\\n%%FDL-END\\n) print flush\n");
        err = run_steps(env, pmd, name, &job);
        buf_free(&job);
    }
    fdl_sayf(env, pmd, 1, 8);
    r = (err == ERR_HOST || err == ERR_NAME || err == ERR_CONNECT) ? reply_error(env, err) : fdl_query(env, name);
    buf_free(&ps);
    free(name);
    free(pw);
    free(s1);
    return r;
}

JNIEXPORT jstring JNICALL Java_PrinterProperties_RemoveFonts(JNIEnv *env, jobject self, jstring printer,
                                                             jstring pswd, jobjectArray list, jobject pmd)
{
    return remove_items(env, printer, pswd, list, pmd, NULL, 0);
}

JNIEXPORT jstring JNICALL Java_PrinterProperties_RemoveCIDFiles(JNIEnv *env, jobject self, jstring printer,
                                                                jstring pswd, jobjectArray list, jobject pmd)
{
    return remove_items(env, printer, pswd, list, pmd, "Resource/CIDFont/", 6);
}

JNIEXPORT jstring JNICALL Java_PrinterProperties_RemoveCMapFiles(JNIEnv *env, jobject self, jstring printer,
                                                                 jstring pswd, jobjectArray list, jobject pmd)
{
    return remove_items(env, printer, pswd, list, pmd, "Resource/CMap/", 7);
}

JNIEXPORT jstring JNICALL Java_PrinterProperties_FormatDisk(JNIEnv *env, jobject self, jstring printer,
                                                            jstring pswd)
{
    char *name = fdl_cstring(env, printer), *pw = fdl_cstring(env, pswd);
    buf_t job = {0};
    int err;
    jstring r;
    fdl_exitserver(&job, pw);
    buf_adds(&job, "(\\n%%FDL-BEGIN\\n) print\n"
                   "{ statusdict /initializedisk get exec } stopped { (E) } { (K) } ifelse print\n"
                   "(\\n%%FDL-END\\n) print flush\n");
    err = run_steps(env, NULL, name, &job);
    r = err ? reply_error(env, err) : fdl_query(env, name);
    buf_free(&job);
    free(name);
    free(pw);
    return r;
}

JNIEXPORT jstring JNICALL Java_PrinterProperties_ResetPrinter(JNIEnv *env, jobject self, jstring printer,
                                                              jstring pswd, jobject status)
{
    char *name = fdl_cstring(env, printer), *pw = fdl_cstring(env, pswd);
    char *s1 = fdl_msg(env, 1), *s5 = fdl_msg(env, 5);
    buf_t job = {0}, out = {0};
    int err, tries;
    jstring r = NULL;
    fdl_say(env, status, "displayStatus", s1);
    fdl_exitserver(&job, pw);
    /* quit in an unencapsulated job restarts the interpreter, which clears the RAM */
    buf_adds(&job, "(\\n%%FDL-BEGIN\\n) print (\\n%%FDL-END\\n) print flush systemdict /quit get exec\n");
    err = fdl_job(env, name, job.data, job.len, &out, NULL, NULL);
    if (!err && !fdl_answer(&out))
        err = ERR_INTERNAL;
    if (err) {
        r = reply_error(env, err);
    } else {
        fdl_say(env, status, "displayStatus", s5);
        /* the printer may take a while to come back */
        for (tries = 0; tries < 20; tries++) {
            const char *c;
            if (r)
                (*env)->DeleteLocalRef(env, r);
            r = fdl_query(env, name);
            c = (*env)->GetStringUTFChars(env, r, NULL);
            err = c[0] != '+';
            (*env)->ReleaseStringUTFChars(env, r, c);
            if (!err)
                break;
            sleep(1);
        }
    }
    buf_free(&job);
    buf_free(&out);
    free(name);
    free(pw);
    free(s1);
    free(s5);
    return r;
}

/* ---- printing ---- */

static jstring print_job(JNIEnv *env, const char *printer, buf_t *job)
{
    buf_t out = {0};
    int err = fdl_job(env, printer, job->data, job->len, &out, NULL, NULL);
    if (!err && strstr(out.data, "%%[ Error"))
        err = ERR_INTERNAL;
    buf_free(&out);
    return err ? reply_error(env, err) : (*env)->NewStringUTF(env, "+");
}

JNIEXPORT jstring JNICALL Java_PrinterProperties_PrintSample(JNIEnv *env, jobject self, jstring printer,
                                                             jstring fontname, jint radix, jint width,
                                                             jint height)
{
    char *name = fdl_cstring(env, printer), *font = fdl_cstring(env, fontname);
    buf_t job = {0};
    jstring r;
    buf_printf(&job, "%%!PS\n/setpagedevice where { pop << /PageSize [%d %d] >> setpagedevice } if\n"
                     "/W %d def /H %d def /R %d def /F ", width, height, width, height, radix == 1 ? 16 : 10);
    fdl_ps_string(&job, font);
    buf_adds(&job, " def\n"
        "/cw W 72 sub 16 div def /ch H 144 sub 16 div def\n"
        "/Helvetica-Bold findfont 14 scalefont setfont 36 H 54 sub moveto F show\n"
        "/fnt F cvn findfont ch 0.55 mul scalefont def /lab /Courier findfont 7 scalefont def\n"
        "/s1 fnt /FontType get 0 eq { 2 } { 1 } ifelse string def /ns 4 string def\n"
        "0 1 255 { /c exch def /x 36 c 16 mod cw mul add def /y H 90 sub c 16 idiv 1 add ch mul sub def\n"
        "  x y moveto fnt setfont s1 s1 length 1 sub c put { s1 show } stopped pop\n"
        "  lab setfont x y 8 sub moveto c R ns cvrs show } for\n"
        "showpage\n");
    r = print_job(env, name, &job);
    buf_free(&job);
    free(name);
    free(font);
    return r;
}

JNIEXPORT jstring JNICALL Java_PrinterProperties_PrintFontList(JNIEnv *env, jobject self, jstring printer)
{
    static const char *LIST =
        "%!PS\n/Courier findfont 10 scalefont setfont\n"
        "clippath pathbbox /top exch 36 sub def pop pop pop newpath\n"
        "/y top def /nl { /y y 12 sub def y 36 lt { showpage /y top def } if 36 y moveto } def\n"
        "/seen 2000 dict def /s 256 string def\n"
        "/one { dup seen exch known { pop } { dup length string copy dup seen exch true put show nl } ifelse } def\n"
        "36 y moveto (Fonts on the printer) show nl nl\n"
        "statusdict /diskonline known { statusdict /diskonline get exec } { false } ifelse\n"
        "  { (fonts/*) { { (/) search { pop pop } { exit } ifelse } loop one } s filenameforall } if\n"
        "FontDirectory { pop s cvs one } forall\n"
        "/resourceforall where { pop { (*) { one } s /Font resourceforall } stopped pop } if\n"
        "showpage\n";
    char *name = fdl_cstring(env, printer);
    buf_t job = {0};
    jstring r;
    buf_adds(&job, LIST);
    r = print_job(env, name, &job);
    buf_free(&job);
    free(name);
    return r;
}
