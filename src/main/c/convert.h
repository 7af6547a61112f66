/* TrueType conversions used by the Download native. */
#ifndef CONVERT_H
#define CONVERT_H

#include "fdl.h"
#include "truetype.h"

/* Conversion results: 0, or 1 'name'/'head' missing, 2 no PostScript name, 3 CMap without
   mappings, 4 bogus CMap, 5 cmap unusable, 6 a table too big. */
int tt_to_type42(const char *path, const char *psname, int encoding, buf_t *out);
int tt_to_cid(const char *path, const char *psname, const char *cmapfile, const char *dir, buf_t *out);

#endif
