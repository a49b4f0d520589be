/*
 * Shows menu options as an expandable list in which each option either opens an activity or
 * expands to show its submenu. onCreate reads the options and the side-menu flag from the
 * arguments and builds MenuAdapter, onCreateView wires the click and expand listeners, and
 * onResume restores expansion from each option's own expanded flag. The adapter stretches rows so
 * the visible rows fill the list height. The listeners keep the adapter's visible-row count in
 * step with every expand and collapse, and expanding a group collapses the one expanded before it.
 */
package com.taltenor.apps.carexs.fragment.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltenor.apps.carexs.activities.BaseAppActivity;
import com.taltenor.apps.carexs.activities.drawer.DrawerActivity;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.MenuOption;

import java.util.ArrayList;

public class MainMenuFragment extends Fragment {

    /**
     * Rows use the drawer layouts when showIcons is set (the group layout for options with a
     * submenu) and the dashboard layout otherwise.
     */
    private static class MenuAdapter extends BaseExpandableListAdapter {

        private final ArrayList<MenuOption> options;
        private final boolean showIcons;
        private final int minHeight;
        /**
         * Rows currently on screen: groups plus the children of expanded groups. It starts at the
         * group count and is the divisor for the row height.
         */
        private int visibleGroupCount;

        private MenuAdapter(final ArrayList<MenuOption> options, final boolean showIcons, final int minHeight) {
            this.options = options;
            this.showIcons = showIcons;
            this.minHeight = minHeight;
            visibleGroupCount = options.size();
        }

        /**
         * Builds a group or child row. A recycled view is reused only when it was created with
         * the layout this option needs; otherwise a new view is inflated.
         */
        private View getItemView(final MenuOption option, View convertView, final ViewGroup parent) {
            // The tag is the MenuItemHolder set at inflation, so a recycled view carries the
            // layout id it was built with.
            MenuItemHolder holder = convertView == null ? null : (MenuItemHolder) convertView.getTag();
            int layoutResId;
            if (showIcons) {
                layoutResId = option.getSubmenuCount() > 0 ?
                        R.layout.list_item_navigation_drawer_group :
                        R.layout.list_item_navigation_drawer;
            } else {
                layoutResId = R.layout.list_item_dashboard;
            }
            // A recycled view built from another layout is replaced rather than rebound, because
            // its option views belong to a different row type.
            if (holder == null || holder.layoutResId != layoutResId) {
                final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(layoutResId, parent, false);
                holder = new MenuItemHolder(convertView);
                holder.layoutResId = layoutResId;
                convertView.setTag(holder);
            }
            // Spread the visible rows over the available height, but never below the minimum row height
            int rowHeight = (int) Math.ceil((double) parent.getHeight() / visibleGroupCount);
            if(minHeight >= rowHeight) {
                rowHeight = minHeight;
            }
            // Layout params are replaced only when the height differs, so a row that is already
            // sized is left alone.
            if (convertView.getHeight() != rowHeight) {
                convertView.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(), rowHeight));
            }

            holder.layout.setBackgroundColor(option.getColor());
            holder.label.setText(option.getTitle());
            holder.icon.setImageResource(option.getIconResId());

            return convertView;
        }

        private void setVisibleGroupCount(final int visibleGroupCount) {
            this.visibleGroupCount = visibleGroupCount;
        }

        /**
         * The change is the submenu size of the group being expanded (positive) or collapsed
         * (negative).
         */
        private void adjustVisibleGroupCount(final int change) {
            this.visibleGroupCount += change;
        }

        public MenuOption getOption(final int groupPosition) {
            return options.get(groupPosition);
        }

        public MenuOption getOption(final int groupPosition, final int childPosition) {
            return (MenuOption) options.get(groupPosition).getSubmenu().get(childPosition);
        }

        @Override
        public Object getChild(final int groupPosition, final int childPosition) {
            return getOption(groupPosition, childPosition);
        }

        @Override
        public long getChildId(final int groupPosition, final int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild,
                                 final View convertView, final ViewGroup parent) {
            return getItemView(getOption(groupPosition, childPosition), convertView, parent);
        }

        @Override
        public int getChildrenCount(final int groupPosition) {
            return options.get(groupPosition).getSubmenuCount();
        }

        @Override
        public Object getGroup(final int groupPosition) {
            return getOption(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return options.size();
        }

        @Override
        public long getGroupId(final int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, final View convertView,
                                 final ViewGroup parent) {
            return getItemView(getOption(groupPosition), convertView, parent);
        }

        /**
         * Ids are plain positions, which shift with the data, so they are reported as unstable.
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(final int groupPosition, final int childPosition) {
            return true;
        }

    }

    private static class MenuItemHolder {
        private final View layout;
        private final TextView label;
        private final ImageView icon;
        private int layoutResId;

        private MenuItemHolder(final View view) {
            layout = view.findViewById(R.id.optionLayout);
            label = (TextView) view.findViewById(R.id.optionTextView);
            icon = (ImageView) view.findViewById(R.id.optionImageView);
        }

    }

    /**
     * Argument keys are prefixed with the class name so they cannot clash with other fragments'
     * keys.
     */
    public static final String MENU_OPTIONS_KEY = MainMenuFragment.class.getCanonicalName() + ".MENU_OPTIONS";
    public static final String FOR_SIDE_MENU_KEY = MainMenuFragment.class.getCanonicalName() + ".FOR_SIDE_MENU";

    private static final String TAG = MainMenuFragment.class.getSimpleName();

    private ExpandableListView listView;
    private MenuAdapter adapter;
    /**
     * Index of the group currently expanded, or -1 when none is.
     */
    private int expandedGroup = -1;
    /**
     * When set, group and child clicks are consumed without navigating or toggling.
     */
    private boolean suppressNavigation;
    private boolean sideMenu;

    public static MainMenuFragment newInstance(final ArrayList<MenuOption> menuOptions, final boolean sideMenu) {
        final Bundle args = new Bundle();
        args.putParcelableArrayList(MENU_OPTIONS_KEY, menuOptions);
        args.putBoolean(FOR_SIDE_MENU_KEY, sideMenu);

        final MainMenuFragment fragment = new MainMenuFragment();
        fragment.setArguments(args);
        // Retaining the instance keeps the adapter and its expansion state across configuration
        // changes. onCreate runs once, while onCreateView runs again for each new view.
        fragment.setRetainInstance(true);

        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        listView = (ExpandableListView) inflater.inflate(R.layout.fragment_main_menu, container, false);
        // The adapter is built in onCreate, which runs before onCreateView.
        listView.setAdapter(adapter);
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(final int groupPosition) {
                // Only the previous group's children are subtracted here. The newly expanded
                // group's children are added in onGroupClick.
                if (expandedGroup >= 0 && expandedGroup != groupPosition) {
                    listView.collapseGroup(expandedGroup);
                    adapter.getOption(expandedGroup).setExpanded(false);
                    adapter.adjustVisibleGroupCount(-adapter.getOption(expandedGroup).getSubmenuCount());
                }
                expandedGroup = groupPosition;
            }
        });

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(final ExpandableListView parent, final View v, final int groupPosition, final long id) {

                if (suppressNavigation) {
                    // Returning true consumes the click, so the list neither expands nor collapses
                    // the group.
                    return true;
                }

                // Check if this option is an Activity transition
                final Class activityClass = adapter.getOption(groupPosition).getActivityClass();
                if (activityClass != null) {
                    // The host must be a DrawerActivity when sideMenu is true, and a
                    // BaseAppActivity otherwise.
                    if (!sideMenu) {
                        ((BaseAppActivity) getActivity()).openActivity(activityClass);
                    } else {
                        ((DrawerActivity) getActivity()).openDrawerActivity(activityClass);
                    }
                } else {  //  This option is an expandable group
                    parent.getAdapter().getCount();

                    int change = 0;
                    // The click listener runs before the list toggles the group, so this is the
                    // state before the click. Example: a collapsed group with 3 children on 5
                    // visible rows gives a change of +3, making 8 rows.
                    if (parent.isGroupExpanded(groupPosition)) {
                        expandedGroup = -1;
                        adapter.getOption(groupPosition).setExpanded(false);
                        change = -parent.getExpandableListAdapter().getChildrenCount(groupPosition);
                    } else {
                        adapter.getOption(groupPosition).setExpanded(true);
                        change = parent.getExpandableListAdapter().getChildrenCount(groupPosition);
                    }

                    adapter.adjustVisibleGroupCount(change);
                }

                // Returning false lets the list toggle the group itself, which fires onGroupExpand
                // on expansion.
                return false;
            }
        });

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition, final int childPosition,
                                        final long id) {
                if (suppressNavigation) {
                    return true;
                }

                final Class activityClass = adapter.getOption(groupPosition, childPosition).getActivityClass();
                if (activityClass != null) {
                    if (!sideMenu) {
                        ((BaseAppActivity) getActivity()).openActivity(activityClass);
                    } else {
                        ((DrawerActivity) getActivity()).openDrawerActivity(activityClass);
                    }
                }

                return false;
            }
        });

        return listView;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ArrayList<MenuOption> menuOptions = getArguments().getParcelableArrayList(MENU_OPTIONS_KEY);
        // The side-menu flag defaults to false when the argument is absent.
        sideMenu = getArguments() != null && getArguments().getBoolean(FOR_SIDE_MENU_KEY, false);

        final int minHeight = getResources().getDimensionPixelSize(R.dimen.main_menu_option_min_height);
        // The side-menu flag doubles as showIcons, so drawer layouts are used only in the side
        // menu.
        adapter = new MenuAdapter(menuOptions, sideMenu, minHeight);
    }

    public void setSuppressNavigation(final boolean suppressNavigation) {
        this.suppressNavigation = suppressNavigation;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared first, so the expand callbacks fired by expandGroup below do not collapse a
        // group from an earlier view.
        expandedGroup = -1;
        for (int i = 0; i < adapter.options.size(); i++) {
            if (adapter.getOption(i).isExpanded()) {
                listView.expandGroup(i);
            } else {
                listView.collapseGroup(i);
            }

        }
        // After restoring, the list adapter's count is the number of flat rows (groups plus
        // children of expanded groups), which resyncs the row-height divisor.
        adapter.setVisibleGroupCount(listView.getAdapter().getCount());
    }

}
