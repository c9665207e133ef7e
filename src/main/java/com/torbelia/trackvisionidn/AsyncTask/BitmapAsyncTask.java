/*
 * Creates one Google Maps marker for a vehicle, drawing a layout with a heading-dependent car
 * image and the plate number into a bitmap and using that bitmap as the marker icon. All
 * inflating, drawing and map calls happen in onPostExecute, which AsyncTask runs on the UI thread
 * once doInBackground returns; that is the thread view and map calls need. The new marker's id is
 * then put into the shared info-window map, and the map gets a new LiveMapAdapter that wraps that
 * same map. The context must be an Activity, because it is cast to one twice.
 */
package com.torbelia.trackvisionidn.AsyncTask;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.Navigation.LiveMap.InfoWindowHolder;
import com.torbelia.trackvisionidn.Navigation.LiveMap.LiveMapAdapter;
import com.torbelia.trackvisionidn.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BitmapAsyncTask extends AsyncTask<Void, Void, View> {

    public interface AsyncResponse {
        void processFinalTask(ArrayList<Marker> finishTask);
    }

    /**
     * Position and heading arrive as text: onPostExecute parses lat and log as doubles and
     * direction as an int, so a value that is not a number throws NumberFormatException there.
     */
    private String lat, log, direction, plateNo, address;

    private InfoWindowHolder infoWindowHolder;
    /**
     * Maps marker ids to info-window data, owned by the caller; the same instance goes to every
     * LiveMapAdapter created here, so entries added by earlier tasks stay in it.
     */
    private HashMap<String, InfoWindowHolder> infoWindowMap;
    private Context context;
    private GoogleMap mMap;

    View markerView;

    public BitmapAsyncTask(String lat, String log, String direction, String plateNo, String address, InfoWindowHolder infoWindowHolder, HashMap<String, InfoWindowHolder> infoWindowMap, Context context, GoogleMap mMap) {
        this.lat = lat;
        this.log = log;
        this.direction = direction;
        this.plateNo = plateNo;
        this.address = address;

        this.infoWindowHolder = infoWindowHolder;
        this.infoWindowMap = infoWindowMap;

        this.context = context;

        this.mMap = mMap;
    }

    @Override
    protected View doInBackground(Void... voids) {
        return markerView;
    }

    @Override
    protected void onPostExecute(View view) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        markerView = inflater.inflate(R.layout.custom_marker, null);

        ImageView carLogo = (ImageView) markerView.findViewById(R.id.car_logo);
        // direction must be whole degrees, such as "90" rather than "90.0"; GetVehIcon picks one
        // of 16 pre-sized car images for it.
        carLogo.setImageBitmap(GetVehIcon(Integer.parseInt(direction)));

        TextView carPlateNo = (TextView) markerView.findViewById(R.id.marker_plate_no);
        carPlateNo.setText(plateNo);

        //To convert the custom marker to bitmap, it is must to create a Bitmap and then use canvas to draw the view into the bitmap.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Measure and layout must come before createBitmap, because the bitmap is sized from
        // getMeasuredWidth and getMeasuredHeight, which stay zero until measure runs, and
        // createBitmap rejects a zero size.
        markerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        markerView.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        markerView.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        markerView.buildDrawingCache();
        final Bitmap markerBitmap = Bitmap.createBitmap(markerView.getMeasuredWidth(), markerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(markerBitmap);
        // Drawing onto a canvas backed by markerBitmap copies the laid-out view into the bitmap
        // that becomes the marker icon.
        markerView.draw(canvas);


        // Anchor 0.5, 0.5 centres the icon on the vehicle's position instead of the Maps default
        // bottom-centre, so the middle of the car image sits on the reported point.
        Marker final_markList = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(Double.parseDouble(lat), Double.parseDouble(log)))
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap))
                .title(plateNo)
                .snippet(address));

        // Keyed by the id the map gave the new marker, so a lookup with a tapped marker's id
        // returns this vehicle's holder.
        infoWindowMap.put(final_markList.getId(), infoWindowHolder);
        //for show infoWindow during Click marker
        mMap.setInfoWindowAdapter(new LiveMapAdapter(((Activity) context).getLayoutInflater(), infoWindowMap));
    }

    /**
     * Picks one of 16 images from GlobalVariable.resizedImage by heading, so that list must hold
     * at least 16 bitmaps. Each bucket is about 22.5 degrees wide, and index k is centred near
     * (k+1) × 22.5, so 45 gives index 1, 90 gives 3 and 180 gives 7. The bounds switch between
     * inclusive and exclusive so each integer lands in one bucket: 35 gives index 0 and 36 gives
     * index 1.
     */
    private Bitmap GetVehIcon(int ang) {
        Bitmap bmp = null;

        if (ang >= 10 && ang <= 35) {
            bmp = GlobalVariable.resizedImage.get(0);
        } else if (ang > 35 && ang < 55) {
            bmp = GlobalVariable.resizedImage.get(1);
        } else if (ang >= 55 && ang <= 80) {
            bmp = GlobalVariable.resizedImage.get(2);
        } else if (ang > 80 && ang < 100) {
            bmp = GlobalVariable.resizedImage.get(3);
        } else if (ang >= 100 && ang <= 125) {
            bmp = GlobalVariable.resizedImage.get(4);
        } else if (ang > 125 && ang < 145) {
            bmp = GlobalVariable.resizedImage.get(5);
        } else if (ang >= 145 && ang <= 170) {
            bmp = GlobalVariable.resizedImage.get(6);
        } else if (ang > 170 && ang < 190) {
            bmp = GlobalVariable.resizedImage.get(7);
        } else if (ang >= 190 && ang <= 215) {
            bmp = GlobalVariable.resizedImage.get(8);
        } else if (ang > 215 && ang < 235) {
            bmp = GlobalVariable.resizedImage.get(9);
        } else if (ang >= 235 && ang <= 260) {
            bmp = GlobalVariable.resizedImage.get(10);
        } else if (ang > 260 && ang < 280) {
            bmp = GlobalVariable.resizedImage.get(11);
        } else if (ang >= 280 && ang <= 305) {
            bmp = GlobalVariable.resizedImage.get(12);
        } else if (ang > 305 && ang < 325) {
            bmp = GlobalVariable.resizedImage.get(13);
        } else if (ang >= 325 && ang <= 350) {
            bmp = GlobalVariable.resizedImage.get(14);
        } else {
            // Takes everything the ranges above miss: 351 to 359 and 0 to 9 around north, plus any
            // negative value or any value of 360 or more.
            bmp = GlobalVariable.resizedImage.get(15);
        }

        return bmp;
    }

}
