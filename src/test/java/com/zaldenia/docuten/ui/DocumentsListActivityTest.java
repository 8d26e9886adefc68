/*
 * Drives DocumentsListActivity end to end against the local signing server, signed in as the data
 * file's main user. Tests tap tabs, rows and buttons, then wait with assertShown or waitFor while
 * the main looper runs, because list and detail loads finish asynchronously. The sign helper
 * changes server state over plain HTTP between reloads, as another device would. row() asks the
 * adapter for a new view on every call, so assertions see the adapter's current binding of a
 * document. Two steps reach past what Robolectric renders: settle steps the drawer's slide, and
 * reflection fetches the swipe listener.
 */
package com.zaldenia.docuten.ui;

import static com.zaldenia.docuten.TestSupport.dialogMessage;
import static com.zaldenia.docuten.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zaldenia.docuten.R;
import com.zaldenia.docuten.TestSupport;
import com.zaldenia.docuten.api.vo.Document;
import com.zaldenia.docuten.api.vo.DocumentDetail;
import com.zaldenia.docuten.server.SigningServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DocumentsListActivityTest {
    private SigningServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Started per test from the data directory, so documents signed by sign() in one test
        // don't carry over into the next.
        server = TestSupport.startServer();
        // Stores the session before any activity is built, so the activity's requests carry the
        // main user's token.
        TestSupport.signedIn(RuntimeEnvironment.getApplication());
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tabsListTheDocumentsOfEachState() {
        DocumentsListActivity activity = Robolectric.buildActivity(DocumentsListActivity.class).setup().get();
        // The first tab is the one shown on start.
        assertShown(activity, "Service agreement", "Onboarding form", "Project report");

        TabHost tabs = activity.findViewById(android.R.id.tabhost);
        // The tap goes through the window's touch dispatch, not performClick, so the tab widget's
        // own touch handling selects the tab.
        TestSupport.tap(tabs.getTabWidget().getChildTabViewAt(1));
        assertShown(activity, "Lease contract", "Visitor consent");
        assertNotEquals(tabColour(tabs, 0), tabColour(tabs, 1)); // the open tab shows
        TestSupport.tap(tabs.getTabWidget().getChildTabViewAt(2));
        assertShown(activity, "Purchase order", "Supplier NDA", "Insurance renewal");
        // In the third tab, a row's sign_now button reads "View".
        assertEquals("View", ((TextView) row(activity, 0).findViewById(R.id.sign_now)).getText().toString());
    }

    @Test
    public void refreshButtonAndSwipeReloadTheListUntilItIsEmpty() throws Exception {
        DocumentsListActivity activity = Robolectric.buildActivity(DocumentsListActivity.class).setup().get();
        assertShown(activity, "Service agreement", "Onboarding form", "Project report");
        // After the first listed document is signed on the server, the refresh button reloads the
        // list and that document drops out.
        sign("pend-plain");
        activity.findViewById(R.id.btn_refresh).performClick();
        assertShown(activity, "Onboarding form", "Project report");

        // Signing the remaining two leaves nothing in this tab for the swipe reload to show.
        sign("pend-form");
        sign("pend-notes");
        // The gesture ends in an animation that Robolectric doesn't draw; its end calls the listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.pullToRefresh))).onRefresh();
        // assertShown with no titles waits for an empty list. Then the empty view must be visible.
        assertShown(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void serviceAndNetworkErrorsShowADialog() {
        // An expired token makes the first load fail, and the dialog shows the service's message.
        prefs.edit().putString("KEY_TOKEN", "expired").commit();
        DocumentsListActivity activity = Robolectric.buildActivity(DocumentsListActivity.class).setup().get();
        assertEquals("Invalid or expired session", dialogMessage());

        // Clearing the shadow's dialog record makes dialogMessage wait for the new dialog instead
        // of returning the old one.
        ShadowDialog.reset();
        // With the server stopped, the refresh cannot connect and shows error_unexpected, not the
        // network message.
        server.stop();
        activity.findViewById(R.id.btn_refresh).performClick();
        assertEquals(activity.getString(R.string.error_unexpected), dialogMessage());
    }

    @Test
    public void aRowUnfoldsItsDetailSignersAndMessages() {
        // Fixing the default zone keeps the expected shipping-date text stable.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        DocumentsListActivity activity = Robolectric.buildActivity(DocumentsListActivity.class).setup().get();
        assertShown(activity, "Service agreement", "Onboarding form", "Project report");
        // Tapping a row's text unfolds it and asks for its detail. Once the answer arrives, the
        // signatures label ends with the signer count, here "(2)".
        row(activity, 2).findViewById(R.id.text).performClick();
        waitFor(() -> ((TextView) row(activity, 2).findViewById(R.id.signatures)).getText().toString().endsWith("(2)"));
        // The row is fetched again after the wait so it reflects the loaded detail.
        View row = row(activity, 2);
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_detail).getVisibility());
        assertEquals("Luis Moreno", text(row, R.id.petitioner));
        assertEquals("2024-05-04 08:00", text(row, R.id.shipping_date));
        assertEquals("Pending", text(row, R.id.status));

        // The first signer, who has not been sent the document yet, shows by address with a note.
        // The second line is the signed-in user's own pending signature.
        row.findViewById(R.id.signatures).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout signers = row(activity, 2).findViewById(R.id.layout_list_sign);
        assertEquals(View.VISIBLE, signers.getVisibility());
        assertEquals("carla@example.com has not received the document yet", text(signers.getChildAt(0), R.id.name));
        assertEquals("You have to sign the document", text(signers.getChildAt(1), R.id.name));

        // The second message's author matches a signer and shows that signer's name; the first's
        // author does not and stays an address. Message text is wrapped in quotes.
        row(activity, 2).findViewById(R.id.messages).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout messages = row(activity, 2).findViewById(R.id.layout_list_msg);
        assertEquals("luis@example.com", text(messages.getChildAt(0), R.id.user));
        assertEquals("Ana Ruiz", text(messages.getChildAt(1), R.id.user));
        assertEquals("\"Will do, reviewing today.\"", text(messages.getChildAt(1), R.id.msg));

        // Clicking each toggle a second time folds its list, and tapping the text again folds the
        // whole detail.
        row(activity, 2).findViewById(R.id.signatures).performClick();
        row(activity, 2).findViewById(R.id.messages).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, row(activity, 2).findViewById(R.id.layout_list_sign).getVisibility());
        assertEquals(View.GONE, row(activity, 2).findViewById(R.id.layout_list_msg).getVisibility());
        row(activity, 2).findViewById(R.id.text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, row(activity, 2).findViewById(R.id.layout_detail).getVisibility());
    }

    @Test
    public void detailsThatComeAfterAnotherRowWasUnfoldedGoToTheRowThatAskedForThem() {
        DocumentsListActivity activity = Robolectric.buildActivity(DocumentsListActivity.class).setup().get();
        assertShown(activity, "Service agreement", "Onboarding form", "Project report");
        ListView list = activity.findViewById(R.id.lst_documents);
        // The adapter's items are the document objects themselves, so signers loaded for a row
        // show up on these references.
        DocumentDetail first = (DocumentDetail) list.getAdapter().getItem(0);
        DocumentDetail second = (DocumentDetail) list.getAdapter().getItem(1);
        row(activity, 0).findViewById(R.id.text).performClick();
        // Both detail requests are in flight at once. Each answer must land on the document that
        // asked for it, giving signer counts 1 and 2 rather than both going to the second.
        row(activity, 1).findViewById(R.id.text).performClick(); // before the first answer is taken

        waitFor(() -> first.getSigners() != null && second.getSigners() != null);
        assertEquals(1, first.getSigners().size());
        assertEquals(2, second.getSigners().size());
    }

    @Test
    public void aRecycledRowShowsAndFoldsOnlyItsOwnDocument() {
        DocumentsListActivity activity = Robolectric.buildActivity(DocumentsListActivity.class).setup().get();
        assertShown(activity, "Service agreement", "Onboarding form", "Project report");
        row(activity, 2).findViewById(R.id.text).performClick();
        waitFor(() -> ((TextView) row(activity, 2).findViewById(R.id.signatures)).getText().toString().endsWith("(2)"));
        row(activity, 2).findViewById(R.id.signatures).performClick();
        row(activity, 2).findViewById(R.id.messages).performClick();
        ListView list = activity.findViewById(R.id.lst_documents);
        DocumentDetail unfolded = (DocumentDetail) list.getAdapter().getItem(2);

        // the row that showed the unfolded document now shows one with no signers or messages yet
        View recycled = list.getAdapter().getView(0, row(activity, 2), list);
        // Both lists are folded because the expanded state belongs to the document, not to the
        // view.
        assertEquals(View.GONE, recycled.findViewById(R.id.layout_list_sign).getVisibility());
        assertEquals(View.GONE, recycled.findViewById(R.id.layout_list_msg).getVisibility());
        recycled.findViewById(R.id.signatures).performClick();
        recycled.findViewById(R.id.messages).performClick();
        // Those clicks acted on position 0's document, so the unfolded document's flags are still
        // true.
        assertTrue(unfolded.isSignersExpanded());
        assertTrue(unfolded.isMessagesExpanded());

        unfolded.setSigners(null); // messages with no signer list name their raw users
        // A fresh row for position 2 then shows the signed-in user's message under its raw
        // address.
        LinearLayout messages = row(activity, 2).findViewById(R.id.layout_list_msg);
        assertEquals("ana@example.com", text(messages.getChildAt(1), R.id.user));
    }

    @Test
    public void drawerOpensLinksShowsTheVersionAndLogsOut() {
        DocumentsListActivity activity = Robolectric.buildActivity(DocumentsListActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The menu button opens the drawer from the start edge, and settle runs its slide to the
        // end.
        TestSupport.tap(activity.findViewById(R.id.btn_menu));
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        TestSupport.tap(activity.findViewById(R.id.btn_menu)); // the open drawer leaves the top bar free
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        assertEquals("1.5.1", text(activity.getWindow().getDecorView(), R.id.version_textview));
        // Each link button starts an activity whose intent data is the page address.
        activity.findViewById(R.id.legal_warning_button).performClick();
        assertEquals("http://company.example/es/aviso-legal/", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.privacy_policy_button).performClick();
        assertEquals("http://company.example/es/politica-de-privacidad/",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Log out asks for confirmation first. Its positive button clears the stored token, starts
        // LoginActivity and finishes this screen.
        activity.findViewById(R.id.btn_logOut).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_logout_msg), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(prefs.getString("KEY_TOKEN", null));
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionsMenuOpensAbout() {
        DocumentsListActivity activity = Robolectric.buildActivity(DocumentsListActivity.class).setup().get();
        // The options menu is built into a RoboMenu and the about item is selected directly,
        // without a toolbar.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        MenuItem about = menu.findItem(R.id.itemAbout);
        activity.onOptionsItemSelected(about);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        // The intent that was started builds the about screen, which shows the same version and
        // finishes when its back button is pressed.
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        assertEquals("1.5.1", text(screen.getWindow().getDecorView(), R.id.version_textview));
        screen.findViewById(R.id.btn_back).performClick();
        assertTrue(screen.isFinishing());
    }

    /** Runs the frames in which the drawer slides: Robolectric draws none, and drawing moves it. */
    private static void settle(DrawerLayout drawer) {
        // Runs 60 frames of 16 ms each, about a second of animation, and after each one calls
        // computeScroll, which advances the slide as drawing would.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /** Signs the document as the data file's main user, as another device would. */
    private void sign(String publicId) throws Exception {
        // A PUT to the app document endpoint with the main user's token header and a JSON body of
        // a signed file, empty form values and no signature image.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl()
                + "api/v1/documents/app/" + publicId + "?guest=false").openConnection();
        connection.setRequestMethod("PUT");
        connection.setRequestProperty("user_token", "tok-ana");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write("{\"document_signed\":\"JVBERi0=\",\"form_values\":[],\"signature_image\":\"\"}"
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Reading the body throws on an HTTP error status, and the body must contain an empty
        // errorMessage for the signing to count.
        assertTrue(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)
                .contains("\"errorMessage\":\"\""));
    }

    /** Waits until the list shows these titles, in this order. */
    private static void assertShown(DocumentsListActivity activity, String... titles) {
        ListView list = activity.findViewById(R.id.lst_documents);
        List<String> expected = List.of(titles);
        List<String> shown = new ArrayList<>();
        try {
            // The titles are rebuilt on every poll, so a partly loaded or stale list is retried
            // until it matches or the wait times out.
            waitFor(() -> {
                shown.clear();
                // The adapter can be null before the first load completes, which counts as an
                // empty list.
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    shown.add(((Document) list.getAdapter().getItem(i)).getTitle());
                }
                return shown.equals(expected);
            });
        } catch (AssertionError e) {
            // On timeout the lists are compared once more, so the failure shows the expected and
            // shown titles instead of a bare timeout.
            assertEquals(expected, shown);
        }
    }

    private static int tabColour(TabHost tabs, int tab) {
        // getCurrent picks the state-list layer for the tab's present state, which must be a
        // ColorDrawable for the cast to hold.
        return ((ColorDrawable) tabs.getTabWidget().getChildTabViewAt(tab).getBackground().getCurrent()).getColor();
    }

    private static View row(DocumentsListActivity activity, int position) {
        ListView list = activity.findViewById(R.id.lst_documents);
        // Asks the adapter for a row with no view to reuse, so it builds a new row on every call
        // instead of returning the one the list displays.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
