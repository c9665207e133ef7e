/*
 * Reads a playback response shaped as {"data":[{...},...]} with Android's streaming JsonReader and
 * turns the elements of that array into GPSPosition objects. Parsed values are kept in instance
 * fields that persist from one element to the next and across calls on the same instance. A
 * position is emitted only when a non-null Address value is read. Anything that does not match the
 * expected shape is skipped so the reader stays positioned on the next token.
 */
package com.torbelia.trackvisionidn.Navigation.Playback;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public class ParseJsonHP {

    /**
     * @Content :   Class for fetch out history playback details
     */

    public String dateTime, lat, log, idling, parking, speed, address;
    /**
     * Last Direction and Mileage read; they start at 0 and keep older values when a later element
     * omits them.
     */
    public int direction;
    public double mileage;

    /**
     * Returns the positions in array order. The list is empty when the top-level value is not an
     * object, when data is null or not an array, or when no element has a non-null Address.
     */
    public ArrayList<GPSPosition> getHP(JsonReader jsonReader) {
        ArrayList<GPSPosition> gpsPositionArrayList = new ArrayList<>();
        try {
            JsonToken jsonToken = jsonReader.peek();
            if (jsonToken == JsonToken.BEGIN_OBJECT) {
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String name = jsonReader.nextName();
                    if (name.equals("data") && jsonReader.peek() != JsonToken.NULL) {
                        if (jsonReader.peek() == JsonToken.BEGIN_ARRAY) {
                            jsonReader.beginArray();
                            while (jsonReader.hasNext()) {
                                if (jsonReader.peek() == JsonToken.BEGIN_OBJECT) {
                                    jsonReader.beginObject();
                                    while (jsonReader.hasNext()) {
                                        String category = jsonReader.nextName();
                                        // A key whose value is non-null is stored in its field. A
                                        // null value or an unknown key falls through to skipValue
                                        // below, so its value is still consumed.
                                        if (category.equals("Datetime") && jsonReader.peek() != JsonToken.NULL) {
                                            dateTime = jsonReader.nextString();
                                            continue;
                                        } else if (category.equals("Latitude") && jsonReader.peek() != JsonToken.NULL) {
                                            lat = jsonReader.nextString();
                                            continue;
                                        } else if (category.equals("Longitude") && jsonReader.peek() != JsonToken.NULL) {
                                            log = jsonReader.nextString();
                                            continue;
                                        } else if (category.equals("Idling") && jsonReader.peek() != JsonToken.NULL) {
                                            idling = jsonReader.nextString();
                                            continue;
                                        } else if (category.equals("Parking") && jsonReader.peek() != JsonToken.NULL) {
                                            parking = jsonReader.nextString();
                                            continue;
                                        } else if (category.equals("Speed") && jsonReader.peek() != JsonToken.NULL) {
                                            speed = jsonReader.nextString();
                                            continue;
                                        } else if (category.equals("Direction") && jsonReader.peek() != JsonToken.NULL) {
                                            // Direction is read as an int and Mileage as a double;
                                            // JsonReader accepts either a JSON number or a numeric
                                            // string for these.
                                            direction = jsonReader.nextInt();
                                            continue;
                                        } else if (category.equals("Mileage") && jsonReader.peek() != JsonToken.NULL) {
                                            mileage = jsonReader.nextDouble();
                                            continue;
                                        } else if (category.equals("Address") && jsonReader.peek() != JsonToken.NULL) {
                                            address = jsonReader.nextString();
                                            // Address acts as the end-of-record marker. The
                                            // position is built from whatever the fields hold at
                                            // this moment, so keys after Address in the same
                                            // object feed the next position, and keys missing from
                                            // an object reuse earlier values. Example:
                                            // [{Latitude:"1",Speed:"40",Address:"A"},{Latitude:"2",Address:"B"}]
                                            // gives two positions; the second has latitude "2" but
                                            // speed "40" from the first element.
                                            gpsPositionArrayList.add(new GPSPosition(dateTime, lat, log, idling, parking, direction, speed, mileage, address));
                                            continue;
                                        }
                                        jsonReader.skipValue();
                                    }
                                    jsonReader.endObject();
                                } else {
                                    // Array elements that are not objects are skipped whole.
                                    jsonReader.skipValue();
                                }
                            }
                            jsonReader.endArray();
                        } else {
                            jsonReader.skipValue();
                        }
                    } else {
                        /* Skip any other top-level value so the reader stays in sync */
                        jsonReader.skipValue();
                    }
                }
                jsonReader.endObject();
            }
        } catch (IOException e) {
            // On a read error, the positions collected before the failure are still returned.
            e.printStackTrace();
        }
        return gpsPositionArrayList;
    }
}
