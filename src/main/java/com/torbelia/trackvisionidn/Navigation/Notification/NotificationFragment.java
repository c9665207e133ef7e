/*
 * Hosts the notification screen as two tabs in a ViewPager: BasicNotificationFragment first,
 * CriticalNotificationFragment second. A report button is hidden while the first tab is selected
 * and shown on the other. Views are looked up in onViewCreated and wired in onActivityCreated,
 * which runs afterwards, so the fields are set by the time the adapter and listeners use them.
 */
package com.torbelia.trackvisionidn.Navigation.Notification;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torbelia.trackvisionidn.R;

public class NotificationFragment extends Fragment {
    private Button btnViewReport;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Public so other code can reach the pages. It is only assigned in onActivityCreated, so it is
     * null before then.
     */
    public NotificationPagerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers this fragment to take part in the host's options menu.
        setHasOptionsMenu(true);

        return inflater.inflate(R.layout.fragment_notification_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabLayout = view.findViewById(R.id.statusTab);
        viewPager = view.findViewById(R.id.viewPager);
        btnViewReport = view.findViewById(R.id.btnViewReport);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Uses the child fragment manager so the pages belong to this fragment, not the activity.
        // Tab order follows the addFragment calls, index 0 basic and index 1 critical, which the
        // page listener below relies on.
        adapter = new NotificationPagerAdapter(getChildFragmentManager());
        BasicNotificationFragment basicNotification = new BasicNotificationFragment();
        CriticalNotificationFragment criticalNotification = new CriticalNotificationFragment();
        adapter.addFragment(basicNotification, getResources().getString(R.string.noti_tab_title));
        adapter.addFragment(criticalNotification, getResources().getString(R.string.noti_tab_title_2));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Page 0 is the basic tab; selecting any other page shows the report button.
                if (position == 0){
                    btnViewReport.setVisibility(View.GONE);
                } else{
                    btnViewReport.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // Opens CriticalReportActivity as a new screen on top of the hosting activity.
        btnViewReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CriticalReportActivity.class);
                startActivity(intent);
            }
        });

    }

}
