package com.torbelia.trackvisionidn.GeofencePOI;

import android.util.JsonReader;

import com.torbelia.trackvisionidn.Navigation.Track.ParseJsonVehicleList;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Parses the POI_JSON_URL response into POIDataModel rows. Shape:
 * <pre>
 * {"data":[
 *   {"id":"12", "name":"Depot Shah Alam", "lat":"3.0738", "lng":"101.5183", "icon":"building1.png"},
 *   ...
 * ]}
 * </pre>
 * Keys, all strings (JSON numbers are accepted and kept as their text), in POIDataModel constructor
 * order: "id" → id, "name" → name, "lat" → lat (decimal degrees), "lng" → lng (decimal degrees),
 * "icon" → icon (marker file name, e.g. "petrol1.png"; unknown names get the default marker).
 * name, lat and lng should always be present: the screens parse lat/lng with Double.parseDouble
 * and compare names. Unknown keys, other top-level keys and JSON nulls are skipped (a null leaves
 * the field null). "No POIs" is {"data":[]}.
 */
public class ParsePOI {

    /**
     * Never returns null. The list is empty when the top level is not an object or "data" is not
     * an array; on an IOException the POIs read so far are returned.
     */
    public ArrayList<POIDataModel> getPOI(JsonReader reader) {
        return ParseJsonVehicleList.readData(reader, this::readPOI);
    }

    private POIDataModel readPOI(JsonReader reader) throws IOException {
        String id = null, name = null, lat = null, lng = null, icon = null;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "id":
                    id = ParseJsonVehicleList.nextString(reader);
                    break;
                case "name":
                    name = ParseJsonVehicleList.nextString(reader);
                    break;
                case "lat":
                    lat = ParseJsonVehicleList.nextString(reader);
                    break;
                case "lng":
                    lng = ParseJsonVehicleList.nextString(reader);
                    break;
                case "icon":
                    icon = ParseJsonVehicleList.nextString(reader);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return new POIDataModel(id, name, lat, lng, icon);
    }
}
