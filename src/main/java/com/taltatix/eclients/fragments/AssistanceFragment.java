package com.taltatix.eclients.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.taltatix.eclients.R;
import com.taltatix.eclients.model.parser.Request;

/**
 * Drawer section "Contacter le SAV": shows the after-sales contact page of the web site.
 */
public class AssistanceFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_assistance, container, false);
        WebView webView = (WebView) rootView.findViewById(R.id.webView);
        // JavaScript is enabled as for the sponsorship page. A null contract code selects the
        // contact page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(Request.membershipUrl(null));
        return rootView;
    }
}
