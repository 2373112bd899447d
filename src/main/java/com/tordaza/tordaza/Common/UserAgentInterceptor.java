/*
 * Replaces the User-Agent header on each outgoing OkHttp request with one fixed value, then passes
 * the rebuilt request on down the chain.
 */
package com.tordaza.tordaza.Common;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the app's User-Agent with every API request.
 */
public class UserAgentInterceptor implements Interceptor {
    public static final String USER_AGENT = "tordaza://android";

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() overwrites any User-Agent already set rather than adding a second one.
        Request request = chain.request().newBuilder()
                .header("User-Agent", USER_AGENT)
                .build();
        return chain.proceed(request);
    }
}
