/*
 * Top-level patient record with public fields. It combines identity strings and string arrays with
 * nested objects for name, address, care party, registration, out-of-care state, living status and
 * effective range.
 */
package com.taltenor.apps.carexs.model.json.patient;

import com.taltenor.apps.carexs.model.json.common.FullNameJSON;

public class PatientJSON {
	public String id;
	public String dateOfBirth;
	public String bsn;

	public CarePartyJSON careParty;

	public String[] _allowedActions;

	public String swallowingState;
	public String[] therapies;


	public FullNameJSON fullName;
	public HomeAddress homeAddress;
	public TemporaryOutCare temporaryOutCare;
	public LivingStatus livingStatus;
	public InCareStatusRange effective;

	public PatientRegistrationJSON patientRegistration;
}
