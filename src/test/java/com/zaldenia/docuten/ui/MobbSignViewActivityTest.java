/*
 * Drives MobbSignViewActivity under Robolectric against a SigningServer, with a signed-in session
 * stored before each test. It checks viewing, signing, form filling, notes, uploads and error
 * handling. Each test fetches its document as the service lists it in a status tab and builds the
 * screen with that document and a sign-mode flag. It then acts through finger touches on the
 * window, so views on top take the taps as they would on a device. State is read back through the
 * bar labels, the texts the signing view draws, the dialogs shown and the upload requests recorded
 * by a wrapping WebServiceManager. Fetching from another tab afterwards shows where the service
 * moved the document.
 */
package com.zaldenia.docuten.ui;

import static com.zaldenia.docuten.TestSupport.waitFor;
import static com.zaldenia.docuten.ui.BaseActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mobbeel.mobbsign.view.MobbSignErrorOccurredListener;
import com.mobbeel.mobbsign.view.MobbSignView;
import com.zaldenia.docuten.R;
import com.zaldenia.docuten.TestSupport;
import com.zaldenia.docuten.api.RestClient;
import com.zaldenia.docuten.api.WebServiceManager;
import com.zaldenia.docuten.api.vo.Document;
import com.zaldenia.docuten.api.vo.request.UpdateDocumentRequest;
import com.zaldenia.docuten.server.SigningServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.lang.reflect.Field;
import java.net.URLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Coordinates given to drag are signing-view pixels. Those given to type are page units, converted
 * with scale and a 16 px margin.
 */
@RunWith(RobolectricTestRunner.class)
public class MobbSignViewActivityTest {
    private SigningServer server;
    /**
     * The Robolectric application, used for strings, system services and preferences.
     */
    private Application app;
    /**
     * Default preferences, holding the session token, the guest and external-flow flags and the
     * first-time help flag.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Stores a signed-in session so the screen has a token for its calls. Tests that need
        // another session overwrite these keys afterwards.
        TestSupport.signedIn(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void viewsAWaitingDocumentWithZoomAndPageButtonsFollowingTheView() throws Exception {
        // View mode on a waiting document shows no top bar buttons and no help.
        MobbSignViewActivity a = open(fetch("WAITING", "wait-1", "tok-ana"), false);
        assertEquals("lease-contract.pdf", ((TextView) a.findViewById(R.id.tvDocumentTitle)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.layoutTopBarButtons).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layout_help).getVisibility());
        // nav lists only the enabled zoom and page buttons. At the start, zoom out and previous
        // page are disabled.
        assertEquals("Zoom in, Next page", nav(a));
        assertEquals(List.of("page 1 / 2"), drawn(a));
        // Three zoom-ins enable zoom out. A fourth reaches the limit and disables zoom in.
        for (int i = 0; i < 3; i++) click(a, R.id.btnZoomIn);
        assertEquals("Zoom out, Zoom in, Next page", nav(a));
        click(a, R.id.btnZoomIn); // 3.0, the most
        assertEquals("Zoom out, Next page", nav(a));
        // Four zoom-outs return to the starting zoom, so only zoom in is enabled again before
        // paging.
        for (int i = 0; i < 4; i++) click(a, R.id.btnZoomOut);
        click(a, R.id.btnPageNext);
        assertEquals("Zoom in, Previous page", nav(a));
        // The view draws the label of the page it is on.
        assertEquals(List.of("page 2 / 2"), drawn(a));
        click(a, R.id.btnPagePrev);
        assertEquals("Zoom in, Next page", nav(a));
    }

    @Test
    public void withoutNetworkTheDownloadFailsWithADialogAndTheScreenCloses() throws Exception {
        Document doc = fetch("WAITING", "wait-1", "tok-ana");
        // With no active network, the screen sees no connection before it tries the download.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MobbSignViewActivity a = build(doc, false);
        // The error comes up as a dialog fragment, and the screen then finishes with
        // RESULT_CANCELED.
        assertEquals(app.getString(R.string.error_network), errorDialog(a));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // 1080 x 1920
    public void signsAPendingDocumentWithTheDrawnSignatureStampedWithTheSignerNameAndSendsIt() throws Exception {
        // Sign mode on a plain pending document: the first help text explains how to sign.
        MobbSignViewActivity a = open(fetch("PENDING", "pend-plain", "tok-ana"), true);
        List<UpdateDocumentRequest> sent = recordUploads(a);
        assertEquals(app.getString(R.string.help_how_sign), ((TextView) a.findViewById(R.id.tvHelp)).getText().toString());
        // click taps through the window, so the help overlay would take taps meant for the bar
        // until it is dismissed.
        click(a, R.id.layout_help);
        assertEquals("Sign", shown(a));
        click(a, R.id.btnSign);
        // While a signature is being drawn the top bar shows nothing.
        assertEquals("", shown(a));
        float[] box = box(a);
        // A three-point stroke inside the box. It comes back in the signed file relative to the
        // box, as 40,100 150,40 260,110.
        drag(a, box[0] + 40, box[1] + 100, box[0] + 150, box[1] + 40, box[0] + 260, box[1] + 110);
        assertEquals("Send", shown(a));
        // The first signature sets the first-time help flag and brings the help on moving the
        // signature.
        assertTrue(prefs.getBoolean(KEY_FIRST_TIME_HELP, false));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_help).getVisibility());
        assertEquals(app.getString(R.string.help_how_move_sign), ((TextView) a.findViewById(R.id.tvHelp)).getText().toString());
        click(a, R.id.layout_help);
        drag(a, box[0] + 100, box[1] + 75, box[0] + 100, box[1] + 275); // the box moves 200 px down

        // Send uploads the document, and the screen finishes with RESULT_OK. The result reports
        // the state it was opened in, PENDING, while the service now lists the document as ENDED.
        click(a, R.id.btnSend);
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("PENDING", shadowOf(a).getResultIntent().getStringExtra(EXTRA_DOC_STATE));
        assertNotNull(fetch("ENDED", "pend-plain", "tok-ana"));
        // the stamp is the name strip over the stamp image: as wide, half as tall again
        Bitmap stamp = BitmapFactory.decodeResource(a.getResources(), R.drawable.stamp_docuten);
        // The signed file comes MIME Base64 encoded. ISO-8859-1 maps each byte to one char, so
        // binary parts cannot break the text search.
        String signed = new String(Base64.getMimeDecoder().decode(sent.get(0).getDocument_signed()), StandardCharsets.ISO_8859_1);
        // The stamp's height is h + h / 2 in integer division: a 101 px image gives 151. The box
        // position is the view pixel less the 16 px margin, divided by scale. For y, the 200 px
        // move is added first.
        assertTrue(signed, signed.contains("signer=Ana Ruiz (using Docuten) stamp="
                + stamp.getWidth() + "x" + (stamp.getHeight() + stamp.getHeight() / 2) + " signature=300x150 box="
                + Math.round((box[0] - 16) / scale(a)) + "," + Math.round((box[1] + 200 - 16) / scale(a)) + ","));
        assertTrue(signed, signed.contains("\n% ink 40,100 150,40 260,110\n")); // the finger's stroke, in the box
        // A document without a form sends an empty list of form values.
        assertTrue(sent.get(0).getForm_values().isEmpty());
    }

    @Test
    public void clearButtonTakesTheSignatureBackAndRestoresNavigationWhileHelpShowsOnce() throws Exception {
        MobbSignViewActivity a = open(fetch("PENDING", "pend-plain", "tok-ana"), true);
        click(a, R.id.layout_help);
        // One zoom-in before signing, to check that clearing restores the navigation as it was.
        click(a, R.id.btnZoomIn);
        signByHand(a);
        // While a signature is on the page, every zoom and page button is disabled.
        assertEquals("", nav(a));
        click(a, R.id.layout_help);
        float[] box = box(a);
        drag(a, box[0] + 190, box[1] - 25); // left of the clear button: the signature stays
        assertEquals("Send", shown(a));
        // At 235 px across and 25 px above the box the tap lands on the clear button. That removes
        // the signature and brings back Sign.
        drag(a, box[0] + 235, box[1] - 25);
        assertEquals("Sign", shown(a));
        assertEquals("Zoom out, Zoom in", nav(a)); // zoomed once, on the only page
        // A second signature no longer brings the help, which KEY_FIRST_TIME_HELP limits to the
        // first time.
        signByHand(a);
        assertEquals("Send", shown(a));
        assertEquals(View.GONE, a.findViewById(R.id.layout_help).getVisibility());
    }

    @Test
    public void editableFormIsValidatedThenSavedBeforeSigningAndItsNonEmptyValuesAreSent() throws Exception {
        MobbSignViewActivity a = open(fetch("PENDING", "pend-form", "tok-ana"), true);
        List<UpdateDocumentRequest> sent = recordUploads(a);
        click(a, R.id.layout_help);
        // A form document shows Save before Sign, and saving checks every field at once.
        assertEquals("Save", shown(a));
        click(a, R.id.btnSave);
        // Each failing field gets its own line, in field order. The empty email is not required,
        // so it is absent.
        assertEquals("- The field fullName is required\n"
                + "- The field dni must be 8 digits followed by a capital letter\n"
                + "- The field signerName is required\n", errorDialog(a));
        // Dismissing the dialog leaves Save, since nothing was saved.
        dismissErrorDialog(a);
        assertEquals("Save", shown(a));

        // each field at its /Rect on the page: [150 y 400 y+20], y = 700, 660, 620, 580
        type(a, 275, 710, "Ana Ruiz");
        type(a, 275, 670, "12345678Z");
        type(a, 275, 630, "");
        type(a, 275, 590, "Ana Ruiz");
        // drawn gives the page label, then each field's name and value in page order, the empty
        // email included.
        assertEquals(List.of("page 1 / 1", "fullName", "Ana Ruiz", "dni", "12345678Z", "email", "", "signerName", "Ana Ruiz"), drawn(a));
        click(a, R.id.btnSave);
        // Saving ends later than the click, and Sign appears only once it has.
        waitFor(() -> shown(a).equals("Sign"));
        // Taps the first field again at its view position. Once saved, no dialog opens.
        drag(a, 275 * scale(a) + 16, (842 - 710) * scale(a) + 16); // saved: the field takes no more typing
        // getLatestDialog is null because type reset the dialog record after each field.
        assertNull(ShadowDialog.getLatestDialog());

        signByHand(a);
        String signed = send(a, sent);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Map<String, String> values = new HashMap<>();
        // Form values come as key/value maps and are gathered into one map, so their order does
        // not matter.
        for (Map<String, String> kv : sent.get(0).getForm_values()) values.put(kv.get("key"), kv.get("value"));
        // The empty email is left out of the sent values but is still written into the file.
        assertEquals(Map.of("fullName", "Ana Ruiz", "dni", "12345678Z", "signerName", "Ana Ruiz"), values);
        assertTrue(signed, signed.contains("\n% field fullName=Ana Ruiz\n% field dni=12345678Z\n% field email=\n% field signerName=Ana Ruiz\n"));
        // A signed form document moves to the WAITING tab rather than ENDED.
        assertNotNull(fetch("WAITING", "pend-form", "tok-ana"));
    }

    @Test
    public void notesAreSavedOrCancelledAndTheSigningButtonsComeBack() throws Exception {
        MobbSignViewActivity a = open(fetch("PENDING", "pend-notes", "tok-ana"), true);
        List<UpdateDocumentRequest> sent = recordUploads(a);
        click(a, R.id.layout_help);
        // This document shows Notes beside Sign.
        assertEquals("Sign, Notes", shown(a));
        // The notes go on page 2.
        click(a, R.id.btnPageNext);
        for (int end : new int[]{R.id.btnSave, R.id.btnCancel}) {
            click(a, R.id.btnAnnots);
            assertEquals("Save, Cancel", shown(a));
            // The saved note starts at x 100 and the cancelled one at 200, so the file shows which
            // one was kept.
            float from = end == R.id.btnSave ? 100 : 200;
            // A 50-unit horizontal drag at page y 300, turned into view pixels with scale and the
            // 16 px margin.
            drag(a, 16 + from * scale(a), 16 + 300 * scale(a), 16 + (from + 50) * scale(a), 16 + 300 * scale(a));
            click(a, end);
            assertEquals("Sign, Notes", shown(a));
        }
        signByHand(a);
        String signed = send(a, sent);
        // The kept note is written last, with page 2 and its two points in page units.
        assertTrue(signed, signed.contains("\n% note page=2 points=100,300 150,300\n%%EOF"));
        assertFalse(signed, signed.contains("points=200,300"));
    }

    @Test
    public void aFailedUploadLeavesSendOnToTryAgain() throws Exception {
        MobbSignViewActivity a = open(fetch("PENDING", "pend-plain", "tok-ana"), true);
        click(a, R.id.layout_help);
        signByHand(a);
        click(a, R.id.layout_help);
        // A token the service refuses makes the upload fail.
        prefs.edit().putString(KEY_TOKEN, "expired").commit();
        click(a, R.id.btnSend);
        // The failure shows the unexpected-error dialog.
        assertEquals(app.getString(R.string.error_unexpected), errorDialog(a));
        dismissErrorDialog(a);
        // Send stays enabled so the user can try again.
        assertTrue(a.findViewById(R.id.btnSend).isEnabled());

        // With the valid token back, the same signature sends.
        prefs.edit().putString(KEY_TOKEN, "tok-ana").commit();
        click(a, R.id.btnSend);
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertNotNull(fetch("ENDED", "pend-plain", "tok-ana"));
    }

    @Test
    public void aDownloadThatBreaksOffClosesTheScreen() throws Exception {
        Document doc = fetch("PENDING", "pend-plain", "tok-ana");
        // A loopback socket on a free port, with a backlog of one, answers in place of the server
        // and cuts the body short.
        try (ServerSocket broken = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = broken.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                    // Reads the request headers up to the blank line before answering.
                    while (!request.readLine().isEmpty()) { }
                    // Announces 100000 bytes but sends a few. The socket then closes as its try
                    // block ends.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n%PDF-1.4\n".getBytes(StandardCharsets.US_ASCII));
                } catch (IOException ignored) {
                }
            }).start();
            doc.setUrl("http://127.0.0.1:" + broken.getLocalPort() + "/pend-plain.pdf"); // ends before its length
            MobbSignViewActivity cut = build(doc, true);
            // The screen finishes, without a result, once the download breaks.
            waitFor(cut::isFinishing);
            assertEquals(Activity.RESULT_CANCELED, shadowOf(cut).getResultCode());
        }
    }

    @Test
    public void refusedLicenceShowsADialogWhoseButtonClosesTheScreen() throws Exception {
        MobbSignViewActivity a = open(fetch("WAITING", "wait-1", "tok-ana"), false);
        // The licence dialog is a plain AlertDialog, not the dialog fragment that errorDialog
        // looks for.
        AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog(); // the only dialog here
        assertEquals(app.getString(R.string.invalid_license_dialog_title), shadowOf(licence).getTitle().toString());
        assertTrue(licence.isShowing());
        assertFalse(a.isFinishing());
        // Its positive button closes the dialog and finishes the screen.
        TestSupport.tap(licence.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(licence.isShowing());
        assertTrue(a.isFinishing());
    }

    @Test
    public void backInTheExternalFlowClearsAGuestSessionAndTakesARegisteredUserToTheList() throws Exception {
        // A guest session in the external flow, with every other key cleared.
        prefs.edit().clear().putBoolean(KEY_EXTERNAL_FLOW, true).putBoolean(KEY_GUEST, true)
                .putString(KEY_USERNAME, "guest@example.com").putString(KEY_TOKEN, "tok-guest").commit();
        MobbSignViewActivity guest = open(fetch("PENDING", "guest-1", "tok-guest"), true);
        click(guest, R.id.layout_help);
        // Back from a guest session removes username and token, clears the external-flow flag and
        // opens nothing.
        click(guest, R.id.btn_back);
        assertTrue(guest.isFinishing());
        assertNull(prefs.getString(KEY_USERNAME, null));
        assertNull(prefs.getString(KEY_TOKEN, null));
        assertFalse(prefs.getBoolean(KEY_EXTERNAL_FLOW, true));
        assertNull(shadowOf(guest).getNextStartedActivity());

        // A registered user in the external flow: back keeps the token and opens the documents
        // list.
        TestSupport.signedIn(app);
        prefs.edit().remove(KEY_GUEST).putBoolean(KEY_EXTERNAL_FLOW, true).commit();
        MobbSignViewActivity user = open(fetch("PENDING", "pend-plain", "tok-ana"), true);
        click(user, R.id.layout_help);
        click(user, R.id.btn_back);
        assertTrue(user.isFinishing());
        assertEquals(DocumentsListActivity.class.getName(),
                shadowOf(user).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs.getBoolean(KEY_EXTERNAL_FLOW, true));
        assertEquals("tok-ana", prefs.getString(KEY_TOKEN, null));
    }

    @Test
    public void viewErrorsShowTheirMessageInADialogButATimestampErrorOnlyAToast() throws Exception {
        Document doc = fetch("PENDING", "pend-plain", "tok-ana");
        // A PNG in place of the PDF makes the view report error 0. That shows as a dialog and
        // leaves the screen open.
        doc.setUrl(server.getBaseUrl() + "files/thumbs/blue.png"); // not a PDF: error 0
        MobbSignViewActivity a = build(doc, true);
        assertEquals(app.getString(R.string.msg_error_visualizing_document), errorDialog(a));
        assertFalse(a.isFinishing());
        dismissErrorDialog(a);

        // the stand-in never reports 13, so its registered listener is called as the SDK would
        Field f = MobbSignView.class.getDeclaredField("errorListener");
        // Reflection reaches the private errorListener field that the activity registered on the
        // view.
        f.setAccessible(true);
        ((MobbSignErrorOccurredListener) f.get(mobbSignView(a))).onErrorOccurred(13, new HashMap<>());
        // Idles the main looper so the listener's posted work runs before the toast is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.msg_error_timestamp), ShadowToast.getTextOfLatestToast());
        // Error 13 brings only a toast: no dialog fragment is added.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    /** The document as the service lists it in the user's tab. */
    private Document fetch(String tab, String id, String token) throws Exception {
        // Lists the tab with the token in the user_token header and picks the document by public
        // id. Returns null when it is not in that tab.
        URLConnection c = new URL(server.getBaseUrl() + "api/v1/documents/app?status=" + tab).openConnection();
        c.setRequestProperty("user_token", token);
        try (InputStreamReader r = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            // The documents sit under data.documents in the JSON body.
            for (JsonElement e : JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("documents")) {
                Document d = new Gson().fromJson(e, Document.class);
                if (d.getPublic_id().equals(id)) return d;
            }
        }
        return null;
    }

    /**
     * Builds and runs the screen through setup() without waiting for the download, for tests that
     * expect it to fail.
     */
    private MobbSignViewActivity build(Document doc, boolean signMode) {
        Intent intent = new Intent(app, MobbSignViewActivity.class).putExtra(EXTRA_DOC, doc).putExtra(EXTRA_SIGN_MODE, signMode);
        return Robolectric.buildActivity(MobbSignViewActivity.class, intent).setup().get();
    }

    /** Builds the screen and waits until the document is shown. */
    private MobbSignViewActivity open(Document doc, boolean signMode) {
        MobbSignViewActivity a = build(doc, signMode);
        TextView title = a.findViewById(R.id.tvDocumentTitle);
        // The title is filled only when the document is shown, so an empty title means it is still
        // loading.
        waitFor(() -> title.getText().length() > 0);
        return a;
    }

    /** Records the upload requests while still sending them. */
    private static List<UpdateDocumentRequest> recordUploads(MobbSignViewActivity a) {
        List<UpdateDocumentRequest> sent = new ArrayList<>();
        // Replaces the activity's webServiceManager field. The subclass records each request, then
        // sends it as before, so the service still changes state.
        a.webServiceManager = new WebServiceManager(a.getBaseContext(), new RestClient(a.getBaseContext())) {
            @Override
            public void updateDocument(String token, String id, boolean guest, UpdateDocumentRequest request, onStandardCallback callback) {
                sent.add(request);
                super.updateDocument(token, id, guest, request, callback);
            }
        };
        return sent;
    }

    /** Waits for the error dialog (a DialogFragment, unlike the licence dialog) and gives its message. */
    private static String errorDialog(MobbSignViewActivity a) {
        // Polls until the fragment's dialog exists and shows, since it is added later than the
        // action that caused it.
        waitFor(() -> errorDialogOf(a) != null && errorDialogOf(a).isShowing());
        return String.valueOf(shadowOf(errorDialogOf(a)).getMessage());
    }

    private static void dismissErrorDialog(MobbSignViewActivity a) {
        // Presses OK, then waits until the fragment is gone, so the next errorDialog finds a new
        // one.
        errorDialogOf(a).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> errorDialogOf(a) == null);
    }

    private static AlertDialog errorDialogOf(MobbSignViewActivity a) {
        // The error dialog is the fragment tagged dialog; null when none is added.
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
        return f == null ? null : (AlertDialog) f.getDialog();
    }

    private static MobbSignView mobbSignView(Activity a) {
        ViewGroup root = a.findViewById(R.id.mobbsignview);
        // The signing view is the last child of the mobbsignview container.
        return (MobbSignView) root.getChildAt(root.getChildCount() - 1);
    }

    /** The signature box's top left corner in the signing view: it opens in the view's middle. */
    private static float[] box(Activity a) {
        View view = mobbSignView(a);
        // The box is 300 by 150 px and centred, but never left of 0 or above 50. A 1080 by 1600
        // view puts it at 390, 725.
        return new float[]{Math.max(0, (view.getWidth() - 300) / 2f), Math.max(50, (view.getHeight() - 150) / 2f)};
    }

    /** Sign, then a finger's stroke across the signature box. */
    private static void signByHand(Activity a) {
        click(a, R.id.btnSign);
        float[] box = box(a);
        // Offsets 20,20 to 200,120 keep the stroke inside the 300 by 150 box.
        drag(a, box[0] + 20, box[1] + 20, box[0] + 200, box[1] + 120);
    }

    /** Closes the help that the first signature brings, sends, and gives the document uploaded. */
    private static String send(MobbSignViewActivity a, List<UpdateDocumentRequest> sent) {
        click(a, R.id.layout_help);
        click(a, R.id.btnSend);
        waitFor(a::isFinishing);
        // Decodes as UTF-8, since the checks that use this search only for text lines.
        return new String(Base64.getMimeDecoder().decode(sent.get(0).getDocument_signed()), StandardCharsets.UTF_8);
    }

    /** The signing view's pixels per page unit: the sheet fills its width, less 16 px each side. */
    private static float scale(Activity a) {
        // The page is 595 units wide. A 1080 px view gives (1080 - 32) / 595, about 1.761 px per
        // unit.
        return (mobbSignView(a).getWidth() - 32) / 595f;
    }

    /** A finger on the window through these points of the signing view (x, y, …): a tap for one. */
    private static void drag(Activity a, float... xy) {
        int[] at = new int[2];
        // Adds the view's offset in the window, so touches enter through the decor view as a
        // finger's would.
        mobbSignView(a).getLocationInWindow(at);
        View window = a.getWindow().getDecorView();
        // last indexes the final pair. It is 0 for a single point, which then makes a tap of down
        // and up.
        int last = xy.length - 2;
        TestSupport.touch(window, at[0] + xy[0], at[1] + xy[1], MotionEvent.ACTION_DOWN);
        for (int i = 2; i < last; i += 2) TestSupport.touch(window, at[0] + xy[i], at[1] + xy[i + 1], MotionEvent.ACTION_MOVE);
        // For a drag, the final point gets a move and then an up at the same spot. For a tap, this
        // is the up.
        TestSupport.touch(window, at[0] + xy[last], at[1] + xy[last + 1], last > 0 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP);
        if (last > 0) TestSupport.touch(window, at[0] + xy[last], at[1] + xy[last + 1], MotionEvent.ACTION_UP);
    }

    /** Taps the form field at this page point (PDF units, from the bottom) and types the value into its dialog. */
    private static void type(Activity a, float x, float y, String value) {
        // Page y counts from the bottom of an 842-unit page, so 842 - y gives the distance from
        // the top before scaling.
        drag(a, 16 + x * scale(a), 16 + (842 - y) * scale(a));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(android.R.id.custom).findFocus()).setText(value);
        TestSupport.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(dialog.isShowing());
        // Clears the dialog record, so the next latest dialog is the next field's.
        ShadowDialog.reset();
    }

    /** The texts that the signing view draws, in turn, as Robolectric's canvas records them. */
    private static List<String> drawn(Activity a) {
        View view = mobbSignView(a);
        // Draws onto a fresh bitmap canvas of the view's size, whose shadow keeps each drawText
        // call in order.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) texts.add(shadow.getDrawnTextEvent(i).text);
        return texts;
    }

    /** A finger's tap on the control: a view over it takes the tap instead. */
    private static void click(Activity a, int id) {
        TestSupport.tap(a.findViewById(id));
    }

    /** The labels of the top bar's visible buttons. */
    private static String shown(Activity a) {
        return labels(a.findViewById(R.id.layoutTopBarButtons), false);
    }

    /** The labels of the bottom bar's enabled zoom and page buttons. */
    private static String nav(Activity a) {
        // The bottom bar is found as the parent of the zoom-in button.
        return labels((ViewGroup) a.findViewById(R.id.btnZoomIn).getParent(), true);
    }

    /**
     * Takes a TextView's text or else the content description, filtered by enabled state for nav
     * or by visibility for shown. An empty bar gives an empty string, as while a signature is
     * drawn.
     */
    private static String labels(ViewGroup bar, boolean enabled) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            View v = bar.getChildAt(i);
            if (enabled ? v.isEnabled() : v.getVisibility() == View.VISIBLE)
                out.add(String.valueOf(v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription()));
        }
        return String.join(", ", out);
    }
}
