/*
 * Base for the login screen. The concrete subclass supplies performLogin. onCreate inflates the
 * shared layout, wires the password field's Done action and the login button to attemptLogin, and
 * sets up the logo and help button. attemptLogin checks that both fields are filled, then calls
 * showProgress(true), which sets inProgress and so blocks a second attempt until
 * showProgress(false) is called. A VersionChecker is checked in onStart and dismissed in onStop,
 * and a tap on the logo lets the user choose a test server when the app has a server index.
 */
package com.taltenor.apps.carexs.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.VersionChecker;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.Patient;
import com.taltenor.apps.carexs.model.core.UserProfile;

import org.joda.time.DateTime;

public abstract class BaseLoginActivity extends AppCompatActivity {

    // UI references.
    protected EditText usernameField;
    protected EditText passwordField;

    /**
     * Set only by showProgress; while it is true, attemptLogin returns right away.
     */
    protected boolean inProgress = false;
    protected DateTime lastLoginTime = null;

    private View loginForm;
    private View loginProgress;

    private View mainView;

    private VersionChecker sessionTracker;

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The keyboard height is taken as the root view's height minus the bottom of the visible
     * window frame. For example, a root of 1920 px with a visible bottom of 1100 px gives 820 px,
     * which is more than 20% (384 px), so the keyboard counts as open: the logo switches to the
     * title-only image and the help button is hidden.
     */
    private void adjustLogoOnKeyboard(final Button button, final ImageView logoView) {
        mainView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect mainViewRectangle = new Rect();
                mainView.getWindowVisibleDisplayFrame(mainViewRectangle);

                int screenHeight = mainView.getRootView().getHeight();

                int keypadHeight = screenHeight - mainViewRectangle.bottom;

                if (keypadHeight > screenHeight * 0.2) { // keyboard is opened
                    showTitleLogo();
                    button.setVisibility(View.GONE);
                } else { // keyboard is closed
                    showFullLogo();
                    button.setVisibility(View.VISIBLE);
                }
            }

            private void showTitleLogo() {
                if (logoView != null) {
                    logoView.setImageResource(R.drawable.app_title);
                }
            }

            private void showFullLogo() {
                if (logoView != null) {
                    logoView.setImageResource(R.drawable.app_logo_and_title);
                }
            }
        });
    }

    // Fields.

    private void initFields() {
        usernameField = (EditText) findViewById(R.id.username);

        passwordField = (EditText) findViewById(R.id.password);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL is included so that an Enter key from a hardware keyboard also submits
                // the form.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
    }

    // Views.

    private void setupViews() {
        boolean isPortrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;

        ImageView logoView = setupLogoView();

        Button helpButton = setupHelpButton();

        // Portrait only: in landscape the logo and the help button are not changed when the
        // keyboard opens.
        if (isPortrait) {
            adjustLogoOnKeyboard(helpButton, logoView);
        }
    }

    private ImageView setupLogoView() {
        ImageView logoView = (ImageView) findViewById(R.id.logoView);
        // The test-server picker can only be reached when the app reports a server index, and only
        // if the layout has a logo view.
        if (logoView != null && MainApplication.getInstance().hasServerIndex()) {
            logoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTestServersDialog();
                }
            });
        }
        return logoView;
    }

    private Button setupHelpButton() {
        Button helpButton = (Button) findViewById(R.id.login_help_button);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BaseLoginActivity.this, LoginHelpActivity.class);
                startActivity(intent);
            }
        });

        return helpButton;
    }

    private void setupLoginButton() {
        Button loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
    }

    /**
     * Attempts to sign in with the account specified by the login form.
     * If there are missing fields, the errors are presented and no actual
     * login attempt is made.
     */
    private void attemptLogin() {
        if (inProgress) {
            return;
        }

        // Reset errors.
        usernameField.setError(null);
        passwordField.setError(null);

        // Store values at the time of the login attempt.
        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a password.
        if (TextUtils.isEmpty(password)) {
            passwordField.setError(getString(R.string.error_field_required));
            focusView = passwordField;
            cancel = true;
        }

        // Check for a username.
        if (TextUtils.isEmpty(username)) {
            usernameField.setError(getString(R.string.error_field_required));
            focusView = usernameField;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first form field with an error.
            focusView.requestFocus();
        } else {
            // Hide keyboard.
            hideKeyboard(usernameField);

            // Show a progress spinner and perform the user login attempt.
            showProgress(true);
            performLogin(username, password);
        }
    }

    //
    // Web test servers dialog.
    //

    private int selectedServerIndex = -1;

    private void showTestServersDialog() {
        // Reset on each opening so that pressing OK without picking an item keeps the saved index
        // instead of a choice from an earlier dialog.
        selectedServerIndex = -1;
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseLoginActivity.this);

        LayoutInflater inflater = LayoutInflater.from(this);
        TextView title = (TextView) inflater.inflate(R.layout.view_title_text, null);
        title.setText(R.string.test_servers_dialog_title);

        // Choose server dialog.
        builder
                .setCustomTitle(title)
                .setSingleChoiceItems(R.array.app_test_servers, MainApplication.getInstance().loadServerIndex(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedServerIndex = which;
                    }
                })
                .setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A selection is saved only when OK is pressed; Cancel and dismissing the
                        // dialog leave the saved index as it was.
                        if (selectedServerIndex >= 0) {
                            MainApplication.getInstance().setServerIndex(selectedServerIndex);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel_button_text, null);
        AlertDialog dialog = builder.create();
        // Show before setting line colors.
        dialog.show();
        // Change title divider color.
        int dividerId = getResources().getIdentifier("titleDivider", "id", "android");
        View divider = dialog.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
        }
    }

    /**
     * Unlike the lock screen started by BaseAppActivity, this asks PinActivity to create a new PIN
     * for the user who just logged in.
     */
    protected void startPinActivity(UserProfile user, Patient patient) {
        Intent intent = new Intent(this, PinActivity.class);
        intent.putExtra(PinActivity.EXTRA_APP_USER, user);
        intent.putExtra(PinActivity.EXTRA_APP_PATIENT, patient);
        intent.putExtra(PinActivity.EXTRA_CREATE_NEW_PIN, true);
        startActivity(intent);
    }

    protected abstract void performLogin(String username, String password);

    /**
     * Shows or hides the progress UI and the login form.
     */
    protected void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // The new visibility is set right away and set again when the alpha animation ends, so the
        // view is in its final state even if the animation is cut short.
        loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
        loginForm.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        loginProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        loginProgress.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                loginProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });

        // Subclasses call showProgress(false) when a login fails so that the form can be sent
        // again.
        inProgress = show;
    }

    //
    // Activity LifeCycle Methods
    //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The login form, the progress view and the main view must all exist in this layout before
        // showProgress or the keyboard listener can use them.
        setContentView(R.layout.activity_login);

        loginForm = findViewById(R.id.login_form);
        loginProgress = findViewById(R.id.login_progress);

        mainView = findViewById(R.id.main_view);

        initFields();
        setupLoginButton();
        setupViews();

        sessionTracker = new VersionChecker(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The crash reporter is registered on each resume, and only when the app has an id for it.
        if (MainApplication.getInstance().hasHockeyAppId()) {
            net.hockeyapp.android.CrashManager.register(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The checker is created in onCreate, is checked each time the screen becomes visible, and
        // is dismissed when the screen stops.
        if (sessionTracker != null) {
            sessionTracker.check();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (sessionTracker != null) {
            sessionTracker.dismiss();
        }
    }

}
