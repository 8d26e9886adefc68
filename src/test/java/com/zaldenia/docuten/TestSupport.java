package com.zaldenia.docuten;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.zaldenia.docuten.server.SigningServer;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * Points the app's host setting at the signing-service stand-in, which each test starts afresh on
 * the same port, and waits on the main looper for what the app does in the background.
 */
public final class TestSupport {
    public static final int PORT = freePort();

    static {
        System.setProperty("docuten.host", "http://127.0.0.1:" + PORT + "/");
    }

    private TestSupport() {
    }

    public static SigningServer startServer() throws IOException {
        return SigningServer.start(PORT, Paths.get("stubs/server/data"));
    }

    /** Stores the session that a sign-in as the data file's main user leaves. */
    public static void signedIn(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("KEY_USERNAME", "ana@example.com").putString("KEY_TOKEN", "tok-ana")
                .putString("KEY_NAME", "Ana Ruiz").putBoolean("KEY_GUEST", false).commit();
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A finger's tap at the middle of the view, given to its window at that place. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f,
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
    }

    /** Touch events at one place of a window, each in turn, then what they post is run. */
    public static void touch(View window, float x, float y, int... actions) {
        long down = SystemClock.uptimeMillis();
        for (int action : actions) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a dialog to show and gives its message. */
    public static String dialogMessage() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
