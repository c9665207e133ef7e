/*
 * Holds one tyre maintenance record as ten public strings, all set by the constructor.
 * TyreMaintenanceListAdapter copies each one into its own text view in a row. The tpms value also
 * picks that cell's text colour.
 */
package com.torbelia.trackvisionidn.Navigation.Maintenance;

public class TyreMaintenanceDataModel
{
    public String tyreNo;
    public String date;
    public String initHealth;
    public String usedMile;
    public String affordMile;
    public String currentHealth;
    public String type;
    public String cost;
    public String remark;
    public String tpms;

    /**
     * Stores each argument as given, with no check or conversion, so numbers and dates stay in
     * whatever text form the caller built.
     */
    public TyreMaintenanceDataModel(String tyreNo, String date, String initHealth, String usedMile, String affordMile, String currentHealth,
                                          String type, String cost, String remark, String tpms)
    {
        this.tyreNo = tyreNo;
        this.date = date;
        this.initHealth = initHealth;
        this.usedMile = usedMile;
        this.affordMile = affordMile;
        this.currentHealth = currentHealth;
        this.type = type;
        this.cost = cost;
        this.remark = remark;
        this.tpms = tpms;
    }
}
