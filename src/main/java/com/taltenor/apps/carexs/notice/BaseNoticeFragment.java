package com.taltenor.apps.carexs.notice;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taltenor.apps.carexs.activities.drawer.DrawerBaseActivity;
import com.taltenor.apps.carexs.medicatie.R;

/**
 * Base class for the Notice fragments (Treatment Notice etc.)
 */
public abstract class BaseNoticeFragment extends Fragment {

    /**
     * Argument key for the notice
     */
    protected static final String NOTICE_KEY = BaseNoticeFragment.class
            .getCanonicalName() + ".NOTICE";

    /**
     * Argument key for the isNew switch
     */
    protected static final String IS_NEW_KEY = BaseNoticeFragment.class
            .getCanonicalName() + ".IS_NEW";

    /**
     * View for Notice title
     */
    protected TextView titleView;

    /**
     * Button which saves the notice
     */
    protected Button saveButton;

    /**
     * Button which deletes the notice
     */
    protected Button deleteButton;

    /**
     * Dismiss current fragment
     */
    protected void dismissNotice() {
        ((DrawerBaseActivity) getActivity()).closeDrawer();
    }

    /**
     * Bind views of notice
     * @param view container view
     */
    protected void bindViews(View view) {
        // The close view and the cancel button both only dismiss, without saving.
        view.findViewById(R.id.closeView).setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissNotice();
                    }
                });
        Button cancelButton = (Button) view.findViewById(R.id
                .tn_cancel);
        cancelButton
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissNotice();
                    }
                });


        // Save and delete are only looked up here. This class sets no click listener on either, so
        // subclasses must.
        saveButton = (Button) view.findViewById(R.id.tn_save);
        deleteButton = (Button) view.findViewById(R.id.tn_delete);
        // Delete is hidden for a new notice. If IS_NEW_KEY is absent from getArguments(), getBoolean gives
        // false and delete stays visible.
        deleteButton.setVisibility(getArguments().getBoolean(IS_NEW_KEY)
                ? View.GONE : View.VISIBLE);

        titleView = (TextView) view.findViewById(R.id.tn_title);
    }

    public enum Direction {
        NONE, FROM, TO
    }
}
