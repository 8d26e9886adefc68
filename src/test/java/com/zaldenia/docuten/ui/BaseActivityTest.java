/*
 * Tests BaseActivity's shared error dialog, progress overlay and state-name helper through
 * AboutActivity, a subclass built by Robolectric. noErrors returns true only for NO_ERROR. For the
 * listed errors it shows an AlertDialog whose message is read with dialogMessage, while
 * DIALOG_EMAIL_SENT returns false and shows no dialog. Back pressed while the progress overlay
 * shows hides it and makes the next result count as failed. OK on ERROR_UNEXPECTED finishes the
 * screen, whereas OK on other errors only closes the dialog.
 */
package com.zaldenia.docuten.ui;

import static com.zaldenia.docuten.TestSupport.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.zaldenia.docuten.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    private BaseActivity activity;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the window and its views exist before any
        // dialog or progress call.
        activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    @Test
    public void onlyNoErrorPassesAndEachListedErrorShowsItsMessage() {
        assertTrue(activity.noErrors(BaseActivity.NO_ERROR));
        assertFalse(activity.noErrors(BaseActivity.DIALOG_EMAIL_SENT));
        // Idling the looper lets any posted dialog appear; for DIALOG_EMAIL_SENT none may.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        // Each error shows a new dialog and dialogMessage reads the latest one, so these three
        // checks need no reset between them.
        assertFalse(activity.noErrors(BaseActivity.ERROR_CONNECTION));
        assertEquals(activity.getString(R.string.error_network), dialogMessage());
        assertFalse(activity.noErrors(BaseActivity.ERROR_SIGNED_SAME_USER));
        assertEquals(activity.getString(R.string.cod10_error_sgined_same_user), dialogMessage());
        assertFalse(activity.noErrors(BaseActivity.ERROR_UNEXPECTED_99));
        assertEquals(activity.getString(R.string.cod99_error_unexpected), dialogMessage());
    }

    @Test
    public void backDuringARequestCancelsItAndItsResultIsIgnored() {
        activity.inflateProgress();
        activity.showProgress();
        View progress = activity.findViewById(R.id.layoutProgress);
        assertEquals(View.VISIBLE, progress.getVisibility());

        // Back is consumed while progress shows. It hides the overlay and keeps the screen open,
        // and afterwards even NO_ERROR returns false, so the cancelled request's result is
        // dropped.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, progress.getVisibility());
        assertFalse(activity.noErrors(BaseActivity.NO_ERROR));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void okOnAnUnexpectedErrorClosesTheScreenAndOnOthersOnlyTheDialog() {
        // With ERROR_CREDENTIAL, OK only dismisses the dialog and the activity stays open.
        activity.noErrors(BaseActivity.ERROR_CREDENTIAL);
        dialogMessage();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        // With ERROR_UNEXPECTED, OK finishes the activity.
        activity.noErrors(BaseActivity.ERROR_UNEXPECTED);
        dialogMessage();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stateTextsIgnoreCaseAndUnknownStatesAreBlank() {
        // Matching ignores case, so lower, upper and mixed forms all map to their strings. An
        // unlisted state gives a single space, not an empty string or null.
        assertEquals(activity.getString(R.string.pending), activity.getStateDocument("pending"));
        assertEquals(activity.getString(R.string.rejected), activity.getStateDocument("REJECTED"));
        assertEquals(activity.getString(R.string.expired), activity.getStateDocument("Expired"));
        assertEquals(activity.getString(R.string.ended), activity.getStateDocument("ENDED"));
        assertEquals(" ", activity.getStateDocument("WAITING"));
    }
}
