/*
 * Request body for `SharedService.postSelfRegistration`. The constructor sets both strings, and
 * the setters can replace them later.
 */
package com.taltenor.apps.carexs.model.json.rest;

public class BsnAndDateOfBirth {
    private String bsn;
    private String dateOfBirth;

    public BsnAndDateOfBirth(String bsn, String dateOfBirth){
        this.bsn = bsn;
        this.dateOfBirth = dateOfBirth;
    }

    public String getBsn() { return bsn; }
    public String getDateOfBirth() { return dateOfBirth; }

    public void setBsn(String bsn) { this.bsn = bsn; }
    public void setDateOfBirth(String dateOfBirth) { this.dateOfBirth = dateOfBirth; }
}
