/*
 * Shows the text of one search hit. A tap passes the bound SearchText to the controller's select.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.searchText;

import android.view.View;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISearchTextController;
import be.jalrato.daisyonlineandroid.app.core.model.searchtext.SearchText;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseViewHolder;

/**
 * Row for one text search hit, showing the text found; a tap hands the hit to the controller.
 */
public class SearchTextViewHolder extends BaseViewHolder<SearchText> {

    protected TextView text;

    public SearchTextViewHolder(View itemView, ISearchTextController controller) {
        super(itemView);

        // item is read on tap, not when the listener is set, so a recycled row reports the hit it
        // now shows.
        itemView.setOnClickListener(v -> controller.select(item));
    }

    @Override
    protected void render(SearchText item) {
        text.setText(item.getText());
    }

    @Override
    protected void bindViews() {
        text = itemView.findViewById(R.id.textview_text);
    }
}
