/*
 * Describes a navigation menu entry loaded from a typed-array resource, validating each slot and
 * recursing into child resources so that one top-level id loads a whole menu tree; any bad entry
 * aborts it with a MedicationException. Only the submenu list and the expanded flag change after
 * construction. Parcelling writes and reads all fields in one fixed order, nesting children
 * through the shared CREATOR.
 */
package com.taltenor.apps.carexs.model.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;

import com.taltenor.apps.carexs.activities.BaseAppActivity;

import java.util.ArrayList;

public class MenuOption implements Parcelable {

    private final String title;
    private final int color;
    private final int iconResId;
    private final Class<? extends BaseAppActivity> activityClass;
    private final String module;
    private ArrayList<MenuOption> submenu;
    private boolean expanded;

    /**
     * Expected array layout: 0 title, 1 color, 2 icon resource, 3 activity class name, 4 module, 5
     * onward child option resource ids; for example, a length-7 array yields two children from
     * slots 5 and 6.
     */
    public MenuOption(Context applicationContext, int menuOptionResId) throws MedicationException {
        // A negative id also catches child slots that are not resources, since those are read with
        // a default of -1.
        if (menuOptionResId < 0) {
            throw new MedicationException("Invalid menu option resource");
        }

        TypedArray optionArray = applicationContext.getResources().obtainTypedArray(menuOptionResId);
        if (optionArray.length() < 4) {
            throw new MedicationException("Invalid menu option array resource (length)");
        }

        this.title = optionArray.getString(0);
        this.color = optionArray.getColor(1, 0);
        this.iconResId = optionArray.getResourceId(2, 0);
        // The icon slot defaults to 0 when it is missing or not a resource, and that value is
        // rejected here.
        if (this.iconResId == 0) {
            throw new MedicationException("Invalid menu option resource (icon) for " + this.title);
        }

        String className = optionArray.getString(3);
        // A missing or empty class name leaves activityClass null instead of failing.
        if ((className != null) && (className.length() > 0)) {
            Class classObj;
            try {
                classObj = Class.forName(className);
                //noinspection unchecked
                this.activityClass = classObj;
            } catch (ClassNotFoundException e) {
                // A name that does not resolve to a class aborts construction, and the message
                // names both the class and the option title.
                throw new MedicationException("Invalid menu option - class not found (" + className + ") for " + title);
            }
        } else {
            this.activityClass = null;
        }
        
        // Exactly four slots leave module and submenu null; five give a module and an empty
        // submenu list; each further slot adds one child.
        if (optionArray.length() > 4) {
            this.module = optionArray.getString(4);
            this.submenu = new ArrayList<>();

            // remaining entries are resource ids of the submenu options
            for (int i = 5; i < optionArray.length(); i++) {
                // Each child is built by this same constructor, so its own children load
                // recursively and any invalid child fails the whole parent.
                this.submenu.add(new MenuOption(applicationContext, optionArray.getResourceId(i, -1)));
            }
        } else {
            this.module = null;
            this.submenu = null;
        }

        optionArray.recycle();
    }

    /**
     * Reads fields in writeToParcel order; the submenu is rebuilt recursively through CREATOR.
     */
    protected MenuOption(Parcel in) {
        title = in.readString();
        color = in.readInt();
        iconResId = in.readInt();
        activityClass = (Class<? extends BaseAppActivity>) in.readSerializable();
        module = in.readString();
        submenu = in.createTypedArrayList(CREATOR);
        expanded = in.readByte() != 0;
    }

    public String getTitle() {
        return title;
    }

    public void setSubmenu(ArrayList<MenuOption> submenu) {
        this.submenu = submenu;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getColor() {
        return color;
    }

    public int getIconResId() {
        return iconResId;
    }

    public Class<? extends BaseAppActivity> getActivityClass() {
        return activityClass;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getModule() {
        return module;
    }

    public ArrayList<MenuOption> getSubmenu() {
        return submenu;
    }

    /**
     * Treats a null submenu, as left by a four-slot resource, as zero children.
     */
    public int getSubmenuCount() {
        return ((submenu == null) ? 0 : submenu.size());
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("{");

        sb
                .append("title=")
                .append(title);

        sb
                .append(", color=")
                .append(color);
        if (activityClass != null) {
            sb
                    .append(", activityClass=")
                    .append(activityClass);
        }
        if (module != null) {
            sb
                    .append(", module=")
                    .append(module);
        }
        if (submenu != null) {
            sb
                    .append(", submenu:")
                    .append(getSubmenuCount())
                    .append(", expanded=")
                    .append(expanded);
        }

        sb.append('}');
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(color);
        dest.writeInt(iconResId);
        dest.writeSerializable(activityClass);
        dest.writeString(module);
        dest.writeTypedList(submenu);
        dest.writeByte((byte) (expanded ? 1 : 0));
    }

    public static final Creator<MenuOption> CREATOR = new Creator<MenuOption>() {
        @Override
        public MenuOption createFromParcel(Parcel in) {
            return new MenuOption(in);
        }

        @Override
        public MenuOption[] newArray(int size) {
            return new MenuOption[size];
        }
    };
}
