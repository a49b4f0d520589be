/*
 * Lets a signed-in user pick a patient, either by typing into the toolbar search field or by
 * scanning a code, then opens the dashboard or measurements screen for that patient. A ViewFlipper
 * holds four panels chosen by showPanel and tracked in selectedView: 0 is shown while searching, 1
 * holds the QR scanner, 2 the confirmation fragment and 3 the not-found fragment. Typed text goes
 * through setSearchQuery into loadPatients, whose paged results fill PatientResultsAdapter while
 * EndlessScrollListener asks for further pages. Scanned codes go through onCodeScanned to a number
 * lookup and then a full patient fetch. A 401 response clears the access token and returns to
 * login.
 */
package com.taltenor.apps.carexs.activities.patient_search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.PatientNameFormatter;
import com.taltenor.apps.carexs.activities.BaseAppActivity;
import com.taltenor.apps.carexs.activities.DashboardActivity;
import com.taltenor.apps.carexs.activities.PinActivity;
import com.taltenor.apps.carexs.activities.drawer.MeasurementsActivity;
import com.taltenor.apps.carexs.measurements.scan.QrCodeListener;
import com.taltenor.apps.carexs.measurements.scan.QrCodeScannerFragment;
import com.taltenor.apps.carexs.dialogs.EndlessScrollListener;
import com.taltenor.apps.carexs.dialogs.KeyboardUtils;
import com.taltenor.apps.carexs.dialogs.StringUtils;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MenuBuilder;
import com.taltenor.apps.carexs.model.core.PagedResult;
import com.taltenor.apps.carexs.model.core.Patient;
import com.taltenor.apps.carexs.model.core.Permissions;
import com.taltenor.apps.carexs.model.core.RocheCoaguChekMeasurement;
import com.taltenor.apps.carexs.model.core.UserProfile;
import com.taltenor.apps.carexs.services.ResultCallback;
import com.taltenor.apps.carexs.views.HorizontalDividerDecoration;

import java.util.ArrayList;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Response;

public class PatientSearchActivity extends AppCompatActivity implements PatientSelectionListener, QrCodeListener {
    /**
     * Intent extra key under which the caller must supply the UserProfile; onCreate throws when it
     * is missing.
     */
    public static final String APP_USER_EXTRA = PatientSearchActivity.class.getCanonicalName() + ".APP_USER";

    private static final String TAG = PatientSearchActivity.class.getSimpleName();

    private final FragmentManager fragmentManager;
    private Menu optionsMenu;

    /**
     * True while the search field has focus; it drives the menu icon, the field's gravity and
     * whether a toolbar tap opens the keyboard.
     */
    private boolean searchActive = false;
    private ViewGroup scanActionBar;

    private EditText searchEditText;
    private String searchQuery = "";
    private ViewFlipper scanViewFlipper;

    /**
     * Index of the ViewFlipper child on screen (0 to 3). It is saved in onSaveInstanceState and
     * restored in onCreate, and it decides what the toolbar back arrow does.
     */
    private int selectedView = 0;

    /**
     * Page number that the next loadPatients call requests. A new query resets it to 1, and each
     * result that is not the last page advances it by one.
     */
    private int currentPage;
    private EndlessScrollListener scrollListener;
    private PatientResultsAdapter resultsAdapter;
    private TextView emptyListTextView;

    private QrCodeScannerFragment qrScannerFragment;
    /**
     * Latch for onCodeScanned: once it is set, later scans are ignored until showPanel(1) clears
     * it again.
     */
    private String lastScannedCode = null;
    private PatientConfirmationFragment confirmationFragment;
    private PatientNotFoundFragment notFoundFragment;

    private UserProfile appUser;

    public PatientSearchActivity() {
        fragmentManager = getSupportFragmentManager();
    }

    /**
     * Toggles the single search menu item between a cancel action while searching and a search
     * action otherwise.
     */
    private void updateSearchMenuItem(MenuItem menuItem) {
        if (searchActive) {
            menuItem.setIcon(R.drawable.menu_icon_cancel);
            menuItem.setTitle(R.string.cancel_button_text);
        } else {
            menuItem.setIcon(R.drawable.menu_icon_search);
            menuItem.setTitle(R.string.client_search_hint);
        }
    }

    /**
     * Empty input is stored as null, while the field starts out as the empty string. A reload
     * happens only when the normalised query differs from the stored one, so repeated identical
     * text causes no new request.
     */
    private void setSearchQuery(String searchQuery) {
        if (searchQuery != null && searchQuery.length() == 0) {
            searchQuery = null;
        }

        if (!StringUtils.areEqual(searchQuery, this.searchQuery)) {
            // The scroll listener is reset before the page counter goes back to 1, so endless
            // scrolling starts fresh for the new query. It can be null here if text changes before
            // onCreate creates it.
            if (scrollListener != null)
                scrollListener.reset();

            this.searchQuery = searchQuery;
            currentPage = 1;

            loadPatients();
        }
    }

    /**
     * Shared failure path for the scan and patient lookups. A 401 shows the resolved message and
     * goes to login; any other failure shows panel 3 with the searched code. The resolved message
     * is used only in the 401 case.
     */
    private void handleSearchError(String code, Response response) {
        int errorResourceId = MainApplication.getInstance().resolveErrorMessage(TAG, response);

        if (response != null && response.code() == 401) {
            MainApplication.getInstance().showToast(errorResourceId, true);

            returnToLogin();
        } else {
            showPanel(3);
            notFoundFragment.showNotFound(code);
        }
    }

    /**
     * Panel 1 clears the scan latch and (re)attaches the scanner. Every other panel removes the
     * scanner fragment, which stops scanning while it is off screen.
     */
    private void showPanel(int id) {
        selectedView = id;
        scanViewFlipper.setDisplayedChild(id);

        if (id == 1) {
            lastScannedCode = null;

            showQrScanner();
        } else if (qrScannerFragment != null) {
            fragmentManager
                    .beginTransaction()
                    .remove(qrScannerFragment)
                    .commit();
        }
    }

    /**
     * Resets the model-store session before switching patients. The new-task and clear-task flags
     * drop this activity from the back stack, and the menu options are built from the same user
     * and patient passed in the extras.
     */
    private void startDashboard(Patient patient) {
        MainApplication
                .getInstance()
                .getModelStore()
                .resetSession();

        Intent intent = new Intent(this, DashboardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.putExtra(BaseAppActivity.EXTRA_USER, appUser);
        intent.putExtra(BaseAppActivity.EXTRA_PATIENT, patient);
        intent.putParcelableArrayListExtra(BaseAppActivity.EXTRA_MENU_OPTIONS, MenuBuilder.buildMenu(this, appUser, patient));

        startActivity(intent);
    }

    /**
     * Same reset as startDashboard, but it opens measurements.
     */
    private void startMeasurements(Patient patient) {
        MainApplication
                .getInstance()
                .getModelStore()
                .resetSession();

        Intent intent = new Intent(this, MeasurementsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.putExtra(BaseAppActivity.EXTRA_USER, appUser);
        intent.putExtra(BaseAppActivity.EXTRA_PATIENT, patient);
        intent.putParcelableArrayListExtra(BaseAppActivity.EXTRA_MENU_OPTIONS, MenuBuilder.buildMenu(this, appUser, patient));

        startActivity(intent);
    }

    /**
     * Looks the scanner up by tag first, so a fragment the FragmentManager still holds is reused
     * instead of a second one being added. The listener is set on every call because a reused
     * fragment does not hold a reference to this activity instance.
     */
    private void showQrScanner() {
        qrScannerFragment = (QrCodeScannerFragment) fragmentManager.findFragmentByTag("QRCodeScannerFragment");

        if (qrScannerFragment == null) {
            qrScannerFragment = QrCodeScannerFragment.newInstance(7 | 0x00000100);

            fragmentManager
                    .beginTransaction()
                    .add(R.id.barCodePreviewLayout, qrScannerFragment, "QRCodeScannerFragment")
                    .commit();
        }

        qrScannerFragment.setListener(this);
    }

    /**
     * Same tag lookup as the scanner, so recreation does not stack duplicate confirmation
     * fragments; the listener is reattached on every call.
     */
    private void showConfirmation() {
        confirmationFragment = (PatientConfirmationFragment) fragmentManager.findFragmentByTag("PatientSearchConfirmationFragment");

        if (confirmationFragment == null) {
            confirmationFragment = PatientConfirmationFragment.newInstance();

            fragmentManager
                    .beginTransaction()
                    .add(R.id.patientConfirmationLayout, confirmationFragment, "PatientSearchConfirmationFragment")
                    .commit();
        }

        confirmationFragment.setListener(this);
    }

    /**
     * Added by tag once, like the other panels. No listener is set here; only showNotFound is
     * called on it later.
     */
    private void showNotFound() {
        notFoundFragment = (PatientNotFoundFragment) fragmentManager.findFragmentByTag("PatientSearchNotFoundFragment");

        if (notFoundFragment == null) {
            notFoundFragment = PatientNotFoundFragment.newInstance();

            fragmentManager
                    .beginTransaction()
                    .add(R.id.patientSearchNotFoundFragment, notFoundFragment, "PatientSearchNotFoundFragment")
                    .commit();
        }
    }

    /**
     * The scan bar is shown only to users holding the anticoagulation treatment plan permission.
     */
    private void updateScanBarVisibility() {
        scanActionBar.setVisibility(
                appUser.isAllowed(Permissions.Permission.viewAnticoagulationTreatmentPlan) ?
                        View.VISIBLE : View.GONE);
    }

    private void hideScanBar() {
        scanActionBar.setVisibility(View.GONE);
    }

    /**
     * Fetches page currentPage (size 30) for the current query. It needs onCreate to have run
     * first, because it uses scrollListener, resultsAdapter, emptyListTextView and appUser without
     * null checks. includeTreatmentPlans is true exactly when the user lacks the treatment-plan
     * permission.
     */
    private void loadPatients() {
        final boolean includeTreatmentPlans = !appUser.isAllowed(Permissions.Permission.viewAnticoagulationTreatmentPlan);
        // The query is captured so the callback can recognise an answer to an older query.
        final String requestedQuery = searchQuery;

        // Tells the scroll listener a load is in progress until onLoadStateChanged reports the
        // outcome.
        scrollListener.markLoading();
        MainApplication
                .getInstance()
                .getServices()
                .searchPatients(searchQuery,
                        includeTreatmentPlans,
                        currentPage, 30,
                        new ResultCallback<PagedResult<Patient>>() {
                            @Override
                            public void onResult(PagedResult<Patient> result) {
                                // Drops results for a query the user has already changed, so a
                                // slow earlier response cannot overwrite newer results.
                                if (!StringUtils.areEqual(requestedQuery, searchQuery))
                                    return;

                                boolean lastPage = false;

                                // Page 1 replaces the list, or clears it and shows the no-result
                                // text when it is empty; later pages are appended and hide the
                                // empty text.
                                if (currentPage == 1) {
                                    if (result.getItems().size() == 0) {
                                        resultsAdapter.clearItems();

                                        emptyListTextView.setText(R.string.client_search_no_result);
                                        emptyListTextView.setVisibility(View.VISIBLE);
                                    } else {
                                        resultsAdapter.replaceItems(result.getItems());

                                        if (emptyListTextView.getVisibility() == View.VISIBLE)
                                            emptyListTextView.setVisibility(View.GONE);
                                    }
                                } else {
                                    resultsAdapter.appendItems(result.getItems());

                                    if (emptyListTextView.getVisibility() == View.VISIBLE)
                                        emptyListTextView.setVisibility(View.GONE);
                                }

                                // Example: with pages = 3, a result for page 1 moves currentPage
                                // to 2 and reports MoreDataAvailable; the result for page 3 leaves
                                // currentPage at 3 and reports NoMoreDataAvailable.
                                lastPage = result.getPage() == result.getPages();

                                if (!lastPage)
                                    currentPage += 1;

                                scrollListener.onLoadStateChanged(lastPage ?
                                        EndlessScrollListener.LoadState.NoMoreDataAvailable : EndlessScrollListener.LoadState.MoreDataAvailable);
                            }

                            @Override
                            public void onErrorResponse(Response response) {
                                // On failure the list is emptied and the resolved error text takes
                                // the empty-list slot. A 401 additionally toasts and leaves for
                                // login.
                                int errorResourceId = MainApplication.getInstance().resolveErrorMessage(TAG, response);

                                resultsAdapter.clearItems();

                                emptyListTextView.setText(errorResourceId);
                                emptyListTextView.setVisibility(View.VISIBLE);

                                if (response != null && response.code() == 401) {
                                    MainApplication.getInstance().showToast(errorResourceId, true);

                                    returnToLogin();
                                }

                                // Going back to page 1 means the next load starts the query over,
                                // and the Failed state tells the scroll listener the load has
                                // ended.
                                currentPage = 1;
                                scrollListener.onLoadStateChanged(EndlessScrollListener.LoadState.Failed);
                            }
                        });
    }

    /**
     * Clearing the token first means the login screen starts with no session; the clear-task flags
     * remove this screen from the back stack.
     */
    private void returnToLogin() {
        MainApplication
                .getInstance()
                .setAccessToken(null);

        Intent intent = new Intent(this, MainApplication.getInstance().getLoginActivity());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
    }

    /**
     * Opens the PIN screen as a lock screen for the current user, stacked on top of this activity
     * with no task flags.
     */
    private void openPinScreen() {
        Intent intent = new Intent(this, PinActivity.class);
        intent.putExtra(PinActivity.EXTRA_AS_LOCK_SCREEN, true);
        intent.putExtra(PinActivity.EXTRA_APP_USER, appUser);

        startActivity(intent);
    }

    @Override
    public void openDashboard(Patient patient) {
        startDashboard(patient);
    }

    @Override
    public void onCodeScanned(String code, boolean isCustomFormat) {
        if (lastScannedCode == null) {
            lastScannedCode = code;

            if (isCustomFormat) {
                RocheCoaguChekMeasurement measurement = new RocheCoaguChekMeasurement(code);
                code = measurement.getPatient();
            }

            if (code != null) {
                // A final copy of the code is needed because the anonymous callbacks below use it
                // in their not-found and error messages.
                final String searchTerm = code;

                MainApplication
                        .getInstance()
                        .getServices()
                        .searchPatientsByNumber(code, new ResultCallback<PagedResult<Patient>>() {
                            @Override
                            public void onResult(PagedResult<Patient> result) {
                                // An empty lookup shows panel 3. Otherwise only the first match is
                                // used, and the full patient is fetched before it is handed to the
                                // confirmation panel (2).
                                if (result.getItems().isEmpty()) {
                                    showPanel(3);
                                    notFoundFragment.showNotFound(searchTerm);
                                } else {
                                    Patient patient = result.getItems().get(0);

                                    // load patient
                                    MainApplication
                                            .getInstance()
                                            .getServices()
                                            .getPatient(patient, new ResultCallback<Patient>() {
                                                @Override
                                                public void onResult(Patient patient) {
                                                    confirmationFragment.setPatient(patient);

                                                    showPanel(2);
                                                }

                                                @Override
                                                public void onErrorResponse(Response response) {
                                                    handleSearchError(searchTerm, response);
                                                }
                                            });
                                }
                            }

                            @Override
                            public void onErrorResponse(Response response) {
                                handleSearchError(searchTerm, response);
                            }
                        });
            } else {
                showPanel(3);
                notFoundFragment.showNotFound(null);
            }
        }
    }

    @Override
    public void openMeasurements(Patient patient) {
        startMeasurements(patient);
    }

    /**
     * Views and listeners are wired before the app user is read. appUser must be set before
     * updateScanBarVisibility, and both result fragments must exist before showPanel restores the
     * saved panel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.patient_search_activity);

        Toolbar topToolbar = (Toolbar) findViewById(R.id.topToolbar);
        setSupportActionBar(topToolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_icon_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        topToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back arrow per panel: from the search panel it opens the PIN screen, from the
                // scanner it returns to panel 0, and from confirmation or not-found it goes back
                // to the scanner.
                switch (selectedView) {
                    case 0:
                        openPinScreen();
                        break;
                    case 1:
                        showPanel(0);
                        break;
                    case 2:
                        showPanel(1);
                        break;
                    case 3:
                        showPanel(1);
                        break;
                    default:
                        break;
                }
            }
        });

        scanViewFlipper = (ViewFlipper) findViewById(R.id.scanViewSwitcher);

        ImageButton scanActionButton = (ImageButton) findViewById(R.id.scanActionButton);
        scanActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPanel(1);
            }
        });

        searchEditText = (EditText) findViewById(R.id.topTitleEditText);
        searchEditText.setHint(getTitle());

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus switches to panel 0 and hides the scan bar; losing focus brings
                // the bar back according to the user's permission. The menu item is refreshed only
                // once the menu exists.
                searchActive = hasFocus;

                if (hasFocus) {
                    showPanel(0);
                    hideScanBar();
                } else {
                    updateScanBarVisibility();
                }

                if (optionsMenu != null) {
                    updateSearchMenuItem(optionsMenu.getItem(0));
                }

                Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) searchEditText.getLayoutParams();
                // The field is left-aligned while searching and centred otherwise.
                layoutParams.gravity = searchActive ?
                        Gravity.START | Gravity.LEFT :
                        Gravity.CENTER;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit is trimmed and passed on, so whitespace-only text counts as an empty
                // query.
                setSearchQuery(editable.toString().trim());
            }
        });

        topToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A toolbar tap opens the search only when it is not already active.
                if (!searchActive) {
                    searchEditText.requestFocus();
                    KeyboardUtils.toggleKeyboard(searchEditText);
                }
            }
        });

        resultsAdapter = new PatientResultsAdapter();

        RecyclerView patientsRecyclerView = (RecyclerView) findViewById(R.id.patientsRecyclerView);
        patientsRecyclerView.addItemDecoration(new HorizontalDividerDecoration(AppCompatResources.getDrawable(this, R.drawable.separator_horizontal_line)));
        patientsRecyclerView.setAdapter(resultsAdapter);

        emptyListTextView = (TextView) findViewById(R.id.emptyPatientsListTextView);

        // onLoadMore calls loadPatients, which requests the page that the previous result already
        // advanced currentPage to.
        scrollListener = new EndlessScrollListener(
                (LinearLayoutManager) patientsRecyclerView.getLayoutManager(),
                7) {
            @Override
            public void onLoadMore() {
                loadPatients();
            }
        };

        patientsRecyclerView.addOnScrollListener(scrollListener);

        // App user
        appUser = getIntent().getParcelableExtra(APP_USER_EXTRA);
        // Without the user no permission check or screen hand-off can work, so the activity fails
        // at once.
        if (appUser == null)
            throw new RuntimeException("Failed to retrieve app user!");

        scanActionBar = (ViewGroup) findViewById(R.id.scanActionBar);
        scanActionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPanel(1);
            }
        });

        updateScanBarVisibility();

        // Both fragments are created or looked up before any panel is shown, because later
        // callbacks call them without null checks.
        showConfirmation();
        showNotFound();

        // Restores the panel that was on screen before recreation. showPanel(1) also restarts the
        // scanner.
        if(savedInstanceState != null) {
            selectedView = savedInstanceState.getInt("selectedView");
        }

        showPanel(selectedView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);

        // The menu is kept so that focus changes can update its first item, assumed to be the
        // search item.
        optionsMenu = menu;
        updateSearchMenuItem(optionsMenu.getItem(0));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;

        // Cancelling clears the text, which through the text watcher resets the query to null and
        // reloads the list, then hides the keyboard. Starting a search focuses the field and opens
        // the keyboard.
        if (item.getItemId() == R.id.menu_action_search) {
            if (searchActive) {
                searchEditText.getText().clear();
                searchEditText.clearFocus();

                KeyboardUtils.toggleKeyboard(this);

                searchActive = false;
            } else {
                searchEditText.requestFocus();

                KeyboardUtils.toggleKeyboard(searchEditText);

                searchActive = true;
            }

            updateSearchMenuItem(optionsMenu.getItem(0));

            consumed = true;
        } else if (item.getItemId() == android.R.id.home) {
            openPinScreen();

            consumed = true;
        } else {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-applies the field's current text on every resume; setSearchQuery reloads only if it
        // differs from the stored query.
        setSearchQuery(searchEditText.getText().toString().trim());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // keep track of last viewed view
        outState.putInt("selectedView", selectedView);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // enable PIN screen
        if (MainApplication
                .getInstance()
                .isNotifyEnabled()) {
            openPinScreen();
        }
    }

    /**
     * Holds one result row; each holder builds its own birthday formatter in the app's locale.
     */
    private static class PatientViewHolder extends RecyclerView.ViewHolder {
        private final ImageView photoView;
        private final TextView nameView;
        private final TextView birthdayView;

        private final DateTimeFormatter birthdayFormatter;

        private PatientViewHolder(View itemView) {
            super(itemView);

            // Prints the day, the full month name and the year, e.g. "05 March 1980" with an
            // English locale.
            birthdayFormatter = DateTimeFormat
                    .forPattern("dd MMMM yyyy")
                    .withLocale(MainApplication
                            .getInstance()
                            .getLocale());

            photoView = (ImageView) itemView.findViewById(R.id.patientImageView);
            nameView = (TextView) itemView.findViewById(R.id.patientNameTextView);
            birthdayView = (TextView) itemView.findViewById(R.id.patientBirthdayTextView);
        }

        /**
         * The photo is always the default profile drawable; the name is formatted through
         * PatientNameFormatter.
         */
        private void bind(Patient patient) {
            photoView.setImageDrawable(
                    AppCompatResources.getDrawable(
                            photoView.getContext(),
                            R.drawable.profile_default));

            PatientNameFormatter formatter = new PatientNameFormatter(
                    patient.getFullName(),
                    nameView.getContext());
            nameView.setText(formatter.getFullName());

            String birthday = birthdayFormatter.print(patient.getDateOfBirth());
            birthdayView.setText(birthday);
        }
    }

    /**
     * Owns the result list. replaceItems and clearItems refresh the whole view, while appendItems
     * notifies only the new range.
     */
    private class PatientResultsAdapter extends RecyclerView.Adapter {
        private final ArrayList<Patient> patients;

        private PatientResultsAdapter() {
            patients = new ArrayList<>();
        }

        private void replaceItems(ArrayList<Patient> items) {
            patients.clear();
            patients.addAll(items);

            notifyDataSetChanged();
        }

        private void appendItems(ArrayList<Patient> items) {
            // Example: with 30 rows held and 30 appended, this reports an insert at 30 of 30 rows.
            int start = patients.size();

            patients.addAll(items);

            notifyItemRangeInserted(start, items.size());
        }

        private void clearItems() {
            patients.clear();

            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return patients.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.view_item_patient, parent, false);
            // The position is read from the parent at click time, not at bind time, so it stays
            // right after later appends; NO_POSITION, while the row is not bound, ignores the
            // click. The full patient is fetched before the dashboard opens, and a failure reports
            // the patient id through handleSearchError.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    KeyboardUtils.toggleKeyboard(PatientSearchActivity.this);

                    int position = ((RecyclerView) parent).getChildAdapterPosition(view);
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    final Patient patient = patients.get(position);

                    MainApplication
                            .getInstance()
                            .getServices()
                            .getPatient(patient, new ResultCallback<Patient>() {
                                @Override
                                public void onResult(Patient detailedPatient) {
                                    startDashboard(detailedPatient);
                                }

                                @Override
                                public void onErrorResponse(Response response) {
                                    handleSearchError(patient.getId(), response);
                                }
                            });
                }
            });

            return new PatientViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ((PatientViewHolder) viewHolder).bind(patients.get(position));
        }
    }
}
