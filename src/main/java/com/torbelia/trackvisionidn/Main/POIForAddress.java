/*
 * Turns a coordinate into a readable place label by finding the nearest point of interest within 3
 * km. Distance is measured with the haversine great-circle formula on an Earth radius of 6371 km.
 * Coordinates arrive as strings and are parsed on each comparison, and an empty list or no POI in
 * range yields an empty string.
 */
package com.torbelia.trackvisionidn.Main;

import com.torbelia.trackvisionidn.GeofencePOI.POIDataModel;

import java.util.ArrayList;
import java.util.Locale;

public class POIForAddress {

    //Returns the name of the nearest POI within 3 KM of the lat lng, with its distance
    public static String checkPOIForAddress(String lat, String lng, ArrayList<POIDataModel> poiDataModelArrayList) {
        String address = "";
        // -1 marks that no POI in range has been found yet; on equal distances the later POI in
        // the list wins because of the <= test.
        double dMax = -1;
        for (int i = 0; i < poiDataModelArrayList.size(); i++) {
            // An entry whose coordinates are missing or fail to parse throws here and is skipped.
            try {
                double d = calcPOIDistance(poiDataModelArrayList.get(i).lat, poiDataModelArrayList.get(i).lng, lat, lng);
                if (d <= 3) {
                    if (dMax == -1) {
                        dMax = d;
                        address = poiDataModelArrayList.get(i).name;
                    } else if (d <= dMax) {
                        dMax = d;
                        address = poiDataModelArrayList.get(i).name;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        if (dMax != -1) {
            // Examples: 0.456 km rounds to 0.46 and gives "Name (Distance 0.46 KM)"; 2.345 km
            // becomes round(23.45) = 23, then 2.3, giving "Nearby Name (2.3 KM)".
            if (dMax <= 1) {
                double dResult = Math.round(dMax * 100);
                dResult = dResult / 100;
                // A POI whose distance rounds to zero returns only its name.
                if (dResult == 0) {
                    return address;
                }
                address = address + " (Distance " + String.format(Locale.getDefault(), "%.2f", dResult) + " KM)";
            } else {
                double rounded = Math.round(dMax * 10) / 10.0;
                address = "Nearby " + address + " (" + rounded + " KM)";
            }
        }
        return address;
    }

    /**
     * Returns the distance in kilometres between two points given as decimal-degree strings; a is
     * the haversine of the central angle and c the angle itself.
     */
    static private double calcPOIDistance(String lat1, String lon1, String lat2, String lon2) {
        double R = 6371;
        double dLat = POIForAddress.toRad((Double.parseDouble(lat2) - Double.parseDouble(lat1)));
        double dLon = POIForAddress.toRad((Double.parseDouble(lon2) - Double.parseDouble(lon1)));
        double l1 = POIForAddress.toRad((Double.parseDouble(lat1)));
        double l2 = POIForAddress.toRad((Double.parseDouble(lat2)));
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.sin(dLon / 2) * Math.sin(dLon / 2) * Math.cos(l1) * Math.cos(l2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return R * c;
    }

    static private double toRad(double degree) {
        return degree * Math.PI / 180;
    }

}
