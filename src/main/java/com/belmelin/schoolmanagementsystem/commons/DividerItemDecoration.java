package com.belmelin.schoolmanagementsystem.commons;

import android.content.Context;

/**
 * The thin divider between list rows, drawn by the support library's own decoration.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
