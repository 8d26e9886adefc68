/*
 * Creates the single DocutenAPI implementation once, in the constructor, and hands it out through
 * getApi. The HTTP client, the Gson converter with the epoch-millisecond Date reader and
 * main-thread callback delivery are all fixed at that point. The stored context only serves
 * callers that fetch strings through getContext; replacing it does not rebuild the API.
 */
package com.zaldenia.docuten.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Class provides DocutenAPI by Retrofit dependencies
 */
public class RestClient {
    private DocutenAPI api;
    private Context context;
    /**
     * In seconds, applied separately to connect, read and write.
     */
    public static final int TIMEOUT = 120;

    public RestClient(Context context) {
        this.context = context;
        this.api = createWebServiceApi();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public DocutenAPI getApi() {
        return api;
    }

    private DocutenAPI createWebServiceApi() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(TIMEOUT, TimeUnit.SECONDS);
        builder.readTimeout(TIMEOUT, TimeUnit.SECONDS);
        builder.writeTimeout(TIMEOUT, TimeUnit.SECONDS);

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new JsonDateDeserializer())
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(WebServiceManager.HOST)
                .validateEagerly(true)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(builder.build())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        return retrofit.create(DocutenAPI.class);
    }
}
