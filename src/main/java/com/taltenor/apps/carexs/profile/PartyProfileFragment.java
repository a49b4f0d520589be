/*
 * Shows one care party's profile with its name, the contact fields bound by
 * ContactBinder.bindContact, and address and website rows that open a map or a browser when
 * tapped. newInstance stores the ContactInfo in a field and also as a parcelable argument.
 * onCreateView reads it back from the arguments, so the arguments stay the source of truth when
 * the fragment is recreated. The address row is hidden when the address is null, and the website
 * row is hidden when the website is null or empty.
 */
package com.taltenor.apps.carexs.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.medicatie.R;

public class PartyProfileFragment extends android.support.v4.app.Fragment {

	/**
	 * The key is built from the class's canonical name, so it cannot clash with plain keys in the
	 * same bundle.
	 */
	public static final String ARG_PARTY = PartyProfileFragment.class.getCanonicalName() + ".APP_PARTY";

	private static final String TAG = PartyProfileFragment.class.getSimpleName();
	private ContactInfo party;

	public static PartyProfileFragment newInstance(ContactInfo party) {
		Bundle args = new Bundle();
		args.putParcelable(ARG_PARTY, party);
		PartyProfileFragment f = new PartyProfileFragment();
		// This field is overwritten from the arguments in onCreateView.
		f.party = party;
		f.setArguments(args);
		return f;
	}

	private void bindContactDetails(View view, final ContactInfo contact) {
		final View addressLayout = view.findViewById(R.id.addressLayout);
		TextView address = (TextView) view.findViewById(R.id.addressTextView);
		// A non-null address always makes the row visible, but the tap handler is attached only
		// when the address has at least two characters.
		if (contact.address != null) {
			address.setText(contact.address);
			final String addr = contact.address;
			if (addr.length() > 1) {
				addressLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// The 0,0 coordinates together with q ask the map app to search for
							// the encoded address text; Uri.encode escapes spaces and other
							// reserved characters.
							Uri locationUri = Uri.parse("geo:0,0?q=" + Uri.encode(addr));
							Intent mapIntent = new Intent(Intent.ACTION_VIEW);
							mapIntent.setData(locationUri);
							// When no installed app handles the geo URI, resolveActivity returns
							// null and the tap does nothing, so no ActivityNotFoundException is
							// raised.
							if (mapIntent.resolveActivity(getContext().getPackageManager()) != null) {
								startActivity(mapIntent);
							}
						} catch (Exception e) {
							// Any failure while building or starting the intent is logged and
							// reported with a toast instead of crashing the tap handler.
							Log.w(TAG, "Failed to launch map view - ERROR: " + e.getMessage());
							MainApplication.getInstance().showToast(R.string.error_operation_failed, false);
						}
					}
				});
			}
			addressLayout.setVisibility(View.VISIBLE);
		} else {
			addressLayout.setVisibility(View.GONE);
		}

		View websiteLayout = view.findViewById(R.id.websiteLayout);
		TextView website = (TextView) view.findViewById(R.id.websiteTextView);
		if (contact.website != null && !contact.website.isEmpty()) {
			website.setText(contact.website);
			websiteLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String webSiteAddress = contact.website;
						if (!webSiteAddress.startsWith("http://") && !webSiteAddress.startsWith("https://")) {
							webSiteAddress = "http://" + webSiteAddress;
						}
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(webSiteAddress));
						// No resolveActivity check is made here, so when nothing can open the URI,
						// startActivity throws and the catch below shows the toast.
						startActivity(i);
					} catch (Exception e) {
						Log.w(TAG, "Failed to launch view activity for website " + contact.website + "\nERROR: "
								+ e.getMessage());
						MainApplication.getInstance().showToast(R.string.error_operation_failed, false);
					}
				}
			});
			websiteLayout.setVisibility(View.VISIBLE);
		} else {
			websiteLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A missing argument fails fast with an exception rather than leaving a blank profile.
		party = getArguments().getParcelable(ARG_PARTY);
		if (party == null) {
			throw new RuntimeException("Missing party argument");
		}
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		View view = inflater.inflate(R.layout.fragment_profile_party, container, false);
		((TextView) view.findViewById(R.id.nameTextView)).setText(party.name);
		ContactBinder.bindContact(this, view, party);
		bindContactDetails(view, party);
		return view;
	}
}
