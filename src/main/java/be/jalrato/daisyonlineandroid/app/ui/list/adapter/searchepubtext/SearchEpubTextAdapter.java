/*
 * Lists SearchResultItem entries through SimpleAdapter, building each row from
 * search_text_list_item with a SearchEpubTextViewHolder.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.searchepubtext;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISearchEpubTextController;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.searchepubtext.SearchEpubTextViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleAdapter;

import com.colibrio.readingsystem.base.SearchResultItem;

/**
 * Like FeaturesAdapter, it extends SimpleAdapter directly, so the generic arguments fix the item
 * and holder types and the controller is a field of its own.
 */
public class SearchEpubTextAdapter extends SimpleAdapter<SearchResultItem, SearchEpubTextViewHolder> {

    /**
     * Final and set only in the constructor, so each holder from createViewHolder gets this same
     * instance.
     */
    private final ISearchEpubTextController controller;

    public SearchEpubTextAdapter(ISearchEpubTextController aController) {
        this.controller = aController;
    }

    /**
     * Every holder is built with the shared ISearchEpubTextController and no reference back to the
     * adapter.
     */
    @Override
    protected SearchEpubTextViewHolder createViewHolder(View view) {
        return new SearchEpubTextViewHolder(view, controller);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.search_text_list_item;
    }



}
