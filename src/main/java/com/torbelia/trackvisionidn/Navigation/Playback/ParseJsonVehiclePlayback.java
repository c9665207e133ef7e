package com.torbelia.trackvisionidn.Navigation.Playback;

import android.util.JsonReader;
import android.util.JsonToken;

import com.torbelia.trackvisionidn.Navigation.Track.ParseJsonVehicleList;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Parses the HP_LIST_JSON_URL response into the playback vehicle list. It is the same response
 * that Track/ParseJsonVehicleList.getPlateNo reads, and these two keys mean the same there:
 * <pre>
 * {"data":[{"DeviceID":"860000000000001", "VehicleID":"101", "PlateNo":"WXY 1234", "Driver":"Ali",
 *           "FleetGroup":["North"], "HpNumber":"+60123456789", "IcNumber":"800101-10-1234"}]}
 * </pre>
 * VehicleID s (sent to HP_JSON_URL when the route is loaded) → vehicleId, PlateNo s → vehiclePlate
 * (an absent or null plate gives "-", since the list is searched by plate). JSON numbers are
 * accepted as strings. The other keys, other top-level keys and JSON nulls are skipped. "No
 * vehicles" is {"data":[]}.
 */
public class ParseJsonVehiclePlayback {

    /**
     * Never returns null. The list is empty when the top level is not an object or "data" is not
     * an array; on an IOException the vehicles read so far are returned.
     */
    public ArrayList<VehiclePlaybackDataModel> getJsonPlayback(JsonReader reader) {
        return ParseJsonVehicleList.readData(reader, this::readVehicle);
    }

    private VehiclePlaybackDataModel readVehicle(JsonReader reader) throws IOException {
        String vehicleId = null, vehiclePlate = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
            } else if (name.equals("VehicleID")) {
                vehicleId = reader.nextString();
            } else if (name.equals("PlateNo")) {
                vehiclePlate = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return new VehiclePlaybackDataModel(vehicleId, vehiclePlate != null ? vehiclePlate : "-");
    }
}
