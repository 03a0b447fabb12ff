/*
 * Fragment that only inflates the fragment_free layout and returns it as its view; it loads no
 * data, sets no listeners and keeps no state beyond the inflated root.
 */
package com.norsabex.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.norsabex.app.R;

public class Free extends Fragment {

    private View layout;

    public Free() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_free, container, false);

        return layout;
    }
}
