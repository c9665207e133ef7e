package com.torbelia.trackvisionidn.Navigation.Dashboard;

public class FuelConsumptionListDataModel {

    public String vehiclePlateNum;
    public String driverName;
    public String fuelUsage;
    public String reportDate;

    public FuelConsumptionListDataModel(String vP, String dN, String timeS, String reportDate) {
        vehiclePlateNum = vP;
        driverName = dN;
        // The third constructor argument lands in fuelUsage, which the adapter parses as a decimal
        // number unless it is empty.
        fuelUsage = timeS;
        this.reportDate = reportDate;
    }
}
