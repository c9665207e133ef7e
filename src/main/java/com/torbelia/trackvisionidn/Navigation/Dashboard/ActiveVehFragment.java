/*
 * Shows the vehicles passed in through the fragment arguments under the "ac" key, using the shared
 * veh_tab_fragment layout. onCreateView only inflates that layout. onViewCreated then reads the
 * arguments, finds the views and sets a vertical linear layout manager. It ends by either showing
 * the empty-list message or attaching a VehUtilListAdapter built over the list. The list field
 * starts as an empty list and is swapped for the argument list only when arguments exist.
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

public class ActiveVehFragment extends Fragment {
    /**
     * Public, and replaced by the argument list in onViewCreated, so it can become null when the
     * bundle holds no "ac" entry.
     */
    public ArrayList<VehUtilDataModel> acList = new ArrayList<>();
    private VehUtilListAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private TextView totalTV;
    private TextView noListTV;


    public ActiveVehFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.veh_tab_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = this.getArguments();

        if (bundle != null) {
            // getParcelableArrayList returns null when the key is absent, which is why the check
            // below tests for null as well as size.
            this.acList = bundle.getParcelableArrayList("ac");
        }

        totalTV = view.findViewById(R.id.total);
        noListTV = view.findViewById(R.id.noListTV);
        mRecyclerView = view.findViewById(R.id.vehicleList);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // A null list and an empty list take the same branch: the message is shown, the total
        // becomes "-", and no adapter is attached.
        if (this.acList == null || this.acList.size() == 0) {
            noListTV.setVisibility(View.VISIBLE);
            totalTV.setText("-");
        } else {
            noListTV.setVisibility(View.GONE);
            // The same "ac" tag used as the argument key is handed to the adapter along with the
            // list and the hosting activity.
            mAdapter = new VehUtilListAdapter(this.acList, getActivity(), "ac");
            mRecyclerView.setAdapter(mAdapter);

        }

    }
}
