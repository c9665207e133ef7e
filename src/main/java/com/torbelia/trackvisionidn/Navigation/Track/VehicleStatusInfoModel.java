/*
 * Holds the text of one legend row: a title plus five text slots, set through the constructor and
 * changeable through one setter per field.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

public class VehicleStatusInfoModel {
    /**
     * The fields are package-private; the activity in this package passes empty strings for slots
     * a row does not use.
     */
    String rowTitle, rowText, rowText2, rowText3, rowText4, rowText5;

    public VehicleStatusInfoModel(String rowTitle, String rowText, String rowText2, String rowText3,String rowText4,String rowText5) {
        this.rowTitle = rowTitle;
        this.rowText = rowText;
        this.rowText2 = rowText2;
        this.rowText3 = rowText3;
        this.rowText4 = rowText4;
        this.rowText5 = rowText5;
    }

    public String getTitleText() {
        return this.rowTitle;
    }
    public String getRowText() {
        return this.rowText;
    }
    public String getRowText2() {
        return this.rowText2;
    }
    public String getRowText3() {
        return this.rowText3;
    }
    public String getRowText4() {
        return this.rowText4;
    }
    public String getRowText5() {
        return this.rowText5;
    }

    /**
     * Sets the same field that getTitleText returns, despite the different name.
     */
    public void setHeaderTitle(String t) {
        this.rowTitle = t;
    }
    public void setRowText(String t) {
        this.rowText = t;
    }
    public void setRowText2(String t) {
        this.rowText2 = t;
    }
    public void setRowText3(String t) {
        this.rowText3 = t;
    }
    public void setRowText4(String t) {
        this.rowText4 = t;
    }
    public void setRowText5(String t) {
        this.rowText5 = t;
    }
}
