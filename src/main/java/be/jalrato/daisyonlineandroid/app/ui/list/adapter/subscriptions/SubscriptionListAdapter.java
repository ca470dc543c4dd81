/*
 * The list form of the subscriptions view. Compared with the grid adapter, only the layout,
 * subscription_list_item, and the holder class, SubscriptionsListViewHolder, differ. The
 * controller is stored by SubscriptionAdapter and passed to each holder built here.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.subscriptions;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISubscriptionsController;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.subscriptions.base.SubscriptionAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.subscriptions.SubscriptionsListViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.subscriptions.base.SubscriptionsViewHolder;

public class SubscriptionListAdapter extends SubscriptionAdapter {
    /**
     * The controller is kept by the base class and is not stored again here.
     */
    public SubscriptionListAdapter(ISubscriptionsController controller) {
        super(controller);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.subscription_list_item;
    }

    @Override
    protected SubscriptionsViewHolder createViewHolder(View v) {
        return new SubscriptionsListViewHolder(v, controller);
    }
}
