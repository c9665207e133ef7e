/*
 * Shows the vehicles passed in through the fragment arguments under the "in" key, using the same
 * veh_tab_fragment layout as the active list. onCreateView only inflates that layout.
 * onViewCreated reads the arguments, finds the views and sets a vertical linear layout manager. It
 * ends by either showing the empty-list message or attaching a VehUtilListAdapter tagged "in". The
 * list starts empty and is swapped for the argument list only when arguments exist.
 */
package com.torbelia.trackvisionidn.Navigation.Dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

import java.util.ArrayList;

public class InActiveVehFragment extends Fragment {

    private ArrayList<VehUtilDataModel> inList = new ArrayList<>();

    private VehUtilListAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private TextView totalTV;
    private TextView noListTV;

    public InActiveVehFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.veh_tab_fragment,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // getParcelableArrayList returns null when the key is absent, so the list may be null
            // after this line.
            this.inList = bundle.getParcelableArrayList("in");
        }

        totalTV = view.findViewById(R.id.total);
        noListTV = view.findViewById(R.id.noListTV);
        mRecyclerView = view.findViewById(R.id.vehicleList);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // A null list and an empty list take the same branch: the message is shown, the total
        // becomes "-", and no adapter is attached.
        if (this.inList == null || this.inList.size() == 0) {
            noListTV.setVisibility(View.VISIBLE);
            totalTV.setText("-");
        } else {
            noListTV.setVisibility(View.GONE);
            // The "in" tag matches the argument key and is handed to the adapter along with the
            // list and the hosting activity.
            mAdapter = new VehUtilListAdapter(this.inList, getActivity(), "in");
            mRecyclerView.setAdapter(mAdapter);
        }

    }
}
