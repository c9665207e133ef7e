/*
 * Holds one idling report row as display strings. The six-argument constructor fills duration,
 * address and url for the report list, while the other sets id and the stopped flag and leaves
 * those three null.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

class IdlingReportDataModel {

    public String id,plateNo,sDateTime,eDateTime,duration,address,url;
    /**
     * Package-private, and false unless the second constructor sets it.
     */
    boolean stopped;


    public IdlingReportDataModel(String plateNo, String sDateTime, String eDateTime, String duration, String address, String url) {
        this.plateNo = plateNo;
        this.sDateTime = sDateTime;
        this.eDateTime = eDateTime;
        this.duration = duration;
        this.address = address;
        this.url = url;
    }
    public IdlingReportDataModel(String id,String plateNo, String sDateTime, String eDateTime, boolean stopped) {
        this.id = id;
        this.plateNo = plateNo;
        this.sDateTime = sDateTime;
        this.eDateTime = eDateTime;
        this.stopped = stopped;
    }
}
