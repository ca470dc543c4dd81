/*
 * Shows BookList items on the browse screen through the SimpleAdapter base. Each row uses the
 * category list layout and gets a BrowseBookListViewHolder that shares this adapter's single
 * controller.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.browse;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBrowseController;
import be.jalrato.daisyonlineandroid.app.core.model.booklist.BookList;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.browse.BrowseBookListViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleAdapter;

public class BrowseBookListAdapter extends SimpleAdapter<BookList, BrowseBookListViewHolder> {

    private final IBrowseController controller;

    public BrowseBookListAdapter(IBrowseController controller) {
        this.controller = controller;
    }

    /**
     * ContentDiscoveryBookListAdapter returns this same layout, so editing it changes the rows of
     * both adapters.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.content_discovery_category_list_item;
    }

    @Override
    protected BrowseBookListViewHolder createViewHolder(View view) {
        return new BrowseBookListViewHolder(view, controller);
    }

}
