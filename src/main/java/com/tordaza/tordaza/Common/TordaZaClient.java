/*
 * Builds the login request and the Retrofit client that Helpers uses for every API call.
 */
package com.tordaza.tordaza.Common;

import com.tordaza.tordaza.Interface.TordaZaApi;
import com.tordaza.tordaza.Models.AuthenticationRequest;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TordaZaClient {
    /**
     * Returns a new request with fixed credentials and RememberMe set, which Helpers.Authenticate
     * sends.
     */
    public static AuthenticationRequest GetAuthRequest(){
        AuthenticationRequest request = new AuthenticationRequest();
        request.Email = "appuser@newsportal.example";
        request.Password = "YOUR_API_PASSWORD";
        request.RememberMe = true;
        return request;
    }
    /**
     * Creates a new OkHttpClient and Retrofit proxy on each call, with UserAgentInterceptor
     * applied to every request and JSON mapped through Gson. The base URL comes from the
     * tordaza.api.url system property, falling back to a built-in default. Retrofit rejects a base
     * URL that does not end in '/'.
     */
    public static TordaZaApi GetApiClient(){
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        okHttpBuilder.interceptors().add(new UserAgentInterceptor());
        OkHttpClient okHttpClient = okHttpBuilder.build();

        return new Retrofit.Builder()
                .baseUrl(System.getProperty("tordaza.api.url", "https://api.newsportal.example/"))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(TordaZaApi.class);
    }
}
