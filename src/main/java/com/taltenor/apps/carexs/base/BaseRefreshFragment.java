/*
 * Adds pull-to-refresh to BaseFragment. Subclasses supply loadData, call initRefresh with their
 * view, and report progress through setRefreshing, which shows the spinner at once but hides it
 * only after a short delay.
 */
package com.taltenor.apps.carexs.base;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.taltenor.apps.carexs.medicatie.R;

import org.joda.time.LocalDate;

/**
 * Reloads data both on a swipe gesture and from onStart().
 */
public abstract class BaseRefreshFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    protected SwipeRefreshLayout swipeRefreshLayout;
    protected LocalDate currentDate;
    protected Handler handler = new Handler();

    protected void setRefreshing(boolean refreshing) {

        if (swipeRefreshLayout != null) {

            // Clearing pending callbacks first stops an earlier delayed hide from switching off a
            // spinner that was just shown again.
            handler.removeCallbacksAndMessages(null);

            if (refreshing) {
                swipeRefreshLayout.setRefreshing(true);
            } else {
                // Hides after 750 ms, so a fast load does not make the spinner flash.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 750);
            }
        }
    }

    public abstract void loadData();

    protected void initRefresh(View view) {

        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorAccent);
    }

    @Override
    public void onRefresh() {

        loadData();

        if (swipeRefreshLayout != null) {
            // Uses a separate Handler, so the clearing in setRefreshing does not cancel it; the
            // spinner is switched off after 10000 ms even if loadData never reports completion.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, 10000);
        }
    }

    @Override
    public void onStart() {

        super.onStart();
        loadData();
    }
}
