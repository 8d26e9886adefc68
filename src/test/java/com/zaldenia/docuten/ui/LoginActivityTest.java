/*
 * Drives LoginActivity under Robolectric against a SigningServer and checks where each way in
 * leads: email and password, Google sign-in, and guest deep links. Input goes in through views, an
 * activity result or the launching intent. Results are read back from the default
 * SharedPreferences the activity writes and from the next activity the shadow records as started.
 * Sign-in answers arrive later than the click, so most tests poll with waitFor.
 * waitForNextActivity wraps that polling for the next started intent.
 */
package com.zaldenia.docuten.ui;

import static com.zaldenia.docuten.TestSupport.dialogMessage;
import static com.zaldenia.docuten.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;


import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.Status;
import com.zaldenia.docuten.R;
import com.zaldenia.docuten.TestSupport;
import com.zaldenia.docuten.api.WebServiceManager;
import com.zaldenia.docuten.api.vo.Document;
import com.zaldenia.docuten.server.SigningServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Each test builds a fresh LoginActivity with setup(), which runs it through create, start and
 * resume. Layout and any intent handling are therefore done before the first assertion.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Started before and stopped after every test.
     */
    private SigningServer server;
    /**
     * The application's default preferences, where the activity keeps the session under keys such
     * as KEY_TOKEN and KEY_USERNAME. Tests read them to see what a sign-in kept.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startsWithTheLoginForm() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View login = activity.findViewById(R.id.btn_login);
        EditText pass = activity.findViewById(R.id.pass);
        View companyCode = activity.findViewById(R.id.company_code);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.email).getVisibility());
        // The email field is still empty here, yet one character of password is enough to enable
        // the button. Clearing the password disables it again.
        assertFalse(login.isEnabled());
        pass.setText("x");
        assertTrue(login.isEnabled());
        pass.setText("");
        assertFalse(login.isEnabled());

        // Advanced options is a toggle: the company code starts hidden, and each click flips it
        // between GONE and VISIBLE.
        assertEquals(View.GONE, companyCode.getVisibility());
        activity.findViewById(R.id.advanced_options).performClick();
        assertEquals(View.VISIBLE, companyCode.getVisibility());
        activity.findViewById(R.id.advanced_options).performClick();
        assertEquals(View.GONE, companyCode.getVisibility());
    }

    @Test
    public void signsInWithEmailAndPasswordAndShowsTheLogoInTheList() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email)).setText("ana@example.com");
        ((EditText) activity.findViewById(R.id.pass)).setText("ana-pass-1");
        // The company code sits behind advanced options, so that row is opened before it is filled
        // in.
        activity.findViewById(R.id.advanced_options).performClick();
        ((EditText) activity.findViewById(R.id.company_code)).setText("DemoCo");
        activity.findViewById(R.id.btn_login).performClick();

        // The login answer comes later than the click, so the test polls for the started activity
        // rather than reading it at once.
        Intent next = waitForNextActivity(activity);
        assertEquals(DocumentsListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ana@example.com", prefs.getString("KEY_USERNAME", null));
        assertEquals("Ana Ruiz", prefs.getString("KEY_NAME", null));
        assertEquals("tsa-demo", prefs.getString("KEY_TSA_USER", null));
        // The logo is saved to a local file whose path is stored. A non-empty file shows the
        // download ended before the list opens.
        String logoPath = prefs.getString("KEY_LOGO_LOCAL_PATH", null);
        assertTrue(new File(logoPath).length() > 0);

        // The list is built from the very intent the login started, so it reads the stored logo
        // path and shows it as a bitmap.
        DocumentsListActivity list = Robolectric.buildActivity(DocumentsListActivity.class, next).setup().get();
        ImageView logo = list.findViewById(R.id.app_logo);
        assertTrue(logo.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void wrongCredentialsShowTheServiceMessage() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email)).setText("ana@example.com");
        ((EditText) activity.findViewById(R.id.pass)).setText("wrong");
        activity.findViewById(R.id.btn_login).performClick();

        // dialogMessage gives the text of the dialog that came up for the refused password.
        assertEquals("The username or password is not correct", dialogMessage());
        // The screen stays open for another try, and no token is stored.
        assertFalse(activity.isFinishing());
        assertEquals(null, prefs.getString("KEY_TOKEN", null));
    }

    @Test
    public void signsInWithGoogleThenWithTheService() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SignInButton button = activity.findViewById(R.id.sign_in_button);
        // SignInButton wraps its own clickable child, so the click goes to child 0.
        button.getChildAt(0).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        // The sign-in chooser is started for a result under RC_SIGN_IN, and the result below is
        // matched back to it.
        assertEquals(LoginActivity.RC_SIGN_IN, signIn.requestCode);
        // Takes the next plain started activity off the queue, so waitForNextActivity below does
        // not return it in place of the screen opened after sign-in.
        shadow.getNextStartedActivity();

        // The ID token's middle part is an unpadded URL-safe Base64 JSON payload holding the
        // email.
        String payload = Base64.getUrlEncoder().withoutPadding()
                .encodeToString("{\"email\":\"luis@example.com\"}".getBytes(StandardCharsets.UTF_8));
        // The name asserted below is not in this account, so it can only come from the service
        // sign-in that follows.
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"tokenId\":\"eyJhbGciOiJub25lIn0." + payload
                + ".sig\",\"email\":\"luis@example.com\",\"expirationTime\":\"4102444800\",\"grantedScopes\":[],"
                + "\"obfuscatedIdentifier\":\"luis\"}");
        // The result intent carries the account and a success status under the extra keys used for
        // a Google sign-in result.
        Intent result = new Intent().putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        // Hands the result back as if the chooser closed with RESULT_OK.
        shadow.receiveResult(signIn.intent, Activity.RESULT_OK, result);

        Intent next = waitForNextActivity(activity);
        assertEquals(DocumentsListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Luis Moreno", prefs.getString("KEY_NAME", null));
        assertEquals("luis@example.com", prefs.getString("KEY_USERNAME", null));
        assertNull(prefs.getString("KEY_LOGO_URL", null)); // his account has no logo
    }

    @Test
    public void rememberPasswordLinkOpensItsPage() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView link = activity.findViewById(R.id.remember_pass);
        // The link is a URLSpan inside the text, so the first span is clicked directly rather than
        // the TextView.
        URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.getText().length(), URLSpan.class);
        spans[0].onClick(link);

        // Clicking a URLSpan starts an ACTION_VIEW intent for its URL, which the shadow records.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://app.esign-portal.example/GoRememberPassword.html", opened.getDataString());
    }

    @Test
    public void guestLinkGoesStraightToTheDocumentInSignMode() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.esign-portal.example/guestSignDoc"
                + "?username=guest@example.com&name=Gina+Guest&token=tok-guest&publicId=guest-1&guest=true"));
        // The deep link is the launching intent, so the activity acts on it during setup().
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, link).setup().get();

        // The start is read without waiting: a guest link carrying a token leads straight on
        // during setup().
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MobbSignViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(BaseActivity.EXTRA_SIGN_MODE, false));
        Document document = (Document) next.getSerializableExtra(BaseActivity.EXTRA_DOC);
        // The document URL is built from HOST and the link's publicId.
        assertEquals(WebServiceManager.HOST + "ViewDocPDF.html?hash=guest-1", document.getUrl());
        assertEquals("Gina Guest", prefs.getString("KEY_NAME", null));
        assertTrue(activity.isFinishing());

        // Opens the sign screen from that same intent, then waits for the title, which is filled
        // only once the document loads.
        MobbSignViewActivity screen = Robolectric.buildActivity(MobbSignViewActivity.class, next).setup().get();
        TextView title = screen.findViewById(R.id.tvDocumentTitle);
        waitFor(() -> title.getText().length() > 0);
        assertEquals("guest-1.pdf", title.getText().toString());
        // Sign mode shows the top bar with its Sign button.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutTopBarButtons).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnSign).getVisibility());
    }

    @Test
    public void guestLinkForAnotherRegisteredUserPrefillsTheLoginThenOpensTheDocument() {
        // Another user is signed in beforehand, with a stored token.
        prefs.edit().putString("KEY_USERNAME", "luis@example.com").putString("KEY_TOKEN", "tok-luis").commit();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.esign-portal.example/guestSignDoc"
                + "?username=ana@example.com&name=Ana+Ruiz&token=&publicId=pend-plain&guest=false"));
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, link).setup().get();

        EditText email = activity.findViewById(R.id.email);
        assertEquals("ana@example.com", email.getText().toString());
        // The link names a different user and has an empty token. The stored token is dropped, and
        // the email is prefilled so that user can type a password.
        assertEquals(null, prefs.getString("KEY_TOKEN", null));
        ((EditText) activity.findViewById(R.id.pass)).setText("ana-pass-1");
        activity.findViewById(R.id.btn_login).performClick();

        // After login the flow goes on to the linked document instead of the list.
        Intent next = waitForNextActivity(activity);
        assertEquals(MobbSignViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("pend-plain", ((Document) next.getSerializableExtra(BaseActivity.EXTRA_DOC)).getPublic_id());
        assertNotNull(prefs.getString("KEY_TOKEN", null));
    }

    @Test
    public void aGuestLinkDoesNotTakeOverASignedInUsersSessionButAsksForALogin() {
        // signedIn stores an existing session before the link arrives.
        TestSupport.signedIn(RuntimeEnvironment.getApplication());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                link("username=guest@example.com&name=Gina+Guest&token=tok-guest&publicId=guest-1&guest=true")).setup().get();

        // Nothing is started and no token is kept, even though this guest link carries one. The
        // email is prefilled for a login instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("guest@example.com", ((EditText) activity.findViewById(R.id.email)).getText().toString());
        assertNull(prefs.getString("KEY_TOKEN", null));
    }

    @Test
    public void aLinkWithoutNameOrUsernameShowsTheLoginForm() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, link("publicId=pend-plain&guest=false")).setup().get();

        assertFalse(activity.isFinishing());
        assertEquals("", ((EditText) activity.findViewById(R.id.email)).getText().toString());
        // With neither name nor username the form stays empty. The document from publicId is still
        // held in the activity's document field for after login.
        assertEquals("pend-plain", activity.document.getPublic_id());
    }

    @Test
    public void aNewLinkReplacesTheFirstAndAResumeKeepsWhatWasTyped() {
        // setup() returns the controller here, so the lifecycle can be driven further.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class,
                link("username=ana@example.com&name=Ana+Ruiz&publicId=pend-plain&guest=false")).setup();
        EditText email = controller.get().findViewById(R.id.email);
        email.setText("luis@example.com");
        controller.pause().resume(); // as on the return from Google's chooser
        // Resuming with the same intent does not refill the email from the link, so what was typed
        // stays.
        assertEquals("luis@example.com", email.getText().toString());

        // as on a phone: the activity is paused, takes the link, then resumes
        controller.pause().newIntent(link("username=carla@example.com&name=Carla&publicId=pend-notes&guest=false")).resume();
        // The new intent's username and document replace those of the first link.
        assertEquals("carla@example.com", email.getText().toString());
        assertEquals("pend-notes", controller.get().document.getPublic_id());
    }

    /**
     * Builds a guest-link intent on the same path as the links above, with the given query string.
     */
    private static Intent link(String query) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.esign-portal.example/guestSignDoc?" + query));
    }

    /**
     * Polls the shadow until a start is recorded. Taking an intent also removes it from the queue,
     * so the one-element array keeps the one the lambda took.
     */
    private static Intent waitForNextActivity(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }
}
