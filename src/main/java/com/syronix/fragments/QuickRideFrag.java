/*
 * Loads the selected agency's Quick ride address, normalized by GetUrlWithOutWWWAddHttp, into a
 * WebView that is the fragment's whole layout.
 */
package com.syronix.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syronix.R;
import com.syronix.common.ConstantData;

/**
 * Shows the selected agency's Quick ride page.
 */
public class QuickRideFrag extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = (WebView) inflater.inflate(R.layout.quick_ride_frag, container, false);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, links would leave the app for a browser; with one, navigation
        // stays inside this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(ConstantData.GetUrlWithOutWWWAddHttp(ConstantData.getSelectedAgency(getActivity()).getQuickRideUrl()));
        return webView;
    }
}
