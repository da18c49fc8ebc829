package com.belmelin.schoolmanagementsystem.BOs;

/**
 * The same card as MainCardRow, shown as one cell of the grid instead of a full-width row.
 */
public class MainCardGrid extends MainCardRow {

    public MainCardGrid(int imgId, String txt) {
        super(imgId, txt);
    }

    @Override
    public boolean isMainCardRow() {
        return false;
    }

    @Override
    public boolean isMainCardGrid() {
        return true;
    }
}
