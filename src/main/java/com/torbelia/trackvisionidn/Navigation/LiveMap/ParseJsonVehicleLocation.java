/*
 * Parses a JSON reply of the form {"data":[{...},...]} into a list of VehicleLocationDataModel,
 * one model per object in the data array, either as vehicle positions (getMapData) or as workshops
 * (getWorkShop). Both methods walk the same shape with the streaming JsonReader, skipping every
 * other top-level key and any array element that is not an object. For each record the values are
 * first collected into this instance's public fields, which resetGlobalVariable clears before each
 * object, and then passed to a model constructor. Because these fields are shared scratch state,
 * one instance must not parse two readers at once.
 */
package com.torbelia.trackvisionidn.Navigation.LiveMap;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public class ParseJsonVehicleLocation {
    /**
     * Scratch fields for the record currently being parsed; being public, they still hold the last
     * record's values after a parse returns.
     */
    public String deviceID;
    public String plateNo;
    public String mileage;
    public String totalMileage;
    public String ignition;
    public String dateTime;
    public String longitude;
    public String latitude;
    public String address;
    public String located;
    public String direction;
    public String speed;
    public String fuel;
    public String fuelPercent;
    public String power;
    public String antenna;
    public String pto;
    public String geofence;
    public String geofenceName;
    public String timezone;
    public String temperature;
    public String temperature2;
    public String firstDrive;
    public String voltage;

    //workshop tracker..
    public String id;
    public String name;
    public String type;
    public String hp_number;
    public String rating;
    public String remark;
    /**
     * sp_code and sv_code hold only the most recent element read from their arrays; the full
     * arrays go into spec_code and service_code.
     */
    public String sp_code;
    /**
     * Both lists start null but every reset replaces them with new empty lists, so once a record
     * has been parsed they are never null.
     */
    public ArrayList<String> spec_code = null;
    public String sv_code;
    public ArrayList<String> service_code = null;

    /**
     * Only a top-level object is read; any other top-level token leaves the reader untouched and
     * an empty list is returned. On IOException the list holds the records added before the
     * failure.
     */
    public ArrayList<VehicleLocationDataModel> getMapData(JsonReader reader) {
        ArrayList<VehicleLocationDataModel> arrayList = new ArrayList<>();
        try {
            if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String value = reader.nextName();
                    // A "data" key whose value is JSON null goes to the outer skipValue like any
                    // unknown key, so {"data":null} yields an empty list.
                    if (value.equals("data") && reader.peek() != JsonToken.NULL) {
                        // A data value that is not an array, e.g. an object, is skipped whole and
                        // the list stays empty.
                        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                            reader.beginArray();
                            while (reader.hasNext()) {
                                //Check if the json element are start with an object
                                if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                                    reader.beginObject();

                                    //reset the values in the variable
                                    resetGlobalVariable();
                                    while (reader.hasNext()) {
                                        //get all the name in the object and check the name is match to the element we need and parse into variable
                                        String name = reader.nextName();
                                        // Each key is taken only when its value is not JSON null;
                                        // a null value falls through to skipValue and the field
                                        // stays null from the reset. nextString also returns
                                        // numbers in string form, so "Speed": 60 gives "60".
                                        if(name.equals("DeviceID") && reader.peek() != JsonToken.NULL){
                                            deviceID = reader.nextString();
                                        }
                                        else if(name.equals("PlateNo") && reader.peek() != JsonToken.NULL){
                                            plateNo = reader.nextString();
                                        }
                                        else if(name.equals("Mileage") && reader.peek() != JsonToken.NULL){
                                            mileage = reader.nextString();
                                        }
                                        else if(name.equals("OriMileage") && reader.peek() != JsonToken.NULL){
                                            // "OriMileage" fills totalMileage, kept separate from
                                            // the "Mileage" value.
                                            totalMileage = reader.nextString();
                                        }
                                        else if(name.equals("Ignition") && reader.peek() != JsonToken.NULL){
                                            ignition = reader.nextString();
                                        }
                                        else if(name.equals("Datetime") && reader.peek() != JsonToken.NULL){
                                            dateTime = reader.nextString();
                                        }
                                        else if(name.equals("Longitude") && reader.peek() != JsonToken.NULL){
                                            longitude = reader.nextString();
                                        }
                                        else if(name.equals("Latitude") && reader.peek() != JsonToken.NULL){
                                            latitude = reader.nextString();
                                        }
                                        else if(name.equals("Address") && reader.peek() != JsonToken.NULL){
                                            address = reader.nextString();
                                        }
                                        else if(name.equals("Located") && reader.peek() != JsonToken.NULL){
                                            located = reader.nextString();
                                        }
                                        else if(name.equals("Direction") && reader.peek() != JsonToken.NULL){
                                            direction = reader.nextString();
                                        }
                                        else if(name.equals("Speed") && reader.peek() != JsonToken.NULL){
                                            speed = reader.nextString();
                                        }
                                        else if(name.equals("rtfuel") && reader.peek() != JsonToken.NULL){
                                            fuel = reader.nextString();
                                        }
                                        else if(name.equals("Fuellvl") && reader.peek() != JsonToken.NULL){
                                            fuelPercent = reader.nextString();
                                        }
                                        else if(name.equals("Fuel") && reader.peek() != JsonToken.NULL){
                                            fuel = reader.nextString();
                                        }
                                        else if(name.equals("Fuelvl") && reader.peek() != JsonToken.NULL){
                                            fuelPercent = reader.nextString();
                                        }
                                        else if(name.equals("Power") && reader.peek() != JsonToken.NULL){
                                            power = reader.nextString();
                                        }
                                        else if(name.equals("Antenna") && reader.peek() != JsonToken.NULL){
                                            antenna = reader.nextString();
                                        }
                                        else if(name.equals("PTO") && reader.peek() != JsonToken.NULL){
                                            // PTO must be a JSON boolean and is stored as "true"
                                            // or "false"; nextBoolean throws IllegalStateException
                                            // on any other token, which the IOException handler
                                            // below does not catch.
                                            pto = String.valueOf(reader.nextBoolean());
                                        }
                                        else if(name.equals("Geofence") && reader.peek() != JsonToken.NULL){
                                            geofence = reader.nextString();
                                        }
                                        else if(name.equals("GeofenceName") && reader.peek() != JsonToken.NULL){
                                            geofenceName = reader.nextString();
                                        }
                                        else if(name.equals("timezone") && reader.peek() != JsonToken.NULL){
                                            timezone = reader.nextString();
                                        }
                                        else if(name.equals("Temperature") && reader.peek() != JsonToken.NULL){
                                            temperature = reader.nextString();
                                        }
                                        else if(name.equals("Temperature2") && reader.peek() != JsonToken.NULL){
                                            temperature2 = reader.nextString();
                                        }
                                        else if(name.equals("FirstDrive") && reader.peek() != JsonToken.NULL){
                                            firstDrive = reader.nextString();
                                        }
                                        else if(name.equals("Voltage") && reader.peek() != JsonToken.NULL){
                                            voltage = reader.nextString();
                                        }
                                        else {
                                            // Unknown keys must be skipped so the reader moves
                                            // past their value, nested objects or arrays included,
                                            // before the next nextName call.
                                            reader.skipValue();
                                        }
                                    }

                                    //set all the variable into vehicle location data model
                                    VehicleLocationDataModel mapData = new VehicleLocationDataModel(deviceID, plateNo, mileage, totalMileage, ignition, dateTime, longitude, latitude
                                    , address, located, direction, speed, fuel, fuelPercent, power, antenna, pto, geofence, geofenceName, timezone, temperature, temperature2
                                    , firstDrive, voltage, "");

                                    //add this data model into vehicle location data model array list
                                    arrayList.add(mapData);

                                    //end the json element object
                                    reader.endObject();

                                } else {
                                    // Elements that are not objects, e.g. a bare string in the
                                    // array, are skipped without adding a model.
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
                }
                reader.endObject();
                return arrayList;
            }
        } catch (IOException e) {
            // The error is printed and not rethrown, so a read failure part way through the array
            // still returns the records parsed so far.
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Same traversal as getMapData, but reads workshop keys and builds models with the
     * eleven-argument constructor. With a non-object top level it returns an empty list; on
     * IOException it returns the records parsed so far.
     */
    public ArrayList<VehicleLocationDataModel> getWorkShop(JsonReader reader) {
        ArrayList<VehicleLocationDataModel> arrayList = new ArrayList<>();
        try {
            if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String value = reader.nextName();
                    if (value.equals("data") && reader.peek() != JsonToken.NULL) {
                        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                            reader.beginArray();
                            while (reader.hasNext()) {
                                //Check if the json element are start with an object
                                if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                                    reader.beginObject();

                                    //reset all variable in this class
                                    resetGlobalVariable();
                                    while (reader.hasNext()) {
                                        //get all the name in the object and check the name is match to the element we need and parse into variable
                                        String name = reader.nextName();
                                        if(name.equals("id") && reader.peek() != JsonToken.NULL){
                                            id = reader.nextString();
                                        }
                                        else if(name.equals("name") && reader.peek() != JsonToken.NULL){
                                            // this. is required because the local variable name,
                                            // holding the key, shadows the field.
                                            this.name = reader.nextString();
                                        }
                                        else if(name.equals("type") && reader.peek() != JsonToken.NULL){
                                            type = reader.nextString();
                                        }
                                        else if(name.equals("address") && reader.peek() != JsonToken.NULL){
                                            address = reader.nextString();
                                        }
                                        else if(name.equals("latitude") && reader.peek() != JsonToken.NULL){
                                            // Coordinates go into the same latitude and longitude
                                            // fields getMapData uses; longitude is filled from the
                                            // "logitude" key only.
                                            latitude = reader.nextString();
                                        }
                                        else if(name.equals("logitude") && reader.peek() != JsonToken.NULL){
                                            longitude = reader.nextString();
                                        }
                                        else if(name.equals("hp_number") && reader.peek() != JsonToken.NULL){
                                            hp_number = reader.nextString();
                                        }
                                        else if(name.equals("rating") && reader.peek() != JsonToken.NULL){
                                            rating = reader.nextString();
                                        }
                                        else if(name.equals("remark") && reader.peek() != JsonToken.NULL){
                                            remark = reader.nextString();
                                        }
                                        else if(name.equals("speciality_code") && reader.peek() != JsonToken.NULL){
                                            // Only an array value is read; each element goes
                                            // through nextString, so numbers become strings, e.g.
                                            // ["A1", 7] gives "A1" and "7". A new list replaces
                                            // the one from the reset, so if the key repeats within
                                            // one object only the last array is kept.
                                            if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                                                spec_code = new ArrayList<>();
                                                reader.beginArray();
                                                while (reader.hasNext()) {
                                                    sp_code = reader.nextString();
                                                    spec_code.add(sp_code);
                                                }
                                                reader.endArray();
                                            }
                                        }
                                        else if(name.equals("service_code") && reader.peek() != JsonToken.NULL){
                                            if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                                                // Same rules as the speciality codes: a new list per
                                                // array, elements read as strings, numbers included.
                                                service_code = new ArrayList<>();
                                                reader.beginArray();
                                                while (reader.hasNext()) {
                                                    sv_code = reader.nextString();
                                                    service_code.add(sv_code);
                                                }
                                                reader.endArray();
                                            }
                                        }
                                        else {
                                            // Any other key, including the vehicle keys getMapData
                                            // reads, is skipped, so those fields stay null for
                                            // workshop records.
                                            reader.skipValue();
                                        }
                                    }

                                    //set all the workshop value into data model
                                    VehicleLocationDataModel mapData = new VehicleLocationDataModel(id, name, type, address, latitude, longitude, hp_number, rating, remark, spec_code, service_code);

                                    //Add this data model into arrayList
                                    arrayList.add(mapData);

                                    //End the json element object
                                    reader.endObject();
                                } else {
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
                }
                reader.endObject();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Returns every field to its starting state before an object is parsed; the code lists are
     * replaced with new objects rather than cleared, so a list already handed to one record's
     * model is never emptied or refilled by parsing the next record.
     */
    private void resetGlobalVariable() {
        deviceID = null;
        plateNo = null;
        mileage = null;
        totalMileage = null;
        ignition = null;
        dateTime = null;
        longitude = null;
        latitude = null;
        address = null;
        located = null;
        direction = null;
        speed = null;
        fuel = null;
        fuelPercent = null;
        power = null;
        antenna = null;
        pto = null;
        geofence = null;
        geofenceName = null;
        timezone = null;
        temperature = null;
        temperature2 = null;
        firstDrive = null;
        voltage = null;

        //For workShop data
        id = null;
        name = null;
        type = null;
        hp_number = null;
        rating = null;
        remark = null;
        spec_code = new ArrayList<>();
        service_code = new ArrayList<>();
    }
}
