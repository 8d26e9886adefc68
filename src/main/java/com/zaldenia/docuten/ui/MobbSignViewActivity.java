/*
 * Shows a downloaded PDF in a signing view and runs the sign, annotate, form-save and upload flow
 * for one document. onCreate reads the document and sign mode from the intent and configures the
 * view. In the external flow it first asks the server whether the signer may sign. A
 * DownloadFileTask then copies the PDF into the app files directory and loads it into the view.
 * After that, view callbacks drive the top bar: an acquired signature sets the stamp and reveals
 * Send; Send calls stampDocument; onDocumentSigned keeps the signature bitmap; onProcessEnd
 * uploads document, image and form values and leaves. The callbacks share button visibility,
 * isSigned, isNoting, forms and signerNameFromForm.
 */
package com.zaldenia.docuten.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldenia.docuten.BuildConfig;
import com.zaldenia.docuten.R;
import com.zaldenia.docuten.Utils;
import com.zaldenia.docuten.api.RestClient;
import com.zaldenia.docuten.api.WebServiceManager;
import com.zaldenia.docuten.api.vo.Document;
import com.zaldenia.docuten.api.vo.request.UpdateDocumentRequest;
import com.zaldenia.docuten.api.vo.response.GetSignerStatusResponse;
import com.zaldenia.docuten.api.vo.response.StandardResponse;
import com.zaldenia.docuten.api.vo.response.ValidatePdfResponse;
import com.mobbeel.mobbsign.license.LicenseStatusListener;
import com.mobbeel.mobbsign.license.MobbSignLicenseResult;
import com.mobbeel.mobbsign.signature.SignatureConfiguration;
import com.mobbeel.mobbsign.view.MobbSignDocumentFormSavedListener;
import com.mobbeel.mobbsign.view.MobbSignDocumentShownListener;
import com.mobbeel.mobbsign.view.MobbSignDocumentSignedListener;
import com.mobbeel.mobbsign.view.MobbSignErrorOccurredListener;
import com.mobbeel.mobbsign.view.MobbSignPageChangedListener;
import com.mobbeel.mobbsign.view.MobbSignProcessEndListener;
import com.mobbeel.mobbsign.view.MobbSignSignatureAcquiredListener;
import com.mobbeel.mobbsign.view.MobbSignView;
import com.mobbeel.mobbsign.view.SignatureBoxOnTouchListener;
import com.soldebex.common.PDFNetException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;

/**
 * The EXTRA_ and KEY_ constants, error codes, TAG and helpers such as showProgress,
 * showFragmentDialog and showHelp are not declared here, so they come from BaseActivity.
 */
public class MobbSignViewActivity extends BaseActivity {
    /**
     * Built while the activity is constructed on the main thread, so runnables posted to it run on
     * the main looper; the upload success callback uses it to hide the progress indicator.
     */
    private final Handler documentSignedHandler = new Handler();
    private MobbSignView mobbSignView;
    private String pdfFileName;
    private String pdfFilePath;
    /**
     * Set in onDocumentSigned and compressed to PNG in onProcessEnd, so it must be set before the
     * upload runs.
     */
    private Bitmap signatureImage;
    /**
     * Read from the intent and turned off when the server says the signer cannot sign; it decides
     * top bar visibility, which help variant is shown and where launchActivityDependingOnGuestFlow
     * navigates.
     */
    private boolean signMode;
    private SharedPreferences prefs;
    private String username;
    private ImageButton btnZoomOut;
    private ImageButton btnZoomIn;
    private ImageButton btnPagePrev;
    private ImageButton btnPageNext;
    private Button btnSign;
    private Button btnAnnot;
    private Button btnSend;
    private Button btnSave;
    private Button btnCancel;
    /**
     * Becomes true in onProcessEnd; afterwards onDocumentShown keeps the progress indicator up and
     * configureTopBar hides Sign.
     */
    private boolean isSigned = false;
    /**
     * Last error text chosen by the error listener; null means no dialog is shown.
     */
    private String message;
    /**
     * Field map from the last form save; null until a save reports back, and replaced by an empty
     * map at upload time.
     */
    Map<String, String> forms;
    LinearLayout layoutTopBarButtons;
    /**
     * True from an Annot click until Save or Cancel; while set, Save stores annotations instead of
     * validating forms, and Cancel discards them.
     */
    private boolean isNoting = false;
    /**
     * Value of the document's signer-name form field, captured on form save; it takes priority for
     * the stamp text.
     */
    private String signerNameFromForm;
    private Document document;
    /**
     * Session token from preferences, used for the signer status and PDF validation calls.
     */
    private String token;

    WebServiceManager webServiceManager;
    /**
     * Runnable that hides the progress indicator.
     */
    Runnable dismissDialogRunnable = new Runnable() {
        @Override
        public void run() {
            hideProgress();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false, so the top bar with Sign, Save and Send stays hidden unless the
        // caller asks for sign mode.
        signMode = getIntent().getBooleanExtra(EXTRA_SIGN_MODE, false);
        // The intent must carry a Document; later steps dereference it without a check.
        document = (Document) getIntent().getSerializableExtra(EXTRA_DOC);
        RestClient restClient = new RestClient(getBaseContext());
        webServiceManager = new WebServiceManager(getBaseContext(), restClient);
        setContentView(R.layout.mobbsignview);
        // The progress indicator has to be inflated before the showProgress calls below.
        inflateProgress();

        RelativeLayout root = findViewById(R.id.mobbsignview);
        Bundle mobbSignViewProperties = new Bundle();
        // The view's own bars are turned off because this layout supplies its own top bar buttons
        // and page and zoom controls.
        mobbSignViewProperties.putBoolean("topbar.showing", false);
        mobbSignViewProperties.putBoolean("bottombar.showing", false);
        mobbSignViewProperties.putBoolean("progressbar.showing", false);
        mobbSignViewProperties.putInt("signaturebox.background.resource", R.drawable.firma_01); // box background

        // Margins are converted from dp to pixels with the screen density; at density 2.0 they
        // come to left 20, top 70, right 100 and bottom 70 pixels.
        mobbSignViewProperties.putInt("signaturebox.background.margin.left", (int) (getResources().getDisplayMetrics().density * 10.0F)); // margins to center box in the proper zone in the image
        mobbSignViewProperties.putInt("signaturebox.background.margin.top", (int) (getResources().getDisplayMetrics().density * 35.0F)); // margins to center box in the proper zone in the image
        mobbSignViewProperties.putInt("signaturebox.background.margin.right", (int) (getResources().getDisplayMetrics().density * 50.0F)); // margins to center box in the proper zone in the image
        mobbSignViewProperties.putInt("signaturebox.background.margin.bottom", (int) (getResources().getDisplayMetrics().density * 35.0F)); // margins to center box in the proper zone in the image

        mobbSignViewProperties.putBoolean("allow.sign.after.tsa.error", true);

        // The same allow_notes flag also gates the Annot button in
        // checkIfAnnotButtonShouldBeShown.
        mobbSignViewProperties.putBoolean("enable.annotations", document.allow_notes());
        mobbSignViewProperties.putBoolean("pdf.form.editable", true);

        // The bundle is handed over here when the view is built.
        this.mobbSignView = new MobbSignView(this, mobbSignViewProperties);
        root.addView(this.mobbSignView);
        // Any license result other than VALID or GRACE_PERIOD opens a dialog that cannot be
        // cancelled and that closes the activity.
        this.mobbSignView.configureLicense("YOUR_MOBBSIGN_LICENSE_KEY", new LicenseStatusListener() {
            @Override
            public void onLicenseStatusChecked(Date mobbSignInitializationDate, MobbSignLicenseResult result) {
                if (result != MobbSignLicenseResult.VALID && result != MobbSignLicenseResult.GRACE_PERIOD) {
                    showLicenseError(result);
                }
            }
        });

        layoutTopBarButtons = findViewById(R.id.layoutTopBarButtons);
        if (signMode) {
            layoutTopBarButtons.setVisibility(View.VISIBLE);
        } else {
            layoutTopBarButtons.setVisibility(View.GONE);
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mobbSignViewProperties.putBoolean("pdf.form.editable", true);
        username = prefs.getString(KEY_USERNAME, null);
        token = prefs.getString(KEY_TOKEN, null);
        // In the external flow the download waits for the signer status reply, so a signer who
        // cannot sign gets a read-only viewer; without that flag the download starts at once.
        if(prefs.getBoolean(KEY_EXTERNAL_FLOW, false)) {
            webServiceManager.getSignerStatus(token, document.getPublic_id(),
                    prefs.getBoolean(KEY_GUEST, false),
                    new WebServiceManager.onSignerStatusCallback() {
                        @Override
                        public void onSignerStatusSuccess(GetSignerStatusResponse signerStatusResponse) {
                            // Only a negative answer changes the mode; signMode is never switched
                            // back on here.
                            if(!signerStatusResponse.getData().getCanSign()){
                                signMode = false;
                                layoutTopBarButtons.setVisibility(signMode ? View.VISIBLE : View.GONE);
                            }
                            DownloadFileTask task = new DownloadFileTask();
                            task.execute(document.getFile_name(), document.getUrl());
                            showProgress();
                        }

                        @Override
                        public void onSignerStatusFailure(GetSignerStatusResponse signerStatusResponse) {
                            // On failure no download is started, so the activity stays on the
                            // error dialog with no document loaded.
                            hideProgress();
                            showFragmentDialog( signerStatusResponse.getErrorMessage());
                        }
                    });
        }
        else{
            DownloadFileTask task = new DownloadFileTask();
            task.execute(document.getFile_name(), document.getUrl());
        }

        // The progress indicator is shown on both paths; it is hidden by DownloadFileTask on
        // success or when the document is shown.
        showProgress();
        mobbSignViewProperties.putInt("signature.capture.number", 1);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Concatenation turns a missing KEY_NAME into the text null; with name A the label reads
        // A, a space, the opening bracket, the lbl_using text, the app name and a closing bracket.
        String signerName = prefs.getString(KEY_NAME, null) + " (" + this.getResources().getString(R.string.lbl_using) + " " + this.getResources().getString(R.string.app_name) + ")";
        SignatureConfiguration signatureProperties = new SignatureConfiguration();
        signatureProperties.setSignerName(signerName);
        // The configuration applies to the next signature captured by the view.
        mobbSignView.configureNextSignature(signatureProperties);

        // The timestamp server is added only if a connection exists when the activity is created;
        // it is not retried later.
        if (Utils.isInternetConnection(getApplicationContext()))
            addTimeStampServer();

        this.mobbSignView.setOnSignatureBoxOnTouchListener(new SignatureBoxOnTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent, float signatureBoxLeft, float signatureBoxTop, float clearButtonLeft, float clearButtonTop) {
                final int action = motionEvent.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        if (motionEvent.getX() > signatureBoxLeft + clearButtonLeft && motionEvent.getX() < (signatureBoxLeft + clearButtonLeft + 70) && motionEvent.getY() > signatureBoxTop - 50 && motionEvent.getY() < signatureBoxTop) {
                            // After the drawn signature is deleted, navigation is re-enabled and
                            // the bar returns to Save for editable documents or to Sign otherwise.
                            mobbSignView.deleteSignature();
                            btnSign.setVisibility(View.VISIBLE);
                            switchBottomBar(true);

                            if (mobbSignView.isEditable()) {
                                btnSave.setVisibility(View.VISIBLE);
                                btnSign.setVisibility(View.GONE);
                                btnSend.setVisibility(View.GONE);
                            } else {
                                btnSign.setVisibility(View.VISIBLE);
                                btnSave.setVisibility(View.GONE);
                                btnSend.setVisibility(View.GONE);
                            }
                            checkIfAnnotButtonShouldBeShown();
                        }
                        break;
                    }
                }
            }
        });

        /* MOBBSIGN ENCRYPTION */
        // NOTE: To configure encryption you must add PEM certificate in /assets folder
        final boolean isEncryptionOk = this.configureEncryptionCertificate(mobbSignView);
        // Without a key the view gets no encryption key at all, and the user is only warned.
        if (!isEncryptionOk)
            Toast.makeText(this, "Cannot get encryption certificate data. Signature feature will NOT work", Toast.LENGTH_LONG).show();

        mobbSignView.setOnSignatureAcquiredListener(new MobbSignSignatureAcquiredListener() {
            @Override
            public void onSignatureAcquired() {
                // The stamp text comes from the form field first, then from the stored user name
                // in the external flow, then from the document's signer name; stampDocument falls
                // back to the bare stamp image when the chosen name is null or empty.
                if (signerNameFromForm != null && !signerNameFromForm.equalsIgnoreCase("")) {
                    stampDocument(signerNameFromForm);
                } else if (prefs.getBoolean(KEY_EXTERNAL_FLOW, false)) {
                    stampDocument(prefs.getString(KEY_NAME, null));
                } else {
                    stampDocument(document.getSigner_name());
                }
                username = prefs.getString(KEY_USERNAME, null);
                // The move-signature help is shown once: the flag is saved synchronously with
                // commit, which also stops the how-to-sign help in onDocumentShown.
                if (prefs.getBoolean(KEY_FIRST_TIME_HELP, false) == false) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(KEY_FIRST_TIME_HELP, true);
                    editor.commit();
                    showHelp(!signMode, MobbSignViewActivity.this.getResources().getString(R.string.help_how_move_sign));
                }
                // Once a signature exists the only action left in the bar is Send.
                btnSign.setVisibility(View.GONE);
                btnSave.setVisibility(View.GONE);
                btnSend.setVisibility(View.VISIBLE);
            }
        });

        mobbSignView.setOnErrorOccurredListener(new MobbSignErrorOccurredListener() {
            @Override
            public void onErrorOccurred(int error, HashMap<String, Object> extras) {
                // error codes reported by MobbSignView
                switch (error) {
                    // Each known code selects a string resource into message; codes not listed
                    // fall through to default.
                    case 0:
                        MobbSignViewActivity.this.message = MobbSignViewActivity.this.getResources().getString(R.string.msg_error_visualizing_document);
                        break;
                    case 2:
                        MobbSignViewActivity.this.message = MobbSignViewActivity.this.getResources().getString(R.string.msg_error_stamping_signature);
                        break;
                    case 16:
                        MobbSignViewActivity.this.message = MobbSignViewActivity.this.getResources().getString(R.string.msg_error_stamping_signatute_data);
                        break;
                    // This case only logs the errorMessage extra, or a placeholder when it is
                    // missing or empty, and returns before Save is re-enabled or progress hidden.
                    case 17: {
                        MobbSignViewActivity.this.message = null;
                        String errorMessage = (String) extras.get("errorMessage");
                        Log.i(MobbSignViewActivity.this.getString(R.string.app_name), errorMessage == null || errorMessage.isEmpty() ? "(no message)" : errorMessage);
                        return;
                    }
                    case 4:
                        MobbSignViewActivity.this.message = MobbSignViewActivity.this.getResources().getString(R.string.msg_error_saving_form_fields);
                        break;
                    case 5:
                        MobbSignViewActivity.this.message = MobbSignViewActivity.this.getResources().getString(R.string.msg_error_document_is_not_completely_filled);
                        break;
                    case 6:
                        MobbSignViewActivity.this.message = MobbSignViewActivity.this.getResources().getString(R.string.msg_error_license_invalid);
                        break;
                    case 7:
                        MobbSignViewActivity.this.message = MobbSignViewActivity.this.getResources().getString(R.string.msg_error_mandatory_params);
                        break;
                    case 8:
                        MobbSignViewActivity.this.message = MobbSignViewActivity.this.getResources().getString(R.string.msg_error_signature_not_verified);
                        break;
                    case 9:
                        MobbSignViewActivity.this.message = MobbSignViewActivity.this.getResources().getString(R.string.msg_error_customization_property);
                        break;
                    case 10:
                        MobbSignViewActivity.this.message = MobbSignViewActivity.this.getResources().getString(R.string.msg_error_verifying_signature);
                        break;
                    case 11:
                        MobbSignViewActivity.this.message = MobbSignViewActivity.this.getResources().getString(R.string.msg_error_verification_module_not_present);
                        break;
                    case 12:
                        MobbSignViewActivity.this.message = MobbSignViewActivity.this.getResources().getString(R.string.msg_error_cannot_sign_editable_document);
                        break;
                    // This case shows a toast and returns, leaving progress and the Save button as
                    // they were.
                    case 13:
                        MobbSignViewActivity.this.message = null;
                        Toast.makeText(MobbSignViewActivity.this, MobbSignViewActivity.this.getResources().getString(R.string.msg_error_timestamp), Toast.LENGTH_LONG).show();
                        return;
                    default:
                        MobbSignViewActivity.this.message = MobbSignViewActivity.this.getResources().getString(R.string.error_unexpected);
                        break;
                }
                // Save was disabled by saveForms, so it is re-enabled here to allow another
                // attempt once the dialog is closed.
                btnSave.setEnabled(true);
                hideProgress();
                if (MobbSignViewActivity.this.message != null)
                    showFragmentDialog(message);
            }
        });
        mobbSignView.setOnDocumentSignedListener(new MobbSignDocumentSignedListener() {
            @Override
            public void onDocumentSigned(byte[] documentBinary, byte[] signatureBinary, Bitmap scaledBitmap, int page, Rect relativeRectangle) {


                // Only the scaled bitmap is kept, for the upload in onProcessEnd; endProcess
                // finishes the signing process in the view.
                signatureImage = scaledBitmap;

                mobbSignView.endProcess();
            }
        });
        mobbSignView.setOnPageChangedListener(new MobbSignPageChangedListener() {
            @Override
            public void onPageChanged(int currentPage, int totalPages) {
                // Keeps the prev and next buttons in step with page changes made inside the view,
                // such as swipes.
                checkPageButtons();
            }
        });
        mobbSignView.setOnDocumentShownListener(new MobbSignDocumentShownListener() {
            @Override
            public void onDocumentShown(boolean shown) {
                // After signing the progress indicator stays up through the upload and navigation.
                if (isSigned != true)
                    hideProgress();
                // The bars are configured here rather than in onCreate because they need the
                // loaded document's editability and page count.
                configureTopBar();
                configureBottomBar();
                username = prefs.getString(KEY_USERNAME, null);
                // Unlike the move help, this help does not set the flag, so it shows on every load
                // until a first signature is acquired.
                if (prefs.getBoolean(KEY_FIRST_TIME_HELP, false) == false) {
                    showHelp(!signMode, MobbSignViewActivity.this.getResources().getString(R.string.help_how_sign));
                }
            }
        });

        mobbSignView.setOnDocumentFormSavedListener(new MobbSignDocumentFormSavedListener() {
            @Override
            public void onDocumentFormSaved(Map<String, String> documentFormFields) {

                // The signer name is taken from the saved form only when the document names a
                // signer-name field and that field is in the saved map.
                if (document.getSigner_name_field_pdfform() != null && !document.getSigner_name_field_pdfform().equalsIgnoreCase("")) {
                    if (documentFormFields.containsKey(document.getSigner_name_field_pdfform())) {
                        signerNameFromForm = documentFormFields.get(document.getSigner_name_field_pdfform());
                    }
                }
                forms = documentFormFields;
            }
        });
        // After annotations are saved the bar goes back to Sign and Annot, and navigation is
        // enabled again.
        mobbSignView.setOnAnnotationSavedListener(annotationData -> {
            switchBottomBar(true);
            MobbSignViewActivity.this.btnSave.setVisibility(View.GONE);
            MobbSignViewActivity.this.btnSign.setVisibility(View.VISIBLE);
            MobbSignViewActivity.this.btnAnnot.setVisibility(View.VISIBLE);
            MobbSignViewActivity.this.btnCancel.setVisibility(View.GONE);
        });
        mobbSignView.setOnProcessEndListener(new MobbSignProcessEndListener() {
            @Override
            public void onProcessEnd(byte[] documentBinary){
                // Set first so that a later onDocumentShown keeps the progress indicator visible.
                isSigned = true;
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MobbSignViewActivity.this);
                if (forms == null)
                    forms = new HashMap<String, String>();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect on the output.
                signatureImage.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();

                // Base64.DEFAULT inserts line breaks every 76 characters in both encoded strings.
                String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                String encodedBinary = Base64.encodeToString(documentBinary, Base64.DEFAULT);
                // formatFormsValues drops null and empty values before the request is built.
                UpdateDocumentRequest updateDocumentRequest = new UpdateDocumentRequest(encodedBinary, formatFormsValues(forms), encodedImage);
                webServiceManager.updateDocument(prefs.getString(KEY_TOKEN, null), document.getPublic_id(),
                        prefs.getBoolean(KEY_GUEST, false), updateDocumentRequest, new WebServiceManager.onStandardCallback() {
                            @Override
                            public void onStandardSuccess(StandardResponse sendDocumentResponse) {
                                // The hide is posted through the main-thread handler; RESULT_OK is
                                // then set and navigation follows.
                                documentSignedHandler.post(dismissDialogRunnable);
                                Log.i(MobbSignViewActivity.this.getString(R.string.app_name), "The document has been sent successfully.");
                                showProgress();
                                setResult(RESULT_OK);
                                launchActivityDependingOnGuestFlow();
                            }

                            @Override
                            public void onStandardFailure(StandardResponse sendDocumentResponse) {
                                // The error code must be a decimal integer string, or parseInt
                                // throws; Send is re-enabled because its click handler disabled
                                // it.
                                showFragmentDialog(Integer.parseInt(sendDocumentResponse.getErrorCode()), getString(R.string.error_unexpected), username);
                                hideProgress();
                                // Send again tries the upload once more.
                                btnSend.setEnabled(true);
                            }
                        });
            }
        });
        // Binds the button fields that the listeners above use once they fire.
        setupUserConfigurations();
    }

    /**
     * The dialog body is formatted with the result's ordinal, and the only button cancels the
     * dialog and closes the activity.
     */
    private void showLicenseError(MobbSignLicenseResult reason) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(
                R.string.invalid_license_dialog_title));
        builder.setMessage(getResources().getString(
                R.string.invalid_license_dialog_body, reason.ordinal()));
        builder.setPositiveButton(
                getResources().getString(R.string.invalid_license_dialog_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        MobbSignViewActivity.this.finish();
                    }
                });
        builder.show();
    }

    /**
     * Converts each usable entry to a map with key and value entries; for example a name entry of
     * A and an empty city entry give one element with key name and value A.
     */
    private ArrayList<Map<String,String>> formatFormsValues(Map<String, String> forms) {
        ArrayList<Map<String,String>> formValuesList = new ArrayList<Map<String,String>>();
        for (Map.Entry<String, String> entry : forms.entrySet()) {
            Object value = entry.getValue();
            if (isValidValue(value)) {
                Map<String,String> formValue =  new HashMap<String,String>();
                formValue.put("key", entry.getKey());
                formValue.put("value", (String) value);
                formValuesList.add(formValue);
            }
        }
        return formValuesList;
    }

    /**
     * Null is rejected; a String is accepted only when it is not empty, and any other non-null
     * object is accepted.
     */
    private boolean isValidValue(Object elementValue) {
        boolean isValidValue = false;
        if (elementValue != null) {
            if (elementValue instanceof String) {
                isValidValue = (((String) elementValue).length() > 0);
            } else {
                isValidValue = true;
            }
        }
        return isValidValue;
    }

    /**
     * Must run before any listener touches the buttons; every later visibility and enabling step
     * relies on these fields.
     */
    private void setupUserConfigurations() {
        this.btnZoomOut = findViewById(R.id.btnZoomOut);
        this.btnZoomIn = findViewById(R.id.btnZoomIn);
        this.btnPagePrev = findViewById(R.id.btnPagePrev);
        this.btnPageNext = findViewById(R.id.btnPageNext);
        this.btnSign = findViewById(R.id.btnSign);
        this.btnAnnot = findViewById(R.id.btnAnnots);
        this.btnSend = findViewById(R.id.btnSend);
        this.btnSave = findViewById(R.id.btnSave);
        this.btnCancel = findViewById(R.id.btnCancel);
    }

    /**
     * For a 400x200 stamp, the text is drawn right-aligned on a transparent 400x100 band with its
     * baseline at (395, 80), in 26 dp type; the band is stacked above the stamp, giving 400x300.
     * Null or empty text returns the stamp as decoded.
     */
    private Bitmap textAsBitmap(String text) {
        Bitmap stamp;
        if (text != null && text.length() > 0) {
            Bitmap original = BitmapFactory.decodeResource(getResources(), R.drawable.stamp_docuten);
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            paint.setTextSize(getResources().getDisplayMetrics().density * 26.0F);
            paint.setAntiAlias(true);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setTextAlign(Paint.Align.RIGHT);
            int width = original.getWidth();
            int height = original.getHeight() / 2;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawText(text, width - 5, height - 20, paint);
            stamp = combineImages(bitmap, original);
        } else {
            stamp = BitmapFactory.decodeResource(getResources(), R.drawable.stamp_docuten);
        }
        return stamp;
    }

    /**
     * Stacks top above bottom. The width is the wider of the two and the height is the sum, so a
     * 400x100 and a 300x200 give 400x300. Uncovered pixels stay transparent.
     */
    public Bitmap combineImages(Bitmap top, Bitmap bottom) {
        Bitmap combined = null;
        int width, height = 0;
        if (top.getWidth() > bottom.getWidth())
            width = top.getWidth();
        else
            width = bottom.getWidth();
        height = top.getHeight() + bottom.getHeight();
        combined = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas comboImage = new Canvas(combined);
        comboImage.drawBitmap(top, 0f, 0f, null);
        // The bottom image starts at the top image's height, so the two never overlap.
        comboImage.drawBitmap(bottom, 0f, top.getHeight(), null);
        return combined;
    }

    /**
     * Runs each time the document is shown: editable documents show only Save until the form is
     * saved; others show Sign unless already signed, with Annot decided by
     * checkIfAnnotButtonShouldBeShown. The click listeners are registered again on every call.
     */
    private void configureTopBar() {
        TextView tvDocumentTitle = findViewById(R.id.tvDocumentTitle);
        tvDocumentTitle.setText(document.getFile_name());

        if (mobbSignView.isEditable()) {
            this.btnSave.setVisibility(View.VISIBLE);
            this.btnSign.setVisibility(View.GONE);
            this.btnAnnot.setVisibility(View.GONE);
            this.btnSend.setVisibility(View.GONE);
        } else {
            if (isSigned) {
                this.btnSign.setVisibility(View.GONE);
            } else {
                this.btnSign.setVisibility(View.VISIBLE);
                this.btnSign.setEnabled(true);
            }
            checkIfAnnotButtonShouldBeShown();
            this.btnSave.setVisibility(View.GONE);
            this.btnSend.setVisibility(View.GONE);
        }

        if (btnSign != null) {
            btnSign.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Navigation is disabled while the user draws; the result comes back through
                    // onSignatureAcquired.
                    Toast.makeText(MobbSignViewActivity.this, getString(R.string.msg_sign_now), Toast.LENGTH_SHORT).show();
                    switchBottomBar(false);
                    btnSign.setVisibility(View.GONE);
                    btnAnnot.setVisibility(View.GONE);
                    mobbSignView.signDocument();
                }
            });
        }
        if (btnAnnot != null) {
            btnAnnot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Enters annotation mode: Save and Cancel replace Sign and Annot until one of
                    // them is pressed.
                    isNoting = true;
                    btnSign.setVisibility(View.GONE);
                    btnAnnot.setVisibility(View.GONE);
                    btnSave.setVisibility(View.VISIBLE);
                    btnSave.setEnabled(true);
                    btnCancel.setVisibility(View.VISIBLE);
                    btnCancel.setEnabled(true);
                    mobbSignView.annotDocument();
                }
            });
        }


        if (btnSend != null) {
            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Send stays disabled to block a second upload and is re-enabled only when the
                    // upload fails.
                    showProgress();
                    btnSend.setEnabled(false);
                    btnSign.setVisibility(View.GONE);

                    // The stamp call is deferred to the task's onPostExecute, so it runs on the
                    // main thread after this click handler returns.
                    new StampDocumentTask().execute();
                }
            });
        }
        if (btnSave != null) {
            btnSave.setOnClickListener(v -> {
                Log.d(TAG, "btnSave onClick()");

                if(isNoting){

                    // Leaves annotation mode; the view then reports through the annotation-saved
                    // listener, which restores the sign buttons.
                    mobbSignView.saveAnnotations();
                    isNoting = false;
                }else {

                    // validate remotely unless the document needs no validation and has no fields
                    if (!document.mustBeValidated() && mobbSignView.getFields().size() == 0) {
                        saveForms();
                    } else {
                        validatePdf();
                    }
                }
            });
        }
        if (btnCancel != null) {
            btnCancel.setOnClickListener(v -> {
                // Cancel acts only in annotation mode: the unsaved annotations are discarded and
                // Sign and Annot come back.
                if(isNoting){

                    mobbSignView.deleteAnnotations();
                    isNoting = false;
                    btnSign.setVisibility(View.VISIBLE);
                    btnAnnot.setVisibility(View.VISIBLE);
                    btnSave.setVisibility(View.GONE);
                    btnCancel.setVisibility(View.GONE);

                }
            });
        }
    }

    private void checkIfAnnotButtonShouldBeShown() {
        try {
            // Annot is hidden once the view reports a signature, and also when that check throws.
            if (document.allow_notes() && !mobbSignView.isSigned()) {
                btnAnnot.setVisibility(View.VISIBLE);
            } else {
                btnAnnot.setVisibility(View.GONE);
            }
        } catch (PDFNetException e) {
            e.printStackTrace();
            btnAnnot.setVisibility(View.GONE);
        }
    }

    private void validatePdf() {

        Map<String,List> fields = new HashMap<>();

        // Keys and values come from separate copies of the same map and are paired by position,
        // relying on both views iterating in the same order and on getFields returning the same
        // map each time.
        List<String> keys = new ArrayList<String>(mobbSignView.getFields().keySet());
        List values = new ArrayList(mobbSignView.getFields().values());

        // Each value is wrapped in a one-element list; a field a with value 1 becomes a mapped to
        // a list holding 1.
        for (int i = 0; i < mobbSignView.getFields().size(); i++) {

            // wrap each field value in a list keyed by its field name
            List valueList =  new ArrayList();

            valueList.add(values.get(i));
            fields.put(keys.get(i),valueList);

        }

        webServiceManager.validatePdf(token, document.getPublic_id(), fields, new WebServiceManager.onValidatePdfCallback() {

            @Override
            public void onValidatePdfSuccess(ValidatePdfResponse validatePdfResponse) {

                // Any server validation blocks the save and is listed as one line per detail; two
                // details x and y give a dash and x, a newline, a dash and y, and a final newline.
                if(validatePdfResponse.getData().getValidations() != null  && validatePdfResponse.getData().getValidations().length != 0){

                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < validatePdfResponse.getData().getValidations().length; i++) {
                        String message = (String) validatePdfResponse.getData().getValidations()[i].get("detail");
                        message = "- "+message;
                        sb.append(message+"\n");
                    }
                    showFragmentDialog(sb.toString());

                }else{

                    // An empty or missing validation list means the fields passed, so the form is
                    // saved in the view.
                    saveForms();

                }

            }

            @Override
            public void onValidatePdfFailure(ValidatePdfResponse validatePdfResponse) {
                // A non-empty server message is shown as is; otherwise the generic
                // unexpected-error text is used.
                if (validatePdfResponse.getErrorMessage() != null && !validatePdfResponse.getErrorMessage().equals(""))
                    showFragmentDialog(validatePdfResponse.getErrorMessage());
                else
                    showFragmentDialog(R.string.error_unexpected);
            }
        });
    }

    private void saveForms() {
        showProgress();
        // Save stays disabled until the error listener re-enables it; a successful save is
        // reported through onDocumentFormSaved.
        btnSave.setEnabled(false);
        mobbSignView.saveForms();
    }

    private void configureBottomBar() {
        // Sets up zoom and paging; it assumes the zoom and page button fields are bound, since the
        // enabling steps at the end do not check for null.
        int totalPages = this.mobbSignView.getPageCount();
        if (this.btnZoomIn != null) {
            btnZoomIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnZoomOut.setEnabled(true);
                    // zoomIn reports whether more zoom is possible, so Zoom In disables itself at
                    // the limit while Zoom Out is re-enabled on each press.
                    boolean canZoomMore = mobbSignView.zoomIn();
                    if (!canZoomMore) btnZoomIn.setEnabled(false);
                }
            });
        }
        if (this.btnZoomOut != null) {
            btnZoomOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnZoomIn.setEnabled(true);
                    boolean canZoomLess = mobbSignView.zoomOut();
                    if (!canZoomLess) btnZoomOut.setEnabled(false);
                }
            });
        }
        if (this.btnPagePrev != null) {
            btnPagePrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mobbSignView.goToPreviousPage();
                    checkPageButtons();
                }
            });
        }
        if (this.btnPageNext != null) {
            btnPageNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mobbSignView.goToNextPage();
                    checkPageButtons();
                }
            });
        }

        // The document opens at minimum zoom on its first page, so Zoom Out and Prev start
        // disabled, and Next is enabled only for documents of two or more pages.
        btnZoomOut.setEnabled(false);

        btnPagePrev.setEnabled(false);
        btnPageNext.setEnabled(totalPages > 1);
    }

    private void checkPageButtons() {
        int totalPages = mobbSignView.getPageCount();
        // Pages are counted from 1: Prev is disabled on page 1 and Next on the last page, so a
        // one-page document disables both.
        btnPagePrev.setEnabled(mobbSignView.getCurrentPage() != 1);
        btnPageNext.setEnabled(mobbSignView.getCurrentPage() != totalPages);
    }

    /**
     * With false every control is disabled; with true each is re-enabled from the view state, for
     * example zoom 3.0 enables Zoom Out (above 1) but not Zoom In (above 2.7).
     */
    private void switchBottomBar(boolean show) {
        if (btnZoomOut != null) {
            btnZoomOut.setEnabled(show);
            if (show)
                btnZoomOut.setEnabled(mobbSignView.getZoomLevel() > 1);
        }
        if (btnZoomIn != null) {
            btnZoomIn.setEnabled(show);
            if (show)
                btnZoomIn.setEnabled(!(mobbSignView.getZoomLevel() > 2.7));
        }
        if (btnPagePrev != null) {
            btnPagePrev.setEnabled(show);
            if (show)
                btnPagePrev.setEnabled(mobbSignView.getCurrentPage() != 1);
        }
        if (btnPageNext != null) {
            btnPageNext.setEnabled(show);
            if (show)
                btnPageNext.setEnabled(mobbSignView.getCurrentPage() != mobbSignView.getPageCount());
        }
    }

    protected void launchActivityDependingOnGuestFlow() {
        Intent intent = new Intent();
        // This intent is set as the result only in sign mode; otherwise the activity just finishes
        // with the result set earlier.
        intent.putExtra(EXTRA_DOC_STATE, DocumentsListActivity.DocState.PENDING.name());
        SharedPreferences.Editor editor = prefs.edit();
        if (signMode) {
            // A guest signer's session is cleared (putting null removes those keys) and login is
            // opened, while KEY_GUEST is kept true; other signers go back to the documents list.
            if(prefs.getBoolean(KEY_GUEST, false)){
                editor.putBoolean(KEY_EXTERNAL_FLOW, false);
                editor.putString(KEY_USERNAME, null);
                editor.putString(KEY_TOKEN, null);
                editor.putString(KEY_NAME, null);
                editor.putBoolean(KEY_GUEST, true);
                setResult(RESULT_OK, intent);
                startActivity(new Intent(MobbSignViewActivity.this, LoginActivity.class));
            }
            else {
                setResult(RESULT_OK, intent);
                startActivity(new Intent(MobbSignViewActivity.this, DocumentsListActivity.class));
            }
        }
        // commit writes synchronously, so the cleared session is stored before the activity
        // finishes.
        editor.commit();
        finish();
    }

    private void stampDocument(String signerName) {
        // A null or empty name gives the plain stamp image without text.
        if (signerName != null && signerName.length() > 0) {
            setStampText(signerName);
        } else {
            Bitmap original = BitmapFactory.decodeResource(getResources(), R.drawable.stamp_docuten);
            setStampImage(original);
        }
    }

    /**
     * Reads the PEM asset named by BuildConfig.PUBLIC_KEY and uses the first public key,
     * certificate or key-info entry as the view's encryption key. It returns false when no key is
     * found or when reading or certificate conversion fails.
     */
    protected boolean configureEncryptionCertificate(MobbSignView mobbSignView) {
        Log.d(TAG, "configureEncryptionKey()");
        try {
            PublicKey key = null;
            // Security.addProvider returns -1 and changes nothing if the provider is already
            // installed, so repeated calls do no harm.
            Security.addProvider(new BouncyCastleProvider());
            PEMParser pemParser = new PEMParser(new InputStreamReader(getAssets().open(BuildConfig.PUBLIC_KEY)));
            Object object;
            // Reading stops at the end of the file or once a key has been taken; other PEM object
            // types are skipped.
            while ((object = pemParser.readObject()) != null && key == null) {
                if (object instanceof SubjectPublicKeyInfo) {
                    key = new JcaPEMKeyConverter().getPublicKey((SubjectPublicKeyInfo) object);
                } else if (object instanceof X509CertificateHolder) {
                    // For a certificate only its public key is used; validity and issuer are not
                    // checked here.
                    X509Certificate cert = new JcaX509CertificateConverter().getCertificate((X509CertificateHolder) object);
                    key = cert.getPublicKey();
                } else if (object instanceof PublicKey) {
                    key = (PublicKey) object;
                }
            }
            pemParser.close();

            if (key != null) {
                mobbSignView.setEncryptionKey(key);
            } else {
                Log.e(TAG, "Cannot find public key in the file");
                return false;
            }
            return true;
        } catch (CertificateException e) {
            Log.e(TAG, "Cannot access public key file", e);
        } catch (IOException e) {
            Log.e(TAG, "Cannot access public key file", e);
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (this.mobbSignView != null) {
            // The view is paused and resumed together with the activity.
            this.mobbSignView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (this.mobbSignView != null) {
            this.mobbSignView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (this.mobbSignView != null) {
            this.mobbSignView.destroy();
            // The reference is cleared so the null checks in the other lifecycle methods skip the
            // destroyed view.
            this.mobbSignView = null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (this.mobbSignView != null) {
            // Lets the view free memory when the system reports it is low.
            this.mobbSignView.purgeMemory();
        }
    }


    /**
     * Blocking HTTP GET, so it must run off the main thread. It returns null on I/O failure or an
     * HTTP error status, whose body is not the document.
     */
    private InputStream downloadUrl(String urlString) {
        // A new client is created on every call, and no timeouts are set beyond the library
        // defaults.
        OkHttpClient okHttpClient = new OkHttpClient();
        InputStream is = null;
        try {
            Request.Builder builder = new Request.Builder()
                    .url(urlString);
            Response response = okHttpClient.newCall(builder.build())
                    .execute();
            if (response.isSuccessful()) {
                is = response.body().byteStream();
            } else {
                response.close();
            }
            Log.d("TAG", "TAG");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return is;

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open help overlay and otherwise falls through to the default
        // handling.
        RelativeLayout layoutHelp = findViewById(R.id.layout_help);
        if (layoutHelp != null) {
            if (layoutHelp.isShown()) {
                hideHelp(layoutHelp, R.anim.title_to_top_exit);
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Canonical paths resolve dot segments and links, and the appended separator keeps a sibling
     * such as files2 from matching files; with base /data/files, a name of ../x.pdf resolves to
     * /data/x.pdf and is rejected.
     */
    private boolean isInsideDirectory(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(basePath + File.separator);
    }

    private void setStampText(String text) {
        // The name is drawn above the stamp image by textAsBitmap before it is handed to the view.
        Bitmap bitmap = textAsBitmap(text);
        this.mobbSignView.setStampImage(bitmap);
    }

    private void setStampImage(Bitmap bitmap) {
        this.mobbSignView.setStampImage(bitmap);
    }

    /**
     * All three timestamp settings must be stored; if any is missing, no server is added and the
     * method returns false.
     */
    private Boolean addTimeStampServer() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String TSAUser = prefs.getString(KEY_TSA_USER, null);
        String TSAPassword = prefs.getString(KEY_TSA_PASSWORD, null);
        String TSAServer = prefs.getString(KEY_TSA_SERVER, null);
        if (TSAUser == null || TSAPassword == null || TSAServer == null) {
            return false;
        }
        mobbSignView.addTimestampServer(TSAServer,
                TSAUser, TSAPassword);
        return true;
    }

    /**
     * An AsyncTask to download the PDF document from the server in the
     * background.
     */
    private class DownloadFileTask extends AsyncTask<String, Void, Void> {
        /**
         * Stays NO_ERROR on success. It is ERROR_UNEXPECTED_99 for a name outside the files
         * directory, a failed download or an I/O error while copying, and ERROR_CONNECTION when
         * offline.
         */
        int error = NO_ERROR;

        /**
         * parameters[0] is the file name and parameters[1] the URL. pdfFileName and pdfFilePath
         * are set here and read by onPostExecute on the main thread.
         */
        @Override
        protected Void doInBackground(String... parameters) {

            try {
                if (Utils.isInternetConnection(getApplicationContext())) {
                    pdfFileName = parameters[0];
                    // The name is checked before any network work, so a name that resolves outside
                    // the files directory is never downloaded or written.
                    if (!isInsideDirectory(getFilesDir(), new File(getFilesDir(), pdfFileName))) {
                        error = ERROR_UNEXPECTED_99;
                        return null;
                    }
                    // Download Document
                    InputStream inputStream = downloadUrl(parameters[1]);
                    if (inputStream != null) {
                        byte[] buffer = new byte[8192];
                        // An existing file with the same name is overwritten by the copy.
                        pdfFilePath = getFilesDir() + File.separator
                                + pdfFileName;
                        int bytesRead = 0;
                        // read returns -1 at end of stream, which ends the loop. The copy uses 8
                        // KB chunks. Both streams are closed, also when the copy fails.
                        try (InputStream input = inputStream; OutputStream output = new FileOutputStream(
                                pdfFilePath)) {
                            while ((bytesRead = input.read(buffer)) >= 1) {
                                output.write(buffer, 0, bytesRead);
                            }
                        }
                    } else {
                        error = ERROR_UNEXPECTED_99;
                    }

                } else {
                    error = ERROR_CONNECTION;
                }

            } catch (FileNotFoundException e) {
                Log.e(TAG,
                        "FileNotFound error", e);
                error = ERROR_UNEXPECTED_99;
            } catch (IOException e) {
                Log.e(TAG,
                        "I/O error", e);
                error = ERROR_UNEXPECTED_99;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // On success the indicator is hidden and the view loads the file. On any error,
            // offline included, the activity closes with RESULT_CANCELED and shows no message.
            if (noErrors(error)) {
                hideProgress();
                mobbSignView.loadPDFDocument(pdfFilePath, pdfFileName);
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    /**
     * doInBackground does nothing; the task only defers stampDocument to onPostExecute on the main
     * thread, after the Send click has returned.
     */
    private class StampDocumentTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPostExecute(Void result) {
            mobbSignView.stampDocument();
        }

        @Override
        protected Void doInBackground(Void... unused) {
            return null;
        }
    }
}
