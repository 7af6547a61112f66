/* TrueType conversions and CMap reading used by the Download native. */
#ifndef CONVERT_H
#define CONVERT_H

#include "fdl.h"
#include "truetype.h"

/* A Unicode (or symbol, or Macintosh) cmap subtable of a font. */
typedef struct {
    const unsigned char *table;
    unsigned long avail;
    int kind;                  /* 0 none, 1 Unicode, 2 symbol, 3 Macintosh */
} tt_cmap;

/* The code-to-CID mappings of a CMap, with its character collection. */
typedef struct {
    unsigned long *code, *cid, n, cap;
    char registry[64], ordering[64];
    int supplement;
} tt_cidmap;

int tt_unicode_cmap(const tt_font *f, tt_cmap *m);
unsigned tt_gid(const tt_cmap *m, unsigned long c);

/* Conversion results: 0, or 1 'name'/'head' missing, 2 no PostScript name, 3 CMap without
   mappings, 4 bogus CMap, 5 cmap unusable, 6 a table too big. */
int tt_to_type42(const char *path, const char *psname, int encoding, buf_t *out);
int tt_to_cid(const char *path, const char *psname, const char *cmapfile, const char *dir, buf_t *out);
int cmap_read(const char *path, const char *dir, tt_cidmap *c, int depth);
void cmap_free(tt_cidmap *c);

#endif
