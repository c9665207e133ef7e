/*
 * Shows a fixed seven-row list of document expiry dates and remaining mileage. onCreateView
 * inflates fragment_doc and onViewCreated finds the docLV ListView. onActivityCreated reads the
 * value strings from the fragment arguments, rebuilds mList by pairing each localized label with
 * its value, and attaches a new DocAdapter. The Fragment lifecycle runs onViewCreated before
 * onActivityCreated, which keeps listView set before setAdapter uses it.
 */
package com.torbelia.trackvisionidn.Navigation.Maintenance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.torbelia.trackvisionidn.R;

import java.util.ArrayList;

public class DocFragment extends Fragment {
    /**
     * Public, and the same list object the DocAdapter is given, so clearing or adding here changes
     * what the adapter shows.
     */
    public ArrayList<MaintenanceDataModel> mList = new ArrayList<>();
    public DocAdapter adapter;
    private ListView listView;

    /**
     * These fields persist on the fragment. A key missing from the arguments keeps any earlier
     * value, or null the first time.
     */
    private String permit, roadTax, SGProadTax, puspakom, remainingMile, insurance, service;

    public DocFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_doc, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = view.findViewById(R.id.docLV);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments, all seven rows are still added, each with a null value.
        if (args != null) {
            // Key map: "p" is permit, "r" is roadTax, "sgp" is SGProadTax, "pp" is puspakom, "ins"
            // is insurance, "s" is service and "rm" is remainingMile.
            if (args.containsKey("p")) {
                permit = args.getString("p");
            }

            if (args.containsKey("r")) {
                roadTax = args.getString("r");
            }

            if (args.containsKey("sgp")) {
                SGProadTax = args.getString("sgp");
            }

            if (args.containsKey("pp")) {
                puspakom = args.getString("pp");
            }

            if (args.containsKey("ins")) {
                insurance = args.getString("ins");
            }

            if (args.containsKey("s")) {
                service = args.getString("s");
            }

            if (args.containsKey("rm")) {
                remainingMile = args.getString("rm");
            }

        }
        // The order of these adds is the display order. mList is cleared first, so every call
        // shows exactly seven rows.
        mList.clear();
        mList.add(new MaintenanceDataModel(getResources().getString(R.string.permit_ex), permit));
        mList.add(new MaintenanceDataModel(getResources().getString(R.string.road_tax_ex), roadTax));
        mList.add(new MaintenanceDataModel(getResources().getString(R.string.sgp_road_tax_ex), SGProadTax));
        mList.add(new MaintenanceDataModel(getResources().getString(R.string.puspakom_ex), puspakom));
        mList.add(new MaintenanceDataModel(getResources().getString(R.string.insurance_ex), insurance));
        mList.add(new MaintenanceDataModel(getResources().getString(R.string.service_ex), service));
        mList.add(new MaintenanceDataModel(getResources().getString(R.string.remaining_mile), remainingMile));

        // A new adapter is built on each call over the same mList; it replaces the ListView's
        // previous adapter.
        adapter = new DocAdapter(getActivity(), mList);
        listView.setAdapter(adapter);

    }
}
