/*
 * Holds the string resource for a profile tab's title and its icon resources for the unselected
 * and selected states; all three default to 0.
 */
package com.taltenor.apps.carexs.profile;

public class TabItem {

    public int titleRes = 0;

    public int unselectedIconRes = 0;

    public int selectedIconRes = 0;
}
