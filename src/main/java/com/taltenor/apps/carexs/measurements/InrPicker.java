/*
 * Holds the selected INR value for a scrolling list of one-decimal labels from 0.8 to 8.0, stored
 * as integer tenths. A position is the list index of the top row, and the chosen value is the
 * entry two rows below it, so the two blank padding codes at each end let the smallest and largest
 * values reach that row. Values set from code are pushed to InrPickerView as scroll requests, and
 * scroll results come back through setPosition.
 */
package com.taltenor.apps.carexs.measurements;

import com.taltenor.apps.carexs.model.json.anticoagulation.TherapeuticRange;

import java.util.ArrayList;
import java.util.Locale;

public class InrPicker
{
    private int currentValue = 30;
    private int position;

    private TherapeuticRange range;

    private ArrayList<Integer> valueCodes;
    private ArrayList<String> labels;

    private final InrPickerView view;

    public InrPicker(InrPickerView view)
    {
        this.view = view;

        valueCodes = buildValueCodes();
        labels = formatLabels(valueCodes);

        // position of the default value 30 (3.0)
        position = 22;
    }

    /**
     * Codes become labels in the default locale's decimal format, so 25 shows as 2.5 or 2,5, and
     * each padding code of 0 becomes a blank label, keeping labels index-aligned with valueCodes.
     */
    private static ArrayList<String> formatLabels(ArrayList<Integer> valueCodes)
    {
        ArrayList<String> result = new ArrayList<>();

        for (int code : valueCodes)
            if (code > 0)
                result.add(String.format(Locale.getDefault(), "%1$,.1f", (float) code / 10));
            else
                result.add(" ");

        return result;
    }

    /**
     * Code c sits at list index c - 6, so this returns c - 8; for example 30 gives 22. Codes
     * outside 8..80 are not in the list.
     */
    private int indexOfValue(int currentValue)
    {
        return valueCodes.indexOf(currentValue) - 2;
    }

    private ArrayList<Integer> buildValueCodes()
    {
        ArrayList<Integer> result = new ArrayList<>();

        // two blank padding entries at each end
        result.add(0);
        result.add(0);

        for (int i = 8; i <= 80; i++)
            result.add(i);

        result.add(0);
        result.add(0);

        return result;
    }

    public void applyTarget()
    {
        if (range != null) {
            selectMidpoint();
            setPosition(indexOfValue(currentValue));
        }
        else
            setValue(30);
    }

    public void setPosition(int position)
    {
        this.position = position;
        // Position 22 reads list index 24, which holds code 30, i.e. 3.0.
        this.currentValue = valueCodes.get(position + 2);
    }

    public void setRange(TherapeuticRange inRange)
    {
        this.range = inRange;
    }

    public float getValue()
    {
        return valueCodes.get(position + 2) / 10f;
    }

    public void setValue(int value)
    {
        this.currentValue = value;
        this.position = indexOfValue(value);
        view.scrollToPosition(position);
    }

    public TherapeuticRange getRange()
    {
        return range;
    }

    /**
     * Takes a raw adapter index with padding included, unlike setPosition. The 0.05 margin counts
     * a label lying on a bound as inside the range despite float rounding, so 2.0 with a low of
     * 2.0 passes.
     */
    public boolean isInRange(int position)
    {
        Float value = valueCodes.get(position) / 10f;
        Float delta = 0.05f;

        return this.range != null && value + delta >= getRange().getLow() && value - delta <= getRange().getHigh();
    }

    /**
     * A range of 2.0 to 3.0 gives round(2.5 * 10) = 25, which lands at position 17.
     */
    public void selectMidpoint()
    {
        if (range != null)
            setValue(Math.round((range.getLow() + range.getHigh()) / 2.0f * 10.0f));
    }

    public ArrayList<String> getLabels()
    {
        return labels;
    }

    public void notifyPosition()
    {
        view.scrollToPosition(position);
    }
}
