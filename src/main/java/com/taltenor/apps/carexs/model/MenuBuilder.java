/*
 * Builds the navigation menu for one user and patient. It reads the option list from the
 * app_menu_options resource array and turns each entry into a fresh MenuOption. It then keeps each
 * top-level option only if at least one of its direct children passes a permission rule. Options
 * of the anticoagulation module pass only when the patient is anticoagulated and the profile may
 * view the treatment plan. A kept parent has its submenu replaced by the filtered children. The
 * result keeps the order of the resource array.
 */
package com.taltenor.apps.carexs.model;

import android.content.Context;
import android.content.res.TypedArray;

import com.taltenor.apps.carexs.activities.BaseAppActivity;
import com.taltenor.apps.carexs.activities.drawer.DosingActivity;
import com.taltenor.apps.carexs.activities.drawer.InrOverviewActivity;
import com.taltenor.apps.carexs.activities.drawer.MeasurementsActivity;
import com.taltenor.apps.carexs.activities.drawer.NotesActivity;
import com.taltenor.apps.carexs.activities.drawer.TreatmentNoticesActivity;
import com.taltenor.apps.carexs.activities.medication.AdministrationActivity;
import com.taltenor.apps.carexs.activities.medication.MedicationListActivity;
import com.taltenor.apps.carexs.activities.medication.MedicationOverviewActivity;
import com.taltenor.apps.carexs.activities.medication.PreparationActivity;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.MedicationException;
import com.taltenor.apps.carexs.model.core.MenuOption;
import com.taltenor.apps.carexs.model.core.Patient;
import com.taltenor.apps.carexs.model.core.Permissions.Permission;
import com.taltenor.apps.carexs.model.core.UserProfile;

import java.util.ArrayList;

public class MenuBuilder {

	/**
	 * Each array entry must be a resource id describing one option; an entry that is not a
	 * resource yields -1. A MedicationException from any entry is rethrown unchecked, so one bad
	 * entry stops the whole menu rather than leaving a partial one. When the context has no
	 * resources the list is empty.
	 */
	private static ArrayList<MenuOption> loadMenuOptions(Context context)
	{
		ArrayList<MenuOption> options = new ArrayList<MenuOption>();

        if (context.getResources() != null)
        {
            TypedArray arr = context.getResources().obtainTypedArray(R.array.app_menu_options);
            for (int i = 0; i < arr.length(); i++)
            {
                try
                {
					options.add(new MenuOption(context, arr.getResourceId(i, -1)));
                }
                catch (MedicationException e)
                {
                    throw new RuntimeException("Failed to create menu from xml: " + e.getMessage());
                }
            }
            arr.recycle();
        }
		return options;
	}

	/**
	 * Filtering works on the objects just loaded, so the setSubmenu calls further down never
	 * affect a menu built by an earlier call.
	 */
	public static ArrayList<MenuOption> buildMenu(Context context, UserProfile profile, Patient patient)
	{
		ArrayList<MenuOption> menuOptions = new ArrayList<MenuOption>();
		ArrayList<MenuOption> allMenuOptions = loadMenuOptions(context);
        for (MenuOption option : allMenuOptions)
        {
            // Both fields are dereferenced later: the module by the case-insensitive name check,
            // the submenu by the child loop. Such options are dropped instead of failing.
            if (option.getModule() == null || option.getSubmenu() == null)
            {
                continue;
            }
            // This gate is applied before the per-child rules, so an anticoagulation option stays
            // hidden for a non-anticoagulated patient even if every child would be allowed.
            if (isAnticoagulationModule(option))
            {
                if (canViewTreatmentPlan(profile, patient))
                {
                    addIfAllowed(profile, patient, menuOptions, option);
                }
            }
            else
                addIfAllowed(profile, patient, menuOptions, option);
        }
        return menuOptions;
	}
    
    /**
     * Filters only one level: the children's own submenus are kept as they are.
     */
    private static ArrayList<MenuOption> getAllowedChildren(UserProfile profile, Patient patient, MenuOption option)
    {
        ArrayList<MenuOption> validChildren = new ArrayList<MenuOption>();
        for (MenuOption menuOption : option.getSubmenu())
        {
            /*
             * Find allowed children
             */
            if (isAllowed(profile, patient, menuOption.getActivityClass()))
            {
                validChildren.add(menuOption);
            }
        }
        return validChildren;
    }

    /*
     * Determine which parents to include based on which children are allowed
     */
    private static void addIfAllowed(UserProfile profile, Patient patient, ArrayList<MenuOption> options, MenuOption option)
    {
        ArrayList<MenuOption> allowedChildren = getAllowedChildren(profile, patient, option);
        // An empty result drops the parent entirely, so no menu header appears without at least
        // one reachable screen.
        if (allowedChildren.size() > 0)
        {
            // Overwrites the option's submenu in place with only the permitted children.
            option.setSubmenu(allowedChildren);
            options.add(option);
        }
    }

    /*
     * Determine permission to view the Anticoagulation Treatment Plan
     */
    private static boolean canViewTreatmentPlan(UserProfile profile, Patient patient)
    {
        // The patient flag is tested first, so the profile permission is consulted only for
        // anticoagulated patients.
        return patient.isAnticoagulated() && profile.isAllowed(Permission.viewAnticoagulationTreatmentPlan);
    }

    /**
     * Matches the exact class with ==, so a subclass of a listed activity gets no rule of its own
     * and falls to the default branch. The medication screens depend only on the profile. The
     * measurement and treatment-notice screens also require the patient to allow the action.
     */
    private static boolean isAllowed(UserProfile profile, Patient patient,
                                     Class<? extends BaseAppActivity> activityClass)
    {
        final boolean isAllowed;
        if (activityClass == AdministrationActivity.class)
        {
            isAllowed = (profile.canViewMedication() && profile.isAllowed(Permission.registerAdministrations));

        }
        else if (activityClass == PreparationActivity.class)
        {
            isAllowed = (profile.canViewMedication() && profile.isAllowed(Permission.prepareAdministration));
        }
        else if (activityClass == MedicationListActivity.class)
        {
            isAllowed = profile.canViewMedication();
        }
        else if (activityClass == MedicationOverviewActivity.class)
        {
            isAllowed = profile.canViewMedication();
        }
        else if (activityClass == DosingActivity.class)
        {
            isAllowed = profile.isAllowed(Permission.viewDosageLetter);
        }
        else if (activityClass == InrOverviewActivity.class)
        {
            isAllowed = profile.isAllowed(Permission.viewINR);
        }
        else if (activityClass == MeasurementsActivity.class)
        {
            // Each submission route counts only if both the profile and the patient allow it. For
            // example, a profile holding only submitINRManually for a patient who allows manual
            // entry is enough to show the screen.
            boolean isAllowedViaCoaguChek = profile.isAllowed(Permission.submitINRviaRocheCoaguChekProII)
                    && patient.isActionAllowed(Permission.submitINRviaRocheCoaguChekProII);
            boolean isAllowedManually = profile.isAllowed(Permission.submitINRManually)
                    && patient.isActionAllowed(Permission.submitINRManually);
            boolean isAllowedViaVenousPuncture = profile.isAllowed(Permission.submitVenousPuncture)
                    && patient.isActionAllowed(Permission.submitVenousPuncture);
            isAllowed = isAllowedViaCoaguChek || isAllowedManually || isAllowedViaVenousPuncture;
        }
        else if (activityClass == TreatmentNoticesActivity.class)
        {
            isAllowed = profile.isAllowed(Permission.viewAnticoagulationTreatmentNotice) &&
                        patient.isActionAllowed(Permission.viewAnticoagulationTreatmentNotice);

        }
        else if (activityClass == NotesActivity.class)
        {
            isAllowed = profile.isAllowed(Permission.viewNote);
        }
        else
        {
            // Activities without a specific rule are always allowed
            isAllowed = true;
        }
        return isAllowed;
    }

    private static boolean isAnticoagulationModule(MenuOption option)
    {
        // The comparison ignores case, so "anticoagulationmodule" also matches.
        return option.getModule().equalsIgnoreCase("AnticoagulationModule");
    }

}
