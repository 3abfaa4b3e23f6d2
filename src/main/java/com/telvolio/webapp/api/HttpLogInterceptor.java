/*
 * Hands each outgoing request's string form to L.d under the tag "json", then passes the unchanged
 * request on with chain.proceed and returns its response.
 */
package com.telvolio.webapp.api;

import com.telvolio.webapp.utils.L;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HttpLogInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        L.d("json", request.toString());
        return chain.proceed(request);
    }
}
