/*
 * Turns a care party read from JSON into a CarePartyEntity. It picks the display name, maps the
 * textual type to the enum, and copies the contact fields. The address is flattened into one
 * string using the patient home address format.
 */
package com.taltenor.apps.carexs.model.careparty;

import com.taltenor.apps.carexs.model.json.patient.AddressJSON;
import com.taltenor.apps.carexs.model.json.patient.CarePartyJSON;
import com.taltenor.apps.carexs.model.json.patient.CareTeamJSON;
import com.taltenor.apps.carexs.model.json.patient.HomeAddress;

/**
 * Mapper between Care Party JSON and Entity
 *
 */
public class CarePartyMapper {

    public static CarePartyEntity toEntity(final CarePartyJSON json) {
        final String name;
        // Falls back to displayName when name is absent; if both are null the entity gets a null
        // name.
        if(json.name == null) {
            name = json.displayName;
        } else {
            name = json.name;
        }

        final CarePartyEntity.CarePartyType type;
        // Compares ignoring case, so "pharmacy" also gives PHARMACY; any text not listed gives
        // UNKNOWN_CARE_PARTY_TYPE, and _type must be non-null.
        if(json._type.equalsIgnoreCase("Pharmacy")) {
            type = CarePartyEntity.CarePartyType.PHARMACY;
        } else if(json._type.equalsIgnoreCase("GeneralPractice")) {
            type = CarePartyEntity.CarePartyType.GENERAL_PRACTICE;
        } else if(json._type.equalsIgnoreCase("CareProvider")) {
            type = CarePartyEntity.CarePartyType.CARE_PROVIDER;
        } else if(json._type.equalsIgnoreCase("CareTeam")) {
            type = CarePartyEntity.CarePartyType.CARE_TEAM;
        } else if(json._type.equalsIgnoreCase("ThrombosisService")) {
            type = CarePartyEntity.CarePartyType.THROMBOSIS_SERVICE;
        } else {
            type = CarePartyEntity.CarePartyType.UNKNOWN_CARE_PARTY_TYPE;
        }

        final CarePartyEntity entity;
        // A care provider is stored as its care team: the team's id, a combined name such as "A,
        // B" from name "A" and team displayName "B", and type CARE_TEAM, so no entity leaves here
        // as CARE_PROVIDER; careTeam must be present.
        if(type == CarePartyEntity.CarePartyType.CARE_PROVIDER) {
            CareTeamJSON challengeTeam = json.careTeam;
            entity = new CarePartyEntity(challengeTeam.id, name +", " + challengeTeam.displayName, CarePartyEntity.CarePartyType.CARE_TEAM);
        } else {
            entity = new CarePartyEntity(json.id, name, type);
        }
        entity.setPhone(json.phone);
        entity.setEmail(json.email);
        entity.setFax(json.fax);
        entity.setAddress(formatAddress(json.address));
        entity.setWebsite(json.website);

        return entity;
    }

    /**
     * Gives null when the JSON has no address.
     */
    private static String formatAddress(final AddressJSON json) {
        // The same format as a patient's home address.
        return json != null ? new HomeAddress(json.houseNumber, json.houseNumberExt, json.street, json.city, json.postcode).toString() : null;
    }

}
