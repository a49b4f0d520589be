/*
 * Defines the common base of anticoagulation notices: a Type tag that Gson maps to and from the
 * JSON "_type" field, and the Parcelable plumbing that writes that tag as an int. Each Type comes
 * in a positive and a negative form, and the enum can test which form it is and return its
 * counterpart. Subclasses set the type in their constructors. They call super(in) before reading
 * their own fields and super.writeToParcel before writing them, so the type int always comes first
 * in the parcel.
 */
package com.taltenor.apps.carexs.model.json.anticoagulation.v2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Notice class for the AnticoagulationV2-json format.
 */
public abstract class NoticeV2 implements Parcelable {

	public static final String NO_COMPLICATION = "NoComplication";
	public static final String COMPLICATION = "Complication";
	public static final String NO_BLEEDING = "NoBleeding";
	public static final String BLEEDING = "Bleeding";
	public static final String NO_THROMBOSIS = "NoThrombosis";
	public static final String THROMBOSIS = "Thrombosis";
	public static final String NO_MEDICAL_PROCEDURE = "NoProcedure";
	public static final String MEDICAL_PROCEDURE = "MedicalProcedure";
	public static final String NO_HOSPITAL_ADMISSION = "NoHospitalAdmission";
	public static final String HOSPITAL_ADMISSION = "HospitalAdmission";
	public static final String NO_MEDICATION_CHANGE = "NoMedicationChange";
	public static final String MEDICATION_CHANGE = "MedicationChange";
	public static final String NO_DEVIATION_IN_MEDICATION_USE = "NoDeviationInMedicationUse";
	public static final String DEVIATION_IN_MEDICATION_USE = "DeviationInMedicationUse";
	public static final String NO_PLANNED_VACATION = "NoPlannedVacation";
	public static final String PLANNED_VACATION = "PlannedVacation";
	public static final String NO_GENERAL_REMARK = "NoGeneralRemark";
	public static final String GENERAL_REMARK = "GeneralRemark";

	/**
	 * Enumeration of the JSON Notice-type identifiers.
	 */
	public enum Type {

		@SerializedName( value = NoticeV2.NO_COMPLICATION ) NO_COMPLICATION( NoticeV2.NO_COMPLICATION ),
		@SerializedName( value = NoticeV2.COMPLICATION ) COMPLICATION( NoticeV2.COMPLICATION ),
		@SerializedName( value = NoticeV2.NO_BLEEDING ) NO_BLEEDING( NoticeV2.NO_BLEEDING ),
		@SerializedName( value = NoticeV2.BLEEDING ) BLEEDING( NoticeV2.BLEEDING ),
		@SerializedName( value = NoticeV2.NO_THROMBOSIS ) NO_THROMBOSIS( NoticeV2.NO_THROMBOSIS ),
		@SerializedName( value = NoticeV2.THROMBOSIS ) THROMBOSIS( NoticeV2.THROMBOSIS ),
		@SerializedName( value = NoticeV2.NO_MEDICAL_PROCEDURE ) NO_MEDICAL_PROCEDURE( NoticeV2.NO_MEDICAL_PROCEDURE ),
		@SerializedName( value = NoticeV2.MEDICAL_PROCEDURE ) MEDICAL_PROCEDURE( NoticeV2.MEDICAL_PROCEDURE ),
		@SerializedName( value = NoticeV2.NO_HOSPITAL_ADMISSION ) NO_HOSPITAL_ADMISSION( NoticeV2.NO_HOSPITAL_ADMISSION ),
		@SerializedName( value = NoticeV2.HOSPITAL_ADMISSION ) HOSPITAL_ADMISSION( NoticeV2.HOSPITAL_ADMISSION ),
		@SerializedName( value = NoticeV2.NO_MEDICATION_CHANGE ) NO_MEDICATION_CHANGE( NoticeV2.NO_MEDICATION_CHANGE ),
		@SerializedName( value = NoticeV2.MEDICATION_CHANGE ) MEDICATION_CHANGE( NoticeV2.MEDICATION_CHANGE ),
		@SerializedName( value = NoticeV2.NO_DEVIATION_IN_MEDICATION_USE ) NO_DEVIATION_IN_MEDICATION_USE( NoticeV2.NO_DEVIATION_IN_MEDICATION_USE ),
		@SerializedName( value = NoticeV2.DEVIATION_IN_MEDICATION_USE ) DEVIATION_IN_MEDICATION_USE( NoticeV2.DEVIATION_IN_MEDICATION_USE ),
		@SerializedName( value = NoticeV2.NO_PLANNED_VACATION ) NO_PLANNED_VACATION( NoticeV2.NO_PLANNED_VACATION ),
		@SerializedName( value = NoticeV2.PLANNED_VACATION ) PLANNED_VACATION( NoticeV2.PLANNED_VACATION ),
		@SerializedName( value = NoticeV2.NO_GENERAL_REMARK ) NO_GENERAL_REMARK( NoticeV2.NO_GENERAL_REMARK ),
		@SerializedName( value = NoticeV2.GENERAL_REMARK ) GENERAL_REMARK( NoticeV2.GENERAL_REMARK );

		Type( String serializedName ) {
		}

		/**
		 * Indicates if this <code>Type</code> represents a 'negative' case or not.
		 * @return <code>true</code> if this type represents a negative notice type.
		 */
		public boolean isNegative() {

			// Every NO_ case falls through to a single assignment, so the nine negative constants
			// return true and the nine positive ones keep the default false.
			boolean result = false;

			switch ( this ) {
				case NO_COMPLICATION:
				case NO_BLEEDING:
				case NO_THROMBOSIS:
				case NO_MEDICAL_PROCEDURE:
				case NO_HOSPITAL_ADMISSION:
				case NO_MEDICATION_CHANGE:
				case NO_DEVIATION_IN_MEDICATION_USE:
				case NO_PLANNED_VACATION:
				case NO_GENERAL_REMARK:
					result = true;
			}

			return result;
		}

		/**
		 * Returns the complement of this instance: the negative type for a positive one and vice versa.
		 * @return the complement to this <code>Type</code> instance.
		 */
		public Type getComplement() {
			Type type;
			// The pairs are symmetric: BLEEDING maps to NO_BLEEDING and NO_BLEEDING maps back, so
			// getComplement().getComplement() returns the original constant.
			switch ( this ) {

				case NO_COMPLICATION:
					type = COMPLICATION;
					break;
				case NO_BLEEDING:
					type = BLEEDING;
					break;
				case NO_THROMBOSIS:
					type = THROMBOSIS;
					break;
				case NO_MEDICAL_PROCEDURE:
					type = MEDICAL_PROCEDURE;
					break;
				case NO_HOSPITAL_ADMISSION:
					type = HOSPITAL_ADMISSION;
					break;
				case NO_MEDICATION_CHANGE:
					type = MEDICATION_CHANGE;
					break;
				case NO_DEVIATION_IN_MEDICATION_USE:
					type = DEVIATION_IN_MEDICATION_USE;
					break;
				case NO_PLANNED_VACATION:
					type = PLANNED_VACATION;
					break;
				case NO_GENERAL_REMARK:
					type = GENERAL_REMARK;
					break;
				case COMPLICATION:
					type = NO_COMPLICATION;
					break;
				case BLEEDING:
					type = NO_BLEEDING;
					break;
				case THROMBOSIS:
					type = NO_THROMBOSIS;
					break;
				case MEDICAL_PROCEDURE:
					type = NO_MEDICAL_PROCEDURE;
					break;
				case HOSPITAL_ADMISSION:
					type = NO_HOSPITAL_ADMISSION;
					break;
				case MEDICATION_CHANGE:
					type = NO_MEDICATION_CHANGE;
					break;
				case DEVIATION_IN_MEDICATION_USE:
					type = NO_DEVIATION_IN_MEDICATION_USE;
					break;
				case PLANNED_VACATION:
					type = NO_PLANNED_VACATION;
					break;
				case GENERAL_REMARK:
					type = NO_GENERAL_REMARK;
					break;
				default:
					type = null;
			}
			return type;
		}
	}

	/**
	 * Serialized as "_type" in JSON. It is protected so subclass constructors can assign it
	 * directly.
	 */
	@SerializedName( value = "_type" )
	protected Type type;

	// CONSTRUCTOR

	//New
	public NoticeV2() {
	}

	//Parcel
	protected NoticeV2( Parcel in ) {

		int tmpType = in.readInt();
		// -1 marks a null type, and any other value indexes Type.values(). The ordinal therefore
		// depends on declaration order, so the writing and reading sides must use the same enum.
		type = tmpType == -1 ? null : Type.values()[ tmpType ];
	}

	// GET/SET

	public Type getType() {
		return type;
	}

	/**
	 * Accepts any Type, including one that does not match the subclass; no check is made here.
	 */
	public void setType( Type type ) {
		this.type = type;
	}

	// PARCELABLE

	@Override
	public int describeContents() {
		// Returns 0, which declares no special objects such as file descriptors in the parcel.
		return 0;
	}

	/**
	 * Writes <code>type</code> information to the Parcel.<p>
	 * By default this includes writing the <code>Type</code> as an integer value.
	 * @param dest the Parcel receiving the data
	 * @param flags  additional flags.<br>See {@link Parcelable#writeToParcel(Parcel, int) Parcelable-writeToParcel()} for additional information.
	 */
	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		// Writes -1 for a null type and the ordinal otherwise, for example 3 for BLEEDING. The
		// Parcel constructor reverses this mapping.
		dest.writeInt( type == null ? -1 : type.ordinal() );
	}
}
