/*
 * Plain name holder with public fields that are read and written directly, with no checks.
 */
package com.taltenor.apps.carexs.model.json.common;

public class FullNameJSON {
    public String salutation;
    public String tussenvoegsel;
    public String firstName;
    public String lastName;
}
