/*
 * Holds a user's id, person record and allowed actions as read from JSON.
 */
package com.taltenor.apps.carexs.model.json;

import com.taltenor.apps.carexs.model.json.common.PersonJSON;

public class UserJSON {

	public PersonJSON person;
	public String id;

	public String[] _allowedActions;
}
