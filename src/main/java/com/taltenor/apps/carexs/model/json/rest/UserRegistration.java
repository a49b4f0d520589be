/*
 * Request body for `SharedService.postUserRegistration`, holding a registration token, a username,
 * a credential list and a primary patientship id. `setPassword` is how callers fill the
 * credentials, because Credentials is a private inner type that outside code cannot construct.
 */
package com.taltenor.apps.carexs.model.json.rest;

import java.util.ArrayList;

public class UserRegistration {
    private String registrationToken;
    private String username;
    private ArrayList<Credentials> credentials;
    private String primaryPatientshipId;

    public String getRegistrationToken() { return registrationToken; }
    public String getUsername() { return username; }
    public ArrayList<Credentials> getCredentials() { return credentials; }
    public String getPrimaryPatientshipId() { return primaryPatientshipId; }

    public void setRegistrationToken(String registrationToken) { this.registrationToken = registrationToken; }
    public void setUsername(String username) { this.username = username; }
    public void setCredentials(ArrayList<Credentials> credentials) { this.credentials = credentials; }
    /**
     * Replaces any existing credentials with a new one-element list typed "password". Calling it
     * twice keeps only the last password.
     */
    public void setPassword(String password){
        ArrayList<Credentials> credentials = new ArrayList<Credentials>();
        Credentials cred = new Credentials("password", password);
        credentials.add(cred);

        this.credentials = credentials;
    }
    public void setPrimaryPatientshipId(String primaryPatientshipId) { this.primaryPatientshipId = primaryPatientshipId; }

    /**
     * Private and non-static, so each instance belongs to a UserRegistration and only this class
     * can create one; `_type` names the kind of credential.
     */
    private class Credentials{
        private String _type;
        public String getPassword(){return password;}
        private String password;

        public Credentials(String type, String password){
            this._type = type;
            this.password = password;
        }

        public String get_type() { return _type; }
        public void set_type(String _type) { this._type = _type; }
        public void setPassword(String password) { this.password = password; }
    }
}
