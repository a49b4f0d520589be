package com.taltenor.apps.carexs.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.model.core.UserProfile;
import com.taltenor.apps.carexs.services.ResultCallback;

import retrofit2.Response;

/**
 * Entry screen. A stored token goes to the PIN screen only if the server still accepts it.
 */
public class LaunchActivity extends Activity
{
	private void openMainActivity()
	{
		startActivity(new Intent(this, MainApplication.getInstance().getLoginActivity()));
		finish();
	}

	private void checkSession()
	{
		MainApplication.getInstance().getServices().getCurrentUser(new ResultCallback<UserProfile>()
		{
			@Override
			public void onResult(UserProfile profile)
			{
				Intent startIntent = new Intent(LaunchActivity.this, PinActivity.class);
				startIntent.putExtra(PinActivity.EXTRA_APP_USER, profile);
				startActivity(startIntent);
				finish();
			}

			// Any error, including an expired session, falls back to the login screen.
			@Override
			public void onErrorResponse(Response response)
			{
				openMainActivity();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Check if we are logged in
		if (MainApplication.getInstance().getAccessToken() != null)
		{
			// Our access token is stored. Is it still valid?
			checkSession();
		}
		else
		{
			// We are not logged in, so display the login activity
			openMainActivity();
		}
	}
}
