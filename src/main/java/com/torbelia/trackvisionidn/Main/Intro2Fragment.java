/*
 * Supplies the second intro slide, inflating its layout without attaching it to the container,
 * because the fragment manager adds the returned view itself.
 */
package com.torbelia.trackvisionidn.Main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.torbelia.trackvisionidn.R;

public class Intro2Fragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro2, container, false);
    }
}
