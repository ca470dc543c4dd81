/*
 * Lists the book's NavigationPageElement entries as rows built on page_list_item. Every
 * PageViewHolder receives the single page controller passed to the constructor.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.toc;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IPageController;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.toc.PageViewHolder;
import be.jalrato.daisyonlineandroid.daisyparser.NavigationPageElement;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleAdapter;

public class PageAdapter extends SimpleAdapter<NavigationPageElement, PageViewHolder> {

    /**
     * Final, and shared by every page row holder this adapter creates.
     */
    private final IPageController controller;

    public PageAdapter(IPageController controller) { this.controller = controller; }

    @Override
    protected int getLayoutResource() {
        return R.layout.page_list_item;
    }

    @Override
    protected PageViewHolder createViewHolder(View v) {
        return new PageViewHolder(v, controller);
    }
}
