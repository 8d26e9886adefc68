// Stand-in for the signing/viewing SDK, which can't be had; only what the app calls.
package com.mobbeel.mobbsign.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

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
 * Plain document view: reads a PDF's page count and form fields, pages and zooms, captures a
 * drawn signature and appends a stamp record to the document. Every report is synchronous.
 * Error codes: 0 document can't be shown, 2 nothing to stamp, 4 no form to save.
 */
public class MobbSignView extends View {
    private static final int SIGNATURE_WIDTH = 300, SIGNATURE_HEIGHT = 150;
    /** Clear button, relative to the signature box: 200 px right of its left edge, 50 px above it. */
    private static final float CLEAR_BUTTON_LEFT = 200, CLEAR_BUTTON_TOP = -50;
    private static final float ZOOM_STEP = 0.5f, ZOOM_MIN = 1f, ZOOM_MAX = 3f;
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern NAME = Pattern.compile("/T\\s*\\(((?:\\\\.|[^\\\\)])*)\\)");
    private static final Pattern VALUE = Pattern.compile("/V\\s*\\(((?:\\\\.|[^\\\\)])*)\\)");

    private final Bundle properties;
    private final Map<String, String> fields = new LinkedHashMap<>();
    private final List<String> timestampServers = new ArrayList<>();
    private SignatureConfiguration signatureConfiguration;
    private PublicKey encryptionKey;
    private byte[] document, signedDocument;
    private int pageCount, currentPage = 1;
    private float zoomLevel = ZOOM_MIN;
    private boolean formSaved, annotating;
    private Bitmap signature, stampImage;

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
        formSaved = annotating = false;
        currentPage = 1;
        zoomLevel = ZOOM_MIN;
        pageCount = 0;
        for (Matcher m = PAGE.matcher(text); m.find(); ) pageCount++;
        pageCount = Math.max(1, pageCount);
        fields.clear();
        for (String object : text.split("endobj")) {
            Matcher n = NAME.matcher(object);
            if (!object.contains("/FT") || !n.find()) continue;
            Matcher v = VALUE.matcher(object);
            fields.put(unescape(n.group(1)), v.find() ? unescape(v.group(1)) : "");
        }
        if (documentShownListener != null) documentShownListener.onDocumentShown(true);
    }

    public int getPageCount() { return pageCount; }

    public int getCurrentPage() { return currentPage; }

    public void goToNextPage() { goToPage(currentPage + 1); }

    public void goToPreviousPage() { goToPage(currentPage - 1); }

    private void goToPage(int page) {
        if (document == null || page < 1 || page > pageCount) return;
        currentPage = page;
        if (pageChangedListener != null) pageChangedListener.onPageChanged(currentPage, pageCount);
    }

    /** Returns whether it can zoom in further. */
    public boolean zoomIn() {
        zoomLevel = Math.min(ZOOM_MAX, zoomLevel + ZOOM_STEP);
        return zoomLevel < ZOOM_MAX;
    }

    /** Returns whether it can zoom out further. */
    public boolean zoomOut() {
        zoomLevel = Math.max(ZOOM_MIN, zoomLevel - ZOOM_STEP);
        return zoomLevel > ZOOM_MIN;
    }

    public float getZoomLevel() { return zoomLevel; }

    public boolean isEditable() {
        return !fields.isEmpty() && properties.getBoolean("pdf.form.editable", false) && !formSaved;
    }

    public Map<String, String> getFields() { return Collections.unmodifiableMap(fields); }

    /** What a user's typing into a form field does; only existing fields of an editable form. */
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

    /** Captures a signature on the pad (a drawn stroke) and places it in the signature box. */
    public void signDocument() {
        if (document == null) {
            error(2);
            return;
        }
        signature = Bitmap.createBitmap(SIGNATURE_WIDTH, SIGNATURE_HEIGHT, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(6);
        new Canvas(signature).drawLine(20, 110, 280, 40, paint);
        if (signatureAcquiredListener != null) signatureAcquiredListener.onSignatureAcquired();
    }

    public void deleteSignature() { signature = null; }

    public void setStampImage(Bitmap stampImage) { this.stampImage = stampImage; }

    public void stampDocument() {
        if (document == null || signature == null || signedDocument != null) {
            error(2);
            return;
        }
        String signer = signatureConfiguration == null ? null : signatureConfiguration.getSignerName();
        String record = "\n% stamp page=" + currentPage + " signer=" + signer + " stamp="
                + (stampImage == null ? "none" : stampImage.getWidth() + "x" + stampImage.getHeight())
                + " signature=" + SIGNATURE_WIDTH + "x" + SIGNATURE_HEIGHT + "\n%%EOF\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(document, 0, document.length);
        byte[] tail = record.getBytes(StandardCharsets.UTF_8);
        out.write(tail, 0, tail.length);
        signedDocument = out.toByteArray();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        signature.compress(Bitmap.CompressFormat.PNG, 100, png);
        Bitmap scaled = Bitmap.createScaledBitmap(signature, SIGNATURE_WIDTH / 2, SIGNATURE_HEIGHT / 2, true);
        int left = boxLeft(), top = boxTop();
        if (documentSignedListener != null) documentSignedListener.onDocumentSigned(signedDocument,
                png.toByteArray(), scaled, currentPage, new Rect(left, top, left + SIGNATURE_WIDTH, top + SIGNATURE_HEIGHT));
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

    public void saveAnnotations() {
        if (!annotating) return;
        annotating = false;
        byte[] data = ("% annotations page=" + currentPage + "\n").getBytes(StandardCharsets.US_ASCII);
        if (annotationSavedListener != null) annotationSavedListener.onAnnotationSaved(data);
    }

    public void deleteAnnotations() { annotating = false; }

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
        pageCount = 0;
    }

    /** Nothing is cached beyond the open document. */
    public void purgeMemory() {}

    /** While a signature is placed (not yet stamped), touches go to the signature box listener. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (signature == null || signedDocument != null || touchListener == null) return super.onTouchEvent(event);
        touchListener.onTouch(event, boxLeft(), boxTop(), CLEAR_BUTTON_LEFT, CLEAR_BUTTON_TOP);
        return true;
    }

    private int boxLeft() { return properties.getInt("signaturebox.background.margin.left", 0); }

    private int boxTop() { return properties.getInt("signaturebox.background.margin.top", 0); }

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
