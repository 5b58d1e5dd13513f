/*
 * Shows a web-based tour inside a WebView with JavaScript enabled and keeps all link navigation in
 * that view. After each page finishes loading, the progress bar is hidden and one button is picked
 * from the page URL. The last tour page shows "Let's Ride", other pages under the tour address
 * show "Skip", and any other page shows neither. Both buttons leave the tour through the
 * activity's back handling. The view lookup must run before loading, because the loading step uses
 * the fields it fills.
 */
package com.syronix.fragments;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.syronix.LandingActivity;
import com.syronix.R;

public class TakeTourFrag extends Fragment {

    private WebView webViewTakeTour;
    private String TakeTourURL = "http://mobile.tourguide.example/TakeATour/";
    private ProgressBar progressBar1;
    private Button btnLetsRide, btnSkip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.take_tour_frag, container, false);
        findId(v);
        onLoadData();
        return v;
    }

    private void onLoadData() {

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                webViewTakeTour.loadUrl(TakeTourURL);
            }
        });

        webViewTakeTour.setWebViewClient(new myWebClient());

        btnSkip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((LandingActivity) getActivity()).onBackPressed();
            }
        });

        btnLetsRide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((LandingActivity) getActivity()).onBackPressed();
            }
        });
    }

    private void findId(View v) {
        progressBar1 = (ProgressBar) v.findViewById(R.id.progressBar1);
        webViewTakeTour = (WebView) v.findViewById(R.id.webViewTakeTour);
        btnLetsRide = (Button) v.findViewById(R.id.btnLetsRide);
        btnSkip = (Button) v.findViewById(R.id.btnSkip);

        webViewTakeTour.getSettings().setJavaScriptEnabled(true);
        webViewTakeTour.getSettings().setUseWideViewPort(true);
        webViewTakeTour.getSettings().setLoadWithOverviewMode(true);
        // History is cleared so that back navigation inside the view does not reach pages from an
        // earlier load.
        webViewTakeTour.clearHistory();
    }

    /**
     * Shows exactly one of the two buttons: true selects the ride button and false selects skip.
     */
    private void manageButtons(boolean value) {
        if (value) {
            btnLetsRide.setVisibility(View.VISIBLE);
            btnSkip.setVisibility(View.GONE);
        } else {
            btnLetsRide.setVisibility(View.GONE);
            btnSkip.setVisibility(View.VISIBLE);
        }
    }

    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link here and returning true keeps navigation inside this view instead
            // of handing it to an external browser.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar1.setVisibility(View.GONE);
            // Both buttons are hidden first, so a page matching neither check below ends up with
            // no buttons.
            btnLetsRide.setVisibility(View.GONE);
            btnSkip.setVisibility(View.GONE);
            // The tour's last page carries this marker in its URL
            if (url.contains("isLastPage=1")) {
                manageButtons(true);
            } else if (url.startsWith(TakeTourURL)) {
                manageButtons(false);
            }
        }
    }

}
