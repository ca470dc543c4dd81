package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.toc;

import android.view.View;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IPageController;
import be.jalrato.daisyonlineandroid.daisyparser.NavigationPageElement;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseViewHolder;

/**
 * Row for one page of a DAISY book, showing its title; a tap hands the page to the controller.
 */
public class PageViewHolder extends BaseViewHolder<NavigationPageElement> {

    protected TextView page;

    public PageViewHolder(View itemView, IPageController controller) {
        super(itemView);

        itemView.setOnClickListener(v -> controller.select(item));
    }

    @Override
    protected void render(NavigationPageElement item) {
        page.setText(item.getTitle());
    }

    @Override
    protected void bindViews() {
        page = itemView.findViewById(R.id.textview_page);
    }
}
