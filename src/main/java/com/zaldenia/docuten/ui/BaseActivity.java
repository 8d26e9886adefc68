/*
 * Base activity for the app's screens: it supplies a touch-blocking progress overlay, turns
 * numeric result codes into localized messages shown in a DialogFragment, and handles the back
 * button, logout and clearing of stored settings. A subclass calls inflateProgress after setting
 * its content, calls showProgress before a request, and passes the result code to noErrors when
 * the request returns. A back press while the overlay is up hides it and sets searchCancelled, so
 * the later noErrors call shows nothing and returns false. Session values live in the default
 * SharedPreferences under the KEY_ constants, and the dialogs take their text from getErrorMessage
 * of the hosting BaseActivity.
 */
package com.zaldenia.docuten.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zaldenia.docuten.R;
import com.zaldenia.docuten.api.vo.Document;

public class BaseActivity extends FragmentActivity {
    /**
     * True between showProgress and hideProgress; onKeyDown reads it to decide whether back
     * cancels a request instead of leaving the screen.
     */
    private boolean searching = false;
    /**
     * Set by a back press during progress and cleared only by the next showProgress; while it is
     * true, noErrors shows no dialog and reports failure.
     */
    private boolean searchCancelled = false;
    /**
     * Stays null until inflateProgress finds the overlay; while null, showProgress and
     * hideProgress only update the flags.
     */
    private RelativeLayout progress;
    /**
     * Reassigned from the default SharedPreferences before each use, so it carries nothing between
     * calls.
     */
    private SharedPreferences prefs;

    /**
     * Result codes passed to noErrors and showFragmentDialog(int). NO_ERROR is -1, so it cannot
     * clash with any of the positive codes below.
     */
    public static final int NO_ERROR               =   -1;/**< No error */
    public static final int ERROR_CREDENTIAL       =    1;/**< Credentials are not correct	 */
    public static final int ERROR_PERMISSION       =    2;/**< Permission not granted */
    public static final int ERROR_REGISTERED_MAIL  =    3;/**< Registered mail */
    public static final int ERROR_PENDING_CONFIRMATION= 4;/**< Pending confirmation */
    public static final int ERROR_REQUEST_CODE     =    5;/**< The request code is not correct */
    public static final int ERROR_DOCUMENT_CODE    =    9;/**< Document code is not correct */
    public static final int ERROR_SIGNED_SAME_USER =   10;/**< The document was already signed by this user */
    public static final int ERROR_WRONG_STATE_DOC  =   11;/**< The document is in a wrong state */
    public static final int ERROR_UNEXPECTED_99    =   99;/**< Unexpected */
    public static final int ERROR_TIMEOUT          = 1000;/**< Timeout */
    public static final int ERROR_CONNECTION       = 1001;/**< Connection error. No network or server down */
    public static final int ERROR_UNEXPECTED       = 1002;/**< Unexpected */

    /**
     * Shares the dialog id space with the errors: getErrorMessage gives it the email-sent text,
     * and pressing OK finishes the activity. noErrors has no case for it, so it appears only
     * through a direct showFragmentDialog call.
     */
    public static final int DIALOG_EMAIL_SENT = 1100;/**< Email sent */

    //Preference keys
    public static final String KEY_USERNAME = "KEY_USERNAME";
    /**
     * deletePreferences resets every key here except KEY_EXTERNAL_FLOW, which only the back button
     * and deletePreference change.
     */
    public static final String KEY_EMAIL = "KEY_EMAIL";
    public static final String KEY_TOKEN = "KEY_TOKEN";
    public static final String KEY_NAME = "KEY_NAME";
    public static final String KEY_GUEST = "KEY_GUEST";
    public static final String KEY_FIRST_TIME_HELP = "KEY_FIRST_TIME_HELP";
    public static final String KEY_LOGO_URL = "KEY_LOGO_URL";
    public static final String KEY_LOGO_LOCAL_PATH = "KEY_LOGO_LOCAL_PATH";
    public static final String KEY_TSA_USER = "KEY_TSA_USER";
    public static final String KEY_TSA_PASSWORD = "KEY_TSA_PASSWORD";
    public static final String KEY_TSA_SERVER = "KEY_TSA_SERVER";
    public static final String KEY_EXTERNAL_FLOW = "KEY_EXTERNAL_FLOW";


    public static final String EXTRA_DOC = "com.mobbeel.docuten.extra.DOC";
    public static final String EXTRA_SIGN_MODE = "com.mobbeel.docuten.extra.SIGN_MODE";
    public static final String EXTRA_URL = "com.mobbeel.docuten.extra.URL";
    public static final String EXTRA_DOC_STATE = "com.mobbeel.docuten.extra.DOC_STATE";

    public static final int RC_SIGN_NOW = 10;
    public static final int RC_VIEW = 11;
    public static final String TAG = "Docuten";

    /**
     * The back button is looked up once the window is attached, so a layout without btn_back is
     * simply skipped. Clicks report RESULT_CANCELED. If KEY_EXTERNAL_FLOW is stored as true and
     * KEY_GUEST is absent, the flag is reset and DocumentsListActivity is started. If KEY_GUEST is
     * true, the username and token are cleared and the flag is reset. If KEY_GUEST exists but is
     * false, nothing is written.
     */
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ImageButton btnBack = findViewById(R.id.btn_back);
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    prefs = PreferenceManager.getDefaultSharedPreferences(BaseActivity.this);
                    if (prefs.contains(BaseActivity.KEY_EXTERNAL_FLOW)){            //SI SE HA ENTRADO POR EL FLUJO EXTERNO
                        if (prefs.getBoolean(BaseActivity.KEY_EXTERNAL_FLOW,false)){
                            if (!prefs.contains(BaseActivity.KEY_GUEST)) {
                                deletePreference(BaseActivity.KEY_EXTERNAL_FLOW);   //BORRAMOS EL FLAG DE FLUJO EXTERNO
                                startActivity(new Intent(BaseActivity.this, DocumentsListActivity.class));
                            }else{ if(prefs.getBoolean(BaseActivity.KEY_GUEST,false)){
                                prefs = PreferenceManager.getDefaultSharedPreferences(BaseActivity.this.getApplicationContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString(BaseActivity.KEY_USERNAME, null);
                                editor.putString(BaseActivity.KEY_TOKEN, null);
                                // deletePreference commits through its own editor before this
                                // editor's apply, so the flag is written before the cleared
                                // username and token.
                                deletePreference(BaseActivity.KEY_EXTERNAL_FLOW);   //BORRAMOS EL FLAG DE FLUJO EXTERNO
                                editor.apply();
                            }
                            }
                        }
                    }
                    // Runs on every branch, including right after DocumentsListActivity is
                    // started, so this screen never stays behind it.
                    finish();
                }
            });
        }
    }

    /**
     * addContentView places the full-size progress layout above the content already set, so it
     * must come after setContentView. If that layout has no layoutProgress view, progress stays
     * null.
     */
    protected void inflateProgress(){
        int height = ViewGroup.LayoutParams.FILL_PARENT;
        int width = ViewGroup.LayoutParams.FILL_PARENT;

        addContentView(View.inflate(this, R.layout.progress, null), new RelativeLayout.LayoutParams(width, height));

        progress = findViewById(R.id.layoutProgress);
    }

    /**
     * searchCancelled is reset here so that a cancel from an earlier request cannot hide this
     * request's result. The touch listener returns true, consuming every touch so the views
     * underneath get no input while the overlay is shown.
     */
    public void showProgress(){
        searching = true;
        searchCancelled = false;
        if(progress != null){
            progress.setVisibility(View.VISIBLE);
            progress.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }});
        }
    }

    /**
     * searchCancelled is left untouched so a cancel stays visible to the noErrors call that
     * follows.
     */
    public void hideProgress(){
        searching = false;
        if(progress != null){
            progress.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event counts (repeat count 0), so a held key cannot cancel the
        // request and then also leave the screen. Returning true consumes the key and keeps the
        // activity open; any other key, or back while idle, goes to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if(searching){
                searchCancelled = true;
                hideProgress();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true only for NO_ERROR when the request was not cancelled. For example, after a back
     * press, noErrors(NO_ERROR) returns false and shows nothing. Without a cancel,
     * noErrors(ERROR_TIMEOUT) hides the progress, shows the timeout dialog and returns false. A
     * code with no case here hides the progress and returns false without a dialog.
     */
    public boolean noErrors(int errorCode) {
        boolean noError = false;
        if(!searchCancelled){
            hideProgress();
            switch (errorCode){
            case NO_ERROR:
                noError = true;
                break;
            case ERROR_CONNECTION:
            case ERROR_TIMEOUT:
            case ERROR_UNEXPECTED:
            case ERROR_UNEXPECTED_99:
            case ERROR_DOCUMENT_CODE:
            case ERROR_SIGNED_SAME_USER:
            case ERROR_WRONG_STATE_DOC:
            case ERROR_CREDENTIAL:
            case ERROR_PERMISSION:
            case ERROR_REGISTERED_MAIL:
            case ERROR_PENDING_CONFIRMATION:
            case ERROR_REQUEST_CODE:
                showFragmentDialog(errorCode);
                break;
            }
        }
        return noError;
    }

    /**
     * Preferences are committed before LoginActivity starts, so the login screen reads cleared
     * values. FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing LoginActivity in
     * the task.
     */
    public void logout() {
        deletePreferences();
        Intent loginscreen = new Intent(getApplicationContext(), LoginActivity.class);
        loginscreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginscreen);
        finish();
    }

    /**
     * String keys are set to null, KEY_GUEST to true and KEY_FIRST_TIME_HELP to false. The
     * synchronous commit makes these values visible before logout continues.
     */
    private void deletePreferences(){
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_USERNAME, null);
        editor.putString(KEY_EMAIL, null);
        editor.putString(KEY_TOKEN, null);
        editor.putString(KEY_NAME, null);
        editor.putBoolean(KEY_GUEST, true);
        editor.putBoolean(KEY_FIRST_TIME_HELP, false);
        editor.putString(KEY_LOGO_URL,null);
        editor.putString(KEY_LOGO_LOCAL_PATH, null);
        editor.putString(KEY_TSA_USER, null);
        editor.putString(KEY_TSA_PASSWORD,null);
        editor.putString(KEY_TSA_SERVER, null);
        editor.commit();
    }

    /**
     * Stores false instead of removing the key, so prefs.contains(KEY_EXTERNAL_FLOW) stays true
     * afterwards and the back button relies on getBoolean. The method writes a boolean, so it fits
     * boolean keys only.
     */
    private void deletePreference(String pref) {                    //USADO PARA BORRAR EL FLAG DE FLUJO EXTERNO
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(pref, false);
        editor.commit();
    }

    public void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to use, and nothing is hidden.
        if(inputMethodManager != null && getCurrentFocus() != null){
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Call with a root view: every non-EditText view beneath it gets a listener that hides the
     * keyboard. The listener returns false, so the touch still reaches the view's normal handling,
     * but it replaces any touch listener set earlier on that view. Views added after this call are
     * not covered.
     */
    public void setupKeyboardHideEvent(View view) {
        //Cierra el teclado cuando se toca fuera de la entrada de teclado
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    return false;
                }
            });
        }

        //Si la vista son más vistas (es un contenedor ej: ListView), llama recursivamente a este metodo sobre la vistas del contenedor
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupKeyboardHideEvent(innerView);
            }
        }
    }

    /**
     * Any code without a case falls to the unexpected message. This includes ERROR_UNEXPECTED,
     * ERROR_UNEXPECTED_99, NO_ERROR and the 0 that a message-only dialog reads as its id.
     */
    protected String getErrorMessage(int error) {
        //Esta funcion se llama a través de los dialogos por eso nunca se llama con NO_ERROR
        String message = "";
        switch (error) {
        case ERROR_CONNECTION:          // Connection error. No network or server down
            message = getString(R.string.error_network);
            break;
        case ERROR_PENDING_CONFIRMATION:// Pending confirmation
            message = getString(R.string.cod04_error_pending_confirmation);
            break;
        case ERROR_PERMISSION:                 // Permission not granted
            message = getString(R.string.cod02_error_permission);
            break;
        case ERROR_REQUEST_CODE:
            message = getString(R.string.cod05_error_request_code);
            break;
        case ERROR_TIMEOUT:
            message = getString(R.string.error_network_timeout);
            break;
        case ERROR_DOCUMENT_CODE:
            message = getString(R.string.cod09_error_document_code);
            break;
        case ERROR_SIGNED_SAME_USER:
            message = getString(R.string.cod10_error_sgined_same_user);
            break;
        case ERROR_WRONG_STATE_DOC:
            message = getString(R.string.error_wrong_state_doc);
            break;
        case ERROR_CREDENTIAL:
            message = getString(R.string.cod01_error_credentials);
            break;
        case ERROR_REGISTERED_MAIL:
            message = getString(R.string.cod03_error_registered_mail);
            break;
        case DIALOG_EMAIL_SENT:
            message = getString(R.string.msg_email_sent);
            break;
        default:
            message = getString(R.string.cod99_error_unexpected);
            break;
        }
        return message;
    }

    /**
     * Compares against the Document state constants without regard to case. An unknown state
     * returns a single space, and state must not be null, since equalsIgnoreCase is called on it.
     */
    public String getStateDocument(String state) {
        String msgState = " ";

        if (state.equalsIgnoreCase(Document.STATE_PENDING)) {
            msgState = getResources().getString(R.string.pending);
        } else if (state.equalsIgnoreCase(Document.STATE_REJECTED)) {
            msgState = getResources().getString(R.string.rejected);
        } else if (state.equalsIgnoreCase(Document.STATE_EXPIRED)) {
            msgState = getResources().getString(R.string.expired);
        } else if (state.equalsIgnoreCase(Document.STATE_ENDED)) {
            msgState = getResources().getString(R.string.ended);
        }
        return msgState;
    }

    /**
     * Create a DialogFragment object to inform the error
     */
    protected void showFragmentDialog(String msg){
        // No id is stored, so the dialog reads id 0: OK only dismisses it, and an empty msg falls
        // back to the unexpected-error text.
        FragmentManager fragmentManager;
        MyDialogFragment dialog = new MyDialogFragment();
        Bundle args = new Bundle();
        args.putString("message",msg);
        dialog.setArguments(args);
        fragmentManager = getSupportFragmentManager();
        dialog.show(fragmentManager, "dialog");
    }

    protected void showFragmentDialog(int error){
        // The text comes from getErrorMessage(error), and the id decides whether OK finishes the
        // activity.
        FragmentManager fragmentManager;
        MyDialogFragment dialog = new MyDialogFragment();
        Bundle args = new Bundle();
        args.putInt("id",error);
        dialog.setArguments(args);
        fragmentManager = getSupportFragmentManager();
        dialog.show(fragmentManager, "dialog");
    }

    protected void showFragmentDialog(int error, String msg, String email){
        // A non-empty msg replaces the id's text, while the id still decides whether OK finishes
        // the activity.
        FragmentManager fragmentManager;
        MyDialogFragment dialog = new MyDialogFragment();
        Bundle args = new Bundle();
        args.putInt("id",error);
        args.putString("message", msg);
        args.putString("email", email);
        dialog.setArguments(args);
        fragmentManager = getSupportFragmentManager();
        dialog.show(fragmentManager, "dialog");
    }

    /**
     * This class creates a Dialog Fragment to inform the user.
     */
    public static class MyDialogFragment extends DialogFragment {

        /**
         * The host activity must be a BaseActivity, or the cast fails when no message is given.
         * The arguments bundle is restored by the fragment framework, so the dialog rebuilds the
         * same content after recreation.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
            builder.setTitle(android.R.string.dialog_alert_title);
            final int id = getArguments().getInt("id");
            final String message = getArguments().getString("message");

            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // DIALOG_EMAIL_SENT, ERROR_UNEXPECTED and ERROR_UNEXPECTED_99 close the host
                    // activity; every other id only dismisses the dialog.
                    if (id == BaseActivity.DIALOG_EMAIL_SENT){
                        getActivity().finish();
                    }else {
                        if (id == BaseActivity.ERROR_UNEXPECTED || id == BaseActivity.ERROR_UNEXPECTED_99) {
                            getActivity().finish();
                        }
                    }
                }
            });
            if(message != null && message.length() > 0){
                builder.setMessage(message);
            }else{
                builder.setMessage(((BaseActivity)getActivity()).getErrorMessage(id));
            }
            return builder.create();
        }
    }

    /**
     * Shows the panel only when flgHelp is false, and a null flgHelp throws on unboxing. The top
     * padding equals the top bar's height so the text starts below the bar. That height is 0 until
     * layout has run, so call this after the first layout pass. Tapping the panel hides it with
     * the exit animation.
     */
    protected void showHelp(Boolean flgHelp, String text){
        if(!flgHelp){
            final RelativeLayout layoutHelp = findViewById(R.id.layout_help);
            layoutHelp.setPadding(0, findViewById(R.id.layoutTopBar).getHeight(),0,0);
            layoutHelp.setVisibility(View.VISIBLE);
            layoutHelp.startAnimation(AnimationUtils.loadAnimation(this, R.anim.title_from_top_enter));
            TextView helpText = findViewById(R.id.tvHelp);
            helpText.setText(text);
            layoutHelp.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    hideHelp(layoutHelp, R.anim.title_to_top_exit);
                }
            });
        }
    }

    /**
     * anim is an animation resource id, for example R.anim.title_to_top_exit as passed by
     * showHelp.
     */
    protected void hideHelp(View layoutHelp, int anim){
        layoutHelp.startAnimation(AnimationUtils.loadAnimation(this, anim));
        layoutHelp.setVisibility(View.GONE);
        layoutHelp.setClickable(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only itemAbout is handled here; other items go to the superclass, so subclasses can add
        // their own handling.
        switch (item.getItemId()) {
        case R.id.itemAbout:
            startActivity(new Intent(getApplicationContext(), AboutActivity.class));
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Gets the path of the directory where the user data files are stored.
     *
     * @return the path of the user data directory
     */
    protected String getUserDataDirectoryPath() {
        // getExternalFilesDir receives the system data directory's absolute path as its type,
        // which yields a subdirectory named after that path inside the app's external files
        // directory. External storage must be available, since a null result would throw on the
        // chained call.
        return getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()).getAbsolutePath();
    }
}
