package com.torbelia.trackvisionidn.GeofencePOI;

/**
 * One geofence of the account. coordinates holds the polygon as "lat,lng" pairs joined by " | "
 * (space, bar, space), latitude first, for example "3.1390,101.6869 | 3.1400,101.6900 |
 * 3.1380,101.6920". mode picks the colour on the maps: "80" blue, "81" orange, "82" green; any other
 * value is drawn blue, but it must not be null because the maps switch on it.
 */
public class GeofenceDataModel {
    public String name;
    public String coordinates;
    public String mode;

    public GeofenceDataModel(String name, String coordinates, String mode) {
        this.name = name;
        this.coordinates = coordinates;
        this.mode = mode;
    }
}
