package com.belmelin.schoolmanagementsystem.commons;

import android.view.View;

/**
 * inerface to add on click event listener in RecyclerView
 *
 */
public interface RecyclerViewClickListener {
    /**
     * The position is the layout position of the clicked row.
     */
    public void onItemClicked(View v, int position);
    public void onItemLongClicked(View v, int position);
}
