package com.torbelia.trackvisionidn.Navigation.Dashboard;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Streams the dashboard and vehicle utilization responses into models. Every getter reads a whole
 * reader of its own, picks its key out of the top-level object and skips the other keys, so one
 * response can be read once per getter. Values may be JSON strings or numbers; a missing or null
 * value is read as "". Getters never return null: a response without the key, or one that is not
 * an object, gives an empty list, and a read failure midway gives the rows read so far.
 *
 * Vehicle_Util_JSON_URL (vehicle_util?username=) answers the counts and both lists. "active" is the
 * number of rows in active_list, "total" is active plus inactive; both are integers. datetime is
 * the vehicle's last report time, shown as given:
 * <pre>
 * {"active":1,"total":2,
 *  "active_list":[{"plate_no":"WXY 1234","driver":"Ali","datetime":"2024-05-01 08:15:00","address":"Jalan Ampang, Kuala Lumpur"}],
 *  "inactive_list":[{"plate_no":"BCD 5678","driver":"Siti","datetime":"2024-04-20 17:02:11","address":"Jalan Klang Lama, Kuala Lumpur"}]}
 * </pre>
 *
 * DashBoard_{Yesterday,L7,Week,L30,Month}_JSON_URL (dashboard_{yesterday,l7,week,l30,month}?username=)
 * all answer one form for their period. fuel_consumption.fuel is litres as a decimal number,
 * idling.minutes whole minutes; the dates of these two lists are shown as given. utilization has
 * one row per day, date "dd-MM-yyyy" and count the integer number of vehicles used that day.
 * chart has one row per day, date "yyyy-MM-dd", mileage whole metres and liter the litres used
 * that day as a decimal number; getChartMileageData and getChartFUData both read it, so the two
 * chart series pair up by index.
 * <pre>
 * {"fuel_consumption":[{"plate_no":"WXY 1234","driver":"Ali","fuel":"12.5","date":"01-05-2024"}],
 *  "idling":[{"plate_no":"WXY 1234","driver":"Ali","minutes":"135","date":"01-05-2024"}],
 *  "utilization":[{"date":"01-05-2024","count":"5"}],
 *  "chart":[{"date":"2024-05-01","mileage":"123456","liter":"30.5"}]}
 * </pre>
 */
public class ParseJsonReport {

    /**
     * Gives [active, total] as read, or an empty list when either count is missing.
     */
    public ArrayList<String> getVehicleDetails(JsonReader reader) {
        ArrayList<String> details = new ArrayList<>();
        String active = null;
        String total = null;

        try {
            if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equals("active") && reader.peek() != JsonToken.NULL) {
                        active = reader.nextString();
                    } else if (name.equals("total") && reader.peek() != JsonToken.NULL) {
                        total = reader.nextString();
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (active != null && total != null) {
            details.add(active);
            details.add(total);
        }
        return details;
    }

    public ArrayList<FuelConsumptionListDataModel> getFuelConsumptionData(JsonReader reader) {
        ArrayList<FuelConsumptionListDataModel> list = new ArrayList<>();
        for (Map<String, String> row : readList(reader, "fuel_consumption")) {
            list.add(new FuelConsumptionListDataModel(value(row, "plate_no"), value(row, "driver"), value(row, "fuel"), value(row, "date")));
        }
        return list;
    }

    public ArrayList<IdlingTimeListDataModel> getIdlingTimeData(JsonReader reader) {
        ArrayList<IdlingTimeListDataModel> list = new ArrayList<>();
        for (Map<String, String> row : readList(reader, "idling")) {
            list.add(new IdlingTimeListDataModel(value(row, "plate_no"), value(row, "driver"), value(row, "minutes"), value(row, "date")));
        }
        return list;
    }

    public ArrayList<ChartUtilizationDataModel> getChartUtilizationData(JsonReader reader) {
        ArrayList<ChartUtilizationDataModel> list = new ArrayList<>();
        for (Map<String, String> row : readList(reader, "utilization")) {
            list.add(new ChartUtilizationDataModel(value(row, "count"), value(row, "date")));
        }
        return list;
    }

    /**
     * Mileage and date of each chart row, in the order of getChartFUData.
     */
    public ArrayList<ChartMileageFUDataModel> getChartMileageData(JsonReader reader) {
        ArrayList<ChartMileageFUDataModel> list = new ArrayList<>();
        for (Map<String, String> row : readList(reader, "chart")) {
            list.add(new ChartMileageFUDataModel(value(row, "mileage"), value(row, "date")));
        }
        return list;
    }

    /**
     * Litres of each chart row, in the order of getChartMileageData.
     */
    public ArrayList<ChartMileageFUDataModel> getChartFUData(JsonReader reader) {
        ArrayList<ChartMileageFUDataModel> list = new ArrayList<>();
        for (Map<String, String> row : readList(reader, "chart")) {
            list.add(new ChartMileageFUDataModel(value(row, "liter")));
        }
        return list;
    }

    public ArrayList<VehUtilDataModel> getActiveVeh(JsonReader reader) {
        return getVehList(reader, "active_list");
    }

    public ArrayList<VehUtilDataModel> getInActiveVeh(JsonReader reader) {
        return getVehList(reader, "inactive_list");
    }

    private ArrayList<VehUtilDataModel> getVehList(JsonReader reader, String listName) {
        ArrayList<VehUtilDataModel> list = new ArrayList<>();
        for (Map<String, String> row : readList(reader, listName)) {
            list.add(new VehUtilDataModel(value(row, "plate_no"), value(row, "driver"), value(row, "datetime"), value(row, "address")));
        }
        return list;
    }

    /**
     * Reads the array under listName in the top-level object, one map of key to text per object
     * element. Null, boolean and nested values are skipped, and so are non-object elements.
     */
    private ArrayList<Map<String, String>> readList(JsonReader reader, String listName) {
        ArrayList<Map<String, String>> rows = new ArrayList<>();

        try {
            if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                reader.beginObject();
                while (reader.hasNext()) {
                    if (reader.nextName().equals(listName) && reader.peek() == JsonToken.BEGIN_ARRAY) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                                Map<String, String> row = new HashMap<>();
                                reader.beginObject();
                                while (reader.hasNext()) {
                                    String name = reader.nextName();
                                    JsonToken peek = reader.peek();
                                    if (peek == JsonToken.STRING || peek == JsonToken.NUMBER) {
                                        row.put(name, reader.nextString());
                                    } else {
                                        reader.skipValue();
                                    }
                                }
                                reader.endObject();
                                rows.add(row);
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
            // Malformed JSON also lands here; the rows read so far are kept.
            e.printStackTrace();
        }
        return rows;
    }

    /**
     * "" for a missing key, because the list adapters test fuel and minutes with equals("").
     */
    private String value(Map<String, String> row, String key) {
        String v = row.get(key);
        return v != null ? v : "";
    }
}
