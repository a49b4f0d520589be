/*
 * Lists a patient's treatment notices page by page and, where the user and the patient may submit
 * notices, embeds a TreatmentCreateFragment from which the session's notice is sent. refresh runs
 * on every onStart and after a successful send: it raises generation, empties the adapter and
 * loads page 1. loadPage fetches currentPage on an io thread and handles the result on the main
 * thread, dropping it if the view is gone or a newer refresh has started. NoticesAdapter turns
 * each TreatmentNoticeV2 into one row per positive notice type, adds month headers as the month
 * changes, and takes time and author from the notice's first history entry.
 */
package com.taltenor.apps.carexs.notice;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import rx.Subscriber;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.activities.drawer.TreatmentNoticesActivity;
import com.taltenor.apps.carexs.adapters2.MonthHeaderViewHolder;
import com.taltenor.apps.carexs.base.BaseFragment;
import com.taltenor.apps.carexs.dialogs.EndlessScrollListener;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.core.ActionListener;
import com.taltenor.apps.carexs.model.core.DailyInrRecord;
import com.taltenor.apps.carexs.model.core.PagedResult;
import com.taltenor.apps.carexs.model.core.Patient;
import com.taltenor.apps.carexs.model.core.Permissions;
import com.taltenor.apps.carexs.model.core.UserProfile;
import com.taltenor.apps.carexs.model.json.anticoagulation.History;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.TreatmentNoticeV2;
import com.taltenor.apps.carexs.services.ResultCallback;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import retrofit2.Response;

/**
 * The patient's treatment notices as the server lists them, newest first, under month headers.
 * A row is one notice type of one treatment notice; tapping it shows that notice's day read-only
 * in the host's drawer. Further pages load while scrolling. Where the user and the patient may
 * submit notices, the screen also holds the form of the session's notice, which is sent from here.
 */
public class TreatmentNoticesFragment extends BaseFragment {

    /**
     * Passed to the error handlers with each failure.
     */
    private static final String TAG = TreatmentNoticesFragment.class.getSimpleName();
    /**
     * Counts treatment notices per request; one notice can give several rows, so a page may add
     * more than 30 items.
     */
    private static final int PAGE_SIZE = 30;

    private NoticesAdapter adapter;
    private EndlessScrollListener scrollListener;
    private TextView emptyText;
    /**
     * Stays null unless both the user and the patient may submit notices; refresh checks for that
     * before resetting it.
     */
    private TreatmentCreateFragment createFragment;
    /**
     * The 1-based page the next loadPage asks for; it moves on only after a page that is not the
     * last.
     */
    private int currentPage = 1;
    /**
     * Counts the refreshes, so a page requested before the latest refresh is dropped.
     */
    private int generation;

    /**
     * The user and the patient travel in the arguments under BaseFragment's keys, where the fields
     * user and patient used below come from.
     */
    public static TreatmentNoticesFragment newInstance(UserProfile user, Patient patient) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_APP_USER_KEY, user);
        args.putParcelable(ARG_APP_PATIENT_KEY, patient);

        TreatmentNoticesFragment fragment = new TreatmentNoticesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_treatment_notices, container, false);
        emptyText = (TextView) v.findViewById(R.id.emptyListTextView);

        adapter = new NoticesAdapter();
        // A row stands for its whole treatment notice, so the drawer gets the treatment notice,
        // not the single type.
        adapter.clickListener = new NoticeClickListener() {
            @Override
            public void onNoticeClicked(TreatmentNoticeV2 treatmentNotice) {
                // The screen has no INR values nor the patient's range, so the day shows the notice alone.
                ((TreatmentNoticesActivity) getActivity()).showRangeDetail(new DailyInrRecord(treatmentNotice), null);
            }
        };
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.noticesRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // onLoadMore loads currentPage, which the last successful load has already advanced to the
        // next page.
        scrollListener = new EndlessScrollListener(layoutManager, 7) {
            @Override
            public void onLoadMore() {
                loadPage();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // Both checks must pass; otherwise createFragment stays null and the container's
        // visibility is left as the layout sets it.
        if (user.isAllowed(Permissions.Permission.submitAnticoagulationTreatmentNotice) &&
                patient.isActionAllowed(Permissions.Permission.submitAnticoagulationTreatmentNotice)) {
            // Looks for a child the manager has restored first, so a recreated view reuses it
            // instead of adding a second form to the container.
            createFragment = (TreatmentCreateFragment) getChildFragmentManager().findFragmentById(R.id.noticeCreateContainer);
            if (createFragment == null) {
                createFragment = TreatmentCreateFragment.newInstance(user, patient, false);
                getChildFragmentManager().beginTransaction().add(R.id.noticeCreateContainer, createFragment).commit();
            }
            // Set every time the view is made, so the form calls back into this fragment's
            // sendNotice.
            createFragment.setListener(new ActionListener() {
                @Override
                public void onSyncChanged(boolean busy) {
                    // busy is ignored: with embedded false the cancel button is hidden and only
                    // done calls this, always with true.
                    sendNotice();
                }

                @Override
                public void onLoadingChanged(boolean busy) {
                }

                @Override
                public void onUploadResult(UploadResult status, int allCount) {
                }
            });
            // The container is shown only in this branch.
            v.findViewById(R.id.noticeCreateContainer).setVisibility(View.VISIBLE);
        }
        return v;
    }

    /**
     * Sends the session's notice on its own. On success the session's notice is back to its
     * defaults and the list shows the new notice; on a refusal the form keeps what was entered.
     */
    private void sendNotice() {
        // Sends the whole session notice as it stands, with every slot the form holds.
        MainApplication.getInstance().getServices().postTreatmentNotice(patient.getId(),
                MainApplication.getInstance().getModelStore().getTreatmentNotice(), new ResultCallback<Void>() {
                    @Override
                    public void onResult(Void result) {
                        // The session is reset even if the view is gone, so a sent notice is not
                        // sent again; refresh runs only while the view is attached, because it
                        // updates views.
                        MainApplication.getInstance().getModelStore().initDefaults();
                        if (isViewAttached()) {
                            refresh();
                        }
                    }

                    @Override
                    public void onErrorResponse(Response response) {
                        // The session is left as it was, so the form still shows what the user
                        // entered.
                        handleResponseError(TAG, response);
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on each start, so the list and the form reflect changes made while the fragment
        // was stopped, for example in an editor.
        refresh();
    }

    /**
     * Reloads the list from the first page, and shows the form as the session holds it.
     */
    public void refresh() {
        // Redraws the form's rows from the session.
        if (createFragment != null) {
            createFragment.reset();
        }
        // Raised before the new request, so a page still in flight from an earlier refresh is
        // ignored when it arrives: a reply made under generation 3 is dropped once generation is
        // 4.
        generation++;
        currentPage = 1;
        adapter.clear();
        scrollListener.reset();
        // The loading text stays until the first page arrives or fails.
        emptyText.setText(R.string.loading_message);
        emptyText.setVisibility(View.VISIBLE);
        loadPage();
    }

    private void loadPage() {
        // Tells the scroll listener a load is running before the request goes out.
        scrollListener.markLoading();
        // Captures the generation this request belongs to, for comparison when the reply comes
        // back.
        final int requested = generation;
        MainApplication.getInstance()
                .getServices()
                .getTreatmentNotices(patient.getId(), null, null, currentPage, PAGE_SIZE)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    public void onNoticesLoaded(PagedResult<TreatmentNoticeV2> result) {
                        // A null view means the fragment's views are gone and must not be touched;
                        // a different generation means a refresh has replaced this request.
                        if (getView() == null || requested != generation) {
                            return;
                        }
                        adapter.addNotices(result.getItems());
                        // The count includes headers and rows, so it is zero only when no positive
                        // notice has arrived in any loaded page; the text then stays visible with
                        // the no-notices message.
                        if (adapter.getItemCount() == 0) {
                            emptyText.setText(R.string.treatment_notices_no_notices);
                        } else {
                            emptyText.setVisibility(View.GONE);
                        }
                        // For example, page 2 of 2 is the last, so currentPage stays 2, while page
                        // 1 of 3 moves it to 2; a result with 0 pages also counts as the last.
                        boolean lastPage = result.getPage() >= result.getPages();
                        if (!lastPage) {
                            currentPage++;
                        }
                        scrollListener.onLoadStateChanged(lastPage ?
                                EndlessScrollListener.LoadState.NoMoreDataAvailable : EndlessScrollListener.LoadState.MoreDataAvailable);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures of requests that are stale or belong to a destroyed view are
                        // dropped without any message.
                        if (getView() != null && requested == generation) {
                            handleError(TAG, e);
                            // The error text replaces the loading text only when nothing is
                            // listed; otherwise the rows already shown stay.
                            if (adapter.getItemCount() == 0) {
                                emptyText.setText(R.string.error_operation_failed);
                            }
                            // The scroll listener is told that this load failed.
                            scrollListener.onLoadStateChanged(EndlessScrollListener.LoadState.Failed);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        // Each item the request emits is handled as one page of treatment notices.
                        onNoticesLoaded((PagedResult<TreatmentNoticeV2>) o);
                    }
                });
    }

    private interface NoticeClickListener {
        void onNoticeClicked(TreatmentNoticeV2 treatmentNotice);
    }

    /**
     * One row: a notice type of a treatment notice, with that notice's time and author.
     */
    private static class NoticeRow {
        /**
         * time and author are null when the treatment notice has no usable first history entry.
         */
        private final NoticeV2.Type type;
        private final TreatmentNoticeV2 treatmentNotice;
        private final DateTime time;
        private final String author;

        private NoticeRow(NoticeV2.Type type, TreatmentNoticeV2 treatmentNotice, DateTime time, String author) {
            this.type = type;
            this.treatmentNotice = treatmentNotice;
            this.time = time;
            this.author = author;
        }
    }

    private static class NoticeViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView timeView;
        private final TextView authorView;

        private NoticeViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tn_title);
            timeView = (TextView) itemView.findViewById(R.id.timeTextView);
            authorView = (TextView) itemView.findViewById(R.id.authorTextView);
        }
    }

    /**
     * Items are month headers (LocalDate, first of the month) and NoticeRows.
     */
    private static class NoticesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Holds LocalDate headers and NoticeRows in display order; lastMonth is the month of the
         * last header added, so a new page that continues the same month adds no second header.
         */
        private final ArrayList<Object> items = new ArrayList<>();
        private LocalDate lastMonth;
        private NoticeClickListener clickListener;

        private void clear() {
            items.clear();
            // Cleared so that the first row after a refresh gets its month header again.
            lastMonth = null;
            notifyDataSetChanged();
        }

        /**
         * Appends the positive notices of each treatment notice, one row per type: its medication
         * changes and its planned vacations each go into one row.
         */
        private void addNotices(ArrayList<TreatmentNoticeV2> treatmentNotices) {
            // The old size is the start of the range reported as inserted.
            int count = items.size();
            for (TreatmentNoticeV2 tn : treatmentNotices) {
                // A treatment notice without a notices array adds nothing.
                if (tn.getNotices() == null) {
                    continue;
                }
                // Only the first history entry is used for time and author.
                History history = tn.getHistory() != null && tn.getHistory().length > 0 ? tn.getHistory()[0] : null;
                DateTime time = history != null && history.getTimestamp() != null ? history.getTimestamp().getDateTime() : null;
                String author = history != null && history.getActor() != null ? history.getActor().getDisplayName() : null;

                // Keeps one row per type within a treatment notice: two BLEEDING notices and a
                // negative one give a single BLEEDING row.
                ArrayList<NoticeV2.Type> types = new ArrayList<>();
                for (NoticeV2 notice : tn.getNotices()) {
                    if (notice.getType() == null || notice.getType().isNegative() || types.contains(notice.getType())) {
                        continue;
                    }
                    types.add(notice.getType());
                    // A row without a time gets no header and falls under the previous one, if
                    // there is one.
                    if (time != null) {
                        LocalDate month = time.toLocalDate().withDayOfMonth(1);
                        // A header is added whenever the month differs from the last header's, so
                        // a month that comes back after another month gets a second header.
                        if (!month.equals(lastMonth)) {
                            items.add(month);
                            lastMonth = month;
                        }
                    }
                    items.add(new NoticeRow(notice.getType(), tn, time, author));
                }
            }
            // Only the newly appended range is announced, so the rows already shown keep their
            // positions.
            notifyItemRangeInserted(count, items.size() - count);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // 1 marks month headers and 0 notice rows; onCreateViewHolder picks the layout by this
            // value.
            return items.get(position) instanceof LocalDate ? 1 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_item_notice_month_header, parent, false);
                return new MonthHeaderViewHolder(v);
            }
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_treatment_notices, parent, false);
            final NoticeViewHolder holder = new NoticeViewHolder(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = holder.getAdapterPosition();
                    // The listener is only set on row holders, so the item at the position is a
                    // NoticeRow; NO_POSITION covers a click during a data change.
                    if (position != RecyclerView.NO_POSITION && clickListener != null) {
                        clickListener.onNoticeClicked(((NoticeRow) items.get(position)).treatmentNotice);
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Object item = items.get(position);
            if (item instanceof LocalDate) {
                ((MonthHeaderViewHolder) holder).bind((LocalDate) item);
            } else {
                NoticeRow row = (NoticeRow) item;
                NoticeViewHolder view = (NoticeViewHolder) holder;
                MedicationFormatter formatter = MedicationFormatter.getInstance();
                view.titleView.setText(formatter.noticeTypeLabel(row.type));
                view.timeView.setText(formatter.formatDateTime(row.time));
                // The author line is hidden when the history entry gives no actor name.
                view.authorView.setVisibility(row.author != null ? View.VISIBLE : View.GONE);
                view.authorView.setText(row.author);
            }
        }
    }
}
