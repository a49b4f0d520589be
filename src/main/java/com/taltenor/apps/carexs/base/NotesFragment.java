package com.taltenor.apps.carexs.base;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.adapters2.NoteViewHolder;
import com.taltenor.apps.carexs.dialogs.KeyboardUtils;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.core.Annotation;
import com.taltenor.apps.carexs.model.core.Patient;
import com.taltenor.apps.carexs.model.core.UserProfile;
import com.taltenor.apps.carexs.model.json.note.Note;
import com.taltenor.apps.carexs.model.json.note.NoteContext;
import com.taltenor.apps.carexs.services.ResultCallback;

import java.util.ArrayList;

import retrofit2.Response;

/**
 * <code>NotesFragment</code>
 * <p/>
 * Lists the notes of the patient, or of one medication administration moment, and adds a note
 * with a category to the same context.
 */
public class NotesFragment extends BaseRefreshFragment {

	private static final String TAG = NotesFragment.class.getSimpleName();
	private static final String MOMENT_CONTEXT_KEY = NotesFragment.class.getPackage().getName() + ".MOMENT_CONTEXT";
	private static final String MOMENT_ID_KEY = NotesFragment.class.getPackage().getName() + ".MOMENT_ID";

	private boolean momentContext;
	private String momentId;
	private NotesAdapter adapter;
	private TextView emptyText;
	private View addLayout;
	private Spinner categorySpinner;
	private EditText noteEditText;
	private Button addButton;

	/**
	 * The patient's notes.
	 */
	public static NotesFragment newInstance(UserProfile user, Patient patient) {
		return newInstance(user, patient, false, null);
	}

	/**
	 * @param momentContext true for the notes of an administration moment, shown inside the
	 *                      medication detail; false for the patient's notes
	 * @param momentId      id of the moment; null while the moment does not exist yet
	 */
	public static NotesFragment newInstance(UserProfile user, Patient patient, boolean momentContext, String momentId) {
		Bundle args = new Bundle();
		args.putParcelable(ARG_APP_USER_KEY, user);
		args.putParcelable(ARG_APP_PATIENT_KEY, patient);
		args.putBoolean(MOMENT_CONTEXT_KEY, momentContext);
		args.putString(MOMENT_ID_KEY, momentId);

		NotesFragment instance = new NotesFragment();
		instance.setArguments(args);
		return instance;
	}

	/**
	 * Points a moment's notes at the given moment (e.g. once it has been created) and reloads.
	 */
	public void setMomentId(String momentId) {
		this.momentId = momentId;
		// Before the view exists onStart loads with the new id.
		if (getView() != null) {
			updateAddLayout();
			loadData();
		}
	}

	/**
	 * The id that the notes belong to; null when a moment's notes have no moment yet.
	 */
	private String getContextId() {
		return momentContext ? momentId : patient.getId();
	}

	private NoteContext.Type getContextType() {
		return momentContext ? NoteContext.Type.MEDICATION_ADMINISTRATION_CONTEXT : NoteContext.Type.PATIENT_CONTEXT;
	}

	private void updateAddLayout() {
		addLayout.setVisibility(user.canAddNote() && getContextId() != null ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		momentContext = getArguments().getBoolean(MOMENT_CONTEXT_KEY);
		momentId = savedInstanceState != null ?
				savedInstanceState.getString(MOMENT_ID_KEY) : getArguments().getString(MOMENT_ID_KEY);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// setMomentId may have changed the id given in the arguments.
		outState.putString(MOMENT_ID_KEY, momentId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_notes, container, false);
		initRefresh(v);
		emptyText = (TextView) v.findViewById(R.id.emptyListTextView);

		adapter = new NotesAdapter();
		RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.notesRecyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setAdapter(adapter);

		if (momentContext) {
			// Inside the detail panel, which scrolls as a whole.
			swipeRefreshLayout.setEnabled(false);
			recyclerView.setNestedScrollingEnabled(false);
		}

		// Spinner positions are the AnnotationType ordinals, the order of the category names.
		categorySpinner = (Spinner) v.findViewById(R.id.noteCategorySpinner);
		ArrayAdapter<String> categories = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item,
				MedicationFormatter.getInstance().getNoteCategoryNames());
		categories.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		categorySpinner.setAdapter(categories);

		noteEditText = (EditText) v.findViewById(R.id.noteEditText);
		addButton = (Button) v.findViewById(R.id.noteAddButton);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				addNote();
			}
		});
		addLayout = v.findViewById(R.id.noteAddLayout);
		updateAddLayout();

		return v;
	}

	@Override
	public void loadData() {
		adapter.setItems(new ArrayList<Annotation>());

		final String contextId = getContextId();
		if (contextId == null) {
			// No moment yet, so there are no notes to show.
			emptyText.setVisibility(View.GONE);
			setRefreshing(false);
			return;
		}

		emptyText.setText(R.string.loading_message);
		emptyText.setVisibility(View.VISIBLE);
		setRefreshing(true);

		MainApplication.getInstance()
				.getServices()
				.getNotes(getContextType(), momentId, patient.getId(), new ResultCallback<ArrayList<Annotation>>() {
					@Override
					public void onResult(ArrayList<Annotation> notes) {
						// Skips a result for a view that is gone or for a context that was
						// replaced meanwhile.
						if (getView() == null || !contextId.equals(getContextId())) {
							return;
						}
						adapter.setItems(notes);
						if (notes.size() == 0) {
							emptyText.setText(R.string.notes_no_notes);
						} else {
							emptyText.setVisibility(View.GONE);
						}
						setRefreshing(false);
					}

					@Override
					public void onErrorResponse(Response response) {
						if (getView() != null) {
							emptyText.setText(R.string.error_operation_failed);
							handleResponseError(TAG, response);
							setRefreshing(false);
						}
					}
				});
	}

	/**
	 * Posts the typed text with the chosen category, then reloads the list.
	 */
	private void addNote() {
		String text = noteEditText.getText().toString().trim();
		if (text.length() == 0) {
			noteEditText.setError(getString(R.string.error_field_required));
			noteEditText.requestFocus();
			return;
		}
		Annotation.AnnotationType category = Annotation.AnnotationType.values()[categorySpinner.getSelectedItemPosition()];
		// The server's tags name the category in capitals without underscores, e.g. SIDEEFFECTS.
		String tag = category.name().replace("_", "");

		addButton.setEnabled(false);
		KeyboardUtils.hideKeyboard(getActivity());
		MainApplication.getInstance()
				.getServices()
				.postNote(tag, getContextType(), getContextId(), text, null, new ResultCallback<Note>() {
					@Override
					public void onResult(Note note) {
						if (getView() != null) {
							addButton.setEnabled(true);
							noteEditText.setText(null);
							loadData();
						}
					}

					@Override
					public void onErrorResponse(Response response) {
						if (getView() != null) {
							addButton.setEnabled(true);
							handleResponseError(TAG, response);
						}
					}
				});
	}

	/**
	 * Notes in the order the server gives them.
	 */
	private static class NotesAdapter extends RecyclerView.Adapter<NoteViewHolder> {

		private ArrayList<Annotation> items = new ArrayList<>();

		private void setItems(ArrayList<Annotation> newItems) {
			items = newItems;
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_note, parent, false);
			return new NoteViewHolder(v);
		}

		@Override
		public void onBindViewHolder(NoteViewHolder holder, int position) {
			holder.bind(items.get(position));
		}
	}
}
