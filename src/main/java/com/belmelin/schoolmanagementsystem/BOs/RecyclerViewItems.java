/*
 * Declares three boolean queries each list item answers about its row kind.
 */
package com.belmelin.schoolmanagementsystem.BOs;

public interface RecyclerViewItems {
    boolean isSimpleText();
    boolean isStdListRow();

    boolean isFeeDetailList();
}
