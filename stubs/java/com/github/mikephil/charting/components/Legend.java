// Stand-in for the not-served library MPAndroidChart (com.github.mikephil.charting): only the members
// this project calls.
package com.github.mikephil.charting.components;

/** The chart's legend: a colour swatch and the label of each data set, below the chart. */
public class Legend extends ComponentBase {
}
