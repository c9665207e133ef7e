/*
 * Holds one row of maintenance data in public string fields, with three constructors for three
 * shapes of data. These are a maintenance record, a vehicle's fixed document dates with their day
 * counts, and a date-type and label pair. Each constructor fills only its own fields and leaves
 * the rest null, so code that reads a model must know which shape it holds. setColorText maps a
 * number of days left to a display color.
 */
package com.torbelia.trackvisionidn.Navigation.Maintenance;

import android.graphics.Color;

public class MaintenanceDataModel {

    // Maintenance record
    public String vehicleId;
    public String mType;
    public String date;
    public String current_mile;
    public String affordable_mile;
    public String remaining_mile;
    public String cost;
    public String description;
    public String supplier;

    /**
     * Set only by the two-string constructor.
     */
    public String dateType;
    public String dateTV;

    // Fixed maintenance dates per vehicle
    public String vehiclePlate;
    public String permitDate;
    public String permitDays;
    public String roadTaxDate;
    public String roadTaxDays;
    public String SGPRoadTaxDate;
    public String SGPRoadTaxDays;
    public String puspakomDate;
    public String puspakomDays;
    public String insuranceDate;
    public String insuranceDays;
    public String serviceDate;
    public String serviceDays;

    /**
     * Leaves the plate and all the document date and day fields null.
     */
    public MaintenanceDataModel(String vehicleId, String mType, String date, String current_mile,
                                String affordable_mile, String remaining_mile, String cost, String description, String supplier) {
        this.vehicleId = vehicleId;
        this.mType = mType;
        this.date = date;
        this.current_mile = current_mile;
        this.affordable_mile = affordable_mile;
        this.remaining_mile = remaining_mile;
        this.cost = cost;
        this.description = description;
        this.supplier = supplier;
    }

    // For Fixed Maintenance
    public MaintenanceDataModel(String vehicleId, String vehiclePlate,
                                String permitDate, String permitDays,
                                String roadTaxDate, String roadTaxDays,
                                String SGPRoadTaxDate, String SGPRoadTaxDays,
                                String puspakomDate, String puspakomDays,
                                String insuranceDate, String insuranceDays,
                                String serviceDate, String serviceDays,
                                String remaining_mile) {
        this.vehicleId = vehicleId;
        this.vehiclePlate = vehiclePlate;
        this.permitDate = permitDate;
        this.permitDays = permitDays;
        this.roadTaxDate = roadTaxDate;
        this.roadTaxDays = roadTaxDays;
        this.SGPRoadTaxDate = SGPRoadTaxDate;
        this.SGPRoadTaxDays = SGPRoadTaxDays;
        this.puspakomDate = puspakomDate;
        this.puspakomDays = puspakomDays;
        this.insuranceDate = insuranceDate;
        this.insuranceDays = insuranceDays;
        this.serviceDate = serviceDate;
        this.serviceDays = serviceDays;
        this.remaining_mile = remaining_mile;
    }

    public MaintenanceDataModel(String dateType, String dateTV) {
        this.dateType = dateType;
        this.dateTV = dateTV;
    }

    /**
     * Returns a color int and changes no field. The thresholds are tested from low to high: a
     * value of 3, 0 or any negative number gives the first color, 7 to 13 gives the second, and 14
     * or more gives the third. The color string is parsed on every call.
     */
    public int setColorText(int leftDays) {
        if (leftDays < 7) {
            return Color.parseColor("#d9534f");
        } else if (leftDays < 14) {
            return Color.parseColor("#ffb300");
        } else {
            return Color.parseColor("#9e9e9e");
        }
    }
}
