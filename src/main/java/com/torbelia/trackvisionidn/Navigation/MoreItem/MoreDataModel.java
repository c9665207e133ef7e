package com.torbelia.trackvisionidn.Navigation.MoreItem;

/**
 * One row of the "more" menu: an icon resource and its label.
 */
public class MoreDataModel {

    private int rowImage;
    private String rowText;

    public MoreDataModel(int rowImage, String rowText) {
        this.rowImage = rowImage;
        this.rowText = rowText;
    }

    public int getRowImage() {
        return rowImage;
    }

    public String getRowText() {
        return rowText;
    }
}
