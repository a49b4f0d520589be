/*
 * Lets a user ask the server for either a password reset link or a username reminder, chosen with
 * two tabs. isPasswordRecovery holds the mode. showPasswordRecovery and showUsernameRecovery swap
 * the explanation, hint and button label, clear the input and hide any earlier reply. onSend
 * passes the typed text to the request for the current mode. The callbacks show a green success
 * banner or a red error banner in the reply container.
 */
package com.taltenor.apps.carexs.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.services.ResultCallback;

import retrofit2.Response;

public class LoginHelpActivity extends AppCompatActivity
{
	private static final String TAG = LoginHelpActivity.class.getSimpleName();

	private TextView replyTextView;
	private ViewGroup replyContainer;
	private EditText inputEditText;
	private ImageView replyImage;
	private TextInputLayout textInputLayout;
	private TextView mainTextView;
	private Button sendButton;

	/**
	 * This is false when the object is built, so the first showPasswordRecovery call in onCreate
	 * passes its guard and sets up password mode.
	 */
	private boolean isPasswordRecovery;

	private void requestPasswordReset(String username)
	{
		// The typed text is sent as the username. Both outcomes are reported asynchronously
		// through the reply banner.
		MainApplication.getInstance().getServices().resetPassword(username, new ResultCallback<Void>()
		{
			@Override
			public void onResult(Void result)
			{
				showSuccessReply(R.string.login_help_password_request_sent);
			}

			@Override
			public void onErrorResponse(Response response)
			{
				// resolveErrorMessage yields a string resource id, which showErrorReply shows in
				// red.
				showErrorReply(MainApplication.getInstance().resolveErrorMessage(TAG, response));
			}
		});
	}

	private void requestUsernameReminder(String email)
	{
		// The typed text is sent as the email address to which the username is mailed.
		MainApplication.getInstance().getServices().sendUsername(email, new ResultCallback<Void>()
		{
			@Override
			public void onResult(Void result)
			{
				showSuccessReply(R.string.login_help_username_request_sent);
			}

			@Override
			public void onErrorResponse(Response response)
			{
				showErrorReply(MainApplication.getInstance().resolveErrorMessage(TAG, response));
			}
		});
	}

	/**
	 * Success style: checkmark icon with green background and text. The message comes from resId.
	 */
	private void showSuccessReply(int resId)
	{
		replyImage.setImageResource(R.drawable.icon_checkmark);
		replyContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.colorLoginHelpGreenBackground));
		replyTextView.setTextColor(ContextCompat.getColor(this, R.color.colorLoginHelpGreenText));
		showReplyText(resId);
	}

	/**
	 * Error style: error icon with red background and text.
	 */
	private void showErrorReply(int resId)
	{
		replyImage.setImageResource(R.drawable.icon_login_help_error);
		replyContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.colorLoginHelpRedBackground));
		replyTextView.setTextColor(ContextCompat.getColor(this, R.color.colorLoginHelpRedText));
		showReplyText(resId);
	}

	/**
	 * Both reply styles end here. The container becomes visible and the text is resolved from
	 * resources.
	 */
	private void showReplyText(int resId)
	{
		replyContainer.setVisibility(View.VISIBLE);
		replyTextView.setText(getResources().getString(resId));
	}

	private void setupTabs()
	{
		// the titles of the two tabs
		TabLayout tabLayout = (TabLayout) findViewById(R.id.loginHelpTabLayout);
		// Tab position i indexes this array, so only two tabs can get titles. The order must match
		// the position switch in onTabSelected: 0 is password, 1 is username.
		String[] titleArray = {getResources().getString(R.string.login_help_forgot_password), getResources().getString(R.string.login_help_forgot_username)};

		// set a custom layout for the tabs
		for (int i = 0; i < tabLayout.getTabCount(); i++)
		{
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			if (tab != null)
			{
				// Each tab gets its own inflated title view. The selection colours below are then
				// applied to that view.
				View view = LayoutInflater.from(this).inflate(R.layout.tab_login_help, null);
				TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);

				tab.setCustomView(view);
				titleTextView.setText(titleArray[i]);
				// The initial colour reflects which tab is already selected. Later changes are
				// handled by the listener.
				if (tab.isSelected())
					titleTextView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
				else
					titleTextView.setTextColor(ContextCompat.getColor(this, R.color.colorLoginHelpInactiveTabTitle));
			}
		}

		// set a listener for when the mode selector tabs change
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
		{
			@Override
			public void onTabSelected(TabLayout.Tab tab)
			{
				if (tab.getCustomView() != null)
				{
					TextView titleTextView = (TextView) tab.getCustomView().findViewById(R.id.titleTextView);
					titleTextView.setTextColor(ContextCompat.getColor(LoginHelpActivity.this, R.color.colorPrimary));
				}

				// Positions other than 0 and 1 change only the colour, not the mode.
				switch (tab.getPosition())
				{
					case 0:
						showPasswordRecovery();
						break;
					case 1:
						showUsernameRecovery();
						break;
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab)
			{
				if (tab.getCustomView() != null)
				{
					TextView titleTextView = (TextView) tab.getCustomView().findViewById(R.id.titleTextView);
					titleTextView.setTextColor(ContextCompat.getColor(LoginHelpActivity.this, R.color.colorLoginHelpInactiveTabTitle));
				}
			}

			// Reselecting a tab does nothing, so text already typed is kept.
			@Override
			public void onTabReselected(TabLayout.Tab tab)
			{

			}
		});
	}

	private void setupToolbar()
	{
		// Set the toolbar and its title
		Toolbar topToolbar = (Toolbar) findViewById(R.id.topToolbar);
		TextView topTitleView = (TextView) topToolbar.findViewById(R.id.topTitleTextView);
		topTitleView.setText(R.string.login_help_ask);
		setSupportActionBar(topToolbar);
	}

	private void hideReply()
	{
		replyContainer.setVisibility(View.GONE);
	}

	public void showPasswordRecovery()
	{
		// The guard makes a repeated call a no-op, so selecting the current mode again never wipes
		// the input.
		if (!isPasswordRecovery)
		{
			mainTextView.setText(R.string.login_help_password_recovery);
			hideReply();
			textInputLayout.setHint(getString(R.string.prompt_username));
			inputEditText.setText("");
			// Focus moves to the main text before the keyboard is hidden, which takes the cursor
			// off the input field.
			mainTextView.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
			sendButton.setText(R.string.login_help_send_link);
			isPasswordRecovery = true;
		}
	}

	public void showUsernameRecovery()
	{
		// Mirror of showPasswordRecovery. It acts only when leaving password mode and asks for an
		// email address instead of a username.
		if (isPasswordRecovery)
		{
			mainTextView.setText(R.string.login_help_username_recovery);
			hideReply();
			textInputLayout.setHint(getString(R.string.login_help_email_address));
			inputEditText.setText("");
			mainTextView.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
			sendButton.setText(R.string.login_help_send_username);
			isPasswordRecovery = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Set the content from the layout
		setContentView(R.layout.activity_login_help);

		// Set the toolbar and tab indicator text
		setupToolbar();
		setupTabs();

		// Add the Up button
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_icon_back);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// Get the views
		replyContainer = (ViewGroup) findViewById(R.id.loginHelpReplyTextContainer);
		hideReply();
		replyTextView = (TextView) findViewById(R.id.loginHelpReplyTextView);
		replyImage = (ImageView) findViewById(R.id.loginHelpReplyImage);
		mainTextView = (TextView) findViewById(R.id.loginHelpMainTextView);
		textInputLayout = (TextInputLayout) findViewById(R.id.loginHelpTextInput);
		inputEditText = (EditText) findViewById(R.id.loginHelpEditText);
		sendButton = (Button) findViewById(R.id.loginHelpSendButton);

		// Initialize the fields
		showPasswordRecovery();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result;

		// The Up button just finishes this screen, returning to whatever started it.
		if (item.getItemId() == android.R.id.home)
		{
			finish(); // Terminate this activity
			result = true;
		}
		else
		{
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	public void onSend(View view)
	{
		hideReply();
		String text = inputEditText.getText().toString();
		// Empty input sends nothing; the only effect is the hidden reply.
		if (text.length() > 0)
		{
			// Hide the software keyboard
			mainTextView.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);

			// The mode from the last tab switch decides which request is sent.
			if (isPasswordRecovery)
				requestPasswordReset(text);
			else
				requestUsernameReminder(text);
		}
	}
}
