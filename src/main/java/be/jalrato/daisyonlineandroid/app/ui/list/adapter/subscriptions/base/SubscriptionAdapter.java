package be.jalrato.daisyonlineandroid.app.ui.list.adapter.subscriptions.base;

import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISubscriptionsController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.subscriptions.base.SubscriptionsViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleAdapter;

/**
 * Rows of the periodicals to subscribe to. The grid and list forms add their layout and view holder.
 */
public abstract class SubscriptionAdapter extends SimpleAdapter<Content, SubscriptionsViewHolder> {

    protected final ISubscriptionsController controller;

    public SubscriptionAdapter(ISubscriptionsController controller) {
        this.controller = controller;
    }
}
