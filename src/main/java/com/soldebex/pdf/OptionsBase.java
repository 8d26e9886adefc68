package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;
import com.soldebex.sdf.Obj;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the option classes. The options live in a dictionary; a getter that finds no entry
 * returns its own default.
 */
public class OptionsBase {

    private static final Pattern LITERAL = Pattern.compile("true|false|null|-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?");

    protected Obj dict;

    protected OptionsBase() throws PDFNetException {
        dict = new Obj(new LinkedHashMap<String, Obj>());
    }

    /**
     * Builds the options from a JSON object, e.g. {"CompareStyles": true, "OpacityA": 0.3}. Each
     * member becomes a dictionary entry; arrays and nested objects are kept as such.
     *
     * @param options the JSON text.
     * @throws PDFNetException the text is not a JSON object.
     */
    protected OptionsBase(String options) throws PDFNetException {
        int[] p = {0};
        try {
            if (options.trim().startsWith("{")) {
                dict = parse(options, p);
            }
        } catch (RuntimeException e) {
            // a bad unicode escape
        }
        if (dict == null || !options.substring(p[0]).isBlank()) {
            throw bad(options, p[0]);
        }
    }

    long getHandle() {
        return dict.__GetHandle();
    }

    protected void putBool(String key, boolean value) throws PDFNetException {
        dict.put(key, new Obj(value));
    }

    protected void putNumber(String key, double value) throws PDFNetException {
        dict.put(key, new Obj(value));
    }

    protected void putText(String key, String value) throws PDFNetException {
        dict.put(key, new Obj(value));
    }

    /**
     * Adds rects to the zones of the page at index, 0-based. Under key the dictionary holds an
     * array with one array of zones per page, each zone an array [x1, y1, x2, y2].
     */
    void putZones(String key, RectCollection rects, int index) throws PDFNetException {
        if (index < 0) {
            throw new PDFNetException("Page number must be 1 or more");
        }
        Obj pages = dict.findObj(key);
        if (pages == null || pages.isNull()) {
            dict.put(key, pages = new Obj(new ArrayList<Obj>()));
        }
        while (pages.size() <= index) {
            pages.pushBack(new Obj(new ArrayList<Obj>()));
        }
        for (double[] r : rects.rects) {
            ArrayList<Obj> zone = new ArrayList<>();
            for (double v : r) {
                zone.add(new Obj(v));
            }
            pages.getAt(index).pushBack(new Obj(zone));
        }
    }

    /**
     * Encodes a color as the number of the 32-bit value 0xFFRRGGBB read as a signed int, each
     * component (0 to 1, clamped) scaled to 0 to 255.
     */
    static double toNumber(ColorPt color) {
        int n = 0xFF;
        for (int i = 0; i < 3; i++) {
            n = n << 8 | (int) Math.round(Math.min(1, Math.max(0, color.get(i))) * 255);
        }
        return n;
    }

    /**
     * Decodes a number made by toNumber.
     */
    static ColorPt toColorPt(double number) {
        int n = (int) (long) number;
        return new ColorPt((n >> 16 & 0xFF) / 255.0, (n >> 8 & 0xFF) / 255.0, (n & 0xFF) / 255.0);
    }

    // Reads the JSON value that starts at p[0] and moves p[0] past it.
    private static Obj parse(String s, int[] p) throws PDFNetException {
        char c = skip(s, p);
        int start = p[0]++;
        if (c == '{' || c == '[') {
            LinkedHashMap<String, Obj> members = new LinkedHashMap<>();
            ArrayList<Obj> items = new ArrayList<>();
            char end = c == '{' ? '}' : ']';
            if (skip(s, p) == end) {
                p[0]++;
            } else {
                do {
                    Obj v = parse(s, p);
                    if (c == '{') {
                        expect(s, p, ':');
                        members.put(v.getAsPDFText(), parse(s, p));
                    } else {
                        items.add(v);
                    }
                } while (expect(s, p, ',', end) == ',');
            }
            return new Obj(c == '{' ? members : items);
        } else if (c == '"') {
            StringBuilder b = new StringBuilder();
            for (char d; (d = at(s, p[0]++)) != '"'; b.append(d)) {
                if (d == '\\') {
                    int k = "bfnrtu".indexOf(d = at(s, p[0]++));
                    if (k == 5) {
                        d = (char) Integer.parseInt(s.substring(p[0], p[0] += 4), 16);
                    } else if (k >= 0) {
                        d = "\b\f\n\r\t".charAt(k);
                    }
                }
            }
            return new Obj(b.toString());
        }
        Matcher m = LITERAL.matcher(s).region(start, s.length());
        if (!m.lookingAt()) {
            throw bad(s, start);
        }
        p[0] = m.end();
        String t = m.group();
        return new Obj(t.equals("null") ? null : t.equals("true") || t.equals("false") ? (Object) Boolean.valueOf(t) : Double.valueOf(t));
    }

    private static char skip(String s, int[] p) throws PDFNetException {
        while (p[0] < s.length() && Character.isWhitespace(s.charAt(p[0]))) {
            p[0]++;
        }
        return at(s, p[0]);
    }

    private static char at(String s, int i) throws PDFNetException {
        if (i >= s.length()) {
            throw bad(s, i);
        }
        return s.charAt(i);
    }

    private static char expect(String s, int[] p, char... any) throws PDFNetException {
        char c = skip(s, p);
        for (char a : any) {
            if (c == a) {
                p[0]++;
                return c;
            }
        }
        throw bad(s, p[0]);
    }

    private static PDFNetException bad(String s, int i) {
        return new PDFNetException("Bad options string at " + i + ": " + s);
    }
}
