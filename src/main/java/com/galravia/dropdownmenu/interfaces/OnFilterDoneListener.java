package com.galravia.dropdownmenu.interfaces;

/**
 * Told which menu chose what: the menu position, the chosen title and its value for the url.
 */
public interface OnFilterDoneListener {

    void onFilterDone(int position, String positionTitle, String urlValue);
}
