/* Font file natives: the type of a font file by its content. */
#include "fdl.h"

#include <stdlib.h>
#include <string.h>

#define HEAD 65536

int fdl_file_type(const char *path)
{
    size_t n;
    char *t = fdl_read_file(path, HEAD, &n);
    int type = FTYPE_UNKNOWN;
    if (!t)
        return FTYPE_UNKNOWN;
    if (n >= 4 && (memcmp(t, "\0\1\0\0", 4) == 0 || memcmp(t, "true", 4) == 0))
        type = FTYPE_TRUETYPE;
    else if (n >= 2 && (unsigned char)t[0] == 0x80 && t[1] == 1)
        type = FTYPE_TYPE1_BIN;
    else if (n < 2 || t[0] != '%' || t[1] != '!')
        type = FTYPE_UNKNOWN;
    else if (strncmp(t, "%!PS-Adobe-3.0 Resource-CMap", 28) == 0
             || (fdl_memstr(t, n, "/CMapName") && fdl_memstr(t, n, "begincmap")))
        type = FTYPE_CMAP;
    else if (strncmp(t, "%!PS-Adobe-3.0 Resource-CIDFont", 31) == 0
             || (fdl_memstr(t, n, "/CIDFontName") && fdl_memstr(t, n, "/CIDFontType")))
        type = FTYPE_CID;
    else if (fdl_memstr(t, n, "/FontType 42"))
        type = FTYPE_TYPE42;
    else if (strncmp(t, "%!PS-AdobeFont-1", 16) == 0 || strncmp(t, "%!FontType1", 11) == 0
             || (fdl_memstr(t, n, "/FontType 1") && fdl_memstr(t, n, "eexec")))
        type = FTYPE_TYPE1_ASCII;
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
