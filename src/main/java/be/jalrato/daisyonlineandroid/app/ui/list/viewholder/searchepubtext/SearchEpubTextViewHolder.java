/*
 * Shows the text of one Colibrio SearchResultItem. A tap passes that same result item to the
 * controller's select.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.searchepubtext;

import android.view.View;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISearchEpubTextController;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseViewHolder;

import com.colibrio.readingsystem.base.SearchResultItem;

/**
 * Row for one search hit, showing the text around it; a tap hands the hit to the controller.
 */
public class SearchEpubTextViewHolder extends BaseViewHolder<SearchResultItem> {

    protected TextView text;

    public SearchEpubTextViewHolder(View itemView, ISearchEpubTextController controller) {
        super(itemView);

        // The lambda reads item at tap time, so after recycling it hands over the hit currently
        // rendered.
        itemView.setOnClickListener(v -> controller.select(item));
    }

    @Override
    protected void render(SearchResultItem item) {
        text.setText(item.getText());
    }

    @Override
    protected void bindViews() {
        text = itemView.findViewById(R.id.textview_text);
    }
}
