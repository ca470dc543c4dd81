/*
 * Binds one onboarding feature entry to an icon, a title and a description view; bindViews looks
 * up the three views and render copies the feature's drawable resource, title and description into
 * them.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.onboarding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IFeaturesController;
import be.jalrato.daisyonlineandroid.app.core.controller.onboarding.KeyFeaturesController;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseViewHolder;

public class FeaturesViewHolder extends BaseViewHolder<KeyFeaturesController.Feature> {

    protected ImageView icon;
    protected TextView title;
    protected TextView description;

    public FeaturesViewHolder(View itemView, IFeaturesController controller) {
        super(itemView);
    }

    /**
     * All three views are set on every call, so a holder shown again for another feature keeps
     * nothing from the previous one; the fields must already have been found by bindViews.
     */
    @Override
    protected void render(KeyFeaturesController.Feature item) {
        icon.setImageResource(item.drawable);
        title.setText(item.title);
        description.setText(item.description);
    }

    /**
     * Views are found by the feature_ ids of the item layout, and render assumes all three lookups
     * succeed.
     */
    @Override
    protected void bindViews() {
        icon = (ImageView) itemView.findViewById(R.id.feature_icon);
        title = (TextView) itemView.findViewById(R.id.feature_title);
        description = (TextView) itemView.findViewById(R.id.feature_description);
    }
}
