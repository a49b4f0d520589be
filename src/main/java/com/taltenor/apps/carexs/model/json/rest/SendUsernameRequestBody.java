package com.taltenor.apps.carexs.model.json.rest;

/**
 * Request body that asks the server to mail the username that belongs to an e-mail address.
 */
public class SendUsernameRequestBody {
    private String email;

    public SendUsernameRequestBody(String email) {
        this.email = email;
    }
}
