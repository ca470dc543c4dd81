/*
 * Shows the key features onboarding tab for a KeyFeaturesController. onViewCreated hooks a
 * FeaturesAdapter to the RecyclerView, then calls initialize. The controller answers through
 * renderPage, which loads a URL into the WebView, and renderFeatures, which makes the list visible
 * and hands its items to the adapter.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.onboarding;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.onboarding.KeyFeaturesController;
import be.jalrato.daisyonlineandroid.app.core.enums.Onboarding;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.onboarding.FeaturesAdapter;
import be.jalrato.daisyonlineandroid.app.ui.tab.FragmentTab;

import java.util.List;

/**
 * The onboarding page of the key features: its HTML page with the list of the features below.
 */
public class KeyFeaturesFragment extends FragmentTab<Onboarding, KeyFeaturesController> implements KeyFeaturesController.UIHandler {

    protected WebView webView;
    protected RecyclerView recyclerView;
    /**
     * Made in onViewCreated; renderFeatures needs it set first.
     */
    private FeaturesAdapter adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter gets the controller so its rows can reach it.
        adapter = new FeaturesAdapter(controller);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Runs last, so the features render into a list that is set up.
        controller.initialize();
    }

    @Override
    protected KeyFeaturesController createController() {
        // getContext can be null if the fragment is not attached.
        return new KeyFeaturesController(this, getContext());
    }

    @Override
    protected void bindViews(View view) {
        webView = view.findViewById(R.id.webview);
        recyclerView = view.findViewById(R.id.recyclerview);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_onboarding;
    }

    @Override
    public void renderPage(String url) {
        // The URL comes from the controller; the WebView loads it as given.
        webView.loadUrl(url);
    }

    @Override
    public void renderFeatures(List<KeyFeaturesController.Feature> features) {
        // Made visible each time features are rendered, then the adapter is given the new list.
        recyclerView.setVisibility(View.VISIBLE);
        adapter.setItems(features);
    }
}
