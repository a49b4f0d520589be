/*
 * Wraps the permission names granted to a user and answers whether a given Permission is among
 * them, matching names without regard to case. It implements Parcelable by writing and reading
 * only the name array, so it can be passed between Android components. A null input list is stored
 * as an empty array, so every check on it returns false instead of failing.
 */
package com.taltenor.apps.carexs.model.core;

import android.os.Parcel;
import android.os.Parcelable;

public class Permissions implements Parcelable
{
    private final String[] names;

    /**
     * Each constant has a string in permissionName spelled the same as the constant; those strings
     * are what hasPermission compares against the granted names.
     */
    public enum Permission
    {
        viewPatients,
        viewMedicationAdvice,
        viewMedicationAdministration,
        viewNote,
        viewDosageLetter,
        viewINR,
        viewThrombosisServiceProfile,
        registerAdministrations,
        prepareAdministration,
        updateSwallowingProblems,
        submitINRviaRatioCareV2,
        submitINRviaCoaguChekINRange,
        submitINRviaRocheCoaguChekProII,
        submitINRManually,
        addNote,
        registerAdministration,
        viewAnticoagulationTreatmentNotice,
        submitAnticoagulationTreatmentNotice,
        viewAnticoagulationTreatmentPlan,
        submitAnticoagulationTreatmentPlan,
        submitVenousPuncture
    }

    public Permissions(String[] inputNames)
    {
        if (inputNames != null)
        {
            names = inputNames;
        }
        else
        {
            names = new String[]{};
        }
    }

    /**
     * Maps each constant to its explicit name. A constant given no case here maps to the empty
     * string, which matches only an empty granted name.
     */
    private String permissionName(Permission permission)
    {
        final String name;
        switch (permission)
        {
            case viewPatients:
                name = "viewPatients";
                break;
            case viewMedicationAdvice:
                name = "viewMedicationAdvice";
                break;
            case viewMedicationAdministration:
                name = "viewMedicationAdministration";
                break;
            case viewNote:
                name = "viewNote";
                break;
            case viewDosageLetter:
                name = "viewDosageLetter";
                break;
            case viewINR:
                name = "viewINR";
                break;
            case viewThrombosisServiceProfile:
                name = "viewThrombosisServiceProfile";
                break;
            case registerAdministrations:
                name = "registerAdministrations";
                break;
            case prepareAdministration:
                name = "prepareAdministration";
                break;
            case updateSwallowingProblems:
                name = "updateSwallowingProblems";
                break;
            case submitINRviaRatioCareV2:
                name = "submitINRviaRatioCareV2";
                break;
            case submitINRviaCoaguChekINRange:
                name = "submitINRviaCoaguChekINRange";
                break;
            case submitINRviaRocheCoaguChekProII:
                name = "submitINRviaRocheCoaguChekProII";
                break;
            case submitINRManually:
                name = "submitINRManually";
                break;
            case addNote:
                name = "addNote";
                break;
            case registerAdministration:
                name = "registerAdministration";
                break;
            case viewAnticoagulationTreatmentNotice:
                name = "viewAnticoagulationTreatmentNotice";
                break;
            case submitAnticoagulationTreatmentNotice:
                name = "submitAnticoagulationTreatmentNotice";
                break;
            case viewAnticoagulationTreatmentPlan:
                name = "viewAnticoagulationTreatmentPlan";
                break;
            case submitAnticoagulationTreatmentPlan:
                name = "submitAnticoagulationTreatmentPlan";
                break;
            case submitVenousPuncture:
                name = "submitVenousPuncture";
                break;
            default:
                name = "";
                break;
        }

        return name;
    }

    /**
     * Scans the granted names linearly and stops at the first case-insensitive match. For example,
     * granted names {"VIEWINR"} make hasPermission(viewINR) true. The name of the permission is
     * recomputed for every element scanned.
     */
    public boolean hasPermission(Permission permission)
    {
        boolean hasPermission = false;
        for (String name : names)
        {
            if(name.equalsIgnoreCase(permissionName(permission)))
            {
                hasPermission = true;
                break;
            }
        }
        return hasPermission;
    }

    /**
     * Reads back exactly the array that writeToParcel wrote, keeping the order of the names.
     */
    protected Permissions(Parcel in)
    {
        names = in.createStringArray();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeStringArray(names);
    }

    /**
     * Android looks up this field by name to rebuild instances. createFromParcel and newArray just
     * forward to parse and createArray.
     */
    public static final Parcelable.Creator<Permissions> CREATOR = new Parcelable.Creator<Permissions>()
    {
        public Permissions parse(Parcel in)
        {
            return new Permissions(in);
        }

        public Permissions[] createArray(int size)
        {
            return new Permissions[size];
        }

        @Override
        public Permissions createFromParcel(Parcel source)
        {
            return parse(source);
        }

        @Override
        public Permissions[] newArray(int size)
        {
            return createArray(size);
        }

    };
}
