package com.torbelia.trackvisionidn.GeofencePOI;

import android.util.JsonReader;

import com.torbelia.trackvisionidn.Navigation.Track.ParseJsonVehicleList;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Parses the GEOFENCE_JSON_URL response into GeofenceDataModel rows. Shape:
 * <pre>
 * {"data":[
 *   {"name":"Port Klang Yard", "coordinates":"3.0010,101.3900 | 3.0050,101.3950 | 2.9990,101.3980", "mode":"81"},
 *   ...
 * ]}
 * </pre>
 * Keys, all strings, in GeofenceDataModel constructor order: "name" → name (label, search);
 * "coordinates" → coordinates, the polygon as "lat,lng" pairs joined by exactly " | " (space, bar,
 * space), latitude first, at least one pair (the maps split on " \\| " then "," and parse each
 * number); "mode" → mode, "80" blue, "81" orange, "82" green (required: the maps switch on it, so
 * null would crash them). Unknown keys, other top-level keys and JSON nulls are skipped. "No
 * geofences" is {"data":[]}.
 */
public class ParseGeofence {

    /**
     * Never returns null. The list is empty when the top level is not an object or "data" is not
     * an array; on an IOException the geofences read so far are returned.
     */
    public ArrayList<GeofenceDataModel> getGeofence(JsonReader reader) {
        return ParseJsonVehicleList.readData(reader, this::readGeofence);
    }

    private GeofenceDataModel readGeofence(JsonReader reader) throws IOException {
        String name = null, coordinates = null, mode = null;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "name":
                    name = ParseJsonVehicleList.nextString(reader);
                    break;
                case "coordinates":
                    coordinates = ParseJsonVehicleList.nextString(reader);
                    break;
                case "mode":
                    mode = ParseJsonVehicleList.nextString(reader);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return new GeofenceDataModel(name, coordinates, mode);
    }
}
