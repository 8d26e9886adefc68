/*
 * Drives sign-in for the app: a user logs in with user name, password and optional company code,
 * or with a Google account, and the server's reply is saved to the default shared preferences
 * before the screen moves on. A saved token with no incoming link skips the form and opens the
 * documents list. Links whose path matches the guest-sign path are read in onResume by
 * doExternalFlow, which builds a Document and either opens the signing view at once or prefills
 * the form. After any successful login, putResponseOnPreferences runs first, then DownloadTask
 * fetches the logo, and its onPostExecute calls continueFlow, which picks the next screen from the
 * external-flow flag and the link's user.
 */
package com.zaldenia.docuten.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldenia.docuten.R;
import com.zaldenia.docuten.api.RestClient;
import com.zaldenia.docuten.api.WebServiceManager;
import com.zaldenia.docuten.api.vo.BaseRequest;
import com.zaldenia.docuten.api.vo.Document;
import com.zaldenia.docuten.api.vo.request.LogUserRequest;
import com.zaldenia.docuten.api.vo.response.LogUserResponse;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoginActivity extends BaseActivity{

    /**
     * Request code for the Google chooser; onActivityResult handles a result only when its request
     * code equals this value.
     */
    public static final int RC_SIGN_IN = 1;



    private EditText etUser;
    private EditText etPass;
    private EditText etCompanyCode;
    /**
     * Wrapped in an anchor tag in onCreate so the remember-password text opens this page when
     * tapped.
     */
    private final String REMEMBER_PASS_URL = "https://app.esign-portal.example/GoRememberPassword.html";
    TextView tvRemPass, tvAdvancedOptions;
    Button btnLogin;
    WebServiceManager webServiceManager;
    /**
     * Holds the user of the current or last login: read from preferences in onCreate, replaced by
     * the form text in logUser or by the Google email, saved by putResponseOnPreferences and
     * compared with a link's user in doExternalFlow.
     */
    String username = null;
    /**
     * User named in the incoming link; continueFlow opens the signing view only if the form's user
     * field matches it, ignoring case.
     */
    String userNameRequest = null;
    String pass = null;
    String companyCode = null;
    /**
     * Token saved before this screen opened; it decides whether the form is skipped and whether a
     * guest link may take over the session.
     */
    String token = null;
    /**
     * Built from a link in doExternalFlow and handed to the signing view, either there or later by
     * continueFlow.
     */
    Document document;
    private SharedPreferences prefs;
    GoogleSignInClient googleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        inflateProgress();
        RestClient restClient = new RestClient(getBaseContext());
        webServiceManager = new WebServiceManager(getBaseContext(), restClient);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Storing null removes the entry, so no saved password is kept once this screen is
        // created.
        prefs.edit().putString("KEY_PASS", null).apply();
        username = prefs.getString(KEY_USERNAME, null);
        token = prefs.getString(KEY_TOKEN, null);

        // Asks Google for an ID token and the email; handleSignInResult sends the token to the
        // server and keeps the email as the user name.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);

        SignInButton signInButton = findViewById(R.id.sign_in_button);
        signInButton.setColorScheme(SignInButton.COLOR_DARK);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        // With a token and no link the form is never set up, so its views stay null; onResume
        // still runs doExternalFlow, but with null data it does nothing.
        if (token != null && getIntent().getData() == null) {
            Intent intent = new Intent(this, DocumentsListActivity.class);
            startActivity(intent);
            finish();
        } else {

            etUser = findViewById(R.id.email);
            etPass = findViewById(R.id.pass);
            etCompanyCode = findViewById(R.id.company_code);

            tvRemPass = findViewById(R.id.remember_pass);
            tvRemPass.setMovementMethod(LinkMovementMethod.getInstance());
            // Html.fromHtml with LinkMovementMethod makes the anchor tappable, so the text opens
            // REMEMBER_PASS_URL.
            tvRemPass.setText(Html.fromHtml("<a href=\"" + REMEMBER_PASS_URL + "\">" + getResources().getString(R.string.remember_pass) + "</a>"));
            tvRemPass.setLinkTextColor(getResources().getColorStateList(R.color.link_colors_gray));

            tvAdvancedOptions = findViewById(R.id.advanced_options);
            tvAdvancedOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeEtCompanyCodeVisibility();
                }
            });

            btnLogin = findViewById(R.id.btn_login);
            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logUser();
                }
            });

            View contentView = findViewById(R.id.parent);
            setupKeyboardHideEvent(contentView);


            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Both fields share this watcher, yet only the password decides: the button is
                    // enabled whenever the password has at least one character, whatever the user
                    // field holds.
                    boolean btnEnabled = etPass.getText().length() > 0;
                    btnLogin.setEnabled(btnEnabled);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            etPass.addTextChangedListener(textWatcher);
            etUser.addTextChangedListener(textWatcher);

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleSignIn.getLastSignedInAccount(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        doExternalFlow(getIntent().getData());
        // A link is taken once: a later resume, such as the return from Google's chooser, keeps the form.
        getIntent().setData(null);
    }

    private void logUser() {
        username = etUser.getText().toString();
        pass = etPass.getText().toString();
        // Lowercased before sending, so a company code typed in any case reaches the server in one
        // form.
        companyCode = etCompanyCode.getText().toString().toLowerCase();

        showProgress();
        final LogUserRequest logUserRequest = new LogUserRequest(username, pass, companyCode);
        webServiceManager.logUser(logUserRequest, new WebServiceManager.onLoginCallback() {
            @Override
            public void onLoginSuccess(LogUserResponse response) {
                hideProgress();
                // Preferences must be written before downloadLogo, which reads the logo URL back
                // from them.
                putResponseOnPreferences(response);
                downloadLogo();

            }

            @Override
            public void onLoginFailure(LogUserResponse response) {
                hideProgress();

                // The error code must be a decimal integer string, as Integer.parseInt throws
                // NumberFormatException otherwise.
                showFragmentDialog(Integer.parseInt(response.getErrorCode()), response.getErrorMessage(), username);
            }
        });
    }

    private void changeEtCompanyCodeVisibility() {
        if (etCompanyCode.getVisibility() == View.VISIBLE) {
            etCompanyCode.setVisibility(View.GONE);
        } else {
            etCompanyCode.setVisibility(View.VISIBLE);
        }
    }

    private void signIn() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, so only a real
            // account reaches the server call below.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String idToken = account.getIdToken();
                // The Google email becomes the user name that putResponseOnPreferences stores
                // after the server accepts the token.
                username = account.getEmail();
                logUserWithToken(idToken);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
        }
    }

    private void logUserWithToken(String tokenId) {

        showProgress();
        webServiceManager.logUserWithGoogle(tokenId, new WebServiceManager.onLoginCallback() {
            @Override
            public void onLoginSuccess(LogUserResponse response) {
                hideProgress();
                putResponseOnPreferences(response);
                downloadLogo();
            }

            @Override
            public void onLoginFailure(LogUserResponse response) {
                hideProgress();
                showFragmentDialog(Integer.parseInt(response.getErrorCode()), response.getErrorMessage(), username);
            }
        });
    }

    private void putResponseOnPreferences(LogUserResponse response) {
        SharedPreferences.Editor prefsEdit = prefs.edit();
        // Saves the field username, not a value from the reply, so it is whatever logUser or the
        // Google email set.
        prefsEdit.putString(KEY_USERNAME, this.username);
        LogUserResponse.LogInData logInData = response.getData();
        prefsEdit.putString(KEY_TOKEN, logInData.getUserToken());
        prefsEdit.putString(KEY_NAME, logInData.getName());
        prefsEdit.putString(KEY_EMAIL, logInData.getEmail());
        // A normal login always clears the guest flag, so a later guest link checks this session
        // in doExternalFlow.
        prefsEdit.putBoolean(KEY_GUEST, false);

        LogUserResponse.LogInConfiguration logInConfiguration = logInData.getConfiguration();
        prefsEdit.putString(KEY_LOGO_URL, logInConfiguration.getLogo());
        prefsEdit.putString(KEY_TSA_USER, logInConfiguration.getTsaUser());
        prefsEdit.putString(KEY_TSA_PASSWORD, logInConfiguration.getTsaPass());
        prefsEdit.putString(KEY_TSA_SERVER, logInConfiguration.getTsaServer());
        // commit writes synchronously, so the values are in place before the logo download and the
        // next screen start.
        prefsEdit.commit();
    }


    private void continueFlow() {

        SharedPreferences.Editor prefsEdit = prefs.edit();
        // equalsIgnoreCase returns false for a null userNameRequest, so without a link user this
        // always falls to the documents list; note it compares the form text, not the field
        // username.
        if (prefs.getBoolean(KEY_EXTERNAL_FLOW, false) && etUser.getText().toString().equalsIgnoreCase(userNameRequest)) {
            Intent intent = new Intent(this, MobbSignViewActivity.class);
            intent.putExtra(EXTRA_DOC, document);
            intent.putExtra(EXTRA_SIGN_MODE, true);
            prefsEdit.putBoolean(KEY_EXTERNAL_FLOW, true);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, DocumentsListActivity.class);
            // Clearing the flag here keeps a later login from being taken as part of an old link
            // flow.
            prefsEdit.putBoolean(KEY_EXTERNAL_FLOW, false);
            startActivity(intent);
        }
        prefsEdit.commit();

        finish();
    }

    private void downloadLogo() {
        // A null URL is passed on as is; doInBackground then returns a message and onPostExecute
        // still calls continueFlow.
        new DownloadTask().execute(prefs.getString(KEY_LOGO_URL, null));
    }

    private void doExternalFlow(Uri data) {
        // 1. Parse url to get parameters
        // 2. If all is ok, self auto-login. Else just a login with user already set
        if (data != null && data.getPath().equalsIgnoreCase(BaseRequest.GUEST_SIGN_DOC)) {
            userNameRequest = data.getQueryParameter(BaseRequest.USERNAME);
            // Android's getQueryParameter decodes percent escapes but leaves plus signs, hence
            // parseName.
            String name = parseName(data.getQueryParameter(BaseRequest.NAME));
            String token = data.getQueryParameter(BaseRequest.TOKEN);
            String urlDoc = data.getQueryParameter(BaseRequest.PUBLIC_ID);
            // A guest link replaces no registered user's session: it then asks for a login as any other link.
            boolean isGuest = data.getBooleanQueryParameter(BaseRequest.GUEST, false)
                    && (this.token == null || prefs.getBoolean(KEY_GUEST, false));
            document = new Document();
            document.setPublic_id(urlDoc);
            // The public id names the file too: an id "abc" gives "abc.pdf".
            document.setFile_name(urlDoc + ".pdf");
            // The id is sent as the hash parameter of the PDF view address on the configured host.
            document.setUrl(WebServiceManager.HOST + WebServiceManager.URL_VIEW_DOC_PDF + "?" + BaseRequest.HASH + "=" + urlDoc);


            SharedPreferences.Editor prefsEdit = prefs.edit();
            prefsEdit.putBoolean(KEY_EXTERNAL_FLOW, true);
            // Written first, then overwritten by the later guest flag in the mismatch branch,
            // since the last put for a key wins in one editor.
            prefsEdit.putBoolean(KEY_GUEST, isGuest);
            prefsEdit.putString(KEY_NAME, name);
            if (isGuest) {
                prefsEdit.putString(KEY_USERNAME, userNameRequest);
                prefsEdit.putString(KEY_TOKEN, token);
                Intent intent = new Intent(this, MobbSignViewActivity.class);
                intent.putExtra(EXTRA_SIGN_MODE, true);

                intent.putExtra(EXTRA_DOC, document);
                startActivity(intent);
                finish();
            } else {
                // A logged-in user who matches the link, ignoring case, keeps the saved token and
                // goes straight to signing.
                if (userNameRequest != null && userNameRequest.equalsIgnoreCase(username)) {
                    Intent intent = new Intent(this, MobbSignViewActivity.class);
                    intent.putExtra(EXTRA_DOC, document);
                    intent.putExtra(EXTRA_SIGN_MODE, true);
                    startActivity(intent);
                    finish();
                } else {
                    // For another user the stored session is dropped and the guest flag set, so
                    // the next guest link is allowed to take over; the form is prefilled with the
                    // link's user.
                    prefsEdit.putString(KEY_USERNAME, null);
                    prefsEdit.putString(KEY_TOKEN, null);
                    prefsEdit.putBoolean(KEY_GUEST, true);
                    etUser.setText(userNameRequest);
                }
            }
            // Runs after startActivity and finish too, since finish does not stop this method; the
            // flags set above are written in every branch.
            prefsEdit.commit();
        }
    }

    private String parseName(String name){
        // Turns plus signs into spaces, e.g. "First+Last" becomes "First Last"; null stays null.
        return name == null ? null : name.replace("+", " ");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume, which follows, takes the new link.
        setIntent(intent);
    }

    /**
     * Downloads the logo into the user data directory as logo.jpeg and returns null on success or
     * an error message otherwise; onPostExecute uses that result.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... url) {
            if (url[0] != null) {
                InputStream input = null;
                OutputStream output = null;
                HttpURLConnection connection = null;
                try {
                    URL urlFile = new URL(url[0]);
                    connection = (HttpURLConnection) urlFile.openConnection();
                    connection.connect();

                    // expect HTTP 200 OK, so we don't mistakenly save error report
                    // instead of the file
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        // A non-200 reply is returned as a message before any file is opened, so
                        // an existing logo file is not overwritten by an error page.
                        return "Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage();
                    }

                    // this will be useful to display download percentage
                    // might be -1: server did not report the length
                    int fileLength = connection.getContentLength();

                    // download the file
                    input = connection.getInputStream();
                    // Each download writes to the same path, replacing any earlier logo.
                    output = new FileOutputStream(getUserDataDirectoryPath() + "/logo.jpeg");

                    // Reads in 4096-byte chunks until read returns -1 at end of stream.
                    byte data[] = new byte[4096];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        // allow canceling with back button
                        if (isCancelled()) {
                            input.close();
                            return null;
                        }
                        total += count;
                        // publishing the progress....
                        if (fileLength > 0) // only if total length is known
                            publishProgress((int) (total * 100 / fileLength));
                        output.write(data, 0, count);
                    }
                } catch (Exception e) {
                    // Any failure, including an unreachable host or a bad URL, becomes the
                    // returned message, so the login flow still continues in onPostExecute.
                    return e.toString();
                } finally {
                    try {
                        // Both streams are closed here on every path; a failure to close is
                        // ignored so disconnect still runs.
                        if (output != null)
                            output.close();
                        if (input != null)
                            input.close();
                    } catch (IOException ignored) {
                    }

                    if (connection != null)
                        connection.disconnect();
                }
            } else {
                return "Logo is not defined for this account";
            }
            // Null means success: onPostExecute then saves the local logo path.
            return null;
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            Log.d(TAG, "Downloading logo "+progress[0] + " %");
        }

        @Override
        protected void onPostExecute(String result) {

            // Success and failure both end in continueFlow, so a missing logo never stops the user
            // from moving on; only success records the local path.
            if (result != null) {
                Log.e(TAG, "Download error: " + result);
            } else {
                Log.d(TAG, "Logo downloaded successfully");
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(KEY_LOGO_LOCAL_PATH, getUserDataDirectoryPath() + "/logo.jpeg");
                editor.commit();
            }
            continueFlow();
        }
    }
}
