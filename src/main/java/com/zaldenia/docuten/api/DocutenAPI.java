/*
 * Declares the signing service's HTTP endpoints for Retrofit, which generates an implementation
 * whose methods each return an unsent Call: password and Google login, the document list, one
 * document's detail and update, its signer status, and PDF hash validation. Each method carries
 * the same two fixed headers, a JSON content type and a Basic Authorization value, and takes the
 * app version as a per-call header. Every document endpoint also takes the user token header and,
 * except the list, the document id as a path segment. A request goes out only when the Call is
 * executed or enqueued.
 */
package com.zaldenia.docuten.api;

import com.zaldenia.docuten.api.vo.request.LogUserGoogleRequest;
import com.zaldenia.docuten.api.vo.request.LogUserRequest;
import com.zaldenia.docuten.api.vo.request.UpdateDocumentRequest;
import com.zaldenia.docuten.api.vo.response.GetDocumentDetailResponse;
import com.zaldenia.docuten.api.vo.response.GetDocumentResponse;
import com.zaldenia.docuten.api.vo.response.GetSignerStatusResponse;
import com.zaldenia.docuten.api.vo.response.LogUserResponse;
import com.zaldenia.docuten.api.vo.response.StandardResponse;
import com.zaldenia.docuten.api.vo.response.ValidatePdfResponse;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Interface for using Retrofit API.
 */
public interface DocutenAPI {

    /**
     * The leading slash makes Retrofit resolve each path from the root of the base URL's host,
     * discarding any path the base URL itself has.
     */
    @Headers({"Content-Type: application/json", "Authorization: Basic API_KEY_PLACEHOLDER"})
    @POST("/api/v1/auth/")
    Call<LogUserResponse> logUser(@Header("app_version") String appVersion,
                                  @Body LogUserRequest logUserRequest);

    @Headers({"Content-Type: application/json", "Authorization: Basic API_KEY_PLACEHOLDER"})
    @POST("/api/v1/auth/google")
    Call<LogUserResponse> logUserWithGoogle(@Header("app_version") String appVersion,
                                            @Body LogUserGoogleRequest userGoogleRequest);

    /**
     * The docId value replaces the path placeholder, URL-encoded by Retrofit, and the Gson
     * converter writes the map as a JSON object whose values are arrays.
     */
    @Headers({"Content-Type: application/json", "Authorization: Basic API_KEY_PLACEHOLDER"})
    @POST("/api/v1/documents/app/{docId}/ValidatePdf")
    Call<ValidatePdfResponse> validatePdf(@Header("app_version") String appVersion,
                                          @Header("user_token") String userToken,
                                          @Path("docId") String docId,
                                          @Body Map<String, List> hashes);

    /**
     * Retrofit leaves the status query parameter out entirely when the value passed is null.
     */
    @Headers({"Content-Type: application/json", "Authorization: Basic API_KEY_PLACEHOLDER"})
    @GET("/api/v1/documents/app/")
    Call<GetDocumentResponse> getDocuments(@Header("app_version") String appVersion,
                                           @Header("user_token") String userToken,
                                           @Query("status") String status);

    @Headers({"Content-Type: application/json", "Authorization: Basic API_KEY_PLACEHOLDER"})
    @GET("/api/v1/documents/app/{docId}")
    Call<GetDocumentDetailResponse> getDocumentDetail(@Header("app_version") String appVersion,
                                                      @Header("user_token") String userToken,
                                                      @Path("docId") String docId);

    /**
     * The boolean guest flag is written into the query string as true or false; the request object
     * becomes the JSON body.
     */
    @Headers({"Content-Type: application/json", "Authorization: Basic API_KEY_PLACEHOLDER"})
    @PUT("/api/v1/documents/app/{docId}")
    Call<StandardResponse> updateDocument(@Header("app_version") String appVersion,
                                          @Header("user_token") String userToken,
                                          @Path("docId") String docId,
                                          @Query("guest") boolean guest,
                                          @Body UpdateDocumentRequest updateDocumentRequest);

    @Headers({"Content-Type: application/json", "Authorization: Basic API_KEY_PLACEHOLDER"})
    @GET("/api/v1/documents/app/{docId}/signer/status/")
    Call<GetSignerStatusResponse> getSignerStatus(@Header("app_version") String appVersion,
                                                  @Header("user_token") String userToken,
                                                  @Path("docId") String docId,
                                                  @Query("guest") boolean guest);
}
