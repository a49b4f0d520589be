/*
 * Shows menu options as tiles in a staggered grid, with one column in portrait and two in
 * landscape, sized so all tiles fit the list height. Options come from the arguments in onCreate,
 * and the retained instance keeps the adapter across configuration changes. Tapping a tile that
 * has an activity opens it unless navigation is suppressed. Otherwise the fragment tracks which
 * tile is expanded, collapses the previous one, and scrolls to the tapped tile 250 ms later.
 */
package com.taltenor.apps.carexs.fragment.menu;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltenor.apps.carexs.activities.BaseAppActivity;
import com.taltenor.apps.carexs.adapters2.DashboardViewHolder;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.MenuOption;

import java.util.ArrayList;

public class TileMenuFragment extends Fragment {

    /**
     * Every holder gets the same height, computed from the parent's height at creation, so the
     * sizes depend on the grid having been laid out.
     */
    private static class TileAdapter extends RecyclerView.Adapter {

        private final ArrayList<MenuOption> items;
        private final DashboardViewHolder.OnItemClickListener listener;

        private TileAdapter(final ArrayList<MenuOption> items, final DashboardViewHolder.OnItemClickListener listener) {
            this.items = items;
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            bindViewHolder((DashboardViewHolder) holder, position);
        }

        public void bindViewHolder(final DashboardViewHolder holder, final int position) {
            holder.bind(items.get(position), position);
        }

        public DashboardViewHolder createHolder(final ViewGroup parent, final int viewType) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_dashboard_tile, parent, false);

            final int margin = parent.getResources().getDimensionPixelSize(R.dimen.medium_spacing);
            final int itemMargin = parent.getResources().getDimensionPixelSize(R.dimen.small_spacing);

            // Usable height after the outer margin at top and bottom.
            final int h = parent.getHeight() - 2 * margin;
            final boolean fullWidth;
            final boolean landscape = parent.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

            // Fit all tiles into the available height
            int dashboardHeight;
            if (landscape) {
                // In both orientations, two tiles or fewer are marked full width.
                fullWidth = items.size() <= 2;

                int itemCount;
                // In two columns, an odd count is rounded up to fill the last row. Example: 5
                // tiles, h = 1000 and a margin of 8 give 6 slots and (1000 - 48) / 3 = 317 px per
                // tile.
                if (items.size() % 2 == 0) {
                    itemCount = items.size();
                } else {
                    itemCount = items.size() + 1;
                }

                int spaceCount = itemCount;

                dashboardHeight = (h - (itemMargin * spaceCount)) / (itemCount / 2);
            } else {
                fullWidth = items.size() <= 2;
                // In one column, each tile takes two margins. Example: 4 tiles and h = 1000 with a
                // margin of 8 give (1000 - 64) / 4 = 234 px.
                dashboardHeight = (h - (2 * items.size() * itemMargin)) / items.size();
            }
        
            return new DashboardViewHolder(itemView, fullWidth, dashboardHeight, listener);
        }
    }

    public static final String MENU_OPTIONS_KEY = TileMenuFragment.class.getCanonicalName() + ".MENU_OPTIONS";

    private RecyclerView recyclerView;
    private TileAdapter adapter;
    private boolean suppressNavigation;
    /**
     * Position of the expanded tile, or -1 when none is.
     */
    private int selectedPosition = -1;

    public static TileMenuFragment newInstance(final ArrayList<MenuOption> menuOptions) {
        final Bundle args = new Bundle();
        args.putParcelableArrayList(MENU_OPTIONS_KEY, menuOptions);

        final TileMenuFragment fragment = new TileMenuFragment();
        fragment.setArguments(args);
        fragment.setRetainInstance(true);

        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int spanCount = 1;
        if (landscape) {
            spanCount =  2;
        }

        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_tile_menu, container, false);
        // The span count matches createHolder's landscape assumption of two columns.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL));

        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ArrayList<MenuOption> menuOptions = getArguments().getParcelableArrayList(MENU_OPTIONS_KEY);

        adapter = new TileAdapter(menuOptions, new DashboardViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(final MenuOption item, final int position) {
                // Check if this option is an Activity transition
                final Class activityClass = item.getActivityClass();
                // When navigation is suppressed, tiles with an activity also fall through to the
                // expand branch.
                if (activityClass != null && !suppressNavigation) {

                    ((BaseAppActivity) getActivity()).openActivity(activityClass);

                } else {  //  Expandable group, or navigation is suppressed

                    // If this tile reports itself expanded, the previously selected tile is
                    // collapsed and redrawn before this position is recorded. Otherwise the
                    // selection is cleared.
                    if (item.isExpanded()) {
                        if (selectedPosition != -1) {
                            final MenuOption previouslyExpanded = adapter.items.get(selectedPosition);
                            previouslyExpanded.setExpanded(false);
                            adapter.notifyItemChanged(selectedPosition);
                        }

                        selectedPosition = position;
                    } else {
                        selectedPosition = -1;
                    }

                    // Scroll to the item after a short delay
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.smoothScrollToPosition(position);
                        }
                    }, 250);
                }
            }
        });
    }

    /**
     * Read on each tap, so it takes effect immediately without rebuilding the adapter.
     */
    public void setSuppressNavigation(final boolean suppressNavigation) {
        this.suppressNavigation = suppressNavigation;
    }

}
