/*
 * Shows the sponsorship page in a WebView, with JavaScript enabled and the URL taken from a string
 * resource. It holds no other state.
 */
package com.taltatix.eclients.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.taltatix.eclients.R;

public class SponsorshipFragment extends Fragment {

    private String tag;

    public SponsorshipFragment() {
        // Set once at construction to the class's simple name.
        this.tag = this.getClass().getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_sponsorship, container, false);
        WebView webView = (WebView) rootView.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getString(R.string.sponsorship_url));
        return rootView;
    }
}
