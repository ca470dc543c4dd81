package be.jalrato.daisyonlineandroid.app.ui.list.adapter.colibriotoc;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IColibrioPageController;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.colibriotoc.PageViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleAdapter;

import com.colibrio.readingsystem.base.ReaderPublicationNavigationItemData;

/**
 * Lists Colibrio ReaderPublicationNavigationItemData values directly, with no app model in
 * between. Each row gets a PageViewHolder that shares the one page controller stored here.
 */
public class PageAdapter extends SimpleAdapter<ReaderPublicationNavigationItemData, PageViewHolder> {

    private final IColibrioPageController controller;

    public PageAdapter(IColibrioPageController controller) {
        this.controller = controller;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.page_list_item;
    }

    /**
     * Each holder gets the same controller, so a selection in any page row reaches that one
     * controller.
     */
    @Override
    protected PageViewHolder createViewHolder(View view) {
        return new PageViewHolder(view, controller);
    }

}
