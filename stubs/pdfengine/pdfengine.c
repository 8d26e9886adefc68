/* Stand-in for the PDF engine's native library, which can't be had. Plain C against JNI: it keeps
 * the state that the com.soldebex.* native methods set and read (flow documents, paginated
 * documents, CMS signature options) and answers "not available" for the optional modules and
 * templates. Handles are pointers checked against a registry of live objects; a bad handle raises
 * com.soldebex.common.PDFNetException instead of crashing. One lock guards all state. */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

enum { BODY = 1, PARA = 2, RUN = 4, LIST = 8, ITEM = 16, TABLE = 32, ROW = 64, CELL = 128,
	FLOW = 256, ITER = 512, PDF = 1024, CMS = 2048, NODE = 255, PARENT = NODE & ~RUN };
enum { S_FONT = 1, S_SIZE = 2, S_BOLD = 4, S_ITALIC = 8 }; /* style fields set on a node */

typedef struct Flow Flow;
typedef struct Node Node;
struct Node { /* one element of a flow document; fields are used by the kinds that have them */
	int kind; Flow *doc; Node *up, **kid, *cont;
	int nkid, ntab, set, bold, italic, fg, bg, bc, just, rtl, spt, id, level, fmt, start, usefont;
	int ha, va, rs, cs;
	char *text, *font, *suffix;
	double size, bt, dts, ei, sa, sb, si, ti, w, h, dcw, drh, *tab;
};
struct Flow { int kind; Node *body; void **own; int nown, ids; double ml, mt, mr, mb, pw, ph; };
typedef struct { int kind; Node *n; int pos; } Iter;
typedef struct { int kind; } Pdf;
typedef struct { int kind, n; jbyte **tok; jsize *len; } Cms;

/* ---- registry of live handles: open addressing, GONE marks a released slot ---- */
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static void **reg;
static size_t cap, used, nlive;
#define GONE ((void *)1)

static size_t slot(void *p) { return (size_t)((uintptr_t)p >> 4) * 2654435761u & (cap - 1); }

static int live(void *p)
{
	size_t i;
	if (!cap || (uintptr_t)p < 2) return 0;
	for (i = slot(p); reg[i]; i = (i + 1) & (cap - 1))
		if (reg[i] == p) return 1;
	return 0;
}

static void enroll(void *p)
{
	size_t i, n = cap;
	if ((used + 1) * 2 > cap) {
		void **old = reg;
		for (cap = 64; cap < nlive * 4 + 4; cap *= 2) ;
		reg = calloc(cap, sizeof *reg);
		used = nlive = 0;
		for (i = 0; i < n; i++)
			if (old[i] && old[i] != GONE) enroll(old[i]);
		free(old);
	}
	for (i = slot(p); reg[i] && reg[i] != GONE; i = (i + 1) & (cap - 1)) ;
	used += !reg[i];
	nlive++;
	reg[i] = p;
}

static void retire(void *p)
{
	size_t i;
	for (i = slot(p); reg[i]; i = (i + 1) & (cap - 1))
		if (reg[i] == p) { reg[i] = GONE; nlive--; return; }
}

static void *fail(JNIEnv *e, const char *msg)
{
	jclass c;
	if (!(*e)->ExceptionCheck(e) && (c = (*e)->FindClass(e, "com/soldebex/common/PDFNetException")))
		(*e)->ThrowNew(e, c, msg);
	return NULL;
}

static void *get(JNIEnv *e, jlong h, int kinds)
{
	void *p = (void *)(intptr_t)h;
	if (!live(p)) return fail(e, h ? "Invalid handle: not made by this engine or already released" : "Null handle");
	if (!(*(int *)p & kinds)) return fail(e, "Handle of the wrong kind for this call");
	return p;
}

/* Grows an array of n elements when n is 0 or a power of two, so that it holds n + 1. */
static void *grow(void *a, int n, size_t size) { return n & (n - 1) ? a : realloc(a, (n ? 2 * n : 1) * size); }

static char *str(JNIEnv *e, jstring s)
{
	const char *u;
	char *r;
	if (!s) return fail(e, "Null string");
	if (!(u = (*e)->GetStringUTFChars(e, s, NULL))) return NULL;
	r = strdup(u);
	(*e)->ReleaseStringUTFChars(e, s, u);
	return r;
}

static int rgb(JNIEnv *e, int r, int g, int b)
{
	if ((r | g | b) & ~255) { fail(e, "Color components must be between 0 and 255"); return -1; }
	return r << 16 | g << 8 | b;
}

static int idx(Node *n) { int i = 0; while (n->up->kid[i] != n) i++; return i; }

/* The node that holds style field bit for n: n itself or its nearest ancestor that set it. */
static Node *style(Node *n, int bit) { while (!(n->set & bit) && n->up) n = n->up; return n; }

static Node *mk(Node *up, Flow *d, int kind)
{
	Node *n = calloc(1, sizeof *n);
	n->kind = kind; n->doc = d; n->up = up;
	n->fg = n->bg = n->bc = -1; n->just = 1; n->spt = 4; n->dts = 36;
	n->ha = n->va = n->rs = n->cs = n->start = n->fmt = 1;
	if (up) {
		up->kid = grow(up->kid, up->nkid, sizeof *up->kid);
		up->kid[up->nkid++] = n;
	}
	if (kind == LIST) { n->id = ++d->ids; n->level = up->kind == ITEM ? up->up->level + 1 : 0; }
	d->own = grow(d->own, d->nown, sizeof *d->own);
	d->own[d->nown++] = n;
	enroll(n);
	return n;
}

#define J(ret, name, ...) JNIEXPORT ret JNICALL Java_com_soldebex_##name(JNIEnv *e, jclass c, ##__VA_ARGS__)
#define IN(T, k) T *n; pthread_mutex_lock(&mu); n = get(e, h, k);
#define OUT(v) pthread_mutex_unlock(&mu); return v
#define H(p) ((jlong)(intptr_t)(p))
#define GETTER(rt, name, k, expr) J(rt, name, jlong h) { IN(Node, k) rt r = n ? (rt)(expr) : 0; OUT(r); }
#define SETTER(name, k, at, stmt) J(void, name, jlong h, at v) { IN(Node, k) if (n) { stmt; } OUT(); }
#define ADD(name, k, kind) J(jlong, name, jlong h) { IN(Node, k) jlong r = n ? H(mk(n, n->doc, kind)) : 0; OUT(r); }
#define COLOR(name, k, f) J(void, name, jlong h, jint r, jint g, jint b) { IN(Node, k) int v = rgb(e, r, g, b); \
	if (n && v >= 0) { n->f = v; } OUT(); }
#define BORDER(name, k) J(void, name, jlong h, jdouble t, jint r, jint g, jint b) { IN(Node, k) int v = rgb(e, r, g, b); \
	if (n && v >= 0) { n->bt = t; n->bc = v; } OUT(); }

/* ---- FlowDocument ---- */
J(jlong, layout_FlowDocument_Create)
{
	Flow *d = calloc(1, sizeof *d);
	pthread_mutex_lock(&mu);
	d->kind = FLOW; d->pw = 612; d->ph = 792; d->ml = d->mt = d->mr = d->mb = 72;
	d->body = mk(NULL, d, BODY);
	d->body->set = S_FONT | S_SIZE | S_BOLD | S_ITALIC;
	d->body->font = strdup("Helvetica");
	d->body->size = 12;
	enroll(d);
	OUT(H(d));
}

J(void, layout_FlowDocument_Destroy, jlong h)
{
	int i;
	IN(Flow, FLOW)
	if (n) {
		for (i = 0; i < n->nown; i++) {
			Node *x = n->own[i];
			retire(x);
			if (x->kind != ITER) { free(x->kid); free(x->text); free(x->font); free(x->suffix); free(x->tab); }
			free(x);
		}
		free(n->own);
		retire(n);
		free(n);
	}
	OUT();
}

#define FADD(name, kind) J(jlong, name, jlong h) { IN(Flow, FLOW) jlong r = n ? H(mk(n->body, n, kind)) : 0; OUT(r); }
FADD(layout_FlowDocument_AddList, LIST)
FADD(layout_FlowDocument_AddParagraph, PARA)
FADD(layout_FlowDocument_AddTable, TABLE)

J(jlong, layout_FlowDocument_GetBody, jlong h) { IN(Flow, FLOW) jlong r = n ? H(n->body) : 0; OUT(r); }

J(void, layout_FlowDocument_SetDefaultMargins, jlong h, jdouble l, jdouble t, jdouble r, jdouble b)
{
	IN(Flow, FLOW)
	if (n) { n->ml = l; n->mt = t; n->mr = r; n->mb = b; }
	OUT();
}

J(void, layout_FlowDocument_SetDefaultPageSize, jlong h, jdouble w, jdouble ht)
{
	IN(Flow, FLOW)
	if (n) { n->pw = w; n->ph = ht; }
	OUT();
}

J(jlong, layout_FlowDocument_PaginateToPDF, jlong h)
{
	jlong r = 0;
	IN(Flow, FLOW)
	if (n) {
		if (n->pw - n->ml - n->mr <= 0 || n->ph - n->mt - n->mb <= 0) {
			fail(e, "The margins leave no room on the page");
		} else {
			Pdf *p = calloc(1, sizeof *p);
			p->kind = PDF;
			enroll(p);
			r = H(p);
		}
	}
	OUT(r);
}

/* ---- ContentElement casts and iterators ---- */
#define AS(name, k) GETTER(jlong, layout_ContentElement_##name, NODE, n->kind & (k) ? h : 0)
AS(AsContentNode, PARENT)
AS(AsList, LIST)
AS(AsListItem, ITEM)
AS(AsParagraph, PARA)
AS(AsTable, TABLE)
AS(AsTableCell, CELL)
AS(AsTableRow, ROW)
AS(AsTextRun, RUN)

static jlong iter(Node *n, int pos)
{
	Iter *it = calloc(1, sizeof *it);
	Flow *d = n->doc;
	it->kind = ITER; it->n = n; it->pos = pos;
	d->own = grow(d->own, d->nown, sizeof *d->own);
	d->own[d->nown++] = it;
	enroll(it);
	return H(it);
}

GETTER(jlong, layout_ContentNode_GetContentNodeIterator, PARENT, iter(n, 0))
J(jboolean, common_PDFNetIterator_HasNext, jlong h) { IN(Iter, ITER) jboolean r = n && n->pos < n->n->nkid; OUT(r); }
J(jlong, common_PDFNetIterator_Clone, jlong h) { IN(Iter, ITER) jlong r = n ? iter(n->n, n->pos) : 0; OUT(r); }

J(jlong, common_PDFNetIterator_NextD, jlong h)
{
	jlong r = 0;
	IN(Iter, ITER)
	if (n && n->pos >= n->n->nkid) fail(e, "No more elements");
	else if (n) r = H(n->n->kid[n->pos++]);
	OUT(r);
}

/* ---- TextStyledElement and TextRun ---- */
J(jstring, layout_TextStyledElement_GetFontFace, jlong h)
{
	IN(Node, NODE)
	jstring r = n ? (*e)->NewStringUTF(e, style(n, S_FONT)->font) : NULL;
	OUT(r);
}

GETTER(jdouble, layout_TextStyledElement_GetFontSize, NODE, style(n, S_SIZE)->size)
GETTER(jboolean, layout_TextStyledElement_IsBold, NODE, style(n, S_BOLD)->bold)
GETTER(jboolean, layout_TextStyledElement_IsItalic, NODE, style(n, S_ITALIC)->italic)
SETTER(layout_TextStyledElement_SetBold, NODE, jboolean, n->bold = v; n->set |= S_BOLD)
SETTER(layout_TextStyledElement_SetItalic, NODE, jboolean, n->italic = v; n->set |= S_ITALIC)
SETTER(layout_TextStyledElement_SetFontSize, NODE, jdouble, n->size = v; n->set |= S_SIZE)
COLOR(layout_TextStyledElement_SetBackgroundColor, NODE, bg)
COLOR(layout_TextStyledElement_SetTextColor, NODE, fg)

J(void, layout_TextStyledElement_SetFontFace, jlong h, jstring v)
{
	IN(Node, NODE)
	char *s = n ? str(e, v) : NULL;
	if (s) { free(n->font); n->font = s; n->set |= S_FONT; }
	OUT();
}

J(jlong, layout_Paragraph_AddText, jlong h, jstring v)
{
	jlong r = 0;
	IN(Node, PARA)
	char *s = n ? str(e, v) : NULL;
	if (s) { Node *t = mk(n, n->doc, RUN); t->text = s; r = H(t); }
	OUT(r);
}

J(jstring, layout_TextRun_GetText, jlong h)
{
	IN(Node, RUN)
	jstring r = n ? (*e)->NewStringUTF(e, n->text) : NULL;
	OUT(r);
}

J(void, layout_TextRun_SetText, jlong h, jstring v)
{
	IN(Node, RUN)
	char *s = n ? str(e, v) : NULL;
	if (s) { free(n->text); n->text = s; }
	OUT();
}

/* ---- Paragraph ---- */
J(void, layout_Paragraph_AddTabStop, jlong h, jdouble t)
{
	int i;
	IN(Node, PARA)
	if (n) {
		n->tab = grow(n->tab, n->ntab, sizeof *n->tab);
		for (i = n->ntab++; i > 0 && n->tab[i - 1] > t; i--) n->tab[i] = n->tab[i - 1];
		n->tab[i] = t;
	}
	OUT();
}

/* The first tab stop after location; past the last one, the next multiple of the default. */
static double next_tab(Node *n, double at)
{
	int i;
	double k;
	for (i = 0; i < n->ntab; i++)
		if (n->tab[i] > at) return n->tab[i];
	if (n->dts <= 0) return at;
	k = (double)(long long)(at / n->dts);
	return (k * n->dts <= at ? k + 1 : k) * n->dts;
}

J(jdouble, layout_Paragraph_GetNextTabStop, jlong h, jdouble at) { IN(Node, PARA) jdouble r = n ? next_tab(n, at) : 0; OUT(r); }

J(void, layout_Paragraph_SetJustificationMode, jlong h, jint v)
{
	IN(Node, PARA)
	if (n && (v < 0 || v > 3)) fail(e, "Justification mode must be 0 to 3");
	else if (n) n->just = v;
	OUT();
}

GETTER(jint, layout_Paragraph_GetJustificationMode, PARA, n->just)
GETTER(jdouble, layout_Paragraph_GetBorderThickness, PARA, n->bt)
GETTER(jdouble, layout_Paragraph_GetDefaultTabStop, PARA, n->dts)
GETTER(jdouble, layout_Paragraph_GetEndIndent, PARA, n->ei)
GETTER(jdouble, layout_Paragraph_GetSpaceAfter, PARA, n->sa)
GETTER(jdouble, layout_Paragraph_GetSpaceBefore, PARA, n->sb)
GETTER(jint, layout_Paragraph_GetSpacesPerTab, PARA, n->spt)
GETTER(jdouble, layout_Paragraph_GetStartIndent, PARA, n->si)
GETTER(jdouble, layout_Paragraph_GetTextIndent, PARA, n->ti)
GETTER(jboolean, layout_Paragraph_IsDisplayRtl, PARA, n->rtl)
BORDER(layout_Paragraph_SetBorder, PARA)
SETTER(layout_Paragraph_SetDefaultTabStop, PARA, jdouble, n->dts = v)
SETTER(layout_Paragraph_SetDisplayRtl, PARA, jboolean, n->rtl = v)
SETTER(layout_Paragraph_SetEndIndent, PARA, jdouble, n->ei = v)
SETTER(layout_Paragraph_SetSpaceAfter, PARA, jdouble, n->sa = v)
SETTER(layout_Paragraph_SetSpaceBefore, PARA, jdouble, n->sb = v)
SETTER(layout_Paragraph_SetSpacesPerTab, PARA, jint, n->spt = v)
SETTER(layout_Paragraph_SetStartIndent, PARA, jdouble, n->si = v)
SETTER(layout_Paragraph_SetTextIndent, PARA, jdouble, n->ti = v)

/* ---- List and ListItem ---- */
ADD(layout_List_AddItem, LIST, ITEM)
GETTER(jlong, layout_List_AsContentElement, LIST, h)
GETTER(jint, layout_List_Id, LIST, n->id)
GETTER(jint, layout_List_Level, LIST, n->level)
SETTER(layout_List_SetStartIndex, LIST, jint, n->start = v)

/* Joins the latest earlier list of the same level: same id, item indexes go on from it. */
J(void, layout_List_ContinueList, jlong h)
{
	int i;
	IN(Node, LIST)
	if (n) {
		for (i = 0; n->doc->own[i] != n; i++) ;
		while (--i >= 0) {
			Node *p = n->doc->own[i];
			if (p->kind == LIST && p->level == n->level) { n->cont = p; n->id = p->id; break; }
		}
	}
	OUT();
}

J(void, layout_List_SetNumberFormat, jlong h, jint f, jstring suffix, jboolean use_font)
{
	char *s;
	IN(Node, LIST)
	if (n && (f < 0 || f > 11)) fail(e, "Number format must be 0 to 11");
	else if (n && (s = str(e, suffix))) { free(n->suffix); n->suffix = s; n->fmt = f; n->usefont = use_font; }
	OUT();
}

static int base(Node *l) { return l->cont ? base(l->cont) + l->cont->nkid : 0; }

ADD(layout_ListItem_AddList, ITEM, LIST)
ADD(layout_ListItem_AddParagraph, ITEM, PARA)
GETTER(jlong, layout_ListItem_AsContentElement, ITEM, h)
GETTER(jint, layout_ListItem_Id, ITEM, n->up->id)
GETTER(jint, layout_ListItem_Index, ITEM, base(n->up) + idx(n))
GETTER(jint, layout_ListItem_Level, ITEM, n->up->level)

/* ---- Table, TableRow, TableCell ---- */
static int columns(Node *t) { int i, m = 0; for (i = 0; i < t->nkid; i++) if (t->kid[i]->nkid > m) m = t->kid[i]->nkid; return m; }

ADD(layout_Table_AddTableRow, TABLE, ROW)
GETTER(jdouble, layout_Table_GetBorderThickness, TABLE, n->bt)
GETTER(jdouble, layout_Table_GetDefaultRowHeight, TABLE, n->drh)
GETTER(jint, layout_Table_GetNumColumns, TABLE, columns(n))
GETTER(jint, layout_Table_GetNumRows, TABLE, n->nkid)
BORDER(layout_Table_SetBorder, TABLE)
SETTER(layout_Table_SetDefaultColumnWidth, TABLE, jdouble, n->dcw = v)
SETTER(layout_Table_SetDefaultRowHeight, TABLE, jdouble, n->drh = v)

/* The cell covering (row, col); a merged cell covers the cells it spans. */
J(jlong, layout_Table_GetTableCell, jlong h, jint row, jint col)
{
	int i, j;
	jlong r = 0;
	IN(Node, TABLE)
	for (i = 0; n && !r && i < n->nkid && i <= row; i++)
		for (j = 0; !r && j < n->kid[i]->nkid && j <= col; j++) {
			Node *x = n->kid[i]->kid[j];
			if (row < i + x->rs && col < j + x->cs) r = H(x);
		}
	if (n && !r) fail(e, "No cell at this row and column");
	OUT(r);
}

ADD(layout_TableRow_AddTableCell, ROW, CELL)
GETTER(jint, layout_TableRow_GetNumColumns, ROW, n->nkid)
SETTER(layout_TableRow_SetRowHeight, ROW, jdouble, n->h = v)

/* Unset sizes come from the table defaults and the spanned rows. */
static double cell_height(Node *n)
{
	Node *t = n->up->up;
	double s = 0;
	int i;
	if (n->h > 0) return n->h;
	for (i = idx(n->up); i < t->nkid && i < idx(n->up) + n->rs; i++) s += t->kid[i]->h > 0 ? t->kid[i]->h : t->drh;
	return s;
}

ADD(layout_TableCell_AddParagraph, CELL, PARA)
ADD(layout_TableCell_AddTable, CELL, TABLE)
GETTER(jdouble, layout_TableCell_GetBorderThickness, CELL, n->bt)
GETTER(jdouble, layout_TableCell_GetHeight, CELL, cell_height(n))
GETTER(jdouble, layout_TableCell_GetWidth, CELL, n->w > 0 ? n->w : n->up->up->dcw * n->cs)
GETTER(jint, layout_TableCell_GetHorizontalAlignment, CELL, n->ha)
GETTER(jint, layout_TableCell_GetVerticalAlignment, CELL, n->va)
COLOR(layout_TableCell_SetBackgroundColor, CELL, bg)
BORDER(layout_TableCell_SetBorder, CELL)
SETTER(layout_TableCell_SetHeight, CELL, jdouble, n->h = v)
SETTER(layout_TableCell_SetWidth, CELL, jdouble, n->w = v)
SETTER(layout_TableCell_SetHorizontalAlignment, CELL, jint, if (v < 1 || v > 3) fail(e, "Alignment must be 1 to 3"); else n->ha = v)
SETTER(layout_TableCell_SetVerticalAlignment, CELL, jint, if (v < 1 || v > 3) fail(e, "Alignment must be 1 to 3"); else n->va = v)

/* The cell spans num more cells down or right, which must exist; answers the cell itself. */
static jlong merge(JNIEnv *e, jlong h, int num, int down)
{
	int i, ok;
	IN(Node, CELL)
	if (n) {
		Node *row = n->up, *t = row->up;
		int r = idx(row), col = idx(n);
		ok = num >= 0 && (down ? r + num < t->nkid : col + num < row->nkid);
		for (i = 1; ok && down && i <= num; i++) ok = t->kid[r + i]->nkid > col;
		if (!ok) { fail(e, "Not enough cells to merge"); h = 0; }
		else if (down) n->rs = num + 1;
		else n->cs = num + 1;
	}
	OUT(n ? h : 0);
}

J(jlong, layout_TableCell_MergeCellsDown, jlong h, jint num) { return merge(e, h, num, 1); }
J(jlong, layout_TableCell_MergeCellsRight, jlong h, jint num) { return merge(e, h, num, 0); }

/* ---- CMS signature options ---- */
J(jlong, pdf_CMSSignatureOptions_Create)
{
	Cms *o = calloc(1, sizeof *o);
	o->kind = CMS;
	pthread_mutex_lock(&mu);
	enroll(o);
	OUT(H(o));
}

J(void, pdf_CMSSignatureOptions_AddTimestampToken, jlong h, jbyteArray token)
{
	IN(Cms, CMS)
	if (n && !token) {
		fail(e, "Null timestamp token");
	} else if (n) {
		jsize k = (*e)->GetArrayLength(e, token);
		n->tok = grow(n->tok, n->n, sizeof *n->tok);
		n->len = grow(n->len, n->n, sizeof *n->len);
		n->tok[n->n] = malloc(k ? k : 1);
		(*e)->GetByteArrayRegion(e, token, 0, k, n->tok[n->n]);
		n->len[n->n++] = k;
	}
	OUT();
}

J(void, pdf_CMSSignatureOptions_Destroy, jlong h)
{
	IN(Cms, CMS)
	if (n) {
		while (n->n) free(n->tok[--n->n]);
		free(n->tok); free(n->len);
		retire(n);
		free(n);
	}
	OUT();
}

/* ---- optional modules and templates: not available ---- */
J(jboolean, pdf_AdvancedImagingModule_IsModuleAvailable) { return JNI_FALSE; }
J(jboolean, pdf_StructuredOutputModule_IsModuleAvailable) { return JNI_FALSE; }
J(jboolean, pdf_DataExtractionModule_IsModuleAvailable, jint engine) { return JNI_FALSE; }

#define NO_DX "Data extraction module not available"
J(jstring, pdf_DataExtractionModule_ExtractDataAsString, jstring in, jint engine, jlong o) { return fail(e, NO_DX); }
J(void, pdf_DataExtractionModule_ExtractData, jstring in, jstring out, jint engine, jlong o) { fail(e, NO_DX); }
J(void, pdf_DataExtractionModule_ExtractToXLSX, jstring in, jstring out, jlong o) { fail(e, NO_DX); }
J(void, pdf_DataExtractionModule_ExtractToXLSXWithFilter, jstring in, jlong filter, jlong o) { fail(e, NO_DX); }
J(void, pdf_DataExtractionModule_DetectAndAddFormFieldsToPDF, jlong doc, jlong o) { fail(e, NO_DX); }

#define NO_TPL "Template document not available: this engine makes no templates, so the handle is not one of its own"
J(void, pdf_TemplateDocument_CancelConversion, jlong h) { fail(e, NO_TPL); }
J(void, pdf_TemplateDocument_Destroy, jlong h) { fail(e, NO_TPL); }
J(jlong, pdf_TemplateDocument_FillTemplateJson, jlong h, jstring data) { fail(e, NO_TPL); return 0; }
J(jint, pdf_TemplateDocument_GetConversionStatus, jlong h) { fail(e, NO_TPL); return 0; }
J(jstring, pdf_TemplateDocument_GetErrorString, jlong h) { return fail(e, NO_TPL); }
J(jint, pdf_TemplateDocument_GetNumWarnings, jlong h) { fail(e, NO_TPL); return 0; }
J(jstring, pdf_TemplateDocument_GetTemplateKeysJson, jlong h) { return fail(e, NO_TPL); }
J(jstring, pdf_TemplateDocument_GetWarningString, jlong h, jint i) { return fail(e, NO_TPL); }
J(jboolean, pdf_TemplateDocument_IsCancelled, jlong h) { fail(e, NO_TPL); return 0; }
J(void, pdf_TemplateDocument_FillTemplateJsonToOffice, jlong h, jstring data, jstring path) { fail(e, NO_TPL); }
