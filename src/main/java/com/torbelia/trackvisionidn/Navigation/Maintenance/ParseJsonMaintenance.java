/*
 * Turns a maintenance server reply, read through an android.util.JsonReader, into lists of
 * MaintenanceDataModel or TyreMaintenanceDataModel. The three public methods walk the same
 * envelope: a top-level object whose "data" key holds an array of record objects. Each method
 * skips any other top-level key, any array element that is not an object and any record key it
 * does not know. For each record it copies the wanted keys into the shared instance fields, builds
 * one model from those fields and appends it. Because the fields are shared, they hold only the
 * last record read, and one instance should run one parse at a time. Every kept value is read with
 * nextString, so numbers arrive as their text.
 */
package com.torbelia.trackvisionidn.Navigation.Maintenance;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Parses maintenance API responses shaped as {"data":[{...},...]} into model lists. Parsed values
 * are kept in instance fields rather than locals; each record sets its own fields back to empty
 * first, so no value carries over from another record or call.
 */
public class ParseJsonMaintenance {

    /**
     * A record that lacks a key, or has it as null, gets "" for it, the server's own empty value.
     */
    public String vehicleId, mType, date, current_mile, affordable_mile, remaining_mile, cost, description, supplier, usedMile, initHealth, remark, type, currentHealth, tyre_no, tpms;
    /**
     * Fields filled by getFixedMaintenance, one date and one days value per item, plus the plate
     * number; vehicleId and remaining_mile are shared with the other parses.
     */
    public String  vehiclePlate, permitDate, permitDays, roadTaxDate, roadTaxDays, SGPRoadTaxDate, SGPRoadTaxDays, puspakomDate, puspakomDays, insuranceDate, insuranceDays, serviceDate,
            serviceDays;

    /**
     * Reads vehicle maintenance records, building each model with the nine-string
     * MaintenanceDataModel constructor. For example,
     * {"data":[{"vehicle_id":"12","cost":null,"x":1},5]} gives one model with vehicleId "12" and
     * every other value "". The null cost is skipped, "x" is skipped, and the 5 is skipped as a
     * non-object element.
     */
    public ArrayList<MaintenanceDataModel> getMaintenance(JsonReader reader){
        ArrayList<MaintenanceDataModel> maintenance = new ArrayList<MaintenanceDataModel>();
        try{
            // If the reply does not start with an object, nothing is consumed and an empty list is
            // returned.
            JsonToken nextToken = reader.peek();
            if (JsonToken.BEGIN_OBJECT == nextToken) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    // A "data" key whose value is null takes the else branch below, where
                    // skipValue consumes the null and the list stays empty.
                    if (name.equals("data") && reader.peek() != JsonToken.NULL) {
                        nextToken = reader.peek();
                        if (JsonToken.BEGIN_ARRAY == nextToken) {
                            reader.beginArray();
                            // Loops once per array element, and only objects become records.
                            while (reader.hasNext()) {
                                nextToken = reader.peek();
                                if (JsonToken.BEGIN_OBJECT == nextToken) {
                                    reader.beginObject();
                                } else {
                                    reader.skipValue();
                                    // continue goes straight to the next element, so no model is
                                    // added and endObject is not called for a skipped value.
                                    continue;
                                }
                                // Each record starts empty, so a key that it lacks keeps no
                                // value of an earlier record.
                                vehicleId = mType = date = current_mile = affordable_mile = remaining_mile = cost = description =
                                        supplier = "";

                                while (reader.hasNext()) {
                                    name = reader.nextName();
                                    // When a key appears twice in one record, the later value
                                    // overwrites the earlier one. A null value matches no branch
                                    // and is consumed by the final skipValue, so the field keeps
                                    // "".
                                    if (name.equals("vehicle_id") && reader.peek() != JsonToken.NULL) {
                                        vehicleId = reader.nextString();
                                    }

                                    else if (name.equals("maintenance_type") && reader.peek() != JsonToken.NULL) {
                                        mType = reader.nextString();
                                    }

                                    else if (name.equals("date") && reader.peek() != JsonToken.NULL) {
                                        date = reader.nextString();
                                    }

                                    else if (name.equals("current_mileage") && reader.peek() != JsonToken.NULL) {
                                        current_mile = reader.nextString();
                                    }

                                    else if (name.equals("affortable_mileage") && reader.peek() != JsonToken.NULL) {
                                        affordable_mile = reader.nextString();
                                    }

                                    else if (name.equals("remaining_mileage") && reader.peek() != JsonToken.NULL) {
                                        remaining_mile = reader.nextString();
                                    }

                                    else if (name.equals("cost") && reader.peek() != JsonToken.NULL) {
                                        cost = reader.nextString();
                                    }

                                    else if (name.equals("description") && reader.peek() != JsonToken.NULL) {
                                        description = reader.nextString();
                                    }

                                    else if (name.equals("supplier") && reader.peek() != JsonToken.NULL) {
                                        supplier = reader.nextString();
                                    } else {
                                        // skipValue also consumes nested objects or arrays under
                                        // unknown keys, which keeps the reader in step for the
                                        // next name.
                                        reader.skipValue();
                                    }
                                }

                                // The model is built only after every name in the record has been
                                // read, because endObject on the next line fails while names
                                // remain.
                                MaintenanceDataModel maintenanceDataModel = new MaintenanceDataModel(vehicleId, mType, date, current_mile, affordable_mile, remaining_mile, cost, description, supplier);
                                maintenance.add(maintenanceDataModel);
                                reader.endObject();
                            }
                            // Reached when hasNext reports the end of the array, so endArray
                            // closes it before the next top-level key is read.
                            reader.endArray();
                        } else {
                            reader.skipValue();
                        }
                    } else {
                        reader.skipValue();
                    }
                }

                // Closes the envelope; keys after "data" have already been read or skipped by the
                // outer loop.
                reader.endObject();
            }
        } catch (IOException e) {
            // A read failure is only logged, so the caller gets the records completed before the
            // failure, or an empty list.
            e.printStackTrace();
        }

        return maintenance;
    }

    /**
     * Uses the same envelope and rules as getMaintenance, for records holding date/days pairs for
     * permit, road tax, SGP road tax, puspakom, insurance and service.
     */
    public ArrayList<MaintenanceDataModel> getFixedMaintenance(JsonReader reader){
        // Walks the envelope the same way as getMaintenance, but builds each model with the
        // fifteen-string MaintenanceDataModel constructor.
        ArrayList<MaintenanceDataModel> maintenance = new ArrayList<MaintenanceDataModel>();
        try{
            JsonToken nextToken = reader.peek();
            if (JsonToken.BEGIN_OBJECT == nextToken) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equals("data") && reader.peek() != JsonToken.NULL) {
                        nextToken = reader.peek();
                        if (JsonToken.BEGIN_ARRAY == nextToken) {
                            reader.beginArray();
                            while (reader.hasNext()) {
                                nextToken = reader.peek();
                                if (JsonToken.BEGIN_OBJECT == nextToken) {
                                    reader.beginObject();
                                } else {
                                    reader.skipValue();
                                    continue;
                                }
                                // remaining_mile is reset here too because it feeds this
                                // constructor. mType, date, cost and the other fields from
                                // getMaintenance are not read below, so leaving them uncleared has
                                // no effect on these records.
                                vehicleId = vehiclePlate = permitDate = permitDays = roadTaxDate = roadTaxDays = SGPRoadTaxDate =
                                        SGPRoadTaxDays = puspakomDate = puspakomDays = insuranceDate = insuranceDays = serviceDate =
                                        serviceDays = remaining_mile = "";

                                while (reader.hasNext()) {
                                    name = reader.nextName();
                                    // Keys here are camelCase ("vid", "plateNo", "remainingMile"),
                                    // unlike the snake_case keys of getMaintenance, and they feed
                                    // the same vehicleId and remaining_mile fields.
                                    if (name.equals("vid") && reader.peek() != JsonToken.NULL) {
                                        vehicleId = reader.nextString();
                                    } else if (name.equals("plateNo") && reader.peek() != JsonToken.NULL) {
                                        vehiclePlate = reader.nextString();
                                    } else if (name.equals("permitDate") && reader.peek() != JsonToken.NULL) {
                                        permitDate = reader.nextString();
                                    } else if (name.equals("permitDays") && reader.peek() != JsonToken.NULL) {
                                        permitDays = reader.nextString();
                                    } else if (name.equals("roadTaxDate") && reader.peek() != JsonToken.NULL) {
                                        roadTaxDate = reader.nextString();
                                    } else if (name.equals("roadTaxDays") && reader.peek() != JsonToken.NULL) {
                                        roadTaxDays = reader.nextString();
                                    } else if (name.equals("sgproadTaxDate") && reader.peek() != JsonToken.NULL) {
                                        SGPRoadTaxDate = reader.nextString();
                                    } else if (name.equals("sgproadTaxDays") && reader.peek() != JsonToken.NULL) {
                                        SGPRoadTaxDays = reader.nextString();
                                    } else if (name.equals("puspakomDate") && reader.peek() != JsonToken.NULL) {
                                        puspakomDate = reader.nextString();
                                    } else if (name.equals("puspakomDays") && reader.peek() != JsonToken.NULL) {
                                        puspakomDays = reader.nextString();
                                    } else if (name.equals("insuranceDate") && reader.peek() != JsonToken.NULL) {
                                        insuranceDate = reader.nextString();
                                    } else if (name.equals("insuranceDays") && reader.peek() != JsonToken.NULL) {
                                        insuranceDays = reader.nextString();
                                    } else if (name.equals("serviceDate") && reader.peek() != JsonToken.NULL) {
                                        serviceDate = reader.nextString();
                                    } else if (name.equals("serviceDays") && reader.peek() != JsonToken.NULL) {
                                        serviceDays = reader.nextString();
                                    } else if (name.equals("remainingMile") && reader.peek() != JsonToken.NULL) {
                                        remaining_mile = reader.nextString();
                                    } else {
                                        reader.skipValue();
                                    }
                                }

                                // The argument order must match the constructor's parameter order.
                                // Every argument is a String, so a swap still compiles but stores
                                // values in the wrong places.
                                MaintenanceDataModel maintenanceDataModel = new MaintenanceDataModel(vehicleId, vehiclePlate,
                                        permitDate,permitDays,roadTaxDate,roadTaxDays,SGPRoadTaxDate,SGPRoadTaxDays,puspakomDate,
                                        puspakomDays,insuranceDate, insuranceDays, serviceDate, serviceDays, remaining_mile);
                                maintenance.add(maintenanceDataModel);
                                reader.endObject();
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

        return maintenance;
    }

    /**
     * Parses tyre records, with the same envelope and rules.
     */
    public ArrayList<TyreMaintenanceDataModel> getTyreMaintenance(JsonReader reader){
        // Walks the envelope the same way and builds a TyreMaintenanceDataModel for each record;
        // vehicleId is neither read nor reset here.
        ArrayList<TyreMaintenanceDataModel> maintenance = new ArrayList<TyreMaintenanceDataModel>();
        try{
            JsonToken nextToken = reader.peek();
            if (JsonToken.BEGIN_OBJECT == nextToken) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equals("data") && reader.peek() != JsonToken.NULL) {
                        nextToken = reader.peek();
                        if (JsonToken.BEGIN_ARRAY == nextToken) {
                            reader.beginArray();
                            while (reader.hasNext()) {
                                nextToken = reader.peek();
                                if (JsonToken.BEGIN_OBJECT == nextToken) {
                                    reader.beginObject();
                                } else {
                                    reader.skipValue();
                                    continue;
                                }
                                // Clears all ten tyre fields, so a record without "tpms", for
                                // example, gets "" rather than the previous tyre's value.
                                tyre_no = date = initHealth = usedMile = affordable_mile = currentHealth = type = cost = remark =
                                        tpms = "";

                                while (reader.hasNext()) {
                                    name = reader.nextName();
                                    if (name.equals("tyre_no") && reader.peek() != JsonToken.NULL) {
                                        tyre_no = reader.nextString();
                                    }

                                    else if (name.equals("date") && reader.peek() != JsonToken.NULL) {
                                        date = reader.nextString();
                                    }

                                    else if (name.equals("initial_healthy_percent") && reader.peek() != JsonToken.NULL) {
                                        initHealth = reader.nextString();
                                    }

                                    else if (name.equals("ttlMileage") && reader.peek() != JsonToken.NULL) {
                                        // The server's "ttlMileage" is stored as usedMile, and
                                        // "healthyLvl" below is stored as currentHealth.
                                        usedMile = reader.nextString();
                                    }

                                    else if (name.equals("affordable_mileage") && reader.peek() != JsonToken.NULL) {
                                        // This key is spelled "affordable_mileage", unlike the key
                                        // read by getMaintenance, yet both feed the same
                                        // affordable_mile field.
                                        affordable_mile = reader.nextString();
                                    }

                                    else if (name.equals("healthyLvl") && reader.peek() != JsonToken.NULL) {
                                        currentHealth = reader.nextString();
                                    }

                                    else if (name.equals("type") && reader.peek() != JsonToken.NULL) {
                                        type = reader.nextString();
                                    }

                                    else if (name.equals("cost") && reader.peek() != JsonToken.NULL) {
                                        cost = reader.nextString();
                                    }

                                    else if (name.equals("remark") && reader.peek() != JsonToken.NULL) {
                                        remark = reader.nextString();
                                    }

                                    else if (name.equals("tpms") && reader.peek() != JsonToken.NULL) {
                                        tpms = reader.nextString();
                                    }

                                    else {
                                        reader.skipValue();
                                    }
                                }

                                // The ten values are passed in the constructor's parameter order,
                                // with tyre_no first and tpms last.
                                TyreMaintenanceDataModel maintenanceDataModel = new TyreMaintenanceDataModel(tyre_no, date, initHealth, usedMile, affordable_mile, currentHealth, type, cost,
                                        remark,tpms);
                                maintenance.add(maintenanceDataModel);
                                reader.endObject();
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

        return maintenance;
    }

}
