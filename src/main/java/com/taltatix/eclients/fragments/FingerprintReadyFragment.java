/*
 * Builds the final fingerprint setup screen: it inflates the layout, sets the Fira Sans faces on
 * the title, description and button, and wires the button to the hosting activity's finishSetup.
 */
package com.taltatix.eclients.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.taltatix.eclients.R;
import com.taltatix.eclients.activities.ActivateFingerprint;

/**
 * Last step of the fingerprint setup: tells the user that fingerprint login is on. Its button hands
 * back to ActivateFingerprint, which closes or moves on to the next screen.
 */
public class FingerprintReadyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the fragment manager adds the
        // returned view to the container itself.
        View rootView = inflater.inflate(R.layout.fragment_fingerprint_ready, container, false);

        TextView titleText = (TextView) rootView.findViewById(R.id.fingerprint_ready_title);
        TextView descriptionText = (TextView) rootView.findViewById(R.id.fingerprint_ready_description);
        Button finishButton = (Button) rootView.findViewById(R.id.fingerprint_ready_btn);
        // The listener casts the host activity to ActivateFingerprint, so this fragment may only
        // be shown inside that activity.
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivateFingerprint) getActivity()).finishSetup();
            }
        });

        // The three faces are read from the assets again each time the view is created, so each
        // new view gets its fonts.
        titleText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/FiraSans-Regular.otf"));
        descriptionText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/FiraSans-Light.otf"));
        finishButton.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/FiraSans-Bold.otf"));

        return rootView;
    }
}
