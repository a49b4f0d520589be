package com.taltenor.apps.carexs.model.json.rest;

/**
 * Response body of the login POST.
 */
public class LoginResponse {
    private String accessToken;

    public String getAccessToken() { return accessToken; }
}
