/*
 * Uses a row whose item view is itself a RecyclerView and fills it with one menu option, plus that
 * option's submenu entries while it is expanded. bind hands the MenuOption and the outer row
 * position to a private nested adapter and refreshes it. Position 0 is always the main option and
 * positions 1 to n are submenu entries. The main option shrinks by one submenu row per entry, so
 * the group keeps about the same height. Clicking the main option toggles expansion when there are
 * submenu entries. Every click also reports the clicked option together with the outer position.
 */
package com.taltenor.apps.carexs.adapters2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltenor.apps.carexs.dialogs.KeyboardUtils;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.MenuOption;

public class DashboardViewHolder extends RecyclerView.ViewHolder  {
	private final DashboardAdapter adapter;

	public interface OnItemClickListener {
		void onItemClick(MenuOption option, int position);
	}

	public DashboardViewHolder(View itemView, boolean firstWide, int fullHeigt, OnItemClickListener listener) {
		super(itemView);

		// The inflated item view must be a RecyclerView, or this cast throws.
		RecyclerView recyclerView = (RecyclerView) itemView;
		// height of one submenu row, subtracted from the main option when expanded
		int itemShrink = itemView.getResources().getDimensionPixelSize(R.dimen.drawer_item_icon_size) + 2 * itemView.getResources().getDimensionPixelSize(R.dimen.small_spacing);
		float cornerRadius = itemView.getResources().getDimension(R.dimen.corner_radius);

		// One inner adapter is created per holder and reused on every bind; only its model and
		// index change.
		adapter = new DashboardAdapter(firstWide, fullHeigt, itemShrink, cornerRadius, listener);
		recyclerView.setAdapter(adapter);

	}

	/**
	 * position is the row index in the outer list; it is stored so that clicks report the outer
	 * row rather than the inner one.
	 */
	public void bind(MenuOption model, int position) {
		adapter.model = model;
		adapter.selectedIndex = position;
		adapter.notifyDataSetChanged();
	}


	/**
	 * Reads model on every count and bind, so the outer bind must run before the inner list is
	 * laid out.
	 */
	private static class DashboardAdapter extends RecyclerView.Adapter {
		private MenuOption model;
		private int selectedIndex;
		private final boolean firstWide;
		private final int fullHeight;
		private final int itemShrink;
		private final float cornerRadius;
		private final DashboardViewHolder.OnItemClickListener listener;

		private DashboardAdapter(boolean firstWide, int fullHeigt, int itemShrink, float cornerRadius, DashboardViewHolder.OnItemClickListener listener) {
			this.firstWide = firstWide;
			this.fullHeight = fullHeigt;
			this.itemShrink = itemShrink;
			this.cornerRadius = cornerRadius;
			this.listener = listener;
		}

		@Override
		public int getItemCount() {
			// For example, an expanded option with 3 submenu entries gives 4 rows, and a collapsed
			// option gives 1.
			return model.isExpanded() ? 1 + model.getSubmenuCount() : 1;
		}

		// 0 and 1: the main option (normal or wide layout), 2: a submenu entry
		@Override
		public int getItemViewType(int position) {
			return position == 0 ? (firstWide ? 1 : 0) : 2;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createOptionViewHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindOption((OptionViewHolder) holder, position);
		}

		public void bindOption(OptionViewHolder holder, final int position) {
			// View type 2 is only given to positions above 0, so this branch always binds the main
			// option.
			if (holder.getItemViewType() != 2) {
				holder.bind(model);

				if (model.isExpanded()) {
					// For example, fullHeight 300 with itemShrink 60 and 2 submenu entries gives a
					// minimum height of 300 - 2 * 60 = 180.
					holder.layout.setMinimumHeight(fullHeight - model.getSubmenuCount() * itemShrink);
					// When expanded, the second radius passes 0, and the last submenu entry passes
					// cornerRadius there instead, so the rounding moves to the end of the group.
					holder.layout.setBackground(KeyboardUtils.createRoundedBackground(cornerRadius, 0, model.getColor()));
				} else {
					holder.layout.setMinimumHeight(fullHeight);
					holder.layout.setBackground(KeyboardUtils.createRoundedBackground(cornerRadius, cornerRadius, model.getColor()));
				}

				// These views exist only in some inflated layouts, so findViewById may have left
				// them null.
				if (holder.imageLayout != null) holder.imageLayout.getLayoutParams().height = model.isExpanded() ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
				if (holder.shadeView != null) holder.shadeView.setVisibility(model.isExpanded() ? View.GONE : View.VISIBLE);

				holder.layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (model.getSubmenuCount() > 0) {
							// The expanded flag is stored on the MenuOption itself, so the state
							// follows the model and not this holder.
							model.setExpanded(!model.isExpanded());
							// Rebuilding the inner list adds or removes the submenu rows, because
							// getItemCount depends on the flag.
							notifyDataSetChanged();
						}
						if (listener != null) {
							listener.onItemClick(model, selectedIndex);
						}

					}
				});
			} else {

				// Inner positions are offset by one for the main option, so position 1 maps to
				// submenu index 0.
				final MenuOption option = model.getSubmenu().get(position - 1);

				holder.bind(option);

				// Only the last entry, where position equals submenuCount, gets a rounded
				// background. With 3 entries, positions 1 and 2 get a plain colour and position 3
				// is rounded.
				if (position != model.getSubmenuCount()) {
					holder.layout.setBackgroundColor(option.getColor());
				} else {
					holder.layout.setBackground(KeyboardUtils.createRoundedBackground(0, cornerRadius, option.getColor()));
				}

				holder.layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onItemClick(option, selectedIndex);
						}

					}
				});
			}
		}

		/**
		 * View type 0 inflates the normal main layout, 1 the wide one, and any other type the
		 * small submenu layout.
		 */
		public OptionViewHolder createOptionViewHolder(ViewGroup parent, int viewType) {
			OptionViewHolder result;
			switch (viewType) {
				case 0: {
					View itemView = LayoutInflater.from(parent.getContext()).inflate(com.taltenor.apps.carexs.medicatie.R.layout.view_item_dashboard_big1, parent, false);
					result = new OptionViewHolder(itemView);
					break;
				}
				case 1: {
					View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_dashboard_big2, parent, false);
					result = new OptionViewHolder(itemView);
					break;
				}
				default: {
					View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_dashboard, parent, false);
					result = new OptionViewHolder(itemView);
					break;
				}
			}
			return result;
		}
	}
}
