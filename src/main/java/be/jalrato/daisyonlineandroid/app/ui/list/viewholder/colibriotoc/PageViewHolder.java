/*
 * Shows one navigation entry's text in a row; tapping the row passes the bound entry to
 * IColibrioPageController.select.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.colibriotoc;

import android.view.View;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IColibrioPageController;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseViewHolder;

import com.colibrio.readingsystem.base.ReaderPublicationNavigationItemData;

public class PageViewHolder extends BaseViewHolder<ReaderPublicationNavigationItemData> {

    protected TextView page;

    public PageViewHolder(View itemView, IColibrioPageController controller) {
        super(itemView);

        // The cast reads the item field at tap time, so the entry selected is the one bound when
        // the row is tapped.
        itemView.setOnClickListener(v -> controller.select((ReaderPublicationNavigationItemData) item));
    }

    @Override
    protected void render(ReaderPublicationNavigationItemData item) {
        page.setText(item.getTextContent());
    }

    @Override
    protected void bindViews() {
        page = itemView.findViewById(R.id.textview_page);
    }
}
