/*
 * An ArrayList of vehicles whose contains and indexOf search by fleet group text instead of by
 * equality.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import java.util.ArrayList;

public class FleetGroupArrayList extends ArrayList<VehicleListDataModel> {

    @Override
    public boolean contains(Object o) {
        return indexOf(o) >= 0;
    }

    @Override
    public int indexOf(Object o) {

        final int size = size();

        if (o == null) {

            for (int i = 0; i < size; i++)
                if (get(i) == null)
                    return i;

        } else {

            for (int i = 0; i < size; i++) {

                String number = get(i).fleetGroup;

                // This is a substring match: searching for "A" finds the first vehicle whose
                // fleetGroup is, say, "Group A".
                if (number.contains(String.valueOf(o))) {
                    return i;
                }
            }
        }

        return -1;
    }
}
