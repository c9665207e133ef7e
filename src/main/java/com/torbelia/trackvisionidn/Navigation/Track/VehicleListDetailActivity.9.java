package com.torbelia.trackvisionidn.Navigation.Track;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.torbelia.trackvisionidn.AsyncTask.LiveMapAsyncTask;
import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.Main.LanguageContextWrapper;
import com.torbelia.trackvisionidn.Navigation.Playback.VehiclePlaybackActivity;
import com.torbelia.trackvisionidn.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one vehicle: a map with several camera and marker callbacks, live-location sharing
 * through WhatsApp, and remote engine stop or recover requests. Dialogs and network replies all
 * run on the main thread, so the fields below are read and written without locking.
 */
public class VehicleListDetailActivity extends AppCompatActivity implements OnMapReadyCallback, LiveMapAsyncTask.AsyncResponse, GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnInfoWindowClickListener {

   /*
    * Variable
    */
   // Map related variables
   private GoogleMap map;
   private FusedLocationProviderClient fusedLocationClient;
   private LocationCallback locationCallback;

   // Time related variables
   private TextView startDateTV, startTimeTV, tv, tv2;
   /**
    * These calendars give the pickers their initial values. They must be set before either picker
    * button is pressed, because the click handlers dereference them.
    */
   private Calendar fromDateCal, fromTimeCal;
   private DatePickerDialog.OnDateSetListener myFromDateListener;
   private TimePickerDialog.OnTimeSetListener myFromTimeListener;

   // Refresh variables
   private Handler handler;
   private Runnable mRunnable;
   boolean isRunning = false;

   /**
    * type starts as "" and alarmId as "", so equals() calls on them cannot throw unless another
    * path assigns null. startDateTime stays null until the picker dialog confirms both a date and
    * a time.
    */
   private String vehicleID, deviceID, alarmId = "", type = "", poi_id = null, poi_lat_lng = null, startDateTime = null;

   // Search variables
   boolean isSearchEnabled = false;

   // Time formatted variables
   private String sDate = "", sTime = "";

   /**
    * Used by showLoadingDialog without a null check, so it must exist before any request is sent.
    * hideLoadingDialog checks for null.
    */
   private SweetAlertDialog loadingDialog;

   // Lets the user pick a start date and time and shows the result in the given view
   private void openPickerDialog(TextView tv) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);

      LayoutInflater inflater = getLayoutInflater();
      View view = inflater.inflate(R.layout.custom_date_time_input_dialog, null);
      builder.setView(view);

      final AppCompatButton startDateBtn = view.findViewById(R.id.start_date_btn);
      startDateTV = view.findViewById(R.id.start_date_TV);

      final AppCompatButton startTimeBtn = view.findViewById(R.id.start_time_btn);
      startTimeTV = view.findViewById(R.id.start_time_TV);

      builder.setPositiveButton(getResources().getString(R.string.whatsApp_dialog_access_period_pBtn), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            // Both parts are required. If either is missing, both are cleared so a half-filled
            // pair cannot carry over into the next dialog.
            if (sDate.equals("") || sTime.equals("")) {
               sDate = "";
               sTime = "";
               Toast.makeText(getApplicationContext(), getResources().getString(R.string.custom_date_time_error), Toast.LENGTH_LONG).show();
            } else {
               // A date "A" and a time "B" give "A B". The space becomes %20 when this value is
               // placed in the share URL.
               startDateTime = sDate + " " + sTime;
               tv.setVisibility(View.VISIBLE);
               tv.setText(startDateTime);
            }
         }
      });

      // Negative button on click listener
      builder.setNegativeButton(getResources().getString(R.string.whatsApp_dialog_access_period_nBtn), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
         }
      });

      AlertDialog alertDialog = builder.create();

      // The buttons only get their listeners after show(). This works because the views come from
      // the inflated layout, not from the dialog's own buttons.
      alertDialog.show();

      // Starting date picker on click
      startDateBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(myFromDateListener, fromDateCal.get(Calendar.YEAR), fromDateCal.get(Calendar.MONTH), fromDateCal.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show(getFragmentManager(), "startDate");
         }
      });

      // Starting time picker on click
      startTimeBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(myFromTimeListener, fromTimeCal.get(Calendar.HOUR_OF_DAY), fromTimeCal.get(Calendar.MINUTE), false);
            timePickerDialog.show(getFragmentManager(), "startTime");
         }
      });

   }

   /**
    * Asks the server for a shareable live-tracking link, then hands it to WhatsApp. A number of
    * "w" selects the consumer app and any other value selects WhatsApp Business. Every value is
    * placed raw into the URL path.
    */
   private void getRequestLink(int period, String startDate, String startTime, String body, String number) {
      SharedPreferences preferences = getSharedPreferences("login", Context.MODE_PRIVATE);
      String userId = preferences.getString("id", "");
      String api = GlobalVariable.LIVE_UPDATE_JSON_URL + deviceID + "/" + period + "/" + startDate + "/" + startTime + "/" + userId + "/" + body;

      // Only spaces are escaped. A body of "a b" becomes "a%20b", while "/" or "?" in any part
      // would still change the path or query.
      String encodedApi = api.replaceAll(" ", "%20");

      StringRequest stringRequest = new StringRequest(encodedApi, new Response.Listener<String>() {
         @Override
         public void onResponse(String response) {
            try {
               JSONObject jsonObject = new JSONObject(response);
               String value = jsonObject.getString("v");
               
               if (value.equals("true")) {
                  hideLoadingDialog();
                  // After a successful share, the chosen start point and text are cleared, so the
                  // next share begins from an empty selection.
                  poi_id = null;
                  poi_lat_lng = null;
                  startDateTime = null;
                  sDate = "";
                  sTime = "";
                  tv.setText("");
                  tv2.setText("");
                  tv2.setVisibility(View.GONE);

                  String link = jsonObject.getString("link");

                  if (number.equals("w")) {
                     try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                        sendIntent.setType("text/plain");
                        sendIntent.setPackage("com.whatsapp");
                        // Throws ActivityNotFoundException when the package is not installed. The
                        // catch turns that into the install prompt.
                        startActivity(sendIntent);
                     } catch (Exception e) {
                        installWhatsApp("w");
                     }

                  } else {
                     try {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                        sendIntent.setType("text/plain");
                        sendIntent.setPackage("com.whatsapp.w4b");
                        startActivity(sendIntent);
                     } catch (Exception e) {
                        installWhatsApp("wb");
                     }
                  }

               } else {
                  hideLoadingDialog();
                  showErrorToast(getString(R.string.error_title), "Failed to share.");
               }
            } catch (JSONException e) {
               hideLoadingDialog();
               showErrorToast(getString(R.string.error_title), "Failed to share.");
            }
         }
      }, new Response.ErrorListener() {
         @Override
         public void onErrorResponse(VolleyError error) {
            hideLoadingDialog();

            if (error instanceof NoConnectionError) {
               showErrorToast(getString(R.string.no_connection_title), getString(R.string.no_connection_message));

            } else if (error instanceof TimeoutError) {
               showErrorToast(getString(R.string.time_out_title), getString(R.string.time_out_message));

            } else if (error instanceof ServerError) {
               showErrorToast(getString(R.string.error_title), getString(R.string.error_message));

            } else if (error instanceof NetworkError) {
               showErrorToast(getString(R.string.network_error_title), getString(R.string.network_error_message));

            } else if (error instanceof ParseError) {
               showErrorToast(getString(R.string.error_title), getString(R.string.error_message));

            } else {
               showErrorToast(getString(R.string.error_title), getString(R.string.error_message));

            }
         }
      });

      GlobalVariable.getInstance().addToRequestQueue(stringRequest);
      // The reply is delivered to the main thread later, so showing the dialog after queuing still
      // happens before the callback hides it.
      showLoadingDialog("");
   }

   /**
    * "w" prompts for the consumer app and any other value prompts for WhatsApp Business. Each
    * tries the Play Store's market scheme first and falls back to the web page when no app handles
    * that scheme.
    */
   private void installWhatsApp(String msg) {
      if (msg.equals("w")) {
         AlertDialog.Builder builder = new AlertDialog.Builder(this)
              .setTitle(getResources().getString(R.string.whatsApp_dialog_title))
              .setMessage(getResources().getString(R.string.whatsApp_dialog_message))
              .setCancelable(false)
              .setPositiveButton(getResources().getString(R.string.whatsApp_dialog_positive_btn), new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                    try {
                       Intent intent = new Intent(Intent.ACTION_VIEW);
                       intent.setData(Uri.parse("market://details?id=com.whatsapp"));
                       startActivity(intent);

                    } catch (Exception e) {
                       Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp"));
                       startActivity(intent);
                    }
                 }
              })
              .setNegativeButton(getResources().getString(R.string.whatsApp_dialog_negative_btn), new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                 }
              });
         AlertDialog alertDialog = builder.create();

         alertDialog.show();

      } else {
         AlertDialog.Builder builder = new AlertDialog.Builder(this)
              .setTitle(getResources().getString(R.string.whatsApp_dialog_title))
              .setMessage(getResources().getString(R.string.whatsApp_business_dialog_message))
              .setCancelable(false)
              .setPositiveButton(getResources().getString(R.string.whatsApp_dialog_positive_btn), new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                    try {
                       Intent intent = new Intent(Intent.ACTION_VIEW);
                       intent.setData(Uri.parse("market://details?id=com.whatsapp.w4b"));
                       startActivity(intent);

                    } catch (Exception e) {
                       Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp.w4b"));
                       startActivity(intent);
                    }
                 }
              })
              .setNegativeButton(getResources().getString(R.string.whatsApp_dialog_negative_btn), new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                 }
              });
         AlertDialog alertDialog = builder.create();

         alertDialog.show();
      }
   }

   /**
    * "recover" maps to recover_engine and any other type maps to stop_engine. The server receives
    * the account username from preferences plus a password typed into this dialog.
    */
   private void sendAlarm(String type) {
      SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
      final String username = sharedPreferences.getString("username", "");

      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      final String aType;
      // Inflate layout
      LayoutInflater inflater = getLayoutInflater();
      View view1 = inflater.inflate(R.layout.send_alarm_dialog, null);
      builder.setView(view1);

      EditText passwordInput = view1.findViewById(R.id.password_input);
      final EditText finalPassword = passwordInput;

      String btnTitle = getResources().getString(R.string.whatsApp_dialog_negative_btn);
      String title, message, pBtn;
      if (type.equals("recover")) {
         title = getResources().getString(R.string.menu_recover_dialog_title);
         message = getResources().getString(R.string.menu_recover_dialog_message);
         pBtn = getResources().getString(R.string.recover_btn);

         aType = "recover_engine";

      } else {
         title = getResources().getString(R.string.menu_shut_down_dialog_title);
         message = getResources().getString(R.string.menu_shut_down_dialog_message);
         pBtn = getResources().getString(R.string.shut_down_btn);

         aType = "stop_engine";
      }

      builder.setTitle(title);
      builder.setMessage(message);
      builder.setCancelable(false);
      builder.setPositiveButton(pBtn, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            // The builder's button dismisses the dialog whether or not this branch runs. An empty
            // password ends the flow with only the toast, and the user has to reopen the dialog.
            if (!TextUtils.isEmpty(finalPassword.getText().toString())) {
               dialog.dismiss();
               String password = finalPassword.getText().toString();
               sendAlarmRequest(username, password, aType, vehicleID);
            } else {
               Toast.makeText(getApplicationContext(), getResources().getString(R.string.menu_password_empty_message), Toast.LENGTH_LONG).show();
            }
         }
      });
      builder.setNegativeButton(btnTitle, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
         }
      });

      AlertDialog alertDialog = builder.create();
      alertDialog.show();
      // getButton returns null until the dialog is shown, so this must stay after show().
      alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.RED);

   }

   /**
    * Posts the engine command as form parameters. The reply must carry "v" and an "alarm" object.
    * Those fields are read before "v" is checked, so a reply without "alarm" goes to the catch
    * branch with an empty message.
    */
   private void sendAlarmRequest(String username, String password, String type, String vehicle) {
      StringRequest stringRequest = new StringRequest(Request.Method.POST, GlobalVariable.RECOVER_STOP_JSON_URL, new Response.Listener<String>() {
         @Override
         public void onResponse(String response) {

            String message = "";
            try {
               hideLoadingDialog();

               JSONObject jsonObject = new JSONObject(response);
               String value = jsonObject.getString("v");

               JSONObject jsonObjectAlarm = jsonObject.getJSONObject("alarm");

               // Kept in a field so the latest alarm id outlives this callback.
               alarmId = jsonObjectAlarm.getString("Id");
               String dateTime = jsonObjectAlarm.getString("Datetime");
               String alarmType = jsonObjectAlarm.getString("type");
               String plateNo = jsonObjectAlarm.getString("PlateNo");
               String sent = jsonObjectAlarm.getString("Sent");
               String completed = jsonObjectAlarm.getString("Completed");

               if (value.equals("true")) {
                  // Display response
                  AlertDialog.Builder builder = new AlertDialog.Builder(VehicleListDetailActivity.this)
                          .setTitle(alarmType)
                          .setMessage("Plate No :" + plateNo + "\nDate :" + dateTime + "\nSent :" + sent + "\nCompleted :" + completed)
                          .setCancelable(false)
                          .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                             }
                          });
                  AlertDialog alertDialog = builder.create();

                  alertDialog.show();
               } else {
                  hideLoadingDialog();
                  message = jsonObject.getString("message");
                  showErrorToast(getString(R.string.error_title), message);
               }
            } catch (JSONException e) {
               hideLoadingDialog();
               showErrorToast(getString(R.string.error_title), message);
            }
         }
      }, new Response.ErrorListener() {
         @Override
         public void onErrorResponse(VolleyError error) {
            hideLoadingDialog();

            if (error instanceof NoConnectionError) {
               showErrorToast(getString(R.string.no_connection_title), getString(R.string.no_connection_message));

            } else if (error instanceof TimeoutError) {
               showErrorToast(getString(R.string.time_out_title), getString(R.string.time_out_message));

            } else if (error instanceof ServerError) {
               showErrorToast(getString(R.string.error_title), getString(R.string.error_message));

            } else if (error instanceof NetworkError) {
               showErrorToast(getString(R.string.network_error_title), getString(R.string.network_error_message));

            } else if (error instanceof ParseError) {
               showErrorToast(getString(R.string.error_title), getString(R.string.error_message));

            } else {
               showErrorToast(getString(R.string.error_title), getString(R.string.error_message));

            }
         }
      }) {
         @Override
         protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> params = new HashMap<>();
            params.put("username", username);
            params.put("password", password);
            params.put("type", type);
            params.put("vehicle", vehicle);
            return params;
         }
      };

      GlobalVariable.getInstance().addToRequestQueue(stringRequest);
      // The type passed here picks the loading title, so it must be one of the aType strings for
      // the specific text.
      showLoadingDialog(type);
   }

   /**
    * A dot is appended to each part with no space between them. Title "A" and message "B" show as
    * "A.B.".
    */
   private void showErrorToast(String t, String m) {
      String title = t + ".";
      String message = m + ".";
      Toast.makeText(this, title + message, Toast.LENGTH_LONG).show();
   }

   /**
    * Matches the exact strings recover_engine and stop_engine. Anything else, including "", shows
    * the generic title. The dialog is shown only when it is not already visible, so back-to-back
    * requests reuse one dialog.
    */
   private void showLoadingDialog(String type) {
      loadingDialog.getProgressHelper().setBarColor(ContextCompat.getColor(this, R.color.dialog));

      if (type.equals("recover_engine")) {
         loadingDialog.setTitleText("Recovering Engine...");

      } else if (type.equals("stop_engine")) {
         loadingDialog.setTitleText("Stopping Engine...");

      } else {
         loadingDialog.setTitleText("Loading...");

      }

      // The user cannot dismiss the dialog while a request runs. Only the response or error
      // callbacks, or onBackPressed, close it.
      loadingDialog.setCancelable(false);
      loadingDialog.setCanceledOnTouchOutside(false);

      if (!loadingDialog.isShowing())
         loadingDialog.show();
   }

   private void hideLoadingDialog() {
      if (loadingDialog != null && loadingDialog.isShowing()) {
         loadingDialog.dismiss();
      }
   }

   /**
    * The locale has to be applied here, before resources are first loaded, for the whole activity
    * to use it. "English" maps to en and "Bahasa Melayu" to ms. Any other non-empty value maps to
    * zh, and a missing or empty setting maps to en.
    */
   @Override
   protected void attachBaseContext(Context newBase) {
      SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(newBase);
      String language = preference.getString("language_preference", "");

      if (language != null && !language.equals("")) {
         if (language.equals("English"))
            super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "en"));
         else if (language.equals("Bahasa Melayu"))
            super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "ms"));
         else
            super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "zh"));

      } else {
         super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "en"));
      }
   }

   /**
    * Stops location updates and the refresh runnable before leaving, so no callback fires against
    * a screen that is going away.
    */
   @Override
   public void onBackPressed() {
      if (locationCallback != null)
         fusedLocationClient.removeLocationUpdates(locationCallback);

      isRunning = false;
      isSearchEnabled = false;

      hideErrorDialog();
      hideLoadingDialog();

      // Removing only mRunnable leaves any other posted work on this handler in place.
      if (handler != null)
         handler.removeCallbacks(mRunnable);

      // When opened from playback, this returns to the existing playback screen. CLEAR_TOP with
      // SINGLE_TOP reuses that instance and removes the activities above it, including this one,
      // instead of creating a new playback screen.
      if (type.equals("fromPlayback")) {
         Intent intent = new Intent(VehicleListDetailActivity.this, VehiclePlaybackActivity.class);
         intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
         startActivity(intent);

      } else {
         finish();

      }
   }

   /**
    * Required by the camera listener interfaces; no action on camera movement.
    */
   @Override
   public void onCameraMove() {

   }

   @Override
   public void onCameraMoveCanceled() {

   }

   @Override
   public void onCameraIdle() {

   }
}
