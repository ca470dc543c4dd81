/*
 * Multi-type list adapter for the advanced search form, mapping two AdvancedSearchViewType values,
 * MULTIPLE_CHOICE_ITEM and CHOICE, to their layouts and view holders. Both holder kinds share the
 * controller passed at construction. getLayoutResource and createViewHolder must agree on the
 * supported types: an unknown type gets layout 0 from the first and an exception from the second.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.advanced_search;

import android.view.View;

import androidx.annotation.NonNull;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IAdvancedSearchController;
import be.jalrato.daisyonlineandroid.app.core.enums.AdvancedSearchViewType;
import be.jalrato.daisyonlineandroid.app.ui.list.exceptions.InvalidViewTypeException;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.advanced_search.AdvancedSearchChoiceItemViewholder;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.advanced_search.AdvancedSearchMultipleChoiceItemViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleMultiAdapter;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseMultiViewHolder;

public class AdvancedSearchAdapter extends SimpleMultiAdapter {

    private final IAdvancedSearchController controller;

    public AdvancedSearchAdapter(IAdvancedSearchController controller) {
        this.controller = controller;
    }

    @Override
    protected int getLayoutResource(int viewType) {
        // Compares against getValue(), so item view types must be these enum values; any other
        // type yields 0.
        if (viewType == AdvancedSearchViewType.MULTIPLE_CHOICE_ITEM.getValue()) {
            return R.layout.advanced_search_multiple_choice_item;
        } else if (viewType == AdvancedSearchViewType.CHOICE.getValue()) {
            return R.layout.advanced_search_choice_item;
        } else
            return 0;
    }

    @NonNull
    @Override
    protected BaseMultiViewHolder createViewHolder(View view, int viewType) {
        if (viewType == AdvancedSearchViewType.MULTIPLE_CHOICE_ITEM.getValue()) {
            return new AdvancedSearchMultipleChoiceItemViewHolder(view, controller);
        } else if (viewType == AdvancedSearchViewType.CHOICE.getValue()) {
            return new AdvancedSearchChoiceItemViewholder(view, controller);
        } else {
            // Unsupported view types fail here instead of producing a row with no holder.
            throw new InvalidViewTypeException();
        }
    }
}
