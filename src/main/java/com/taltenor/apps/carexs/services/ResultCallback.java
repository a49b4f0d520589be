package com.taltenor.apps.carexs.services;

import retrofit2.Response;

/**
 * In the shown services, each request calls exactly one of these methods.
 */
public interface ResultCallback<T> {
    /** Called with the result, or with null when the request returned no content (or, for treatment settings, failed). */
    void onResult(T response);
    /** Called with the response when the server did not return a usable result. */
    void onErrorResponse(Response response);
}
