package com.torbelia.trackvisionidn.Navigation.Vehicle;

import android.util.JsonReader;
import android.util.JsonToken;

import com.torbelia.trackvisionidn.Navigation.Track.ParseJsonVehicleList;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Parses the VEHICLE_RATING_JSON_URL response into VehicleDataModel rows. Shape:
 * <pre>
 * {"data":[
 *   {"vehicle_id":"101", "plate_no":"WXY 1234", "safety":"Good", "utilization":"Fair", "fuel":"Poor"},
 *   ...
 * ]}
 * </pre>
 * Keys, all strings, in VehicleDataModel constructor order: "vehicle_id" → vehId, "plate_no" →
 * vehPlate (shown in the row), "safety" → safetyLvl, "utilization" → carUtil, "fuel" → fuelCons.
 * The three ratings are "Good", "Fair" or "Poor" (compared ignoring case; anything else is grey).
 * JSON numbers are accepted as strings. Unknown keys, other top-level keys and JSON nulls are
 * skipped (a null leaves the field null). "No vehicles" is {"data":[]}.
 */
public class ParseJsonVehicle {

    /**
     * Never returns null. The list is empty when the top level is not an object or "data" is not
     * an array; on an IOException the rows read so far are returned.
     */
    public ArrayList<VehicleDataModel> getJsonVehRating(JsonReader reader) {
        return ParseJsonVehicleList.readData(reader, this::readRating);
    }

    private VehicleDataModel readRating(JsonReader reader) throws IOException {
        String vehicleId = null, plate = null, safety = null, utilization = null, fuel = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
            } else if (name.equals("vehicle_id")) {
                vehicleId = reader.nextString();
            } else if (name.equals("plate_no")) {
                plate = reader.nextString();
            } else if (name.equals("safety")) {
                safety = reader.nextString();
            } else if (name.equals("utilization")) {
                utilization = reader.nextString();
            } else if (name.equals("fuel")) {
                fuel = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return new VehicleDataModel(vehicleId, plate, safety, utilization, fuel);
    }
}
