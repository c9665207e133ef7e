/*
 * Plain holder for one notification row, created by ParseJsonNotificationList. The constructor
 * takes type second and content third, unlike the field order, so arguments must follow the
 * parameter list.
 */
package com.torbelia.trackvisionidn.Navigation.Notification;

public class NotificationListDataModel {
    public String id;
    public String content;
    public String time;
    public String check;
    public String title;
    public String deviceId;
    public String type;
    public String location;

    public NotificationListDataModel(String id, String type, String content, String time, String check, String title, String deviceId, String location)
    {
        this.id = id;
        this.type = type;
        this.content = content;
        this.time = time;
        this.check = check;
        this.title = title;
        this.deviceId = deviceId;
        this.location = location;
    }

}
