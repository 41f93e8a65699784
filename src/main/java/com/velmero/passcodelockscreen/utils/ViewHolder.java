/*
 * Wraps findViewById so callers can look up a child by id.
 */
package com.velmero.passcodelockscreen.utils;

import android.view.View;

/**
 * Looks views up inside an inflated layout.
 */
public class ViewHolder {
    public static View getView(View view, int id) {
        return view.findViewById(id);
    }
}
