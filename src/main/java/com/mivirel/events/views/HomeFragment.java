/*
 * Home screen with two buttons that swap the activity's main container to the about screen or the
 * speakers screen and set the toolbar title to match. The title view comes either from the
 * constructor or, when the system recreated the fragment, from the activity's layout.
 */
package com.mivirel.events.views;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mivirel.events.R;

/**
 * Lint flags fragments that have non-default constructors; the warning is silenced here and on the
 * title constructor.
 */
@SuppressLint("ValidFragment")
public class HomeFragment extends Fragment {

    private Button aboutButton, speakerButton;
    /**
     * Not saved in any state, so after recreation it is null until onCreateView looks it up.
     */
    private TextView toolbarTitle;

    /**
     * The system recreates the fragment through this constructor after a rotation or a process
     * restore; onCreateView then finds the toolbar title itself.
     */
    public HomeFragment() {
    }

    @SuppressLint("ValidFragment")
    public HomeFragment(TextView mTitle) {
        // Only a reference is kept; the view itself belongs to the activity.
        toolbarTitle = mTitle;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        speakerButton = (Button) view.findViewById(R.id.button_speakers);
        aboutButton = (Button) view.findViewById(R.id.button_about);
        // A fragment the system recreated was given no title, so it takes the activity's own.
        if (toolbarTitle == null) {
            // Searches the activity's views, so the activity's layout must already be set when
            // this runs.
            toolbarTitle = (TextView) getActivity().findViewById(R.id.toolbar_title);
        }
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is set before the transaction, which is committed asynchronously.
                toolbarTitle.setText(R.string.nav_about);
                // Replaces whatever fills main_fragment and tags the new fragment "fragment". With
                // no back-stack entry, pressing back does not return to this screen.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, new AboutFragment(), "fragment").setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
            }
        });

        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the about button, with the speakers title and SpeakerFragment.
                toolbarTitle.setText(R.string.nav_speakers);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, new SpeakerFragment(), "fragment").setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();

            }
        });


        return view;
    }


}
