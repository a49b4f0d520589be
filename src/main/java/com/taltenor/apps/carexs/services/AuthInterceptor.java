/*
 * OkHttp interceptor that adds a Bearer Authorization header to each request when the application
 * holds an access token, and passes the request on unchanged when it holds none.
 */
package com.taltenor.apps.carexs.services;

import com.taltenor.apps.carexs.MainApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthInterceptor implements Interceptor {
	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		// The token is read on each request, so a token stored or cleared later takes effect on
		// the next call.
		String token = MainApplication.getInstance().getAccessToken();
		if (token != null) {
			// Requests are immutable, so a modified copy is built. `addHeader` appends rather than
			// replacing any Authorization header already present.
			request = request.newBuilder().addHeader("Authorization", "Bearer " + token).build();
		}
		return chain.proceed(request);
	}
}
