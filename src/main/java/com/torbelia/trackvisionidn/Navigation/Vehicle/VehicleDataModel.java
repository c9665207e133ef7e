/*
 * Holds one vehicle's id, plate and three rating strings, and maps a chosen rating to the drawable
 * used as its indicator background. setBackgroundColor first picks the field by key and then the
 * colour by that field's text, compared case-insensitively. Good gives orange, Fair gives blue,
 * Poor gives red, and any other text gives grey.
 */
package com.torbelia.trackvisionidn.Navigation.Vehicle;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.torbelia.trackvisionidn.R;

public class VehicleDataModel
{
    public String vehicleId;
    public String vehiclePlate;
    /**
     * The rating fields hold text such as "Good", "Fair" or "Poor"; any other value is drawn grey.
     */
    public String safetyLevel;
    public String carUtilization;
    public String fuelConsumption;

    public VehicleDataModel(String vehId, String vehPlate, String safetyLvl, String carUtil, String fuelCons)
    {
        vehicleId = vehId;
        vehiclePlate = vehPlate;
        safetyLevel = safetyLvl;
        carUtilization = carUtil;
        fuelConsumption = fuelCons;
    }

    /**
     * Reads the rating from the model passed in, not from this instance. The key is matched
     * case-sensitively, so "Fuel" falls to the final grey branch. A null key, or a null value in
     * the chosen field, throws NullPointerException before any colour is chosen. Example: key
     * "util" with carUtilization "fair" returns rating_indicator_blue.
     */
    public Drawable setBackgroundColor(Context context, VehicleDataModel vehicleDataModel, String rating)
    {
        if (rating.equals("fuel"))
        {
            if (vehicleDataModel.fuelConsumption.equalsIgnoreCase("Good"))
            {
                return ContextCompat.getDrawable(context,R.drawable.rating_indicator_orange);
            }
            else if (vehicleDataModel.fuelConsumption.equalsIgnoreCase("Fair"))
            {
                return ContextCompat.getDrawable(context,R.drawable.rating_indicator_blue);
            }
            else if (vehicleDataModel.fuelConsumption.equalsIgnoreCase("Poor"))
            {
                return ContextCompat.getDrawable(context,R.drawable.rating_indicator_red);
            }
            else
            {
                return ContextCompat.getDrawable(context,R.drawable.rating_indicator_grey);
            }
        }
        else if (rating.equals("util"))
        {
           if (vehicleDataModel.carUtilization.equalsIgnoreCase("Good"))
           {
               return ContextCompat.getDrawable(context,R.drawable.rating_indicator_orange);
           }
           else if (vehicleDataModel.carUtilization.equalsIgnoreCase("Fair"))
           {
               return ContextCompat.getDrawable(context,R.drawable.rating_indicator_blue);
           }
           else if (vehicleDataModel.carUtilization.equalsIgnoreCase("Poor"))
           {
               return ContextCompat.getDrawable(context,R.drawable.rating_indicator_red);
           }
           else
           {
               return ContextCompat.getDrawable(context,R.drawable.rating_indicator_grey);
           }
        }
        else if (rating.equals("safety"))
        {
           if (vehicleDataModel.safetyLevel.equalsIgnoreCase("Good"))
           {
               return ContextCompat.getDrawable(context,R.drawable.rating_indicator_orange);
           }
           else if (vehicleDataModel.safetyLevel.equalsIgnoreCase("Fair"))
           {
               return ContextCompat.getDrawable(context,R.drawable.rating_indicator_blue);
           }
           else if (vehicleDataModel.safetyLevel.equalsIgnoreCase("Poor"))
           {
               return ContextCompat.getDrawable(context,R.drawable.rating_indicator_red);
           }
           else
           {
               return ContextCompat.getDrawable(context,R.drawable.rating_indicator_grey);
           }
        }
        else
        {
            // An unknown key gets grey, the same as an unrecognised rating value.
            return ContextCompat.getDrawable(context,R.drawable.rating_indicator_grey);
        }

    }

}
