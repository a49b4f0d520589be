/*
 * Adapts one mixed list of INR lab values and treatment notices to an expandable list, one group
 * per item, choosing group type 0 for an INRLabValue and 1 for anything else, which is cast to
 * TreatmentNoticeV2. A lab-value group always has two children: a general row with author and
 * dates, and a row with details of the measuring device. A notice group's children are its notices
 * whose type is not negative, in array order. Child view-type ids give each device and each notice
 * type its own slot so recycled views keep the right layout. Every view builder inflates a layout
 * and stores a holder in the view's tag when convertView is null, and otherwise reuses the tagged
 * holder.
 */
package com.taltenor.apps.carexs.adapters;

import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.json.anticoagulation.History;
import com.taltenor.apps.carexs.model.json.anticoagulation.TherapeuticRange;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2Bleeding;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2Complication;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2DeviationInMedicationUse;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2GeneralRemark;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2HospitalAdmission;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2MedicalProcedure;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2MedicationChange;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2PlannedVacation;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2Thrombosis;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.TreatmentNoticeV2;
import com.taltenor.apps.carexs.model.json.inr.INRLabValue;
import com.taltenor.apps.carexs.model.json.inr.INRMeasurement;
import com.taltenor.apps.carexs.model.json.inr.MeasurementProcess;
import com.taltenor.apps.carexs.model.json.inr.MeasurementProcessCoaguChekINRange;
import com.taltenor.apps.carexs.model.json.inr.MeasurementProcessRatioCare;
import com.taltenor.apps.carexs.notice.view.BleedingNoticeViewHolder;
import com.taltenor.apps.carexs.notice.view.ComplicationNoticeViewHolder;
import com.taltenor.apps.carexs.notice.view.DeviationInMedicationUseViewHolder;
import com.taltenor.apps.carexs.notice.view.GeneralRemarkViewHolder;
import com.taltenor.apps.carexs.notice.view.HospitalAdmissionViewHolder;
import com.taltenor.apps.carexs.notice.view.MedicalProcedureViewHolder;
import com.taltenor.apps.carexs.notice.view.MedicationChangeViewHolder;
import com.taltenor.apps.carexs.notice.view.PlannedVacationViewHolder;
import com.taltenor.apps.carexs.notice.view.ThrombosisViewHolder;

import java.util.ArrayList;
import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class TreatmentListAdapter extends BaseExpandableListAdapter {

	/**
	 * Number of child view types used by lab-value groups: one per measurement process type, plus
	 * one extra slot for the general child. If the enum had five constants, ids 0 to 4 would be
	 * device rows, 5 the general row, and notice ids would start at 6.
	 */
	private static final int measurementTypeCount = MeasurementProcess.Type.values().length + 1;
	/**
	 * One child view type per notice type; these ids come after the measurement ones in
	 * getChildType.
	 */
	private static final int noticeTypeCount = NoticeV2.Type.values().length;

	/**
	 * Used for the short time shown on collapsed and expanded group rows, for example 14:05.
	 */
	private static final DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("HH:mm");

	/**
	 * Raw list of groups; each element is expected to be either an INRLabValue or a
	 * TreatmentNoticeV2, since every lookup casts on that split.
	 */
	private ArrayList items;
	private final MedicationFormatter formatter = MedicationFormatter.getInstance();

	/**
	 * May be null, in which case INR values are drawn in the neutral colour instead of being
	 * checked against a range.
	 */
	private TherapeuticRange therapeuticRange;
	/**
	 * Used when formatting numbers, so decimal separators and digits follow this locale rather
	 * than the device default.
	 */
	private Locale locale;

	public TreatmentListAdapter(ArrayList items, TherapeuticRange therapeuticRange, Locale locale) {
		this.items = items;
		this.therapeuticRange = therapeuticRange;
		this.locale = locale;
	}

	/**
	 * Maps a process type to the small icon shown on a collapsed measurement row; any type without
	 * a case here yields -1.
	 */
	private int getMeasurementIcon(MeasurementProcess.Type metingType){
		switch (metingType){
			case RATIOCARE:
				return R.drawable.icon_measurements_device;
			case COAGUCHEKINRANGE:
				return R.drawable.icon_measurements_device_roche;
			case MANUAL:
				return R.drawable.icon_measurements_manual;
			case COAGUCHEKPRO2:
				return R.drawable.icon_measurements_device_rochepro;
			case VENOUSE:
				return R.drawable.icon_venous_puncture;
		}
		return -1;
	}

	/**
	 * Child 0 is always the general row; any other child position shows the device-specific row
	 * for the lab value's trusted process type. The casts on the tag depend on getChildType giving
	 * each of these rows its own view type, so a recycled view always carries the matching holder.
	 */
	private View getMeasurementChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
		final INRLabValue labValue = (INRLabValue) getGroup(groupPosition);
		if (childPosition == 0){ //general item
			final MeasurementGeneralHolder holder;
			if (convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_treatment_measurement_general, parent, false);
				holder = new MeasurementGeneralHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (MeasurementGeneralHolder) convertView.getTag();
			}
			// Only the first history entry is read for the author and the received time.
			final INRLabValue.History history = labValue.getHistory()[0];

			// The grey "by" prefix plus name is shown only when both actor and display name exist;
			// otherwise the row is hidden so a reused view does not keep an old author.
			if (history.getActor() != null && history.getActor().getDisplayName() != null) {
				SpannableString snippet = new SpannableString(parent.getContext().getString(R.string.preposition_by));
				snippet.setSpan(new ForegroundColorSpan(ContextCompat.getColor(parent.getContext(), R.color.colorGrayText)), 0, snippet.length(), 0);
				holder.authorView.setVisibility(View.VISIBLE);
				holder.authorView.setText(TextUtils.concat(snippet, " ", history.getActor().getDisplayName()));
			} else {
				holder.authorView.setVisibility(View.GONE);
			}

			holder.receivedDateView.setText(formatter.formatDateTime(history.getTimestamp().getDateTime()));

			// The measured time comes from the trusted INR measurement, while the received time
			// above comes from the history entry; a missing measured time shows "-".
			final INRMeasurement inrMeasurement = labValue.getTrustedINRMeasurement();

			if (inrMeasurement.getMeasuredAt() != null)
				holder.measuredDateView.setText(formatter.formatDateTime(inrMeasurement.getMeasuredAt().getDateTime()));
			else
				holder.measuredDateView.setText("-");
		} else {
			// The second child's layout depends on which device produced the trusted measurement
			// process, so the process object is cast to the matching subclass in each branch.
			final MeasurementProcess.Type measurementType = labValue.getTrustedMeasurementProcessType();
			if (measurementType == MeasurementProcess.Type.RATIOCARE){
				final RatioCareHolder holder;
				if (convertView == null){
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_treatment_measurement_ratiocare, parent, false);
					holder = new RatioCareHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (RatioCareHolder) convertView.getTag();
				}
				final MeasurementProcessRatioCare measurement = (MeasurementProcessRatioCare) labValue.getTrustedMeasurementProcess();
				holder.userIdView.setText(measurement.getOperatorId());
				holder.patientIdView.setText(measurement.getPatientId());
				// Strip title and value are shown or hidden together; the text is only set when a
				// code exists, and the view stays hidden otherwise so leftover text is not
				// visible.
				holder.stripTitleView.setVisibility(measurement.getStripCode() != null ? View.VISIBLE : View.GONE);
				holder.stripIdView.setVisibility(measurement.getStripCode() != null ? View.VISIBLE : View.GONE);
				if (measurement.getStripCode() != null)
					holder.stripIdView.setText(measurement.getStripCode());
				// Same show-or-hide rule as the strip code, applied to the lot title and lot code.
				holder.lotTitleView.setVisibility(measurement.getLot() != null ? View.VISIBLE : View.GONE);
				holder.lotCodeView.setVisibility(measurement.getLot() != null ? View.VISIBLE : View.GONE);
				if (measurement.getLot() != null)
					holder.lotCodeView.setText(measurement.getLot());
			}
			else if (measurementType == MeasurementProcess.Type.COAGUCHEKINRANGE){
				final CoaguChekInRangeHolder holder;
				if (convertView == null){
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_treatment_measurement_coaguchek, parent, false);
					holder = new CoaguChekInRangeHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (CoaguChekInRangeHolder) convertView.getTag();
				}
				final MeasurementProcessCoaguChekINRange measurement = (MeasurementProcessCoaguChekINRange) labValue.getTrustedMeasurementProcess();
				// Counter and chip number are formatted with the adapter's locale.
				holder.stripCodeView.setText(String.format(locale, "%d", measurement.getStripCounter()));
				holder.codeChipView.setText(String.format(locale, "%d", measurement.getCodeChipNumber()));
				// A missing expiration date shows "-" instead of a formatted date.
				if (measurement.getStripExpirationDate() != null)
					holder.expirationDateView.setText(formatter.formatDate(measurement.getStripExpirationDate()));
				else
					holder.expirationDateView.setText("-");
			}
			else if (measurementType == MeasurementProcess.Type.MANUAL){
				// Manual rows carry only the icon and title set when the holder is built, so a
				// recycled view needs no rebinding and the tag is not read.
				final ManualHolder holder;
				if (convertView == null){
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_treatment_measurement_manual, parent, false);
					holder = new ManualHolder(convertView);
					convertView.setTag(holder);
				}
			}
			else if (measurementType == MeasurementProcess.Type.COAGUCHEKPRO2){
				final CoaguChekPro2Holder holder;
				if (convertView == null){
					// Shares the manual layout but gets a separate view type in getChildType, so
					// its own title and icon stay on reused views.
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_treatment_measurement_manual, parent, false);
					holder = new CoaguChekPro2Holder(convertView);
					convertView.setTag(holder);
				}
			}
			else if (measurementType == MeasurementProcess.Type.VENOUSE){
				final VenousPunctureHolder holder;
				if (convertView == null){
					// Also uses the manual layout; the distinct holder sets the venous puncture
					// icon and title once at inflation.
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_treatment_measurement_manual, parent, false);
					holder = new VenousPunctureHolder(convertView);
					convertView.setTag(holder);
				}
			}
		}

		return convertView;
	}

	/**
	 * Returns the measured time as HH:mm from the trusted measurement, or "-" when no time is
	 * recorded.
	 */
	private String formatMeasuredAt(INRLabValue labValue) {
		INRMeasurement measurement = labValue.getTrustedINRMeasurement();
		if (measurement.getMeasuredAt() != null)
			return timeFormatter.print(measurement.getMeasuredAt().getDateTime());
		else
			return "-";
	}

	/**
	 * Builds the header row for a lab value: INR value with colour and droplet icon, device type
	 * when collapsed, time, chevron and separators.
	 */
	private View getMeasurementGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final INRLabValue labValue = (INRLabValue) getGroup(groupPosition);

		final MeasurementRowHolder holder;
		if (convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_treatment_measurement, parent, false);
			holder = new MeasurementRowHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MeasurementRowHolder) convertView.getTag();
		}

		// Lab values flagged as venous puncture without INR get the default droplet and an empty
		// value instead of a number.
		if (!labValue.isVenousPunctureWithoutINR()) {
			final float inrValue = labValue.getTrustedMeasurementINR();
			// One decimal, using the adapter's locale; for example 2.46 becomes "2.5", or "2,5" in
			// a locale that uses a decimal comma.
			holder.inrValueTextView.setText(String.format(locale, "%.1f", inrValue));
			if (therapeuticRange != null) {
				// Both range bounds count as in range: with a range of 2.0 to 3.0, a value of 3.0
				// is shown as OK and 3.1 as not OK.
				if (inrValue < therapeuticRange.getLow() || inrValue > therapeuticRange.getHigh()) {
					holder.inrValueTextView.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.colorNotOK));
					holder.inrValueImageView.setImageResource(R.drawable.icon_measurements_droplet_not_ok);
				} else {
					holder.inrValueTextView.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.colorOK));
					holder.inrValueImageView.setImageResource(R.drawable.icon_measurements_droplet_ok);
				}
			} else {
				holder.inrValueTextView.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.colorMeasurementsPrimary));
				holder.inrValueImageView.setImageResource(R.drawable.icon_measurements_droplet_default);
			}
		} else {
			holder.inrValueImageView.setImageResource(R.drawable.icon_measurements_droplet_default);
			holder.inrValueTextView.setText(null);
		}

		// The type icon and short name are shown only on collapsed rows; when expanded, the device
		// child row shows the full type title instead.
		holder.measurementTypeImageView.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
		holder.measurementTypeTextView.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
		if (!isExpanded) {
			MeasurementProcess.Type type = labValue.getTrustedMeasurementProcessType();
			holder.measurementTypeImageView.setImageResource(getMeasurementIcon(type));
			holder.measurementTypeTextView.setText(formatter.measurementTypeShortName(type));
		}
		holder.timeTextView.setText(formatMeasuredAt(labValue));
		// The chevron points one way when collapsed (90 degrees) and is turned to -90 when
		// expanded.
		holder.chevronView.setRotation(isExpanded ? -90 : 90);
		holder.lineSeparatorView.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
		// The extra separator appears only above an expanded group that is not the first, so the
		// top of the list gets no extra line.
		holder.extraSeparatorView.setVisibility(isExpanded && groupPosition != 0 ? View.VISIBLE : View.GONE);

		// Expanded groups get the light grey background and collapsed ones the light background,
		// so the colour must be set on every bind of a recycled row.
		convertView.setBackgroundColor(isExpanded ? ContextCompat.getColor(parent.getContext(), R.color.colorLightGrayBackground) : ContextCompat.getColor(parent.getContext(), R.color.colorLightBackground));

		return convertView;
	}

	/**
	 * Picks a layout and view holder by the notice's type, then calls the holder's bind with the
	 * notice cast to its concrete class. getChildType gives each notice type its own view type id,
	 * which keeps the tag casts below matched to the recycled view.
	 */
	private View getNoticeChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
		final NoticeV2 noticeV2 = (NoticeV2) getChild(groupPosition, childPosition);
		if (noticeV2.getType() == NoticeV2.Type.GENERAL_REMARK){
			final GeneralRemarkViewHolder holder;
			if (convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_tn_v2_general_remark, parent, false);
				holder = new GeneralRemarkViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (GeneralRemarkViewHolder) convertView.getTag();
			}
			holder.bind((NoticeV2GeneralRemark) noticeV2);
		}
		else if (noticeV2.getType() == NoticeV2.Type.COMPLICATION){
			final ComplicationNoticeViewHolder holder;
			if (convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_tn_v2_complication, parent, false);
				holder = new ComplicationNoticeViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ComplicationNoticeViewHolder) convertView.getTag();
			}
			holder.bind((NoticeV2Complication) noticeV2);
		}
		else if (noticeV2.getType() == NoticeV2.Type.BLEEDING){
			final BleedingNoticeViewHolder holder;
			if (convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_tn_v2_bleeding, parent, false);
				holder = new BleedingNoticeViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (BleedingNoticeViewHolder) convertView.getTag();
			}
			holder.bind((NoticeV2Bleeding) noticeV2);
		}
		else if (noticeV2.getType() == NoticeV2.Type.THROMBOSIS){
			final ThrombosisViewHolder holder;
			if (convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_tn_v2_thrombosis, parent, false);
				holder = new ThrombosisViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ThrombosisViewHolder) convertView.getTag();
			}
			holder.bind((NoticeV2Thrombosis) noticeV2);
		}
		else if (noticeV2.getType() == NoticeV2.Type.MEDICAL_PROCEDURE){
			final MedicalProcedureViewHolder holder;
			if (convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_tn_v2_medical_procedure, parent, false);
				holder = new MedicalProcedureViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (MedicalProcedureViewHolder) convertView.getTag();
			}
			holder.bind((NoticeV2MedicalProcedure) noticeV2);
		}
		else if (noticeV2.getType() == NoticeV2.Type.HOSPITAL_ADMISSION){
			final HospitalAdmissionViewHolder holder;
			if (convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_tn_v2_hospital_admission, parent, false);
				holder = new HospitalAdmissionViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (HospitalAdmissionViewHolder) convertView.getTag();
			}
			holder.bind((NoticeV2HospitalAdmission) noticeV2);
		}
		else if (noticeV2.getType() == NoticeV2.Type.MEDICATION_CHANGE){
			final MedicationChangeViewHolder holder;
			if (convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_tn_v2_medication_change, parent, false);
				holder = new MedicationChangeViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (MedicationChangeViewHolder) convertView.getTag();
			}
			holder.bind((NoticeV2MedicationChange) noticeV2);
		}
		else if (noticeV2.getType() == NoticeV2.Type.DEVIATION_IN_MEDICATION_USE){
			// This type reuses the generic notice container layout rather than a layout of its
			// own.
			final DeviationInMedicationUseViewHolder holder;
			if (convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_treatment_notice_container, parent, false);
				holder = new DeviationInMedicationUseViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (DeviationInMedicationUseViewHolder) convertView.getTag();
			}
			holder.bind((NoticeV2DeviationInMedicationUse) noticeV2);
		}
		else if (noticeV2.getType() == NoticeV2.Type.PLANNED_VACATION){
			final PlannedVacationViewHolder holder;
			if (convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_tn_v2_planned_vacation, parent, false);
				holder = new PlannedVacationViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (PlannedVacationViewHolder) convertView.getTag();
			}
			holder.bind((NoticeV2PlannedVacation) noticeV2);
		}
		else {
			// Any other notice type gets a freshly inflated container every time, with only its
			// title set to the "unknown" string and no holder tag.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_treatment_notice_container, parent, false);
			((TextView)convertView.findViewById(R.id.tn_title)).setText(R.string.unknown);
		}
		return convertView;
	}

	/**
	 * Builds the header row for a treatment notice: time of the first history entry, chevron,
	 * optional author and separators.
	 */
	private View getTreatmentNoticeGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final TreatmentNoticeHolder holder;
		final TreatmentNoticeV2 tn = (TreatmentNoticeV2) getGroup(groupPosition);
		if (convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_treatment_notice, parent, false);
			holder = new TreatmentNoticeHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (TreatmentNoticeHolder) convertView.getTag();
		}
		holder.timeTextView.setText(timeFormatter.print(tn.getHistory()[0].getTimestamp().getDateTime()));
		holder.chevronView.setRotation(isExpanded ? -90 : 90);
		// The author is shown only while expanded and when a first history entry with an actor
		// display name exists; every other case hides it so recycled rows stay clean.
		if (isExpanded && tn.getHistory() != null && tn.getHistory().length > 0){
			final History history = tn.getHistory()[0];
			if (history.getActor() != null && history.getActor().getDisplayName() != null) {
				SpannableString snippet = new SpannableString(parent.getContext().getString(R.string.preposition_by));
				snippet.setSpan(new ForegroundColorSpan(ContextCompat.getColor(parent.getContext(), R.color.colorGrayText)), 0, snippet.length(), 0);
				holder.authorView.setVisibility(View.VISIBLE);
				holder.authorView.setText(TextUtils.concat(snippet, " ", history.getActor().getDisplayName()));
			} else {
				holder.authorView.setVisibility(View.GONE);
			}
		} else {
			holder.authorView.setVisibility(View.GONE);
		}
		// The bottom padding and line separator show only on collapsed rows.
		holder.paddingBottomView.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
		holder.lineSeparatorView.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
		// Same rule as the measurement row: extra separator only for expanded groups after the
		// first.
		holder.extraSeparatorView.setVisibility(isExpanded && groupPosition != 0 ? View.VISIBLE : View.GONE);

		convertView.setBackgroundColor(isExpanded ? ContextCompat.getColor(parent.getContext(), R.color.colorLightGrayBackground) : ContextCompat.getColor(parent.getContext(), R.color.colorLightBackground));
		return convertView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		final Object result;

		if (items.get(groupPosition) instanceof INRLabValue)
			result = items.get(groupPosition);
		else {
			TreatmentNoticeV2 tn = (TreatmentNoticeV2) items.get(groupPosition);

			NoticeV2[]  notices = tn.getNotices();
			int count = 0;
			NoticeV2 value = null;
			for (NoticeV2 notice : notices) {
				if (notice.getType().isNegative())
					continue;
				if (childPosititon == count) {
					value = notice;
					break;
				}
				count++;
			}

			result = value;
		}

		return result;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		int result;
		if (items.get(groupPosition) instanceof INRLabValue){
			if (childPosition == 0)
				result = MeasurementProcess.Type.values().length;
			else
				result = ((INRLabValue)items.get(groupPosition)).getTrustedMeasurementProcessType().ordinal();
		} else {
			final NoticeV2 noticeV2 = (NoticeV2) getChild(groupPosition, childPosition);
			if (noticeV2.getType().isNegative())
				result =  -1;
			else result = measurementTypeCount + noticeV2.getType().ordinal();
		}
		return result;
	}

	@Override
	public int getChildTypeCount() {
		return noticeTypeCount + measurementTypeCount;
	}

	@Override
	public View getChildView(int groupPosition, int childPosititon, boolean isLastChild, View convertView, ViewGroup parent) {
		return getGroupType(groupPosition) == 0 ?
				getMeasurementChildView(groupPosition, childPosititon, convertView, parent) :
				getNoticeChildView(groupPosition, childPosititon, convertView, parent);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		final int count;
		if (items.get(groupPosition) instanceof INRLabValue)
			count = 2;
		else {
			final TreatmentNoticeV2 tn = (TreatmentNoticeV2) items.get(groupPosition);

			if (tn.getNotices() == null)
				count = 0;
			else {
				int result = 0;
				 for (NoticeV2 noticeV2: tn.getNotices()) {
					 if (!noticeV2.getType().isNegative()) result++;
				 }
				count = result;
			}
		}

		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupType(int groupPosition) {
		return items.get(groupPosition) instanceof INRLabValue ? 0 : 1;
	}

	@Override
	public int getGroupTypeCount() {
		return 2;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return getGroupType(groupPosition) == 0 ?
				getMeasurementGroupView(groupPosition, isExpanded, convertView, parent) :
				getTreatmentNoticeGroupView(groupPosition, isExpanded, convertView, parent);
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosititon) {
		return false;
	}

	/**
	 * Views shared by both group header layouts, looked up by the same ids in each, so both
	 * layouts must contain these ids.
	 */
	private static abstract class BaseRowHolder {
		final ImageView chevronView;
		final TextView  timeTextView;
		final View      lineSeparatorView;
		final View      extraSeparatorView;

		BaseRowHolder(View view) {
			timeTextView = (TextView) view.findViewById(R.id.timeTextView);
			chevronView = (ImageView) view.findViewById(R.id.chevronImageView);
			lineSeparatorView = view.findViewById(R.id.lineSeparatorView);
			extraSeparatorView = view.findViewById(R.id.extraSeparatorView);
		}
	}

	/**
	 * Adds the author line and bottom padding that only the treatment notice header has.
	 */
	private static class TreatmentNoticeHolder extends BaseRowHolder {
		final TextView authorView;
		final View     paddingBottomView;

		TreatmentNoticeHolder(View view) {
			super(view);
			authorView = (TextView) view.findViewById(R.id.authorTextView);
			paddingBottomView = view.findViewById(R.id.paddingBottomView);
		}
	}

	/**
	 * Adds the INR value text and droplet, plus the device type icon and name, to the shared
	 * header views.
	 */
	private static class MeasurementRowHolder extends BaseRowHolder {
		private final ImageView measurementTypeImageView;
		private final TextView  measurementTypeTextView;
		private final ImageView inrValueImageView;
		private final TextView  inrValueTextView;

		private MeasurementRowHolder(View view) {
			super(view);

			inrValueImageView = (ImageView) view.findViewById(R.id.inrValueImageView);
			inrValueTextView = (TextView) view.findViewById(R.id.inrValueTextView);
			measurementTypeImageView = (ImageView) view.findViewById(R.id.measurementTypeImageView);
			measurementTypeTextView = (TextView) view.findViewById(R.id.measurementTypeTextView);
		}
	}

	/**
	 * Holds the general child row's author, received date and measured date views.
	 */
	private static class MeasurementGeneralHolder {
		private final TextView authorView;
		private final TextView receivedDateView;
		private final TextView measuredDateView;

		private MeasurementGeneralHolder(View view) {
			this.authorView = (TextView) view.findViewById(R.id.authorTextView);
			this.measuredDateView = (TextView) view.findViewById(R.id.tm_measured_date);
			this.receivedDateView = (TextView) view.findViewById(R.id.tm_received_date);
		}
	}

	/**
	 * Sets the fixed device icon and title once when the layout is inflated; the fields hold the
	 * per-measurement views that are filled on each bind.
	 */
	private static class RatioCareHolder {
		private final TextView userIdView;
		private final TextView patientIdView;
		private final TextView stripTitleView;
		private final TextView stripIdView;
		private final TextView lotTitleView;
		private final TextView lotCodeView;

		private RatioCareHolder(View view) {
			((ImageView) view.findViewById(R.id.tn_icon)).setImageResource(R.drawable.icon_measurements_device_default);
			((TextView) view.findViewById(R.id.tn_title)).setText(MedicationFormatter.getInstance().measurementTypeName(MeasurementProcess.Type.RATIOCARE));

			userIdView = (TextView) view.findViewById(R.id.tm_user_id);
			patientIdView = (TextView) view.findViewById(R.id.tm_patient_id);
			stripTitleView = (TextView) view.findViewById(R.id.tm_strip_title);
			stripIdView = (TextView) view.findViewById(R.id.tm_strip_id);
			lotTitleView = (TextView) view.findViewById(R.id.tm_lot_title);
			lotCodeView = (TextView) view.findViewById(R.id.tm_lot_code);
		}
	}

	/**
	 * Like RatioCareHolder, sets the icon and title once at creation and keeps the views for chip
	 * number, strip counter and expiration date.
	 */
	private static class CoaguChekInRangeHolder {
		private final TextView codeChipView;
		private final TextView stripCodeView;
		private final TextView expirationDateView;

		private CoaguChekInRangeHolder(View view) {
			((ImageView) view.findViewById(R.id.tn_icon)).setImageResource(R.drawable.icon_measurements_device_roche_default);
			((TextView) view.findViewById(R.id.tn_title)).setText(MedicationFormatter.getInstance().measurementTypeName(MeasurementProcess.Type.COAGUCHEKINRANGE));

			codeChipView = (TextView) view.findViewById(R.id.tm_code_chip);
			stripCodeView = (TextView) view.findViewById(R.id.tm_strip_code);
			expirationDateView = (TextView) view.findViewById(R.id.tm_strip_expiration_date);
		}
	}


	/**
	 * Has no fields; its only job is to set the icon and title when the view is first inflated.
	 */
	private static class ManualHolder {
		private ManualHolder(View view) {
			((ImageView) view.findViewById(R.id.tn_icon)).setImageResource(R.drawable.icon_measurements_manual_default);
			((TextView) view.findViewById(R.id.tn_title)).setText(MedicationFormatter.getInstance().measurementTypeName(MeasurementProcess.Type.MANUAL));
		}
	}

	/**
	 * Sets the CoaguChek Pro 2 icon and title on the shared manual layout; nothing is rebound
	 * later.
	 */
	private static class CoaguChekPro2Holder {
		private CoaguChekPro2Holder(View view) {
			((ImageView) view.findViewById(R.id.tn_icon)).setImageResource(R.drawable.icon_measurements_device_rochepro_default);
			((TextView) view.findViewById(R.id.tn_title)).setText(MedicationFormatter.getInstance().measurementTypeName(MeasurementProcess.Type.COAGUCHEKPRO2));
		}
	}

	/**
	 * Sets the venous puncture icon and title on the shared manual layout once, at creation.
	 */
	private static class VenousPunctureHolder {
		private VenousPunctureHolder(View view) {
			((ImageView) view.findViewById(R.id.tn_icon)).setImageResource(R.drawable.icon_venous_puncture_default);
			((TextView) view.findViewById(R.id.tn_title)).setText(MedicationFormatter.getInstance().measurementTypeName(MeasurementProcess.Type.VENOUSE));
		}
	}
}
