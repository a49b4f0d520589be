/*
 * Verifies or creates the user's five-digit PIN. With EXTRA_CREATE_NEW_PIN, a valid entry is saved
 * and the switcher moves to a confirmation fragment whose buttons continue to patient search or
 * log out. Otherwise the entry is compared with the stored PIN, and an attempt counter kept in
 * AppPreferences drops on each miss, logging out when it reaches zero. EXTRA_AS_LOCK_SCREEN makes
 * a correct PIN simply finish the screen and makes Back do nothing. EXTRA_APP_USER must be present
 * or onCreate throws.
 */
package com.taltenor.apps.carexs.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.taltenor.apps.carexs.AppPreferences;
import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.PatientNameFormatter;
import com.taltenor.apps.carexs.VersionChecker;
import com.taltenor.apps.carexs.dialogs.KeyboardUtils;
import com.taltenor.apps.carexs.fragment.menu.ConfirmationFragment;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.Permissions;
import com.taltenor.apps.carexs.model.core.UserProfile;
import com.taltenor.apps.carexs.views.PinEditView;

public class PinActivity extends AppCompatActivity implements ConfirmationFragment.ConfirmationListener, PinEditView.PinCompleteListener
{
	public static final String EXTRA_CREATE_NEW_PIN = PinActivity.class.getPackage().getName() + ".CREATE_NEW_PIN";
	public static final String EXTRA_AS_LOCK_SCREEN = PinActivity.class.getPackage().getName() + ".AS_LOCK_SCREEN";
	public static final String EXTRA_APP_USER = PinActivity.class.getPackage().getName() + ".APP_USER";
	public static final String EXTRA_APP_PATIENT = PinActivity.class.getPackage().getName() + ".APP_PATIENT";

	private static final String TAG = PinActivity.class.getSimpleName();

	private ViewSwitcher pinSwitcher;
	private PinEditView pinEditView;
	/**
	 * Loaded from AppPreferences in onStart when verifying, written back after each miss, and
	 * reset to 6 on success or on creating a PIN. Because it is persisted, leaving and reopening
	 * the screen does not restore attempts.
	 */
	private int remainingAttempts;
	private UserProfile appUser;
	/**
	 * Read from the intent only in onCreate. proceedToPatients clears it, so a later onStart of
	 * this instance sets up verify mode.
	 */
	private boolean createNewPin;
	private boolean asLockScreen;
	private ConfirmationFragment confirmationFragment;
	private VersionChecker inactivityMonitor;

	private boolean isValidPinLength(String pin)
	{
		// Exactly five characters. Both shorter and longer entries are rejected.
		return pin.length() == 5;
	}

	private boolean matchesStoredPin(String pin)
	{
		// With no stored PIN nothing matches, so every entry then counts as a failed attempt.
		boolean result = false;

		String storedPin = AppPreferences.getAuthPin(this);
		if (storedPin != null)
		{
			if (storedPin.equals(pin))
				result = true;
		}

		return result;
	}

	private void showConfirmationFragment()
	{
		// Reuses a restored fragment. confirmationFragment must be set here, in onCreate, before
		// onStart calls setButtonTexts on it.
		confirmationFragment = (ConfirmationFragment) getSupportFragmentManager().findFragmentById(R.id.confirmationLayout);
		if (confirmationFragment == null)
		{
			confirmationFragment = ConfirmationFragment.newInstanceWithText(R.string.pin_activity_created_pin);
			getSupportFragmentManager().beginTransaction().replace(R.id.confirmationLayout, confirmationFragment).commit();
		}
		confirmationFragment.setButtonListener(this);
	}

	private void proceedToPatients()
	{
		MainApplication.getInstance().openPatientSearch(PinActivity.this, appUser);
		createNewPin = false;
	}

	@Override
	public void onPinComplete()
	{
		// When verifying, a full entry is checked at once. When creating, only the keyboard is
		// hidden and the button must be pressed.
		if (!createNewPin)
		{
			onDone(pinEditView);
		}
		else
		{
			// Hide the virtual keyboard
			KeyboardUtils.hideKeyboard(this);
		}
	}

	@Override
	public void onFirstButtonClick()
	{
		// The Continue button on the confirmation view leads on only with viewPatients. Without it
		// the user sees a toast, and the second button offers log out.
		if (appUser.isAllowed(Permissions.Permission.viewPatients))
		{
			MainApplication.getInstance().disableNotify();
			proceedToPatients();

			// Half a second after patient search has been opened, the switcher flips back to the
			// entry view, so this screen is in entry mode if the user returns to it.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					pinSwitcher.showPrevious();
				}
			}, 500L);
		}
		else
			MainApplication.getInstance().showToast(R.string.error_message_not_allowed_view_patients, true);
	}

	@Override
	public void onSecondButtonClick()
	{
		onLogOut(null);
	}

	@Override
	public void onBackPressed()
	{
		// As a lock screen Back is swallowed, so the screen can only be left with a correct PIN or
		// by logging out.
		if (!asLockScreen)
		{
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Set the content from the layout
		setContentView(R.layout.activity_pin);

		// Setup views
		pinSwitcher = (ViewSwitcher) findViewById(R.id.pinViewSwitcher);
		pinSwitcher.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		pinSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
		pinEditView = (PinEditView) findViewById(R.id.pinEditView);
		pinEditView.setPinEditListener(this);

		// Retrieve the information we passed to this activity
		appUser = (UserProfile) getIntent().getParcelableExtra(EXTRA_APP_USER);
		// The user is needed for the greeting and the permission checks, so a missing extra stops
		// the activity here.
		if (appUser == null)
			throw new RuntimeException("Failed to retrieve app user!");
		createNewPin = getIntent().getBooleanExtra(EXTRA_CREATE_NEW_PIN, false);
		asLockScreen = getIntent().getBooleanExtra(EXTRA_AS_LOCK_SCREEN, false);

		// Initialize the switcher views
		if (createNewPin && savedInstanceState != null)
		{
			if (savedInstanceState.getBoolean("switcherShowsNext", false))
				pinSwitcher.showNext();
		}

		// Show the version number and server address when on a server with an index
		final TextView versionInfoTextView = (TextView) findViewById(R.id.versionInfoTextView);
		if (MainApplication.getInstance().hasServerIndex())
		{
			versionInfoTextView.setVisibility(View.VISIBLE);
			try
			{
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				// Shows the app name, version name, version code and the services' base URL. If
				// the package lookup fails, the line is hidden instead.
				versionInfoTextView.setText(getString(R.string.app_name) + " - version " + pInfo.versionName + " - build " + pInfo.versionCode + "\nserver address: " + MainApplication.getInstance().getServices().getBaseUrl());
			}
			catch (PackageManager.NameNotFoundException e)
			{
				Log.e(TAG, "Failed to get package information: " + e.getMessage());
				versionInfoTextView.setVisibility(View.GONE);
			}
		}

		//Show user name
		TextView hi_user = (TextView) findViewById(R.id.hiUser);
		PatientNameFormatter nameFormatter = new PatientNameFormatter(appUser.getFullName(), this);
		String full_name = nameFormatter.getFullName();


		hi_user.setText(String.format("%s %s",getString(R.string.pin_activity_hi_user),full_name));

		inactivityMonitor = new VersionChecker(this);

		final View logOutButton = findViewById(R.id.log_out_button);
		// Runs on every layout pass and hides the version line and log-out button when much of the
		// window is covered, for example by the soft keyboard.
		pinSwitcher.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				int screenMainScreenHeight;
				int screenCurrentHeight;
				Rect r = new Rect();
				//r will be populated with the coordinates of the area that is still visible.
				pinSwitcher.getWindowVisibleDisplayFrame(r);

				screenCurrentHeight = r.bottom;
				screenMainScreenHeight = pinSwitcher.getRootView().getHeight();
				// Example: a root height of 2000 px with a visible bottom of 1500 gives a gap of
				// 500, which exceeds 400, so the views are hidden. A visible bottom of 1700 gives
				// a gap of 300, so they are shown.
				if ((screenMainScreenHeight - screenCurrentHeight) > (screenMainScreenHeight * 0.20))
				{
					// hides the views when the screen height difference is > 20%
					versionInfoTextView.setVisibility(View.GONE);
					logOutButton.setVisibility(View.GONE);

				}
				else
				{
					if (MainApplication.getInstance().hasServerIndex())
						versionInfoTextView.setVisibility(View.VISIBLE);
					logOutButton.setVisibility(View.VISIBLE);
				}
			}
		});

		showConfirmationFragment();
	}

	public void onDone(View view)
	{
		String pin = pinEditView.getTextString();

		if (createNewPin)
		{
			// Only the entry view reacts. Once the confirmation is showing, pressing the button
			// does nothing.
			if (pinSwitcher.getDisplayedChild() == 0)
			{
				if (isValidPinLength(pin))
				{
					AppPreferences.setAuthPin(this, pin);
					// A new PIN starts with a full count of 6 attempts.
					AppPreferences.setAuthCount(this, 6);
					pinEditView.showError(false, false);

					// Hide the virtual keyboard
					KeyboardUtils.hideKeyboard(this);

					pinSwitcher.showNext();
				}
				else
				{
					// Focus the first empty digit and only complain when something was entered
					pinEditView.focusFirstEmpty();
					if (pin.length() > 0)
						MainApplication.getInstance().showToast(R.string.pin_number_invalid, true);
				}
			}
		}
		else if (matchesStoredPin(pin))
		{
			AppPreferences.setAuthCount(PinActivity.this, 6);
			pinEditView.showError(false, false);

			// Hide the virtual keyboard
			KeyboardUtils.hideKeyboard(this);

			// Remove the system notification
			MainApplication.getInstance().disableNotify();

			// As a lock screen, finishing returns to the screen underneath; there is no
			// navigation.
			if (asLockScreen)
			{
				finish();
			}
			else
			{
				if (appUser.isAllowed(Permissions.Permission.viewPatients))
				{
					proceedToPatients();
				}
				else
				{
					MainApplication.getInstance().showToast(R.string.error_message_not_allowed_view_patients, true);
				}
			}
		}
		else
		{
			// Starting from 6: misses leave 5 and 4 with the plain message, then 3, 2 and 1 with
			// the remaining count shown, and the sixth miss reaches 0 and logs out.
			remainingAttempts--;
			AppPreferences.setAuthCount(PinActivity.this, remainingAttempts);
			if (remainingAttempts > 0)
			{
				MainApplication.getInstance().vibrate();
				pinEditView.showError(true, true);
				if (remainingAttempts > 3)
				{
					MainApplication.getInstance().showToast(R.string.pin_number_incorrect, true);
				}
				else
				{
					String msg = getString(R.string.pin_number_incorrect_remaining_attempts, remainingAttempts);
					MainApplication.getInstance().showToastText(msg, true);
				}
			}
			else
			{
				MainApplication.getInstance().showToast(R.string.pin_number_incorrect, true);
				// At zero attempts the user is sent back to the login screen.
				onLogOut(null);
			}
		}
	}

	public void onLogOut(View view)
	{
		// Clearing the token means the launch screen will treat the app as logged out next time.
		MainApplication.getInstance().setAccessToken(null);
		Intent loginIntent = new Intent(PinActivity.this, MainApplication.getInstance().getLoginActivity());
		// These flags clear the whole task, including this screen, so Back cannot return past the
		// login.
		loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(loginIntent);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Crash reporting is registered only when a HockeyApp id is configured.
		if (MainApplication.getInstance().hasHockeyAppId())
		{
			net.hockeyapp.android.CrashManager.register(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Save the switcher
		outState.putBoolean("switcherShowsNext", (pinSwitcher.getDisplayedChild() == 1));
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		Button pinButton = (Button) findViewById(R.id.pin_button);
		TextView subtitleTextView = (TextView) findViewById(R.id.subtitle);
		if (createNewPin)
		{
			pinButton.setText(R.string.pin_activity_create_new);
			subtitleTextView.setText(R.string.pin_activity_subtitle_create_pin);
			if (appUser.isAllowed(Permissions.Permission.viewPatients))
			{
				// When the user may view patients, 0 is passed as the second text. Otherwise the
				// logout label is given, because Continue would only show a toast.
				confirmationFragment.setButtonTexts(R.string.continue_button_text,0);
			}
			else
			{
				confirmationFragment.setButtonTexts(R.string.continue_button_text, R.string.pin_activity_logout);
			}
		}
		else
		{
			pinButton.setText(R.string.pin_activity_ok);
			subtitleTextView.setText(R.string.pin_activity_subtitle_enter_pin);
			// Read on every start, so misses from earlier visits carry over.
			remainingAttempts = AppPreferences.getAuthCount(this);
		}

		if (inactivityMonitor != null)
		{
			// check runs when the screen starts, and dismiss runs in onStop.
			inactivityMonitor.check();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		if (inactivityMonitor != null)
		{
			inactivityMonitor.dismiss();
		}
	}
}
