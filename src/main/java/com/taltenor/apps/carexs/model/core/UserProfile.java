/*
 * Holds a user's id, name, contact details and allowed actions, built from server JSON by
 * fromUserJSON or restored from a Parcel. Permission checks delegate to the Permissions object
 * built from the JSON's allowed-actions field. The profile photo is stored and loaded through
 * ModelMapper as a PNG named after the user id in the UserProfilePhotos image area, and failures
 * are printed rather than thrown.
 */
package com.taltenor.apps.carexs.model.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.taltenor.apps.carexs.model.ModelMapper;
import com.taltenor.apps.carexs.model.json.UserJSON;
import com.taltenor.apps.carexs.model.json.common.FullNameJSON;
import com.taltenor.apps.carexs.model.json.common.PersonJSON;

/**
 * User profile with name and photo
 *
 */

public class UserProfile implements Parcelable {

    private String id;
    private PatientName fullName;
    private String email;
    private String phone;
    private Permissions allowedActions;

    /**
     * Private so that instances come only from fromUserJSON or the Parcel constructor.
     */
    private UserProfile() {
    }

    /**
     * Field order must match writeToParcel: id, name, email, phone, permissions.
     */
    protected UserProfile(Parcel in) {
        id = in.readString();
        fullName = in.readParcelable(PatientName.class.getClassLoader());
        email = in.readString();
        phone = in.readString();
        allowedActions = in.readParcelable(Permissions.class.getClassLoader());
    }

    /**
     * factory to create user profile from server content
     */
    public static UserProfile fromUserJSON(UserJSON userJSON) {
        // Returns null unless the JSON, its person and that person's full name are all present;
        // id, email and phone may still be null.
        if (userJSON != null) {
            PersonJSON person = userJSON.person;
            if (person != null) {
                FullNameJSON fullNameJSON = person.fullName;
                if (fullNameJSON != null) {
                    UserProfile userProfile = new UserProfile();
                    userProfile.fullName = PatientName.fromJson(fullNameJSON);
                    userProfile.id = userJSON.id;
                    userProfile.email = person.email;
                    userProfile.phone = person.phone;
                    // Permissions is built from the raw allowed-actions value, and every
                    // permission check below reads from this object.
                    userProfile.allowedActions = new Permissions(userJSON._allowedActions);

                    return userProfile;
                }
            }
        }
        return null;
    }

    /**
     * Returns null when ModelMapper fails with a MedicationException, after printing the stack
     * trace; a user with id u1 maps to the file u1.png.
     */
    public Bitmap loadPhoto(Context context) {
        Bitmap  photo = null;
        try {
            photo = ModelMapper.loadImage(context, "UserProfilePhotos", this.id + ".png");
        } catch (MedicationException e) {
            e.printStackTrace();
        }

        return photo;
    }

    public PatientName getFullName() {
        return fullName;
    }

    /**
     * A MedicationException is printed and swallowed, so callers cannot tell whether the photo was
     * saved.
     */
    public void savePhoto(Context context, Bitmap photo) {
        try {
            ModelMapper.saveImage(context, "UserProfilePhotos", this.id + ".png", photo);
            return;
        } catch (MedicationException e) {
            e.printStackTrace();
        }
    }

    public boolean isAllowed(Permissions.Permission permission) {
        return allowedActions.hasPermission(permission);
    }

    public String getEmail() {
        return email;
    }
    /**
     * Needs both viewMedicationAdvice and viewMedicationAdministration; holding only one of them
     * returns false.
     */
    public boolean canViewMedication() {
        return allowedActions.hasPermission(Permissions.Permission.viewMedicationAdvice) &&
                allowedActions.hasPermission(Permissions.Permission.viewMedicationAdministration);
    }
    public boolean canAddNote() {
        return allowedActions.hasPermission(Permissions.Permission.addNote);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Only the id and full name are included; email, phone and permissions are left out.
        final StringBuilder sb = new StringBuilder("{");

        sb
                .append("id='")
                .append(id)
                .append('\'');
        sb
                .append(", fullName='")
                .append(fullName)
                .append("'");

        sb.append('}');
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeParcelable(fullName, flags);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeParcelable(allowedActions, flags);
    }

    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel in) {
            return new UserProfile(in);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };
}
