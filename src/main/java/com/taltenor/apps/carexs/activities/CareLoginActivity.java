/*
 * Logs a user in through the app's services, fetches their profile, and passes them to the PIN
 * screen only if they may view patients. performLogin drops any stored access token, stamps
 * lastLoginTime and calls login. On success the token is stored and setupViews requests the
 * current user. Each callback posts its UI work through a Handler, delayed relative to
 * lastLoginTime, so the outcome never appears sooner than one second after the attempt began.
 * Every branch ends with showProgress(false).
 */
package com.taltenor.apps.carexs.activities;

import android.os.Handler;
import android.view.animation.Animation;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.Permissions;
import com.taltenor.apps.carexs.model.core.UserProfile;
import com.taltenor.apps.carexs.services.ResultCallback;

import org.joda.time.DateTime;

import retrofit2.Response;

public class CareLoginActivity extends BaseLoginActivity
{
	private static final String TAG = CareLoginActivity.class.getSimpleName();

	private void setupViews()
	{
		MainApplication.getInstance().getServices().getCurrentUser(new ResultCallback<UserProfile>()
		{
			@Override
			public void onResult(final UserProfile profile)
			{
				// Delay by the rest of a second, or by the elapsed time once a second has passed
				long now = new DateTime().getMillis();
				long start = lastLoginTime.getMillis();
				long duration = now - start;
				// With 300 ms elapsed the wait is 700 ms, so the result lands at the one-second
				// mark. With 1500 ms elapsed the value is left unchanged, so the wait is another
				// 1500 ms.
				if (duration <= 1000L)
					duration = 1000L - duration;
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// Without viewPatients the user stays on this screen with a toast and the
						// typed credentials are kept.
						if (!profile.isAllowed(Permissions.Permission.viewPatients))
						{
							MainApplication.getInstance().showToast(R.string.error_message_not_allowed_view_patients, true);
						}
						else
						{
							startPinActivity(profile, null);
							// Fields are cleared only after handing off to the PIN screen, so a
							// return to this activity shows them empty.
							usernameField.getText().clear();
							passwordField.getText().clear();
						}
						showProgress(false);
					}
				}, duration);
			}

			@Override
			public void onErrorResponse(final Response response)
			{
				long now = new DateTime().getMillis();
				long start = lastLoginTime.getMillis();
				long duration = now - start;
				if (duration <= 1000L)
					duration = 1000L - duration;
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						MainApplication.getInstance().showError(TAG, response);
						showProgress(false);
					}
				}, duration);
			}
		});
	}

	@Override
	protected void performLogin(final String username, final String password)
	{
		// Only onResult stores a new token, so a failed login leaves none stored.
		if (MainApplication.getInstance().getAccessToken() != null)
		{
			MainApplication.getInstance().setAccessToken(null);
		}
		// Must be set before login is called, because every callback below reads it to work out
		// its delay.
		lastLoginTime = new DateTime();
		MainApplication.getInstance().getServices().login(username, password, new ResultCallback<String>()
		{
			@Override
			public void onResult(String token)
			{
				// Stored before setupViews, so it is in place when the current user is requested.
				MainApplication.getInstance().setAccessToken(token);
				setupViews();
			}

			@Override
			public void onErrorResponse(final Response response)
			{
				long now = new DateTime().getMillis();
				long start = lastLoginTime.getMillis();
				long duration = now - start;
				if (duration <= 1000L)
					duration = 1000L - duration;
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// HTTP 400 is taken as wrong credentials: both fields shake and show the
						// same error, the device vibrates, and focus moves to the password. A null
						// response or any other code goes to the generic error display.
						if (response==null || response.code()!=400)
						{
							MainApplication.getInstance().showError(TAG, response);
						}
						else
						{
							Animation shakeAnimation = MainApplication.getInstance().loadShakeAnimation();
							usernameField.startAnimation(shakeAnimation);
							passwordField.startAnimation(shakeAnimation);
							MainApplication.getInstance().vibrate();
							usernameField.setError(getString(R.string.error_incorrect_username_password));
							passwordField.setError(getString(R.string.error_incorrect_username_password));
							passwordField.requestFocus();
						}
						showProgress(false);
					}
				}, duration);
			}
		});
	}
}
