/*
 * Shows the maintenance records of one vehicle, whose id arrives in the fragment arguments under
 * "vid". The id is URL-encoded and appended to the maintenance URL, and the request goes through
 * the shared Volley queue. ParseJsonMaintenance.getMaintenance turns the reply into
 * MaintenanceDataModel records, which a MaintenanceAdapter displays. An empty reply shows the
 * no-data text; a failed request shows a message that resends the request when tapped.
 */
package com.torbelia.trackvisionidn.Navigation.Maintenance;

import android.os.Bundle;
import android.util.JsonReader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class MtFragment extends Fragment {
    /**
     * Holds the raw id from the arguments first, then that id after URL-encoding.
     */
    private String encodedVehId;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private MaintenanceAdapter mAdapter;
    private TextView noDataTV;
    private TextView errorTV;
    private AVLoadingIndicatorView loadingView;
    /**
     * Replaced by each parse, so the adapter built afterwards holds the parsed list.
     */
    public ArrayList<MaintenanceDataModel> mList=new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mt, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = view.findViewById(R.id.maintenance_list);
        noDataTV = view.findViewById(R.id.noDataTV);
        errorTV = view.findViewById(R.id.errorTV);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        loadingView = view.findViewById(R.id.avi_progress_indicator);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The id is read only when arguments exist and contain "vid".
        Bundle bundle=this.getArguments();
        if(bundle==null){
        }else if (bundle.containsKey("vid")){
            encodedVehId=bundle.getString("vid");
        }

        try {
            // Encoding keeps characters such as spaces or & in the id from breaking the query
            // string.
            encodedVehId= URLEncoder.encode(encodedVehId,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Loads once when the activity is created; after that, only the error-text retry sends the
        // request again.
        searchLog();
    }

    private void  searchLog(){
        mList.clear();
        loadingView.show();
        loadingView.setVisibility(View.VISIBLE);
        noDataTV.setVisibility(View.GONE);
        errorTV.setVisibility(View.GONE);

        // The encoded id is appended directly to the base URL, with no separator added here.
        String url= GlobalVariable.MAINTENANCE_JSON_URL+encodedVehId;
        StringRequest GroupRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // getBytes and InputStreamReader share the platform default charset, so the reader
                // sees the reply text unchanged.
                ByteArrayInputStream byteArrayInputStream=new ByteArrayInputStream(response.getBytes());
                JsonReader jsonReader=new JsonReader(new InputStreamReader(byteArrayInputStream));
                showLog(jsonReader);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A reply that comes after the fragment left its activity is dropped.
                if (!isAdded()) {
                    return;
                }
                // NoConnectionError is a subclass of Volley's NetworkError, so it has to be tested
                // before it.
                if (error instanceof NoConnectionError) {
                    showErrorMessage(getString(R.string.no_connection_title),getString(R.string.no_connection_message));
                } else if (error instanceof TimeoutError) {
                    showErrorMessage(getString(R.string.time_out_title),getString(R.string.time_out_message));
                } else if (error instanceof ServerError) {
                    showErrorMessage(getString(R.string.error_title),getString(R.string.error_pto_message));
                } else if (error instanceof NetworkError){
                    showErrorMessage(getString(R.string.network_error_title),getString(R.string.network_error_message));
                }else if (error instanceof ParseError){
                    showErrorMessage(getString(R.string.error_title),getString(R.string.error_pto_message));
                }else{
                    showErrorMessage(getString(R.string.error_title),getString(R.string.error_pto_message));
                }
            }
        });
        GlobalVariable.getInstance().addToRequestQueue(GroupRequest);
    }

    private void showLog(JsonReader jsonReader) {

        ParseJsonMaintenance json = new ParseJsonMaintenance();
        mList= json.getMaintenance(jsonReader);

        // A null or empty parse result shows the no-data text instead of the list.
        if(mList != null && mList.size() != 0)
        {
            loadingView.hide();
            loadingView.setVisibility(View.GONE);
            noDataTV.setVisibility(View.GONE);
            errorTV.setVisibility(View.GONE);

            // A new adapter is built on each successful load and replaces any earlier one on the
            // RecyclerView.
            mAdapter = new MaintenanceAdapter(mList, getActivity());
            mRecyclerView.setAdapter(mAdapter);
        }
        else{
            loadingView.hide();
            loadingView.setVisibility(View.GONE);
            errorTV.setVisibility(View.GONE);
            noDataTV.setVisibility(View.VISIBLE);
        }
    }

    private void showErrorMessage(String message1, String message2) {
        mList.clear();
        loadingView.hide();
        loadingView.setVisibility(View.GONE);
        noDataTV.setVisibility(View.GONE);
        errorTV.setVisibility(View.VISIBLE);
        // The two strings fill the first and second format arguments of refresh_list_label.
        errorTV.setText(getResources().getString(R.string.refresh_list_label, message1,message2));
        // Tapping hides the message and calls searchLog again with the same encoded id.
        errorTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorTV.setVisibility(View.GONE);
                searchLog();
            }
        });
    }
}
