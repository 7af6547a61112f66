/*
 * TrueType conversions for downloading: to a Type 42 font, and to a CIDFontType 2 font whose
 * CIDMap joins a CMap (code to CID) with the font's Unicode cmap (code to glyph).
 */
#include "convert.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>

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

/* The standard Macintosh glyph order that 'post' format 2 indexes below 258 name. */
static const char *MAC_NAMES[258] = {
    ".notdef", ".null", "nonmarkingreturn", "space", "exclam", "quotedbl", "numbersign", "dollar",
    "percent", "ampersand", "quotesingle", "parenleft", "parenright", "asterisk", "plus", "comma",
    "hyphen", "period", "slash", "zero", "one", "two", "three", "four", "five", "six", "seven",
    "eight", "nine", "colon", "semicolon", "less", "equal", "greater", "question", "at", "A", "B",
    "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
    "V", "W", "X", "Y", "Z", "bracketleft", "backslash", "bracketright", "asciicircum",
    "underscore", "grave", "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n",
    "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z", "braceleft", "bar", "braceright",
    "asciitilde", "Adieresis", "Aring", "Ccedilla", "Eacute", "Ntilde", "Odieresis", "Udieresis",
    "aacute", "agrave", "acircumflex", "adieresis", "atilde", "aring", "ccedilla", "eacute",
    "egrave", "ecircumflex", "edieresis", "iacute", "igrave", "icircumflex", "idieresis", "ntilde",
    "oacute", "ograve", "ocircumflex", "odieresis", "otilde", "uacute", "ugrave", "ucircumflex",
    "udieresis", "dagger", "degree", "cent", "sterling", "section", "bullet", "paragraph",
    "germandbls", "registered", "copyright", "trademark", "acute", "dieresis", "notequal", "AE",
    "Oslash", "infinity", "plusminus", "lessequal", "greaterequal", "yen", "mu", "partialdiff",
    "summation", "product", "pi", "integral", "ordfeminine", "ordmasculine", "Omega", "ae",
    "oslash", "questiondown", "exclamdown", "logicalnot", "radical", "florin", "approxequal",
    "Delta", "guillemotleft", "guillemotright", "ellipsis", "nonbreakingspace", "Agrave", "Atilde",
    "Otilde", "OE", "oe", "endash", "emdash", "quotedblleft", "quotedblright", "quoteleft",
    "quoteright", "divide", "lozenge", "ydieresis", "Ydieresis", "fraction", "currency",
    "guilsinglleft", "guilsinglright", "fi", "fl", "daggerdbl", "periodcentered", "quotesinglbase",
    "quotedblbase", "perthousand", "Acircumflex", "Ecircumflex", "Aacute", "Edieresis", "Egrave",
    "Iacute", "Icircumflex", "Idieresis", "Igrave", "Oacute", "Ocircumflex", "apple", "Ograve",
    "Uacute", "Ucircumflex", "Ugrave", "dotlessi", "circumflex", "tilde", "macron", "breve",
    "dotaccent", "ring", "cedilla", "hungarumlaut", "ogonek", "caron", "Lslash", "lslash",
    "Scaron", "scaron", "Zcaron", "zcaron", "brokenbar", "Eth", "eth", "Yacute", "yacute", "Thorn",
    "thorn", "minus", "multiply", "onesuperior", "twosuperior", "threesuperior", "onehalf",
    "onequarter", "threequarters", "franc", "Gbreve", "gbreve", "Idotaccent", "Scedilla",
    "scedilla", "Cacute", "cacute", "Ccaron", "ccaron", "dcroat" };

/* Glyph index of a character through a cmap subtable of format 0, 4 or 12; 0 if none. */
static unsigned subtable_gid(const unsigned char *t, unsigned long avail, unsigned long c)
{
    unsigned format = tt_u16(t), i;
    if (format == 0 && c < 256 && avail >= 262)
        return t[6 + c];
    if (format == 4 && c < 0x10000) {
        unsigned segs = tt_u16(t + 6) / 2;
        const unsigned char *ends = t + 14, *starts = ends + 2 * segs + 2, *deltas = starts + 2 * segs,
                            *ranges = deltas + 2 * segs;
        if (14 + 8 * (unsigned long)segs + 2 > avail)
            return 0;
        for (i = 0; i < segs; i++) {
            unsigned end = tt_u16(ends + 2 * i), start = tt_u16(starts + 2 * i), ro = tt_u16(ranges + 2 * i);
            const unsigned char *g;
            if (c > end)
                continue;
            if (c < start)
                return 0;
            if (ro == 0)
                return (c + tt_u16(deltas + 2 * i)) & 0xffff;
            g = ranges + 2 * i + ro + 2 * (c - start);
            if (g + 2 > t + avail || tt_u16(g) == 0)
                return 0;
            return (tt_u16(g) + tt_u16(deltas + 2 * i)) & 0xffff;
        }
    }
    if (format == 12) {
        unsigned long groups = tt_u32(t + 12), k;
        for (k = 0; k < groups && 16 + 12 * (k + 1) <= avail; k++) {
            const unsigned char *g = t + 16 + 12 * k;
            if (c >= tt_u32(g) && c <= tt_u32(g + 4))
                return tt_u32(g + 8) + (c - tt_u32(g));
        }
    }
    return 0;
}

/* Finds the cmap subtable for (platform, encoding); NULL if there is none. */
static const unsigned char *find_subtable(const tt_font *f, unsigned platform, unsigned encoding, unsigned long *avail)
{
    unsigned long len;
    const unsigned char *cmap = tt_table(f, "cmap", &len);
    unsigned n, i;
    if (!cmap || len < 4)
        return NULL;
    n = tt_u16(cmap + 2);
    for (i = 0; i < n && 4 + 8 * (unsigned long)(i + 1) <= len; i++) {
        const unsigned char *r = cmap + 4 + 8 * i;
        unsigned long off = tt_u32(r + 4);
        if (tt_u16(r) == platform && tt_u16(r + 2) == encoding && off < len) {
            *avail = len - off;
            return cmap + off;
        }
    }
    return NULL;
}

static int tt_unicode_cmap(const tt_font *f, tt_cmap *m)
{
    m->kind = 0;
    if ((m->table = find_subtable(f, 3, 10, &m->avail)) || (m->table = find_subtable(f, 3, 1, &m->avail))
        || (m->table = find_subtable(f, 0, 3, &m->avail)))
        m->kind = 1;
    else if ((m->table = find_subtable(f, 3, 0, &m->avail)))
        m->kind = 2;
    else if ((m->table = find_subtable(f, 1, 0, &m->avail)))
        m->kind = 3;
    return m->kind;
}

static unsigned tt_gid(const tt_cmap *m, unsigned long c)
{
    if (m->kind == 2) {
        unsigned g = subtable_gid(m->table, m->avail, 0xF000 + c);
        return g ? g : subtable_gid(m->table, m->avail, c);
    }
    return m->kind ? subtable_gid(m->table, m->avail, c) : 0;
}

/* The name of every glyph: from 'post' format 2, else gNNN. */
static char **glyph_names(const tt_font *f, unsigned n)
{
    unsigned long len;
    const unsigned char *post = tt_table(f, "post", &len);
    char **names = calloc(n, sizeof *names);
    unsigned i;
    if (post && len >= 34 && tt_u32(post) == 0x00020000 && tt_u16(post + 32) <= n) {
        unsigned count = tt_u16(post + 32), extra = 0;
        const unsigned char *p = post + 34 + 2 * count, *end = post + len;
        char **pascal = calloc(count + 1, sizeof *pascal);
        while (p < end && extra < count) {
            pascal[extra] = malloc(*p + 1);
            memcpy(pascal[extra], p + 1, p + 1 + *p <= end ? *p : 0);
            pascal[extra][p + 1 + *p <= end ? *p : 0] = 0;
            p += 1 + *p;
            extra++;
        }
        for (i = 0; i < count; i++) {
            unsigned idx = tt_u16(post + 34 + 2 * i);
            const char *s = idx < 258 ? MAC_NAMES[idx] : (idx - 258 < extra ? pascal[idx - 258] : NULL);
            if (s && s[0] && (i == 0 || strcmp(s, ".notdef") != 0))
                names[i] = strdup(s);
        }
        for (i = 0; i < extra; i++)
            free(pascal[i]);
        free(pascal);
    }
    for (i = 0; i < n; i++) {
        if (!names[i]) {
            names[i] = malloc(16);
            if (i == 0)
                strcpy(names[i], ".notdef");
            else
                sprintf(names[i], "g%u", i);
        }
    }
    return names;
}

/* Appends data as hex strings of at most 65534 bytes each, split only at the sorted offsets. */
static int add_sfnts(buf_t *b, const unsigned char *data, size_t len, unsigned long *cuts, size_t ncuts)
{
    static const char hex[] = "0123456789ABCDEF";
    size_t start = 0, i = 0, k;
    buf_adds(b, "[");
    while (start < len) {
        size_t end = start;
        for (; i <= ncuts; i++) {
            size_t cut = i < ncuts && cuts[i] < len ? cuts[i] : len;
            if (cut - start > 65534 || cut <= start) {
                if (cut <= start)
                    continue;
                break;
            }
            end = cut;
        }
        if (end == start)
            return 6;
        buf_adds(b, "\n<");
        for (k = start; k < end; k++) {
            buf_add(b, &hex[data[k] >> 4], 1);
            buf_add(b, &hex[data[k] & 15], 1);
            if ((k - start) % 40 == 39)
                buf_adds(b, "\n");
        }
        buf_adds(b, ">");
        start = end;
    }
    buf_adds(b, "\n]");
    return 0;
}

static int cmp_ulong(const void *a, const void *b)
{
    unsigned long x = *(const unsigned long *)a, y = *(const unsigned long *)b;
    return x < y ? -1 : x > y;
}

/*
 * A new sfnt holding only the tables a Type 42 or CIDFontType 2 font uses, as /sfnts strings
 * that break at table and glyph boundaries.
 */
static int sfnts(const tt_font *f, buf_t *b)
{
    static const char *tags[] = { "cvt ", "fpgm", "glyf", "head", "hhea", "hmtx", "loca", "maxp", "prep", "vhea", "vmtx" };
    const unsigned char *tab[11];
    unsigned long len[11], off[11], pos, *cuts, ncuts = 0;
    unsigned char *out;
    int n = 0, i, err, longloca = 0;
    unsigned nglyphs = 0;
    for (i = 0; i < 11; i++)
        if ((tab[n] = tt_table(f, tags[i], &len[n])) != NULL)
            tags[n] = tags[i], n++;
    pos = 12 + 16 * n;
    for (i = 0; i < n; i++) {
        off[i] = pos;
        pos += (len[i] + 3) & ~3UL;
    }
    out = calloc(1, pos);
    out[1] = 1;
    out[4] = n >> 8;
    out[5] = n & 255;
    cuts = malloc(sizeof *cuts * (n + 1));
    for (i = 0; i < n; i++) {
        unsigned char *d = out + 12 + 16 * i;
        memcpy(d, tags[i], 4);
        d[8] = off[i] >> 24, d[9] = off[i] >> 16, d[10] = off[i] >> 8, d[11] = off[i];
        d[12] = len[i] >> 24, d[13] = len[i] >> 16, d[14] = len[i] >> 8, d[15] = len[i];
        memcpy(out + off[i], tab[i], len[i]);
        cuts[ncuts++] = off[i];
        if (strcmp(tags[i], "head") == 0 && len[i] >= 52)
            longloca = tt_u16(tab[i] + 50);
        if (strcmp(tags[i], "maxp") == 0 && len[i] >= 6)
            nglyphs = tt_u16(tab[i] + 4);
    }
    for (i = 0; i < n; i++) {
        if (strcmp(tags[i], "glyf") == 0) {
            const unsigned char *loca = tt_table(f, "loca", NULL);
            unsigned g;
            cuts = realloc(cuts, sizeof *cuts * (ncuts + nglyphs + 1));
            for (g = 1; loca && g <= nglyphs; g++)
                cuts[ncuts++] = off[i] + (longloca ? tt_u32(loca + 4 * g) : 2UL * tt_u16(loca + 2 * g));
        }
    }
    qsort(cuts, ncuts, sizeof *cuts, cmp_ulong);
    err = add_sfnts(b, out, pos, cuts, ncuts);
    free(cuts);
    free(out);
    return err;
}

static void bbox(const tt_font *f, buf_t *b)
{
    const unsigned char *head = tt_table(f, "head", NULL);
    double upem = tt_u16(head + 18);
    buf_printf(b, "/FontMatrix [1 0 0 1 0 0] def\n/FontBBox [%.4f %.4f %.4f %.4f] def\n",
               (short)tt_u16(head + 36) / upem, (short)tt_u16(head + 38) / upem,
               (short)tt_u16(head + 40) / upem, (short)tt_u16(head + 42) / upem);
}

static int check(const tt_font *f, const char *psname)
{
    unsigned long len;
    const unsigned char *head = tt_table(f, "head", &len);
    if (!head || len < 54 || !tt_table(f, "name", NULL))
        return 1;
    if (!psname[0])
        return 2;
    return 0;
}

int tt_to_type42(const char *path, const char *psname, int encoding, buf_t *out)
{
    tt_font f;
    tt_cmap m;
    unsigned n, i, c;
    unsigned int map[256];
    char **names;
    int err;
    if (!tt_load(&f, path))
        return 1;
    if ((err = check(&f, psname)) != 0 || !tt_table(&f, "maxp", NULL)) {
        tt_free(&f);
        return err ? err : 1;
    }
    if (!tt_unicode_cmap(&f, &m)) {
        tt_free(&f);
        return 5;
    }
    if (!fdl_xlat_table(encoding, map))
        for (c = 0; c < 256; c++)
            map[c] = c;
    n = tt_u16(tt_table(&f, "maxp", NULL) + 4);
    names = glyph_names(&f, n);
    buf_printf(out, "%%!PS-TrueTypeFont-1.0\n12 dict begin\n/FontName /%s def\n/FontType 42 def\n/PaintType 0 def\n", psname);
    bbox(&f, out);
    buf_adds(out, "/Encoding 256 array 0 1 255 { 1 index exch /.notdef put } for\n");
    for (c = 0; c < 256; c++) {
        unsigned g = m.kind == 3 ? tt_gid(&m, c) : (map[c] ? tt_gid(&m, map[c]) : 0);
        if (g && g < n)
            buf_printf(out, "dup %u /%s put\n", c, names[g]);
    }
    buf_adds(out, "readonly def\n");
    buf_printf(out, "/CharStrings %u dict dup begin\n", n + 1);
    for (i = 0; i < n; i++)
        buf_printf(out, "/%s %u def\n", names[i], i);
    buf_adds(out, "end readonly def\n/sfnts ");
    err = sfnts(&f, out);
    buf_adds(out, " def\nFontName currentdict end definefont pop\n");
    for (i = 0; i < n; i++)
        free(names[i]);
    free(names);
    tt_free(&f);
    return err;
}

/* ---- CMaps ---- */

static const char *skip_ws(const char *p, const char *end)
{
    while (p < end && (*p == ' ' || *p == '\t' || *p == '\r' || *p == '\n'))
        p++;
    return p;
}

/* Reads <hex> as a number, or a decimal number; advances p. */
static int read_num(const char **pp, const char *end, unsigned long *v)
{
    const char *p = skip_ws(*pp, end);
    char *e;
    if (p < end && *p == '<') {
        *v = strtoul(p + 1, &e, 16);
        if (*e != '>')
            return 0;
        *pp = e + 1;
        return 1;
    }
    *v = strtoul(p, &e, 10);
    if (e == p)
        return 0;
    *pp = e;
    return 1;
}

static void set_cid(tt_cidmap *c, unsigned long code, unsigned long cid)
{
    if (c->n == c->cap) {
        c->cap = c->cap ? c->cap * 2 : 4096;
        c->code = realloc(c->code, c->cap * sizeof *c->code);
        c->cid = realloc(c->cid, c->cap * sizeof *c->cid);
    }
    c->code[c->n] = code;
    c->cid[c->n++] = cid;
}

static int cmap_read(const char *path, const char *dir, tt_cidmap *c, int depth)
{
    size_t n;
    char *t = fdl_read_file(path, 0, &n), parent[256], file[4096];
    const char *p, *end;
    if (!t || !fdl_memstr(t, n, "begincmap")) {
        free(t);
        return 4;
    }
    end = t + n;
    if (!c->registry[0]) {
        fdl_ps_value(t, n, "/Registry", c->registry, sizeof c->registry);
        fdl_ps_value(t, n, "/Ordering", c->ordering, sizeof c->ordering);
        p = fdl_memstr(t, n, "/Supplement");
        c->supplement = p ? atoi(skip_ws(p + 11, end)) : 0;
    }
    /* a CMap that uses another takes its mappings first */
    if ((p = fdl_memstr(t, n, "usecmap")) != NULL && depth < 4) {
        const char *q = p;
        while (q > t && q[-1] != '/')
            q--;
        snprintf(parent, sizeof parent, "%.*s", (int)(p - q), q);
        parent[strcspn(parent, " \t\r\n")] = 0;
        snprintf(file, sizeof file, "%s/%s", dir, parent);
        cmap_read(file, dir, c, depth + 1);
    }
    for (p = t; (p = fdl_memstr(p, end - p, "begincid")) != NULL;) {
        int range = strncmp(p, "begincidrange", 13) == 0;
        p += range ? 13 : 12;
        for (;;) {
            unsigned long lo, hi, cid, k;
            p = skip_ws(p, end);
            if (p >= end || *p != '<')
                break;
            if (!read_num(&p, end, &lo) || (range && !read_num(&p, end, &hi)) || !read_num(&p, end, &cid))
                break;
            if (!range)
                hi = lo;
            for (k = lo; k <= hi && k - lo < 65536; k++)
                set_cid(c, k, cid + (k - lo));
        }
    }
    free(t);
    return c->n ? 0 : 3;
}

static void cmap_free(tt_cidmap *c)
{
    free(c->code);
    free(c->cid);
    memset(c, 0, sizeof *c);
}

int tt_to_cid(const char *path, const char *psname, const char *cmapfile, const char *dir, buf_t *out)
{
    tt_font f;
    tt_cmap m;
    tt_cidmap c;
    unsigned long count = 0, i;
    unsigned char *cidmap;
    unsigned long *cuts;
    int err;
    memset(&c, 0, sizeof c);
    if (!tt_load(&f, path))
        return 1;
    if ((err = check(&f, psname)) != 0 || (err = cmap_read(cmapfile, dir, &c, 0)) != 0) {
        tt_free(&f);
        cmap_free(&c);
        return err;
    }
    if (!tt_unicode_cmap(&f, &m)) {
        tt_free(&f);
        cmap_free(&c);
        return 5;
    }
    for (i = 0; i < c.n; i++)
        if (c.cid[i] + 1 > count)
            count = c.cid[i] + 1;
    cidmap = calloc(count, 2);
    for (i = 0; i < c.n; i++) {
        unsigned g = tt_gid(&m, c.code[i]);
        cidmap[2 * c.cid[i]] = g >> 8;
        cidmap[2 * c.cid[i] + 1] = g & 255;
    }
    buf_printf(out, "/CIDInit /ProcSet findresource begin\n20 dict begin\n/CIDFontName /%s def\n"
                    "/CIDFontType 2 def\n/CIDSystemInfo 3 dict dup begin /Registry ", psname);
    fdl_ps_string(out, c.registry);
    buf_adds(out, " def /Ordering ");
    fdl_ps_string(out, c.ordering);
    buf_printf(out, " def /Supplement %d def end def\n", c.supplement);
    bbox(&f, out);
    buf_printf(out, "/CIDCount %lu def\n/GDBytes 2 def\n/CIDMap ", count);
    cuts = malloc(sizeof *cuts * (count + 1));
    for (i = 0; i < count; i++)
        cuts[i] = 2 * i;
    err = add_sfnts(out, cidmap, 2 * count, cuts, count);
    buf_adds(out, " def\n/sfnts ");
    if (!err)
        err = sfnts(&f, out);
    buf_adds(out, " def\nCIDFontName currentdict end /CIDFont defineresource pop\nend\n");
    free(cuts);
    free(cidmap);
    cmap_free(&c);
    tt_free(&f);
    return err;
}
