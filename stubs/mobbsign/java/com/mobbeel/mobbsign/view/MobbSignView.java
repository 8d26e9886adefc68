// Stand-in for the signing/viewing SDK, which can't be had; only what the app calls.
package com.mobbeel.mobbsign.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.mobbeel.mobbsign.license.LicenseStatusListener;
import com.mobbeel.mobbsign.license.MobbSignLicenseResult;
import com.mobbeel.mobbsign.signature.SignatureConfiguration;
import com.soldebex.common.PDFNetException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain document view: reads a PDF's pages and form fields (value, place and page), draws the open
 * page as a sheet scaled by the zoom level, lets the user type into an editable form's fields, draw
 * notes and draw a signature in a box and move it, then appends what the user did to the document
 * as comment records. Every report is synchronous.
 * Error codes: 0 document can't be shown, 2 nothing to stamp, 4 no form to save.
 * The sheet is a 595 x 842 page, 16 px from the view's top left corner and as wide as the view
 * less 32 px at zoom 1. The signature box opens in the middle of the view.
 */
public class MobbSignView extends View {
    private static final int SIGNATURE_WIDTH = 300, SIGNATURE_HEIGHT = 150;
    /** Clear button, 70 x 50 px, relative to the signature box: 200 px right of its left edge, 50 px above it. */
    private static final float CLEAR_BUTTON_LEFT = 200, CLEAR_BUTTON_TOP = -50;
    private static final float ZOOM_STEP = 0.5f, ZOOM_MIN = 1f, ZOOM_MAX = 3f;
    private static final float MARGIN = 16, PAGE_WIDTH = 595, PAGE_HEIGHT = 842, TAP_SLOP = 10;
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+\\d+\\s+obj");
    private static final Pattern NAME = Pattern.compile("/T\\s*\\(((?:\\\\.|[^\\\\)])*)\\)");
    private static final Pattern VALUE = Pattern.compile("/V\\s*\\(((?:\\\\.|[^\\\\)])*)\\)");
    private static final Pattern PARENT = Pattern.compile("/P\\s+(\\d+)\\s+\\d+\\s+R");
    private static final Pattern RECT = Pattern.compile("/Rect\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)");

    /** A line the user drew: through page points for a note, box points for the signature. */
    private static final class Stroke {
        final int page;
        final List<PointF> points = new ArrayList<>();

        Stroke(int page) { this.page = page; }

        String points() {
            StringBuilder out = new StringBuilder();
            for (PointF p : points) out.append(out.length() == 0 ? "" : " ").append(Math.round(p.x)).append(',').append(Math.round(p.y));
            return out.toString();
        }
    }

    private final Bundle properties;
    private final Map<String, String> fields = new LinkedHashMap<>();
    /** Each field's place on its page, top-down page units, and its page. */
    private final Map<String, RectF> fieldPlaces = new HashMap<>();
    private final Map<String, Integer> fieldPages = new HashMap<>();
    private final List<Stroke> notes = new ArrayList<>(), draftNotes = new ArrayList<>(), ink = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> timestampServers = new ArrayList<>();
    private SignatureConfiguration signatureConfiguration;
    private PublicKey encryptionKey;
    private byte[] document, signedDocument;
    private int pageCount, currentPage = 1;
    private float zoomLevel = ZOOM_MIN;
    private boolean formSaved, annotating, signatureAcquired;
    private Bitmap signature, stampImage;
    /** The signature box, in view pixels; the stroke under the finger, where it went down and last was. */
    private float boxLeft, boxTop, downX, downY, lastX, lastY;
    private Stroke stroke;

    private SignatureBoxOnTouchListener touchListener;
    private MobbSignSignatureAcquiredListener signatureAcquiredListener;
    private MobbSignErrorOccurredListener errorListener;
    private MobbSignDocumentSignedListener documentSignedListener;
    private MobbSignPageChangedListener pageChangedListener;
    private MobbSignDocumentShownListener documentShownListener;
    private MobbSignDocumentFormSavedListener formSavedListener;
    private MobbSignAnnotationSavedListener annotationSavedListener;
    private MobbSignProcessEndListener processEndListener;

    public MobbSignView(Context context, Bundle properties) {
        super(context);
        this.properties = properties != null ? properties : new Bundle();
    }

    /** No key is accepted: the result is always INVALID, reported at once. */
    public void configureLicense(String key, LicenseStatusListener listener) {
        if (listener != null) listener.onLicenseStatusChecked(new Date(), MobbSignLicenseResult.INVALID);
    }

    public void loadPDFDocument(String path, String name) {
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(new File(path).toPath());
        } catch (IOException | RuntimeException e) {
            bytes = null;
        }
        String text = bytes == null ? "" : new String(bytes, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            error(0);
            return;
        }
        document = bytes;
        signedDocument = null;
        signature = null;
        formSaved = annotating = signatureAcquired = false;
        currentPage = 1;
        zoomLevel = ZOOM_MIN;
        notes.clear();
        draftNotes.clear();
        fields.clear();
        String[] objects = text.split("endobj");
        List<String> pages = new ArrayList<>();
        for (String object : objects) {
            Matcher o = OBJECT.matcher(object);
            if (PAGE.matcher(object).find()) pages.add(o.find() ? o.group(1) : "");
        }
        pageCount = Math.max(1, pages.size());
        for (String object : objects) {
            Matcher n = NAME.matcher(object);
            if (!object.contains("/FT") || !n.find()) continue;
            Matcher v = VALUE.matcher(object), p = PARENT.matcher(object), r = RECT.matcher(object);
            String field = unescape(n.group(1));
            fields.put(field, v.find() ? unescape(v.group(1)) : "");
            fieldPages.put(field, p.find() ? Math.max(1, pages.indexOf(p.group(1)) + 1) : 1);
            // A field with no place of its own is put in a row below the others.
            float[] c = r.find() ? new float[]{Float.parseFloat(r.group(1)), Float.parseFloat(r.group(2)),
                    Float.parseFloat(r.group(3)), Float.parseFloat(r.group(4))}
                    : new float[]{150, 800 - 40 * fields.size(), 400, 820 - 40 * fields.size()};
            fieldPlaces.put(field, new RectF(Math.min(c[0], c[2]), PAGE_HEIGHT - Math.max(c[1], c[3]),
                    Math.max(c[0], c[2]), PAGE_HEIGHT - Math.min(c[1], c[3])));
        }
        invalidate();
        if (documentShownListener != null) documentShownListener.onDocumentShown(true);
    }

    public int getPageCount() { return pageCount; }

    public int getCurrentPage() { return currentPage; }

    public void goToNextPage() { goToPage(currentPage + 1); }

    public void goToPreviousPage() { goToPage(currentPage - 1); }

    private void goToPage(int page) {
        if (document == null || page < 1 || page > pageCount) return;
        currentPage = page;
        invalidate();
        if (pageChangedListener != null) pageChangedListener.onPageChanged(currentPage, pageCount);
    }

    /** Returns whether it can zoom in further. */
    public boolean zoomIn() {
        zoomLevel = Math.min(ZOOM_MAX, zoomLevel + ZOOM_STEP);
        invalidate();
        return zoomLevel < ZOOM_MAX;
    }

    /** Returns whether it can zoom out further. */
    public boolean zoomOut() {
        zoomLevel = Math.max(ZOOM_MIN, zoomLevel - ZOOM_STEP);
        invalidate();
        return zoomLevel > ZOOM_MIN;
    }

    public float getZoomLevel() { return zoomLevel; }

    public boolean isEditable() {
        return !fields.isEmpty() && properties.getBoolean("pdf.form.editable", false) && !formSaved;
    }

    public Map<String, String> getFields() { return Collections.unmodifiableMap(fields); }

    /** What the user's typing into a form field does; only existing fields of an editable form. */
    public boolean setFieldValue(String name, String value) {
        if (!isEditable() || !fields.containsKey(name)) return false;
        fields.put(name, value == null ? "" : value);
        return true;
    }

    public void saveForms() {
        if (document == null) {
            error(4);
            return;
        }
        formSaved = true;
        if (formSavedListener != null) formSavedListener.onDocumentFormSaved(new LinkedHashMap<>(fields));
        if (documentShownListener != null) documentShownListener.onDocumentShown(true);
    }

    /**
     * Shows the empty signature box in the middle of the view. The finger's stroke in it draws the
     * signature, acquired when the finger lifts; after that a drag on the box moves it.
     */
    public void signDocument() {
        if (document == null) {
            error(2);
            return;
        }
        signature = Bitmap.createBitmap(SIGNATURE_WIDTH, SIGNATURE_HEIGHT, Bitmap.Config.ARGB_8888);
        signatureAcquired = false;
        ink.clear();
        boxLeft = Math.max(0, (getWidth() - SIGNATURE_WIDTH) / 2f);
        boxTop = Math.max(-CLEAR_BUTTON_TOP, (getHeight() - SIGNATURE_HEIGHT) / 2f);
        invalidate();
    }

    public void deleteSignature() {
        signature = null;
        signatureAcquired = false;
        invalidate();
    }

    public void setStampImage(Bitmap stampImage) { this.stampImage = stampImage; }

    /**
     * Appends to the document what the user did: the stamp with the signature's page and box (page
     * units), the signature's strokes (box pixels), the form's values and the saved notes. Called
     * again, as when a send is tried once more, it stamps the unsigned document afresh.
     */
    public void stampDocument() {
        if (document == null || !signatureAcquired) {
            error(2);
            return;
        }
        String signer = signatureConfiguration == null ? null : signatureConfiguration.getSignerName();
        PointF from = toPage(boxLeft, boxTop), to = toPage(boxLeft + SIGNATURE_WIDTH, boxTop + SIGNATURE_HEIGHT);
        Rect box = new Rect(Math.round(from.x), Math.round(from.y), Math.round(to.x), Math.round(to.y));
        StringBuilder record = new StringBuilder("\n% stamp page=").append(currentPage).append(" signer=").append(signer)
                .append(" stamp=").append(stampImage == null ? "none" : stampImage.getWidth() + "x" + stampImage.getHeight())
                .append(" signature=").append(SIGNATURE_WIDTH).append('x').append(SIGNATURE_HEIGHT)
                .append(" box=").append(box.left).append(',').append(box.top).append(',').append(box.right).append(',').append(box.bottom);
        for (Stroke s : ink) record.append("\n% ink ").append(s.points());
        for (Map.Entry<String, String> f : fields.entrySet()) record.append("\n% field ").append(f.getKey()).append('=').append(f.getValue());
        record.append(noteRecords(notes)).append("\n%%EOF\n");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(document, 0, document.length);
        byte[] tail = record.toString().getBytes(StandardCharsets.UTF_8);
        out.write(tail, 0, tail.length);
        signedDocument = out.toByteArray();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        signature.compress(Bitmap.CompressFormat.PNG, 100, png);
        Bitmap scaled = Bitmap.createScaledBitmap(signature, SIGNATURE_WIDTH / 2, SIGNATURE_HEIGHT / 2, true);
        if (documentSignedListener != null) documentSignedListener.onDocumentSigned(signedDocument,
                png.toByteArray(), scaled, currentPage, box);
    }

    public void endProcess() {
        if (signedDocument == null) error(2);
        else if (processEndListener != null) processEndListener.onProcessEnd(signedDocument);
    }

    public boolean isSigned() throws PDFNetException {
        if (document == null) throw new PDFNetException("No document loaded");
        return signedDocument != null;
    }

    public void annotDocument() {
        if (document != null && properties.getBoolean("enable.annotations", false)) annotating = true;
    }

    /** Keeps the notes drawn since annotating began and hands their records to the listener. */
    public void saveAnnotations() {
        if (!annotating) return;
        annotating = false;
        notes.addAll(draftNotes);
        byte[] data = noteRecords(draftNotes).getBytes(StandardCharsets.US_ASCII);
        draftNotes.clear();
        invalidate();
        if (annotationSavedListener != null) annotationSavedListener.onAnnotationSaved(data);
    }

    /** Drops the notes not saved. */
    public void deleteAnnotations() {
        annotating = false;
        draftNotes.clear();
        invalidate();
    }

    public void configureNextSignature(SignatureConfiguration configuration) { signatureConfiguration = configuration; }

    public void addTimestampServer(String url, String user, String password) { timestampServers.add(url); }

    public void setEncryptionKey(PublicKey key) { encryptionKey = key; }

    /** Nothing runs in the background, so pausing and resuming change nothing. */
    public void pause() {}

    public void resume() {}

    public void destroy() {
        document = signedDocument = null;
        signature = stampImage = null;
        fields.clear();
        notes.clear();
        draftNotes.clear();
        pageCount = 0;
    }

    /** Nothing is cached beyond the open document. */
    public void purgeMemory() {}

    /**
     * While the signature box shows (not yet stamped) every touch goes to the signature box
     * listener, then draws the signature or moves the box. While annotating, a drag draws a note;
     * on an editable form, a tap on a field asks for its value.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (document == null) return super.onTouchEvent(event);
        float x = event.getX(), y = event.getY();
        int action = event.getActionMasked();
        if (signature != null && signedDocument == null) {
            if (touchListener != null) touchListener.onTouch(event, boxLeft, boxTop, CLEAR_BUTTON_LEFT, CLEAR_BUTTON_TOP);
            if (action == MotionEvent.ACTION_DOWN) {
                boolean inBox = signature != null && x >= boxLeft && x <= boxLeft + SIGNATURE_WIDTH && y >= boxTop && y <= boxTop + SIGNATURE_HEIGHT;
                stroke = inBox ? new Stroke(currentPage) : null;
                if (inBox && !signatureAcquired) ink.add(stroke);
            } else if (stroke != null && action == MotionEvent.ACTION_MOVE) {
                if (signatureAcquired) {
                    boxLeft = Math.max(0, Math.min(getWidth() - SIGNATURE_WIDTH, boxLeft + x - lastX));
                    boxTop = Math.max(-CLEAR_BUTTON_TOP, Math.min(getHeight() - SIGNATURE_HEIGHT, boxTop + y - lastY));
                } else {
                    paint.setColor(Color.BLACK);
                    paint.setStrokeWidth(4);
                    new Canvas(signature).drawLine(lastX - boxLeft, lastY - boxTop, x - boxLeft, y - boxTop, paint);
                }
            } else if (stroke != null && action == MotionEvent.ACTION_UP && !signatureAcquired && stroke.points.size() > 1) {
                signatureAcquired = true;
                if (signatureAcquiredListener != null) signatureAcquiredListener.onSignatureAcquired();
            }
            if (stroke != null && !signatureAcquired) stroke.points.add(new PointF(x - boxLeft, y - boxTop));
        } else if (annotating) {
            if (action == MotionEvent.ACTION_DOWN) draftNotes.add(stroke = new Stroke(currentPage));
            if (stroke != null && action != MotionEvent.ACTION_UP) stroke.points.add(toPage(x, y));
        } else if (isEditable()) {
            if (action == MotionEvent.ACTION_UP && Math.abs(x - downX) < TAP_SLOP && Math.abs(y - downY) < TAP_SLOP) {
                PointF at = toPage(x, y);
                for (String name : fields.keySet()) {
                    if (fieldPages.get(name) == currentPage && fieldPlaces.get(name).contains(at.x, at.y)) editField(name);
                }
            }
        } else {
            return super.onTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_DOWN) {
            downX = x;
            downY = y;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /** A small dialog with a text box for the field's value. */
    private void editField(String name) {
        EditText text = new EditText(getContext());
        text.setText(fields.get(name));
        new AlertDialog.Builder(getContext()).setTitle(name).setView(text)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    setFieldValue(name, text.getText().toString());
                    invalidate();
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** The open page as a sheet with its number, named fields and notes, then the signature box over it. */
    @Override
    protected void onDraw(Canvas canvas) {
        if (document == null) return;
        canvas.save();
        canvas.translate(MARGIN, MARGIN);
        canvas.scale(scale(), scale());
        fill(Color.WHITE);
        canvas.drawRect(0, 0, PAGE_WIDTH, PAGE_HEIGHT, paint);
        fill(Color.DKGRAY);
        paint.setTextSize(16);
        canvas.drawText("page " + currentPage + " / " + pageCount, 24, 32, paint);
        for (String name : fields.keySet()) {
            if (fieldPages.get(name) != currentPage) continue;
            RectF place = fieldPlaces.get(name);
            fill(Color.GRAY);
            paint.setTextSize(10);
            canvas.drawText(name, place.left, place.top - 3, paint);
            fill(isEditable() ? 0xFFFFF9C4 : 0xFFECEFF1);
            canvas.drawRect(place, paint);
            fill(Color.BLACK);
            paint.setTextSize(place.height() * 0.7f);
            canvas.drawText(fields.get(name), place.left + 4, place.bottom - place.height() * 0.25f, paint);
        }
        paint.setColor(0xFFD32F2F);
        paint.setStrokeWidth(3);
        for (List<Stroke> list : List.of(notes, draftNotes)) {
            for (Stroke note : list) {
                if (note.page == currentPage) drawLines(canvas, note);
            }
        }
        canvas.restore();
        if (signature == null) return;
        int resource = properties.getInt("signaturebox.background.resource");
        if (resource != 0) {
            Drawable background = getContext().getDrawable(resource);
            background.setBounds((int) boxLeft - properties.getInt("signaturebox.background.margin.left"),
                    (int) boxTop - properties.getInt("signaturebox.background.margin.top"),
                    (int) boxLeft + SIGNATURE_WIDTH + properties.getInt("signaturebox.background.margin.right"),
                    (int) boxTop + SIGNATURE_HEIGHT + properties.getInt("signaturebox.background.margin.bottom"));
            background.draw(canvas);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF1565C0);
        paint.setStrokeWidth(2);
        canvas.drawRect(boxLeft, boxTop, boxLeft + SIGNATURE_WIDTH, boxTop + SIGNATURE_HEIGHT, paint);
        canvas.drawBitmap(signature, boxLeft, boxTop, null);
        if (signedDocument != null) return;
        fill(0xFFC62828);
        canvas.drawRect(boxLeft + CLEAR_BUTTON_LEFT, boxTop + CLEAR_BUTTON_TOP, boxLeft + CLEAR_BUTTON_LEFT + 70, boxTop, paint);
        fill(Color.WHITE);
        paint.setTextSize(20);
        canvas.drawText("Clear", boxLeft + CLEAR_BUTTON_LEFT + 8, boxTop - 18, paint);
    }

    private void fill(int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
    }

    private void drawLines(Canvas canvas, Stroke stroke) {
        for (int i = 1; i < stroke.points.size(); i++) {
            PointF a = stroke.points.get(i - 1), b = stroke.points.get(i);
            canvas.drawLine(a.x, a.y, b.x, b.y, paint);
        }
    }

    /** View pixels per page unit: the sheet fits the view's width at zoom 1. */
    private float scale() { return Math.max(1, getWidth() - 2 * MARGIN) / PAGE_WIDTH * zoomLevel; }

    private PointF toPage(float x, float y) { return new PointF((x - MARGIN) / scale(), (y - MARGIN) / scale()); }

    private static String noteRecords(List<Stroke> list) {
        StringBuilder out = new StringBuilder();
        for (Stroke note : list) out.append("\n% note page=").append(note.page).append(" points=").append(note.points());
        return out.toString();
    }

    private void error(int code) {
        if (errorListener != null) errorListener.onErrorOccurred(code, new HashMap<>());
    }

    private static String unescape(String s) { return s.replaceAll("\\\\(.)", "$1"); }

    public void setOnSignatureBoxOnTouchListener(SignatureBoxOnTouchListener l) { touchListener = l; }

    public void setOnSignatureAcquiredListener(MobbSignSignatureAcquiredListener l) { signatureAcquiredListener = l; }

    public void setOnErrorOccurredListener(MobbSignErrorOccurredListener l) { errorListener = l; }

    public void setOnDocumentSignedListener(MobbSignDocumentSignedListener l) { documentSignedListener = l; }

    public void setOnPageChangedListener(MobbSignPageChangedListener l) { pageChangedListener = l; }

    public void setOnDocumentShownListener(MobbSignDocumentShownListener l) { documentShownListener = l; }

    public void setOnDocumentFormSavedListener(MobbSignDocumentFormSavedListener l) { formSavedListener = l; }

    public void setOnAnnotationSavedListener(MobbSignAnnotationSavedListener l) { annotationSavedListener = l; }

    public void setOnProcessEndListener(MobbSignProcessEndListener l) { processEndListener = l; }
}
