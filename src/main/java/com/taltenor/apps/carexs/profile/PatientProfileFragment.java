/*
 * Builds the patient profile page, showing a title prefix, the name without its title, the birth
 * date, an address row that opens a map, and the swallowing-problems state. It uses the patient
 * field and the argument keys inherited from BaseFragment, and newInstance puts the user and the
 * patient under those keys. On each view creation it also makes sure one UI-less
 * ImagePickerFragment child is registered under a fixed tag. The address row is hidden when there
 * is no address, and the swallowing text is hidden when that state is unknown.
 */
package com.taltenor.apps.carexs.profile;

import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.PatientNameFormatter;
import com.taltenor.apps.carexs.base.BaseFragment;
import com.taltenor.apps.carexs.fragment.menu.ImagePickerFragment;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.Patient;
import com.taltenor.apps.carexs.model.core.Permissions;
import com.taltenor.apps.carexs.model.core.UserProfile;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class PatientProfileFragment extends BaseFragment {
	/**
	 * Both objects are stored as parcelable arguments under the BaseFragment keys, so they survive
	 * recreation of the fragment.
	 */
	public static PatientProfileFragment newInstance(UserProfile user, Patient patient) {
		Bundle args = new Bundle();
		args.putParcelable(ARG_APP_USER_KEY, user);
		args.putParcelable(ARG_APP_PATIENT_KEY, patient);
		PatientProfileFragment f = new PatientProfileFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Register the image picker fragment only once
		ImagePickerFragment imagePickerFragment = (ImagePickerFragment) getChildFragmentManager().findFragmentByTag("IMAGE_PICKER");
		// After recreation, the child fragment manager already holds the restored picker under
		// this tag, and adding it again would create a second instance.
		if (imagePickerFragment == null) {
			ImagePickerFragment mImagePickerFragment = ImagePickerFragment.newInstance();
			// The picker is added with a tag but no container, so it has no view of its own.
			getChildFragmentManager().beginTransaction().add(mImagePickerFragment, "IMAGE_PICKER").commit();
		}
		// With an English locale, the pattern prints a date such as 05 Mar 1940; the month
		// abbreviation follows the app's locale.
		final DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("dd MMM yyyy").withLocale(
				MainApplication.getInstance().getLocale());

		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_profile_patient, container, false);
		((TextView) view.findViewById(R.id.patientTitleTextView)).setText(TitleFormatter.getTitlePrefix(getContext(), patient));
		((TextView) view.findViewById(R.id.patientNameTextView)).setText(new PatientNameFormatter(patient.getFullName(),
				getContext()).getNameWithoutTitle());
		((TextView) view.findViewById(R.id.patientBirthdayTextView)).setText(dateTimeFormatter.print(patient
				.getDateOfBirth()));
		View patientAddressLayout = view.findViewById(R.id.patientAddressLayout);
		TextView addressTextView = (TextView) view.findViewById(R.id.patientAddressTextView);
		// When an address exists, the row keeps the visibility set in the layout.
		if (patient.getAddress() != null) {
			addressTextView.setText(patient.getAddress().toString());
			// The map search uses getMapQuery rather than the displayed toString text.
			final String addr = patient.getAddress().getMapQuery();
			if (addr.length() > 1) {
				patientAddressLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The extra argument to Uri.encode leaves plus signs and commas unescaped,
						// while spaces and other reserved characters are still percent-encoded.
						Uri locationUri = Uri.parse("geo:0,0?q=" + Uri.encode(addr, "+,"));
						Intent mapIntent = new Intent(Intent.ACTION_VIEW);
						mapIntent.setData(locationUri);
						// When no app can handle the geo URI, the tap is ignored.
						if (mapIntent.resolveActivity(getContext().getPackageManager()) != null) {
							startActivity(mapIntent);
						}
					}
				});
			}
		} else {
			patientAddressLayout.setVisibility(View.GONE);
		}

		CheckBox checkBox = (CheckBox) view.findViewById(R.id.patientSwallowingProblemsCheckBox);
		// The checkbox is hidden in every case, and the text view below carries the visible yes or
		// no state.
		checkBox.setVisibility(View.GONE);
		TextView swallowingProblemsTextView = (TextView) view.findViewById(R.id.patientSwallowingProblemsTextView);
		// An unknown swallowing state hides the text entirely.
		if (patient.isUnknownSwallowingState()) {
			swallowingProblemsTextView.setVisibility(View.GONE);
		} else {
			// A StateListDrawable uses the first entry whose states match, and the empty state set
			// matches anything, so the checked entry must be added first.
			StateListDrawable sld = new StateListDrawable();
			sld.addState(new int[] { android.R.attr.state_checked },
					android.support.v7.content.res.AppCompatResources.getDrawable(getContext(), R.drawable.switch_on));
			sld.addState(new int[] {}, android.support.v7.content.res.AppCompatResources.getDrawable(getContext(), R.drawable.switch_off));
			checkBox.setBackground(sld);

			checkBox.setChecked(patient.hasSwallowingProblem());
			swallowingProblemsTextView
					.setText(patient.hasSwallowingProblem() ? R.string.profile_swallowing_problems_yes
							: R.string.profile_swallowing_problems_no);
			// The checkbox is enabled only when the patient's permissions allow
			// updateSwallowingProblems.
			checkBox.setEnabled(patient.isActionAllowed(Permissions.Permission.updateSwallowingProblems)
					&& patient instanceof Patient);
		}
		return view;
	}
}
