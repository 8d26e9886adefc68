package com.zaldenia.docuten;

import static com.zaldenia.docuten.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldenia.docuten.server.SigningServer;
import com.zaldenia.docuten.ui.DocumentsListActivity;
import com.zaldenia.docuten.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, for a person (see README): runs the signing-service stand-in and the launcher
 * activity in Robolectric and prints what its screen holds. Given -Demail= and -Dpassword=, it
 * signs in on that screen and prints the documents list that opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        SigningServer server = TestSupport.startServer();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
            print(login);
            String email = System.getProperty("email");
            // Without -Demail only the login screen is printed; a missing -Dpassword is typed as
            // empty text.
            if (email != null) {
                ((EditText) login.findViewById(R.id.email)).setText(email);
                ((EditText) login.findViewById(R.id.pass)).setText(System.getProperty("password", ""));
                login.findViewById(R.id.btn_login).performClick();
                // The one-slot array lets the lambda keep the intent it finds, since
                // getNextStartedActivity removes each intent from Robolectric's queue as it
                // returns it.
                Intent[] next = new Intent[1];
                waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
                // Robolectric records the started intent without launching it, so the next
                // activity is built here from that intent.
                Activity list = Robolectric.buildActivity(DocumentsListActivity.class, next[0]).setup().get();
                ListView documents = list.findViewById(R.id.lst_documents);
                // Waiting for an adapter keeps the print from running before the list has been
                // given its content.
                waitFor(() -> documents.getAdapter() != null);
                print(list);
            }
        } finally {
            server.stop();
        }
    }

    private static void print(Activity activity) {
        // Idling the main looper first runs posted work, so the printed views show its effects.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getClass().getSimpleName() + " (service stand-in at "
                + System.getProperty("docuten.host") + ")");
        print(activity.findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent) {
        // Views that are INVISIBLE or GONE are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // View.NO_ID is -1, so views without an id skip the resource-name lookup.
        if (view.getId() > 0) {
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint, so an empty field still shows what it asks for.
            line.append(" \"").append(text.getText().length() > 0 ? text.getText() : text.getHint()).append('"');
        }
        if (!view.isEnabled()) {
            line.append(" (off)");
        }
        System.out.println(line);
        // Children are printed depth-first, each level indented two more spaces.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
