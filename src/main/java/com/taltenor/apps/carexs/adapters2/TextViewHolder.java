/*
 * Wraps a bare TextView as the whole row view.
 */
package com.taltenor.apps.carexs.adapters2;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

public class TextViewHolder extends RecyclerView.ViewHolder {
	public TextViewHolder(TextView itemView) {
		super(itemView);
	}

	/**
	 * The cast holds because the constructor accepts only a TextView.
	 */
	public TextView getTextView() {
		return (TextView)itemView;
	}
}
