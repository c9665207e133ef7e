/*
 * A plain holder for one alarm-history row. Its public string fields are set once by the
 * constructor from the server's JSON, then read directly by the adapter.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

public class AlarmHistoryDataModel {

    public String alarmId;
    public String plateNo;
    public String type;
    public String date;
    public String sentDate;
    public String completeDate;

    public AlarmHistoryDataModel(String alarmId, String plateNo, String type, String date, String sentDate, String completeDate) {

        this.alarmId = alarmId;
        this.plateNo = plateNo;
        this.type = type;
        this.date = date;
        this.sentDate = sentDate;
        this.completeDate = completeDate;
    }
}
