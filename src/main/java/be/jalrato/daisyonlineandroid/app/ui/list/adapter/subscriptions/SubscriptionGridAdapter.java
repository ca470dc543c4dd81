/*
 * The grid form of the subscriptions list. It reuses SubscriptionAdapter and changes only the row
 * layout, subscription_grid_item, and the holder type, SubscriptionGridViewHolder. The controller
 * is handed to the base class and read back from its controller field.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.subscriptions;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISubscriptionsController;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.subscriptions.base.SubscriptionAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.subscriptions.SubscriptionGridViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.subscriptions.base.SubscriptionsViewHolder;

public class SubscriptionGridAdapter extends SubscriptionAdapter {
    /**
     * The controller is stored by SubscriptionAdapter, which exposes it to this subclass as
     * controller.
     */
    public SubscriptionGridAdapter(ISubscriptionsController controller) {
        super(controller);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.subscription_grid_item;
    }

    @Override
    protected SubscriptionsViewHolder createViewHolder(View v) {
        return new SubscriptionGridViewHolder(v, controller);
    }
}
