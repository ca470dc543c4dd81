/*
 * A grid cell for discovered content that adds two behaviours to its base holder: a click zone
 * that opens the popup menu, and one spoken description for the whole cell. After the base render,
 * the description is assembled from the item's fields and set on itemView, so a screen reader
 * reads the cell as a single unit.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.contentdiscovery;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.CallSuper;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IContentDiscoveryController;
import be.jalrato.daisyonlineandroid.app.core.misc.LocaleCompat;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.util.WordUtils;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.contentdiscovery.base.ContentDiscoveryContentViewHolder;

public class ContentDiscoveryContentGridViewHolder extends ContentDiscoveryContentViewHolder {

    public ContentDiscoveryContentGridViewHolder(View itemView, IContentDiscoveryController controller) {
        super(itemView, controller);
    }

    /**
     * Subclasses must call super; the layout needs a view with id clickzone, since findViewById
     * returns null otherwise and setOnClickListener would throw.
     */
    @CallSuper
    @Override
    protected void bindViews() {
        super.bindViews();

        itemView.findViewById(R.id.clickzone).setOnClickListener(v -> renderMenu(v));
    }

    @Override
    protected void render(Content item) {
        super.render(item);

        setContentDescription();
    }

    /**
     * Builds a comma-separated sentence of author, title, published year, production note, first
     * language and book type, skipping each empty part except the title; every part ends with a
     * comma, so the text always ends in one. For example, no author, title "T", year "2001",
     * languages ["fr"] and audio only give "T,2001,French," followed by the audiobook string and a
     * comma, under an English default locale.
     */
    private void setContentDescription() {
        Context context = itemView.getContext();

        StringBuilder description = new StringBuilder();

        String author = item.getCreator();
        if (!TextUtils.isEmpty(author)) {
            description.append(author);
            description.append(",");
        }
        description.append(item.getTitle());
        description.append(",");

        String publishedYear = item.getPublishedYear();
        if (!TextUtils.isEmpty(publishedYear)) {
            description.append(publishedYear);
            description.append(",");
        }

        String underProduction = item.getUnderProduction();
        if (!TextUtils.isEmpty(underProduction)) {
            description.append(underProduction);
            description.append(",");
        }

        if (item.getLanguages() != null && !item.getLanguages().isEmpty()) {
            description
                    .append(
                            WordUtils
                                    .capitalize(
                                            LocaleCompat
                                                    .forLanguageTag(
                                                            item.getLanguages().get(0)
                                                    )
                                                    .getDisplayLanguage()
                                    )
                    )
                    .append(",");
        }

        // Audio and text together take priority over either alone; an item that is neither adds no
        // type.
        if (item.isAudio() && item.isText()) {
            description.append(context.getString(R.string.audiotextbook_description)).append(",");
        } else if (item.isAudio()) {
            description.append(context.getString(R.string.audiobook_description)).append(",");
        } else if (item.isText()) {
            description.append(context.getString(R.string.textbook_description)).append(",");
        }

        itemView.setContentDescription(description.toString());
    }

    @Override
    protected void renderMenu(View view) {
        super.renderMenu(view);
    }

}
