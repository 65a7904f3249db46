package com.melmerel.android.view;

import android.view.View;

/**
 * Supplies the view that acts as an inner scrolling header.
 */
public interface InnerScrollHeader {

    public View getView();
}
