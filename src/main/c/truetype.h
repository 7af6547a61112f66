/* TrueType (sfnt) file access shared by the font file parser and the converters. */
#ifndef TRUETYPE_H
#define TRUETYPE_H

#include <jni.h>
#include <stddef.h>

typedef struct {
    unsigned char *data;
    size_t len;
    int ntables;
} tt_font;

unsigned tt_u16(const unsigned char *p);
unsigned long tt_u32(const unsigned char *p);
int tt_load(tt_font *f, const char *path);
void tt_free(tt_font *f);
const unsigned char *tt_table(const tt_font *f, const char *tag, unsigned long *len);
int tt_name(const tt_font *f, int id, jchar *out, int max);
int tt_psname(const tt_font *f, char *out, size_t max);

#endif
