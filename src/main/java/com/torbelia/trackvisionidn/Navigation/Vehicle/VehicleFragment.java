/*
 * Shows a refreshable list of vehicle ratings for the logged-in user. onActivityCreated reads the
 * stored username, URL-encodes it and sends the first request behind a non-cancelable loading
 * dialog; a pull-to-refresh or the menu's refresh action repeats the request without that dialog.
 * Volley passes the reply to showRating, which parses it with ParseJsonVehicle, replaces
 * ratingList and installs a new VehicleAdapter, or shows the empty-list label when no rows came
 * back. A failed request shows an error dialog whose confirm button retries as a first load. The
 * views and both dialogs are created in onViewCreated, which runs before any request is made.
 */
package com.torbelia.trackvisionidn.Navigation.Vehicle;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.JsonReader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.R;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class VehicleFragment extends Fragment
{
    public VehicleFragment() { }
    /**
     * The URL-encoded username appended to the rating URL; if encoding throws, it stays empty and
     * nothing is appended.
     */
    private String encodedEmail = "";
    private TextView noVehicleList;
    /**
     * Both dialogs are built once per view and reused; the hide methods check isShowing, so
     * calling them when nothing is shown does nothing.
     */
    private SweetAlertDialog loadingDialog;
    private SweetAlertDialog errorDialog;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private VehicleAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Replaced, not appended to, by each parse; the error dialog reads its size to decide whether
     * to show the empty-list label.
     */
    public ArrayList<VehicleDataModel> ratingList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Required for onCreateOptionsMenu to be called, which adds the refresh action.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_vehicle, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mSwipeRefreshLayout = view.findViewById(R.id.vehicle_refresh);
        mRecyclerView = view.findViewById(R.id.vehicleList);
        noVehicleList = view.findViewById(R.id.noListTV);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        loadingDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        errorDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The username saved under "username" in the "login" preferences, or an empty string if
        // none is stored.
        SharedPreferences pref = getActivity().getSharedPreferences("login", getActivity().MODE_PRIVATE);
        String email = pref.getString("username", "");

        // Encoding turns characters such as "@" into "%40" so the address can be appended to the
        // URL.
        try { encodedEmail = URLEncoder.encode(email, "UTF-8"); }
        catch (UnsupportedEncodingException e) { e.printStackTrace(); }
        // "first" is the only tag that shows the loading dialog.
        getVehRating("first");
        swipeToRefresh();

    }
    private void swipeToRefresh()
    {
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.dialog));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // A refresh passes an empty tag, so no loading dialog covers the list.
                getVehRating("");
                mSwipeRefreshLayout.setRefreshing(false);

            }
        });
    }

    private void getVehRating(final String requestFrom)
    {
        // The URL is the fixed base plus the encoded username; when no method is given,
        // StringRequest sends a GET.
        StringRequest ratingRequest = new StringRequest(GlobalVariable.VEHICLE_RATING_JSON_URL + encodedEmail,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        // getBytes uses the platform default charset and InputStreamReader decodes
                        // with the same default, so the text reaches JsonReader unchanged.
                        ByteArrayInputStream jsonStream = new ByteArrayInputStream(response.getBytes());
                        JsonReader jsonReader = new JsonReader(new InputStreamReader(jsonStream));
                        showRating(jsonReader);

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // A reply that comes after the fragment left its activity is dropped.
                        if (!isAdded())
                        {
                            return;
                        }
                        // Both dialogs are hidden first, so only the error dialog is left on
                        // screen.
                        hideLoadingDialog();
                        hideErrorDialog();
                        showErrorDialog();
                    }
                });
        // The request is queued before the dialog is shown. Volley delivers replies on the main
        // thread, which is still running this method, so the dialog is up before any reply can
        // hide it.
        GlobalVariable.getInstance().addToRequestQueue(ratingRequest);
        if(requestFrom.equals("first"))
        {
            showLoadingDialog();
        }
    }
    private void showRating(JsonReader jsonData)
    {
        // The parser yields the rows; when it returns an empty list, the label is shown instead of
        // the list.
        ParseJsonVehicle vehRatingParser = new ParseJsonVehicle();
        ratingList = vehRatingParser.getJsonVehRating(jsonData);
        if (ratingList.size() != 0)
        {
            hideLoadingDialog();
            hideErrorDialog();
            noVehicleList.setVisibility(View.GONE);
            // A new adapter wraps the new list each time, because the old adapter still holds the
            // previous list object.
            mAdapter = new VehicleAdapter(ratingList, getActivity());
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
        else
        {
            hideLoadingDialog();
            hideErrorDialog();
            noVehicleList.setVisibility(View.VISIBLE);
        }
    }
    private void showLoadingDialog()
    {
        // The style is reapplied on every call; cancelling is disabled so the user cannot dismiss
        // the dialog while the first load runs.
        loadingDialog.getProgressHelper().setBarColor(ContextCompat.getColor(getActivity(), R.color.dialog));
        loadingDialog.setTitleText("Loading...");
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        if (!loadingDialog.isShowing())
        {
            loadingDialog.show();
        }
    }
    private void hideLoadingDialog()
    {
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
    }

    private void showErrorDialog()
    {
        errorDialog.setTitleText(getResources().getString(R.string.sa_dialog_server_error_title));
        errorDialog.setContentText(getResources().getString(R.string.sa_dialog_server_error_msg));
        errorDialog.setConfirmText(getResources().getString(R.string.sa_dialog_retry_msg));
        errorDialog.setCancelable(false);
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.setCancelText(getResources().getString(R.string.sa_dialog_cancel_msg));
        // Retry repeats a first load, which brings the loading dialog back.
        errorDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
        {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog)
            {
                getVehRating("first");
                sweetAlertDialog.dismiss();
            }
        });
        errorDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog)
            {
                sweetAlertDialog.dismiss();
            }
        });
        if (!errorDialog.isShowing())
        {
            errorDialog.show();
        }

        // Keeps the empty label in step with the last successful load: a failed refresh after a
        // good load keeps the old rows and hides the label.
        if (ratingList.size() == 0 && ratingList.isEmpty())
        {
            noVehicleList.setVisibility(View.VISIBLE);
        }
        else
        {
            noVehicleList.setVisibility(View.GONE);
        }
    }
    private void hideErrorDialog()
    {
        if (errorDialog != null && errorDialog.isShowing())
        {
            errorDialog.dismiss();
        }
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Dismisses any open dialog so that none stays on screen once the fragment is gone.
        hideLoadingDialog();
        hideErrorDialog();
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_rating_list_fragment, menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Works like a pull-to-refresh, with an empty tag and so no loading dialog; returning
            // true marks the item as handled.
            case R.id.action_refresh:
                mSwipeRefreshLayout.setRefreshing(true);
                getVehRating("");
                mSwipeRefreshLayout.setRefreshing(false);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
