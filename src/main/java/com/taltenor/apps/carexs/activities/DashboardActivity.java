/*
 * Shows the main tile menu for the patient held by the base activity, with a patient header
 * fragment in portrait. onCreate sets up the toolbar and fragments and turns menu navigation off.
 * onStart then calls loadPatient, which replaces patient with the server's copy and only then
 * turns navigation back on. A 401 on that request logs the user out. Toolbar items open the
 * address popup, patient search or the PIN lock.
 */
package com.taltenor.apps.carexs.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.dialogs.AppUtils;
import com.taltenor.apps.carexs.fragment.menu.PatientHeaderFragment;
import com.taltenor.apps.carexs.fragment.menu.TileMenuFragment;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.Patient;
import com.taltenor.apps.carexs.services.ResultCallback;
import com.taltenor.apps.carexs.services.RetrofitApiService;

import retrofit2.Response;

public class DashboardActivity extends BaseAppActivity
{
	private static final String TAG = DashboardActivity.class.getSimpleName();

	/**
	 * Kept so loadPatient can re-enable navigation once the patient arrives. It is assigned in
	 * onCreate, which runs before onStart calls loadPatient.
	 */
	private TileMenuFragment mainMenuFragment;

	/**
	 * Both are resolved from the application singleton when the activity object is constructed.
	 */
	private MainApplication app = MainApplication.getInstance();
	private RetrofitApiService apiService = app.getServices();

	private void loadPatient()
	{
		apiService.getPatient(patient, new ResultCallback<Patient>()
		{
			@Override
			public void onResult(Patient result)
			{
				// The server result replaces the patient object that was sent in the request.
				patient = result;
				mainMenuFragment.setSuppressNavigation(false);
			}

			@Override
			public void onErrorResponse(Response response)
			{
				app.showError(TAG, response);
				// Every error shows a message first. Only a 401 also logs out; other errors leave
				// navigation suppressed.
				if (response != null && response.code() == 401) // Session expired
				{
					logout();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Set the content from the layout
		setContentView(R.layout.activity_dashboard);

		// Set the toolbar
		Toolbar topToolbar = (Toolbar) findViewById(R.id.topToolbar);
		setSupportActionBar(topToolbar);
		// The home-as-up slot shows a search icon, and onOptionsItemSelected turns a tap on it
		// into opening patient search.
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_icon_search);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		TextView topTitleView = (TextView) findViewById(R.id.topTitleTextView);
		setTitleWithPatient(topTitleView);

		// Add the patient header fragment
		if (isLandscape)
		{
			// In landscape the header container is hidden and no header fragment is added.
			findViewById(R.id.headerLayout).setVisibility(View.GONE);
		}
		else
		{
			PatientHeaderFragment patientHeaderFragment = (PatientHeaderFragment) getSupportFragmentManager().findFragmentById(R.id.headerLayout);
			// A fragment restored after recreation is reused, so a second header is not added on
			// top of it.
			if (patientHeaderFragment == null)
			{
				patientHeaderFragment = PatientHeaderFragment.newInstance(patient);
				getSupportFragmentManager().beginTransaction().add(R.id.headerLayout, patientHeaderFragment).commit();
			}
		}

		// Add the main menu tile fragment and suppress navigation until we have the patient from the server
		mainMenuFragment = (TileMenuFragment) getSupportFragmentManager().findFragmentById(R.id.mainMenuLayout);
		// Same reuse check as the header, so a recreated activity does not get two tile menus.
		if (mainMenuFragment == null)
		{
			mainMenuFragment = TileMenuFragment.newInstance(menuOptions);
			getSupportFragmentManager().beginTransaction().add(R.id.mainMenuLayout, mainMenuFragment).commit();
		}
		// This runs for restored fragments too, so navigation stays off until loadPatient
		// succeeds.
		mainMenuFragment.setSuppressNavigation(true);

		// Log the display metrics and the device information
		if (MainApplication.getInstance().hasServerIndex())
		{
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			Log.i(TAG, metrics.toString());

			AppUtils.logDeviceInfo();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The address and lock items that onOptionsItemSelected handles.
		getMenuInflater().inflate(R.menu.menu_dashboard, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;

		if (item.getItemId() == R.id.menu_action_patient_address)
		{
			showAddressPopup();
		}
		else if (item.getItemId() == android.R.id.home)
		{
			// The home button opens patient search for the inherited user.
			MainApplication.getInstance().openPatientSearch(this, user);
		}
		else if (item.getItemId() == R.id.menu_action_lock)
		{
			startPinActivity();
		}
		else
		{
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The patient is requested on every start, not only the first.
		loadPatient();
	}
}
