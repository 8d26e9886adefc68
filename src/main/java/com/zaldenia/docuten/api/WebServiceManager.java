/*
 * Runs each DocutenAPI request asynchronously and turns its outcome into a success or failure call
 * on a listener the caller passes in. Every method fetches the app version name, builds the Call
 * from RestClient's API, enqueues it, and lets Retrofit deliver the response on the main thread. A
 * body whose error message is empty goes to the success method unchanged; a body with an error
 * message, an HTTP error or a transport failure becomes a new response object holding only an
 * error message and code, with null for any data. Error text for failures without a server message
 * comes from the RestClient context's string resources.
 */
package com.zaldenia.docuten.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zaldenia.docuten.R;
import com.zaldenia.docuten.api.vo.request.GetDocumentRequest;
import com.zaldenia.docuten.api.vo.request.LogUserGoogleRequest;
import com.zaldenia.docuten.api.vo.request.LogUserRequest;
import com.zaldenia.docuten.api.vo.request.UpdateDocumentRequest;
import com.zaldenia.docuten.api.vo.response.GetDocumentDetailResponse;
import com.zaldenia.docuten.api.vo.response.GetDocumentResponse;
import com.zaldenia.docuten.api.vo.response.GetSignerStatusResponse;
import com.zaldenia.docuten.api.vo.response.LogUserResponse;
import com.zaldenia.docuten.api.vo.response.StandardResponse;
import com.zaldenia.docuten.api.vo.response.ValidatePdfResponse;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Class provides web services call APIs for application.
 * It receives {@link RestClient} instance by constructor injection.
 * RestClient creates web service API by Retrofit and use it for
 * web services call.
 */
public class WebServiceManager {
    /**
     * Read once when the class loads, from the docuten.host system property or else the built-in
     * address; RestClient passes it to Retrofit, which rejects a base URL whose path does not end
     * in a slash.
     */
    public static final String HOST = System.getProperty("docuten.host", "https://app.signing-service.example/");
    public static final String URL_VIEW_DOC_PDF = "ViewDocPDF.html";
    /**
     * Source of the generated API and of the context used for error strings.
     */
    private RestClient restClient;
    /**
     * Used only by getAppVersion to look up this app's package.
     */
    private Context context;

    /**
     * Each listener pair gets the server's object on success; on failure it always gets a newly
     * built object, never the one the server returned.
     */
    public interface onLoginCallback {
        void onLoginSuccess(LogUserResponse logUserResponse);
        void onLoginFailure(LogUserResponse logUserResponse);
    }

    public interface onValidatePdfCallback {
        void onValidatePdfSuccess(ValidatePdfResponse validatePdfResponse);
        void onValidatePdfFailure(ValidatePdfResponse validatePdfResponse);
    }

    public interface onGetDocumentCallback {
        void onGetDocumentSuccess(GetDocumentResponse getDocumentResponse);
        void onGetDocumentFailure(GetDocumentResponse getDocumentResponse);
    }

    public interface onGetDocumentDetailCallback {
        void onGetDocumentDetailSuccess(GetDocumentDetailResponse getDocumentDetailResponse);
        void onGetDocumentDetailFailure(GetDocumentDetailResponse getDocumentDetailResponse);
    }

    public interface onStandardCallback {
        void onStandardSuccess(StandardResponse standardResponse);
        void onStandardFailure(StandardResponse standardResponse);
    }

    public interface onSignerStatusCallback {
        void onSignerStatusSuccess(GetSignerStatusResponse getSignerStatusResponse);
        void onSignerStatusFailure(GetSignerStatusResponse getSignerStatusResponse);
    }

    public WebServiceManager(Context context, RestClient restClient) {
        this.restClient = restClient;
        this.context = context;
    }

    /**
     * Looks up the versionName of this app's own package on each call, so every request sends the
     * current version in its app_version header.
     */
    public String getAppVersion() {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Reached only when the package manager cannot find the package; the request then goes out
        // with version 0.0.0.
        return "0.0.0";
    }

    /**
     * Password login, with three outcomes: a parsed body, a 500 whose error body can be read, and
     * everything else. Only the 500 branch reads the server's error payload, through
     * parseLogUserError, so the server's own message and code reach the listener; other HTTP
     * errors, such as a 401 or 404, get the generic unexpected-error text with code "0".
     */
    public void logUser(LogUserRequest logUserRequest, final onLoginCallback loginCallback) {
        Call<LogUserResponse> logUserCall = restClient.getApi().logUser(getAppVersion(), logUserRequest);
        logUserCall.enqueue(new Callback<LogUserResponse>() {
            @Override
            public void onResponse(Call<LogUserResponse> call, Response<LogUserResponse> response) {
                // Retrofit sets body only for 2xx responses; for any error status it is null and
                // errorBody holds the raw payload instead.
                if (response.body() != null) {
                    // An empty error message is the success signal; the listener receives the
                    // server's object as is.
                    if (response.body().getErrorMessage().equals("")) {
                        loginCallback.onLoginSuccess(response.body());
                    } else {
                        // The copy keeps message and code only, with null in the second slot, so
                        // the failure listener sees no other fields from the server.
                        LogUserResponse failed = new LogUserResponse(response.body().getErrorMessage(), null, response.body().getErrorCode());
                        loginCallback.onLoginFailure(failed);
                    }
                } else if (response.errorBody() != null && response.code() == 500) {
                    // Starts empty so that if reading fails, parseLogUserError gets an empty
                    // string, which Gson reads as null and which therefore becomes the unexpected
                    // error.
                    String bodyString = "";
                    try {
                        // string() reads the whole body and closes it, so the error body can be
                        // read only this once.
                        bodyString = response.errorBody().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    LogUserResponse logUserResponse = parseLogUserError(bodyString);
                    loginCallback.onLoginFailure(logUserResponse);
                } else {
                    // Covers every non-500 error status and a 500 with no error body; code "0" is
                    // used by every failure built without a server code.
                    LogUserResponse logUserResponse = new LogUserResponse(restClient.getContext().getString(R.string.error_unexpected), null, "0");
                    loginCallback.onLoginFailure(logUserResponse);
                }
            }

            @Override
            public void onFailure(Call<LogUserResponse> call, Throwable t) {
                LogUserResponse logUserResponse = new LogUserResponse(restClient.getContext().getString(R.string.error_unexpected),
                        null, "0");
                loginCallback.onLoginFailure(logUserResponse);
            }
        });
    }

    /**
     * Same three-way handling as logUser; only the request differs, wrapping the access token in
     * LogUserGoogleRequest for the Google login endpoint.
     */
    public void logUserWithGoogle(String accessToken, final onLoginCallback loginCallback) {
        LogUserGoogleRequest userGoogleRequest = new LogUserGoogleRequest(accessToken);
        Call<LogUserResponse> logUserCall = restClient.getApi().logUserWithGoogle(getAppVersion(), userGoogleRequest);
        logUserCall.enqueue(new Callback<LogUserResponse>() {
            @Override
            public void onResponse(Call<LogUserResponse> call, Response<LogUserResponse> response) {
                if (response.body() != null) {
                    if (response.body().getErrorMessage().equals("")) {
                        loginCallback.onLoginSuccess(response.body());
                    } else {
                        LogUserResponse failed = new LogUserResponse(response.body().getErrorMessage(), null, response.body().getErrorCode());
                        loginCallback.onLoginFailure(failed);
                    }
                } else if (response.errorBody() != null && response.code() == 500) {
                    String bodyString = "";
                    try {
                        bodyString = response.errorBody().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    LogUserResponse logUserResponse = parseLogUserError(bodyString);
                    loginCallback.onLoginFailure(logUserResponse);
                } else {
                    LogUserResponse logUserResponse = new LogUserResponse(restClient.getContext().getString(R.string.error_unexpected), null, "0");
                    loginCallback.onLoginFailure(logUserResponse);
                }
            }

            @Override
            public void onFailure(Call<LogUserResponse> call, Throwable t) {
                LogUserResponse logUserResponse = new LogUserResponse(restClient.getContext().getString(R.string.error_unexpected),
                        null, "0");
                loginCallback.onLoginFailure(logUserResponse);
            }
        });
    }

    /**
     * A body that is not the service's JSON, such as an error page, or none at all gives the
     * unexpected error.
     */
    public LogUserResponse parseLogUserError(String response) {
        LogUserResponse logUser;
        // A plain Gson, without the Date adapter RestClient registers.
        Gson gson = new Gson();
        try {
            // An empty string or a JSON null literal makes Gson return null rather than throw, so
            // both this path and the catch meet at the null check below.
            logUser = gson.fromJson(response, LogUserResponse.class);
        } catch (JsonSyntaxException e) {
            logUser = null;
        }
        // Reached on empty input or malformed JSON; valid JSON is returned as the server sent it.
        if (logUser == null) {
            logUser = new LogUserResponse(restClient.getContext().getString(R.string.error_unexpected), null, "0");
        }
        return logUser;
    }

    /**
     * PDF hash validation. It shares logUser's success rule but handles a 500 differently: the
     * error body is never read, and the HTTP status line's reason phrase becomes the error text
     * instead. getDocument, getDocumentDetail, updateDocument and getSignerStatus follow the same
     * pattern.
     */
    public void validatePdf(String userToken, String docId, Map<String, List> map, final onValidatePdfCallback onValidatePdfCallback) {
        Call<ValidatePdfResponse> validatePdfCall = restClient.getApi().validatePdf(getAppVersion(), userToken, docId, map);
        validatePdfCall.enqueue(new Callback<ValidatePdfResponse>() {
            @Override
            public void onResponse(Call<ValidatePdfResponse> call, Response<ValidatePdfResponse> response) {
                if (response.body() != null) {
                    if (response.body().getErrorMessage().equals("")) {
                        onValidatePdfCallback.onValidatePdfSuccess(response.body());
                    } else {
                        ValidatePdfResponse failed = new ValidatePdfResponse(response.body().getErrorMessage(), null, response.body().getErrorCode());
                        onValidatePdfCallback.onValidatePdfFailure(failed);
                    }
                } else if (response.code() == 500 && response.message() != null && !response.message().equals("")) {
                    ValidatePdfResponse validatePdfResponse = new ValidatePdfResponse(response.message(),
                            null, "0");
                    onValidatePdfCallback.onValidatePdfFailure(validatePdfResponse);
                } else {
                    ValidatePdfResponse validatePdfResponse = new ValidatePdfResponse(restClient.getContext()
                            .getString(R.string.error_unexpected), null, "0");
                    onValidatePdfCallback.onValidatePdfFailure(validatePdfResponse);
                }
            }

            @Override
            public void onFailure(Call<ValidatePdfResponse> call, Throwable t) {
                // Transport and conversion failures give the generic message with code "0".
                ValidatePdfResponse validatePdfResponse = new ValidatePdfResponse(restClient.getContext().getString(R.string.error_unexpected),
                        null, "0");
                onValidatePdfCallback.onValidatePdfFailure(validatePdfResponse);
            }
        });
    }

    /**
     * Only the status from the request object is sent, as the status query parameter; the request
     * object must not be null.
     */
    public void getDocument(String userToken, GetDocumentRequest getDocumentRequest, final onGetDocumentCallback getDocumentCallback) {
        Call<GetDocumentResponse> documentsCall = restClient.getApi().getDocuments(getAppVersion(), userToken, getDocumentRequest.getStatus());
        documentsCall.enqueue(new Callback<GetDocumentResponse>() {
            @Override
            public void onResponse(Call<GetDocumentResponse> call, Response<GetDocumentResponse> response) {
                // Success passes the server's list response unchanged; an error message in the
                // body turns into a copy with null data.
                if (response.body() != null) {
                    if (response.body().getErrorMessage().equals("")) {
                        getDocumentCallback.onGetDocumentSuccess(response.body());
                    } else {
                        GetDocumentResponse failed = new GetDocumentResponse(response.body().getErrorMessage(), null, response.body().getErrorCode());
                        getDocumentCallback.onGetDocumentFailure(failed);
                    }
                } else if (response.code() == 500 && response.message() != null && !response.message().equals("")) {
                    GetDocumentResponse getDocumentResponse = new GetDocumentResponse(response.message(),
                            null, "0");
                    getDocumentCallback.onGetDocumentFailure(getDocumentResponse);
                } else {
                    GetDocumentResponse getDocumentResponse = new GetDocumentResponse(restClient.getContext()
                            .getString(R.string.error_unexpected), null, "0");
                    getDocumentCallback.onGetDocumentFailure(getDocumentResponse);
                }
            }

            @Override
            public void onFailure(Call<GetDocumentResponse> call, Throwable t) {
                GetDocumentResponse getDocumentResponse = new GetDocumentResponse(restClient.getContext().getString(R.string.error_unexpected),
                        null, "0");
                getDocumentCallback.onGetDocumentFailure(getDocumentResponse);
            }
        });
    }

    /**
     * Fetches one document's detail, with the same branch order and failure objects as
     * validatePdf.
     */
    public void getDocumentDetail(String userToken, String docId, final onGetDocumentDetailCallback getDocumentDetailCallback) {
        Call<GetDocumentDetailResponse> documentDetailCall = restClient.getApi().getDocumentDetail(getAppVersion(), userToken, docId);
        documentDetailCall.enqueue(new Callback<GetDocumentDetailResponse>() {
            @Override
            public void onResponse(Call<GetDocumentDetailResponse> call, Response<GetDocumentDetailResponse> response) {
                if (response.body() != null) {
                    if (response.body().getErrorMessage().equals("")) {
                        getDocumentDetailCallback.onGetDocumentDetailSuccess(response.body());
                    } else {
                        // Only message and code survive into the failure object; the detail slot
                        // is null.
                        GetDocumentDetailResponse failed = new GetDocumentDetailResponse(response.body().getErrorMessage(), null, response.body().getErrorCode());
                        getDocumentDetailCallback.onGetDocumentDetailFailure(failed);
                    }
                } else if (response.code() == 500 && response.message() != null && !response.message().equals("")) {
                    GetDocumentDetailResponse getDocumentDetailResponse = new GetDocumentDetailResponse(response.message(),
                            null, "0");
                    getDocumentDetailCallback.onGetDocumentDetailFailure(getDocumentDetailResponse);
                } else {
                    GetDocumentDetailResponse getDocumentDetailResponse = new GetDocumentDetailResponse(restClient.getContext()
                            .getString(R.string.error_unexpected), null, "0");
                    getDocumentDetailCallback.onGetDocumentDetailFailure(getDocumentDetailResponse);
                }
            }

            @Override
            public void onFailure(Call<GetDocumentDetailResponse> call, Throwable t) {
                GetDocumentDetailResponse getDocumentDetailResponse = new GetDocumentDetailResponse(restClient.getContext()
                        .getString(R.string.error_unexpected), null, "0");
                getDocumentDetailCallback.onGetDocumentDetailFailure(getDocumentDetailResponse);
            }
        });
    }

    /**
     * The guest flag and request object go to the server unchanged. StandardResponse holds only a
     * message and a code, so each failure here is built with two arguments and has no data slot to
     * clear.
     */
    public void updateDocument(String userToken, String docId, boolean guest, UpdateDocumentRequest updateDocumentRequest,
                                final onStandardCallback updateDocumentCallback) {
        Call<StandardResponse> updateDocumentCall = restClient.getApi().updateDocument(getAppVersion(), userToken, docId, guest, updateDocumentRequest);
        updateDocumentCall.enqueue(new Callback<StandardResponse>() {
            @Override
            public void onResponse(Call<StandardResponse> call, Response<StandardResponse> response) {
                if (response.body() != null) {
                    if (response.body().getErrorMessage().equals("")) {
                        // The server's object passes through as is.
                        updateDocumentCallback.onStandardSuccess(response.body());
                    } else {
                        StandardResponse failed = new StandardResponse(response.body().getErrorMessage(), response.body().getErrorCode());
                        updateDocumentCallback.onStandardFailure(failed);
                    }
                } else if (response.code() == 500 && response.message() != null && !response.message().equals("")) {
                    StandardResponse standardResponse = new StandardResponse(response.message(),
                            "0");
                    updateDocumentCallback.onStandardFailure(standardResponse);
                } else {
                    StandardResponse standardResponse = new StandardResponse(restClient.getContext()
                            .getString(R.string.error_unexpected), "0");
                    updateDocumentCallback.onStandardFailure(standardResponse);
                }
            }

            @Override
            public void onFailure(Call<StandardResponse> call, Throwable t) {
                StandardResponse standardResponse = new StandardResponse(restClient.getContext()
                        .getString(R.string.error_unexpected), "0");
                updateDocumentCallback.onStandardFailure(standardResponse);
            }
        });
    }

    /**
     * Passes the guest flag through to the query string; outcome handling matches validatePdf.
     */
    public void getSignerStatus(String userToken, String docId, boolean guest, final onSignerStatusCallback signerStatusCallback) {
        Call<GetSignerStatusResponse> signerStatusCall = restClient.getApi().getSignerStatus(getAppVersion(), userToken, docId, guest);
        signerStatusCall.enqueue(new Callback<GetSignerStatusResponse>() {
            @Override
            public void onResponse(Call<GetSignerStatusResponse> call, Response<GetSignerStatusResponse> response) {
                if (response.body() != null) {
                    if (response.body().getErrorMessage().equals("")) {
                        signerStatusCallback.onSignerStatusSuccess(response.body());
                    } else {
                        // The copy drops the status data and keeps the server's message and code.
                        GetSignerStatusResponse failed = new GetSignerStatusResponse(response.body().getErrorMessage(), null, response.body().getErrorCode());
                        signerStatusCallback.onSignerStatusFailure(failed);
                    }
                } else if (response.code() == 500 && response.message() != null && !response.message().equals("")) {
                    GetSignerStatusResponse getSignerStatusResponse = new GetSignerStatusResponse(response.message(),
                            null, "0");
                    signerStatusCallback.onSignerStatusFailure(getSignerStatusResponse);
                } else {
                    GetSignerStatusResponse getSignerStatusResponse = new GetSignerStatusResponse(restClient.getContext()
                            .getString(R.string.error_unexpected), null, "0");
                    signerStatusCallback.onSignerStatusFailure(getSignerStatusResponse);
                }
            }

            @Override
            public void onFailure(Call<GetSignerStatusResponse> call, Throwable t) {
                // Any transport failure or unreadable body ends here with the generic message and
                // code "0".
                GetSignerStatusResponse getSignerStatusResponse = new GetSignerStatusResponse(restClient.getContext()
                        .getString(R.string.error_unexpected), null, "0");
                signerStatusCallback.onSignerStatusFailure(getSignerStatusResponse);
            }
        });
    }
}
