package com.torbelia.trackvisionidn.GeofencePOI;

import android.util.JsonReader;
import android.util.JsonToken;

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
        ArrayList<POIDataModel> poiList = new ArrayList<>();
        try {
            if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equals("data") && reader.peek() == JsonToken.BEGIN_ARRAY) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                                poiList.add(readPOI(reader));
                            } else {
                                reader.skipValue();
                            }
                        }
                        reader.endArray();
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return poiList;
    }

    private POIDataModel readPOI(JsonReader reader) throws IOException {
        String id = null, name = null, lat = null, lng = null, icon = null;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "id":
                    id = nextString(reader);
                    break;
                case "name":
                    name = nextString(reader);
                    break;
                case "lat":
                    lat = nextString(reader);
                    break;
                case "lng":
                    lng = nextString(reader);
                    break;
                case "icon":
                    icon = nextString(reader);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return new POIDataModel(id, name, lat, lng, icon);
    }

    /**
     * A JSON null gives null. nextString also accepts numbers and returns their text.
     */
    private static String nextString(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        return reader.nextString();
    }
}
