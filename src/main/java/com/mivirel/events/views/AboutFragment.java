/*
 * Shows static content only. onCreateView inflates fragment_about with attachToRoot false because
 * the fragment manager adds the returned view to the container itself, and attaching it here would
 * add it twice.
 */
package com.mivirel.events.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivirel.events.R;

/**
 * The About page: the app's about text, opened from the drawer and from Home's About button.
 */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }
}
