/*
 * Fills a note row from an Annotation. It shows the annotation's name as the body, its formatted
 * date and time, a category label coloured through MedicationFormatter, and its text in the author
 * field. A "?" stands in when the type or the text is null.
 */
package com.taltenor.apps.carexs.adapters2;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.core.Annotation;

public class NoteViewHolder extends RecyclerView.ViewHolder {
	private final TextView categoryView;
	private final TextView textView;
	private final int normalTextColor;
	private final TextView authorView;
	private final TextView dateTimeView;

	public NoteViewHolder(View itemView) {
		super(itemView);

		// The colour is cached so the no-category case can reset a colour left over from an
		// earlier bind of a recycled holder.
		normalTextColor = ContextCompat.getColor(itemView.getContext(), R.color.colorNormalText);

		categoryView = (TextView) itemView.findViewById(R.id.noteCategory);
		textView = (TextView) itemView.findViewById(R.id.noteText);
		authorView = (TextView) itemView.findViewById(R.id.noteAuthorName);
		dateTimeView = (TextView) itemView.findViewById(R.id.noteDateTime);
	}

	public void bind(Annotation annotation) {
		textView.setText(annotation.getName());
		dateTimeView.setText(MedicationFormatter.getInstance().formatDateTime(annotation.getDateTime()));
		// Both the text and the colour are set in each branch, so a reused row never keeps the
		// previous note's category.
		if (annotation.getType() != null) {
			categoryView.setText(MedicationFormatter.getInstance().noteCategoryName(annotation.getType()));
			categoryView.setTextColor(MedicationFormatter.getInstance().noteCategoryColor(annotation.getType()));
		} else {
			categoryView.setText("?");
			categoryView.setTextColor(normalTextColor);
		}
		authorView.setText(annotation.getText() != null ? annotation.getText() : "?");
	}
}
