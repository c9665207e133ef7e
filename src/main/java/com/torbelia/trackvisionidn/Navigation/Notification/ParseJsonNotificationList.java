/*
 * Streams a JSON reply shaped like {"data": [ {...}, ... ]} into a list of
 * NotificationListDataModel, one per object in the data array. Other top-level keys, a null or
 * non-array data value, and array elements that are not objects are all consumed with skipValue.
 * Each entry's values collect in the public fields, which resetGlobalVariable clears at the start
 * of every object. The model is built once that object's keys run out. An IOException is printed,
 * and whatever was collected up to then is returned.
 */
package com.torbelia.trackvisionidn.Navigation.Notification;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public class ParseJsonNotificationList {
    /**
     * Scratch state shared by every entry of a parse, so one instance can read only one stream at
     * a time.
     */
    public String id;
    public String type;
    public String description;
    public String datetime;
    public String check;
    public String title;
    public String deviceId;
    public String location;

    /**
     * Leaves the reader open for the caller to close. If the top level is not an object, nothing
     * is consumed and an empty list is returned.
     */
    public ArrayList<NotificationListDataModel> getJsonData(JsonReader reader) {
        ArrayList<NotificationListDataModel> notificationList = new ArrayList<>();
        String name;

        try {
            JsonToken peek = reader.peek();

            if (peek == JsonToken.BEGIN_OBJECT) {
                reader.beginObject();

                while (reader.hasNext()) {
                    name = reader.nextName();

                    // Only "data" is read. Any other key's value, however nested, is consumed
                    // whole so the next nextName lands on a name.
                    if (name.equals("data")) {
                        peek = reader.peek();

                        // A null or non-array data value is skipped and gives an empty list, not
                        // an error.
                        if (peek != JsonToken.NULL) {
                            peek = reader.peek();

                            if (peek == JsonToken.BEGIN_ARRAY) {
                                reader.beginArray();

                                while (reader.hasNext()) {
                                    peek = reader.peek();

                                    if (peek == JsonToken.BEGIN_OBJECT) {
                                        reader.beginObject();
                                        // Clearing before each object stops a missing key from
                                        // inheriting the previous entry's value. If entry one has
                                        // location "A" and entry two has none, entry two gets
                                        // null, not "A".
                                        resetGlobalVariable();

                                        while (reader.hasNext()) {
                                            name = reader.nextName();

                                            // null values are skipped so the reader stays in step
                                            if (name.equals("id")) {
                                                peek = reader.peek();
                                                if (peek != JsonToken.NULL) {
                                                    // nextString also returns a number as its text, so a
                                                    // numeric id such as 42 becomes "42".
                                                    id = reader.nextString();
                                                } else {
                                                    reader.skipValue();
                                                }
                                            } else if (name.equals("type")) {
                                                peek = reader.peek();
                                                if (peek != JsonToken.NULL) {
                                                    type = reader.nextString();
                                                } else {
                                                    reader.skipValue();
                                                }
                                            } else if (name.equals("description")) {
                                                peek = reader.peek();
                                                if (peek != JsonToken.NULL) {
                                                    // The JSON key description feeds the model's
                                                    // content, and datetime feeds its time.
                                                    description = reader.nextString();
                                                } else {
                                                    reader.skipValue();
                                                }
                                            } else if (name.equals("datetime")) {
                                                peek = reader.peek();
                                                if (peek != JsonToken.NULL) {
                                                    datetime = reader.nextString();
                                                } else {
                                                    reader.skipValue();
                                                }
                                            } else if (name.equals("check")) {
                                                peek = reader.peek();
                                                if (peek != JsonToken.NULL) {
                                                    check = reader.nextString();
                                                } else {
                                                    reader.skipValue();
                                                }
                                            } else if (name.equals("title")) {
                                                peek = reader.peek();
                                                if (peek != JsonToken.NULL) {
                                                    title = reader.nextString();
                                                } else {
                                                    reader.skipValue();
                                                }
                                            } else if (name.equals("deviceid")) {
                                                // The key is matched exactly in lower case, so a
                                                // "deviceId" key would fall through to skipValue.
                                                peek = reader.peek();
                                                if (peek != JsonToken.NULL) {
                                                    deviceId = reader.nextString();
                                                } else {
                                                    reader.skipValue();
                                                }
                                            } else if (name.equals("location")) {
                                                peek = reader.peek();
                                                if (peek != JsonToken.NULL) {
                                                    location = reader.nextString();
                                                } else {
                                                    reader.skipValue();
                                                }
                                            } else {
                                                // Unknown keys are skipped whole, so extra fields in
                                                // the reply do not break parsing.
                                                reader.skipValue();
                                            }
                                        }

                                        // Built after the last key, so key order inside an object
                                        // does not matter. Any key that is absent or null stays
                                        // null in the model.
                                        notificationList.add(new NotificationListDataModel(id, type, description, datetime, check, title, deviceId, location));

                                        reader.endObject();
                                    } else {
                                        // Elements that are not objects, such as a bare string or
                                        // null in the array, are skipped without adding a row.
                                        reader.skipValue();
                                    }


                                }

                                reader.endArray();
                            } else {
                                reader.skipValue();
                            }
                        } else {
                            reader.skipValue();
                        }
                    } else {
                        reader.skipValue();
                    }
                }

                reader.endObject();
            }

        } catch (IOException e) {
            // Entries added before the failure stay in the returned list; the half-read entry is
            // lost.
            e.printStackTrace();
        }

        return notificationList;
    }

    /**
     * Sets every scratch field to null; called at the start of each data object.
     */
    private void resetGlobalVariable() {
        id = null;
        type = null;
        description = null;
        datetime = null;
        check = null;
        title = null;
        deviceId = null;
        location = null;
    }
}
