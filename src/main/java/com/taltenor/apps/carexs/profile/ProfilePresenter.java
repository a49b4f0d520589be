/*
 * Builds the tab list for a patient profile and loads that patient's care parties. The constructor
 * puts the patient tab at index 0. loadParties subscribes to service.fetchRecords(patient), and
 * each emitted list replaces every tab after the first with one tab per party. It converts the
 * parties into ContactInfo in the same order and hands them to the listener, so contacts[i]
 * belongs to tabs[i + 1]. getTabs returns the live list that these loads mutate, and cancelLoad
 * unsubscribes the latest load.
 */
package com.taltenor.apps.carexs.profile;

import rx.Subscriber;
import rx.Subscription;

import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.careparty.CarePartyEntity;
import com.taltenor.apps.carexs.model.core.Patient;
import com.taltenor.apps.carexs.services.RecordListService;

import java.util.ArrayList;
import java.util.List;

public class ProfilePresenter {

	private PartiesCallback listener;
	private List<TabItem> tabs = new ArrayList<>();
	private final Patient patient;
	private RecordListService service;
	private Subscription subscription;

	public ProfilePresenter(PartiesCallback listener, RecordListService service, Patient patient) {
		this.listener = listener;
		this.service = service;
		this.patient = patient;
		tabs.add(createPatientTab());
	}

	private TabItem createPatientTab() {
		TabItem tabItem = new TabItem();
		tabItem.unselectedIconRes = R.drawable.icon_tab_patient;
		tabItem.selectedIconRes = R.drawable.icon_selected_tab_patient;
		tabItem.titleRes = R.string.profile_tab_patient;
		return tabItem;
	}

	public void loadParties() {
		// Each call overwrites the stored subscription, so cancelLoad can only reach the most
		// recent load. onError and onCompleted are empty, so a failed fetch leaves the tabs and
		// the listener untouched.
		subscription = service.fetchRecords(patient).subscribe(new Subscriber() {
			public void handleParties(List<CarePartyEntity> parties) {
				// Clearing from index 1 keeps the patient tab; when only that tab exists,
				// subList(1, 1) is empty and clear does nothing.
				tabs.subList(1, tabs.size()).clear();
				List<ContactInfo> contacts = new ArrayList<>();
				for (CarePartyEntity customCarePartySummary : parties) {
					TabItem tab = new TabItem();
					// CARE_PROVIDER and CARE_TEAM share one look. Other types skip the switch but
					// still add a tab, which keeps the tab and contact indexes aligned.
					switch (customCarePartySummary.getType()) {
					case CARE_PROVIDER:
					case CARE_TEAM:
						tab.titleRes = R.string.profile_tab_care_provider;
						tab.unselectedIconRes = R.drawable.icon_tab_healthcare;
						tab.selectedIconRes = R.drawable.icon_selected_tab_healthcare;
						break;
					case GENERAL_PRACTICE:
						tab.titleRes = R.string.profile_tab_general_practice;
						tab.unselectedIconRes = R.drawable.icon_tab_care_taker;
						tab.selectedIconRes = R.drawable.icon_selected_tab_care_taker;
						break;
					case PHARMACY:
						tab.titleRes = R.string.profile_tab_pharmacist;
						tab.unselectedIconRes = R.drawable.icon_tab_pharmacist;
						tab.selectedIconRes = R.drawable.icon_selected_tab_pharmacist;
						break;
					case THROMBOSIS_SERVICE:
						tab.titleRes = R.string.profile_tab_thrombosis;
						tab.unselectedIconRes = R.drawable.icon_tab_thrombosis;
						tab.selectedIconRes = R.drawable.icon_selected_tab_thrombosis;
						break;
					default:
						break;
					}
					// Party tabs from an earlier load were cleared above, so each load rebuilds them.
					tabs.add(tab);

					// Each party's contact fields are copied one-to-one into a ContactInfo for the
					// profile fragments.
					ContactInfo contactInfo = new ContactInfo();
					contactInfo.name = customCarePartySummary.getName();
					contactInfo.phone = customCarePartySummary.getPhone();
					contactInfo.email = customCarePartySummary.getEmail();
					contactInfo.fax = customCarePartySummary.getFax();
					contactInfo.address = customCarePartySummary.getAddress();
					contactInfo.website = customCarePartySummary.getWebsite();

					contacts.add(contactInfo);
				}
				listener.onPartiesLoaded(contacts);
			}

			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {

			}

			@Override
			public void onNext(Object o) {
				// The raw Subscriber receives an Object, which is cast to the party list without a
				// type check.
				handleParties((List<CarePartyEntity>) o);
			}
		});
	}

	/**
	 * Drops the reply of a pending load, so that it no longer reaches the listener.
	 */
	public void cancelLoad() {
		// The subscription is null until loadParties has run, so calling cancelLoad first does
		// nothing.
		if (subscription != null) {
			subscription.unsubscribe();
		}
	}

	/**
	 * The list returned here is the internal one, so later loads change it in place.
	 */
	public List<TabItem> getTabs() {
		return tabs;
	}
}
