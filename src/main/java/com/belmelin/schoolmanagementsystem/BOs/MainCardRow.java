/*
 * A full-width card on the main screen holding an image resource id and its label; isMainCardRow
 * is the only flag that returns true, which picks the row layout.
 */
package com.belmelin.schoolmanagementsystem.BOs;

public class MainCardRow implements MainRecyclerViewItems {

    private int imgId;
    private String txt;

    public MainCardRow(int imgId, String txt) {
        this.imgId = imgId;
        this.txt = txt;
    }

    public int getImgId() {
        return imgId;
    }

    public String getTxt() {
        return txt;
    }

    @Override
    public boolean isMainCardRow() {
        return true;
    }

    @Override
    public boolean isMainCardGrid() {
        return false;
    }

    @Override
    public boolean isSectionHeader() {
        return false;
    }
}
