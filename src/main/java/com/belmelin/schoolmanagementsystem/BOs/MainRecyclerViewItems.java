/*
 * Declares three boolean queries an item answers about its row kind.
 */
package com.belmelin.schoolmanagementsystem.BOs;

public interface MainRecyclerViewItems {
     boolean isMainCardRow();
     boolean isMainCardGrid();
     boolean isSectionHeader();
}
