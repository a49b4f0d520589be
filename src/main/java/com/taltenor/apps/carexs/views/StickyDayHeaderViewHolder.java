/*
 * Renders a sticky group header with a title and, when its layout has a days strip, a horizontal
 * row of day labels. The strip's adapter shows a fixed count of consecutive days starting at the
 * date passed to setSelectedDate, and each new start date rebinds all of them. Today is marked in
 * bold, the first cell gets a fuller date, and the rest get a short weekday and day.
 */
package com.taltenor.apps.carexs.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.adapters2.TextViewHolder;
import com.taltenor.apps.carexs.medicatie.R;

import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class StickyDayHeaderViewHolder extends org.zakariya.stickyheaders.b_2.c_2 {
    private final TextView groupTitleText;
    private final DayAdapter daysAdapter;

    public StickyDayHeaderViewHolder(View itemView, int days) {
        super(itemView);

        groupTitleText = (TextView) itemView.findViewById(R.id.medicationGroup);
        RecyclerView daysView = (RecyclerView) itemView.findViewById(R.id.medicationDays);

        // Layouts without the days list leave daysAdapter null, and setSelectedDate then does
        // nothing.
        if (daysView != null) {
            daysAdapter = new DayAdapter(itemView.getContext(), days);
            daysView.setAdapter(daysAdapter);
        } else {
            daysAdapter = null;
        }
    }

    public void setGroupTitle(String title) {
        groupTitleText.setText(title);
    }

    public void setSelectedDate(LocalDate date) {
        if (daysAdapter != null) {
            daysAdapter.setStartDate(date);
        }
    }

    private static class DayAdapter extends RecyclerView.Adapter {
        private final DateTimeFormatter shortDayFormatter;
        private final DateTimeFormatter dayMonthFormatter;
        private final DateTimeFormatter fullDateFormatter;

        private final String todayLabel;
        private final int dayCount;

        /**
         * Must be set through setStartDate before any cell is bound, since bindDay adds the
         * position to it.
         */
        private LocalDate selectedStartDate;

        private DayAdapter(Context context, int days) {
            Locale locale = MainApplication.getInstance().getLocale();
            shortDayFormatter = DateTimeFormat.forPattern("EE\ndd")
                    .withLocale(locale);
            dayMonthFormatter = DateTimeFormat.forPattern("EEE\ndd MMM")
                    .withLocale(locale);
            fullDateFormatter = DateTimeFormat.forPattern("dd MMM\nyyyy")
                    .withLocale(locale);
            todayLabel = context.getResources().getString(R.string.today);
            dayCount = days;
        }

        private void setStartDate(LocalDate startDate) {
            selectedStartDate = startDate;
            // Rebinds every cell, because each label is derived from the start date.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return dayCount;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createDayHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindDay((TextViewHolder) holder, position);
        }

        public void bindDay(TextViewHolder holder, int position) {
            // Today is read on each bind, so labels follow the current date at the time the strip
            // is rebound.
            LocalDate today = new LocalDate();
            LocalDate day = selectedStartDate.plusDays(position);
            if (day.isEqual(today)) {
                holder.getTextView().setTypeface(Typeface.DEFAULT_BOLD);
                holder.getTextView().setText(todayLabel);
            } else {
                holder.getTextView().setTypeface(Typeface.DEFAULT);
                // Only the first cell carries the month, and it adds the year when its day falls
                // in a different year than today. For example, a start in the current year shows
                // weekday, day and month, while a start in another year shows day, month and year.
                if (position == 0) {
                    if (day.getYear() == today.getYear()) {
                        holder.getTextView().setText(dayMonthFormatter.print(day));
                    } else {
                        holder.getTextView().setText(fullDateFormatter.print(day));
                    }
                } else {
                    holder.getTextView().setText(shortDayFormatter.print(day));
                }
            }
        }

        public TextViewHolder createDayHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_item_text_days, parent, false);
            TextView text = (TextView)itemView;
            // Each cell gets at least an equal share of the parent's measured width, e.g. 700 px
            // over 7 days gives 100 px; days must be above zero.
            text.setMinimumWidth(parent.getMeasuredWidth() / dayCount);
            return new TextViewHolder(text);
        }
    }
}
