/*
 * Lists onboarding KeyFeaturesController.Feature items through SimpleAdapter, building each row
 * from feature_list_item with a FeaturesViewHolder.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.onboarding;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IFeaturesController;
import be.jalrato.daisyonlineandroid.app.core.controller.onboarding.KeyFeaturesController;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.onboarding.FeaturesViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleAdapter;

/**
 * Unlike the other adapters here, it extends SimpleAdapter directly, so it keeps its own
 * controller rather than inheriting one.
 */
public class FeaturesAdapter extends SimpleAdapter<KeyFeaturesController.Feature, FeaturesViewHolder> {


    /**
     * Set once in the constructor and passed unchanged to every holder that createViewHolder
     * builds.
     */
    private final IFeaturesController controller;

    public FeaturesAdapter(IFeaturesController aController) {
        this.controller = aController;
    }

    /**
     * Each holder receives the same IFeaturesController, even though the items are typed by
     * KeyFeaturesController.Feature.
     */
    @Override
    protected FeaturesViewHolder createViewHolder(View view) {
        return new FeaturesViewHolder(view, controller);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.feature_list_item;
    }
}
