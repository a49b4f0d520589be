/*
 * Holds the title, icon and container views of one menu option for the dashboard's inner adapter.
 * That adapter sizes, colours and wires clicks on the exposed layout, imageLayout and shadeView
 * fields.
 */
package com.taltenor.apps.carexs.adapters2;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.MenuOption;

class OptionViewHolder extends RecyclerView.ViewHolder {
	final View layout;
	private final TextView textView;
	private final ImageView imageView;
	/**
	 * Null when the inflated layout has no view with this id.
	 */
	final View imageLayout;
	final View shadeView;

	OptionViewHolder(View itemView) {
		super(itemView);

		layout = itemView.findViewById(R.id.optionLayout);
		textView = (TextView) itemView.findViewById(R.id.optionTextView);
		imageView = (ImageView) itemView.findViewById(R.id.optionImageView);
		imageLayout = itemView.findViewById(R.id.optionImageLayout);
		shadeView = itemView.findViewById(R.id.optionShadeView);
	}

	/**
	 * Sets only the text and the icon; the caller handles background, height and click handling.
	 */
	void bind(MenuOption option) {
		textView.setText(option.getTitle());
		imageView.setImageResource(option.getIconResId());
	}
}
