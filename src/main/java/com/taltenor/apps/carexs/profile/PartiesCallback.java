/*
 * Receives the contact list built from loaded care parties, one entry per party.
 */
package com.taltenor.apps.carexs.profile;

import java.util.List;

public interface PartiesCallback {
	void onPartiesLoaded(List<ContactInfo> parties);
}
