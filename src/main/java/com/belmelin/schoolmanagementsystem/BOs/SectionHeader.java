/*
 * A heading in the main screen's list that carries only its text; isSectionHeader is the only flag
 * that returns true, so it gets the header layout.
 */
package com.belmelin.schoolmanagementsystem.BOs;

public class SectionHeader implements MainRecyclerViewItems {

    private String heading;

    public SectionHeader(String heading) {
        this.heading = heading;
    }

    public String getHeading() {
        return heading;
    }

    @Override
    public boolean isMainCardRow() {
        return false;
    }

    @Override
    public boolean isMainCardGrid() {
        return false;
    }

    @Override
    public boolean isSectionHeader() {
        return true;
    }
}
