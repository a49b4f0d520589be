/*
 * Plain contact record holding a FullNameJSON plus phone and email, all public and unchecked.
 */
package com.taltenor.apps.carexs.model.json.common;

public class PersonJSON {
    public FullNameJSON fullName;
    public String phone;
    public String email;
}
