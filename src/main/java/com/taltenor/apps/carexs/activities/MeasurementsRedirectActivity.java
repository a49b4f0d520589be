/*
 * Shows a full-screen confirmation with a message taken from the starting intent, plus two
 * buttons: one leads to the dashboard, the other to the INR overview.
 */
package com.taltenor.apps.carexs.activities;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.FrameLayout;

import com.taltenor.apps.carexs.activities.drawer.InrOverviewActivity;
import com.taltenor.apps.carexs.fragment.menu.ConfirmationFragment;
import com.taltenor.apps.carexs.medicatie.R;

public class MeasurementsRedirectActivity extends BaseAppActivity implements ConfirmationFragment.ConfirmationListener
{
	/**
	 * The key is built from BaseAppActivity's package name. The caller stores a string resource id
	 * under it.
	 */
	public static final String EXTRA_MESSAGE = BaseAppActivity.class.getPackage().getName() + ".MESSAGE";
	
	@Override
	public void onFirstButtonClick()
	{
		openActivity(DashboardActivity.class);
	}

	@Override
	public void onSecondButtonClick()
	{
		openActivity(InrOverviewActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Get the message resource identifier from the intent
		int messageRes = getIntent().getIntExtra(EXTRA_MESSAGE, 0);

		// Set the content from the code
		FrameLayout contentLayout = new FrameLayout(this);
		contentLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
		// Giving the code-built layout this id lets findFragmentById locate a restored fragment
		// after recreation.
		contentLayout.setId(R.id.confirmationLayout);
		setContentView(contentLayout);

		// Make a confirmation fragment showing the desired message
		ConfirmationFragment confirmationFragment;
		confirmationFragment = (ConfirmationFragment) getSupportFragmentManager().findFragmentById(R.id.confirmationLayout);
		if (confirmationFragment == null)
		{
			// The message id is 0 when the intent carried none.
			confirmationFragment = ConfirmationFragment.newInstance(R.drawable.icon_checkmark_light, messageRes, R.string.measurements_redirect_dashboard, R.string.measurements_redirect_inr_overview);
			getSupportFragmentManager().beginTransaction().add(R.id.confirmationLayout, confirmationFragment).commit();
		}
		// The listener is set on both new and restored fragments, so the buttons always reach this
		// instance.
		confirmationFragment.setButtonListener(this);
	}
}
