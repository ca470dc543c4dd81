/*
 * Adds two things to the shared search row for the grid layout: a clickzone that opens the action
 * popup, and a single spoken description for the whole cell. After the base render fills cover and
 * title, render rebuilds that description. It draws on the item's creator, title, year, production
 * status, first language and book type, each followed by a comma.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISearchController;
import be.jalrato.daisyonlineandroid.app.core.misc.LocaleCompat;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.util.WordUtils;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.search.base.SearchViewHolder;

import java.util.List;
import java.util.Locale;

public class SearchGridViewHolder extends SearchViewHolder {

    public SearchGridViewHolder(View itemView, ISearchController controller) {
        super(itemView, controller);
    }

    @Override
    protected void bindViews() {
        // Base lookups run first. Tapping the clickzone then opens the popup anchored on the
        // clickzone, instead of the details that a plain row tap opens.
        super.bindViews();

        // Thumb
        (itemView.findViewById(R.id.clickzone)).setOnClickListener(view -> renderMenu(view));
    }

    @Override
    protected void render(Content content) {
        super.render(content);

        // Set after super.render so it describes the newly bound item. A fresh builder on each
        // call means nothing carries over from a recycled cell.
        setContentDescription();
    }


    private void setContentDescription() {
        Context context = itemView.getContext();
        StringBuilder contentDescriptionBuilder = new StringBuilder();

        /* Creator */
        String creator = ((Content) item).getCreator();
        // Empty or null parts are skipped together with their comma. Creator "Ann Lee", title
        // "Tales", year "2001", no production status, languages ["fr"] and audio only give "Ann
        // Lee,Tales,2001,French,<audiobook text>," on an English-locale device. Because the title
        // is always appended with a comma, the result always ends in a comma.
        if (!TextUtils.isEmpty(creator)) {
            contentDescriptionBuilder.append(creator);
            contentDescriptionBuilder.append(",");
        }

        /* Title */
        contentDescriptionBuilder.append(item.getTitle());
        contentDescriptionBuilder.append(",");

        /* Published year */
        String publishedYear = item.getPublishedYear();
        if (!TextUtils.isEmpty(publishedYear)) {
            contentDescriptionBuilder.append(publishedYear);
            contentDescriptionBuilder.append(",");
        }

        /* Under production */
        String underProduction = ((Content) item).getUnderProduction();
        if (!TextUtils.isEmpty(underProduction)) {
            contentDescriptionBuilder.append(underProduction);
            contentDescriptionBuilder.append(",");
        }

        /* Language */
        List<String> languages = ((Content) item).getLanguages();
        if (languages != null && !languages.isEmpty()) {
            // Only the first language tag is spoken. Its name comes from getDisplayLanguage in the
            // device's default locale and is then passed through WordUtils.capitalize.
            Locale locale = LocaleCompat.forLanguageTag((String) ((Content) item).getLanguages().get(0));
            String language = WordUtils.capitalize(locale.getDisplayLanguage());
            contentDescriptionBuilder.append(language);
            contentDescriptionBuilder.append(",");
        }

        /* Book type */
        if (item.isAudio() && item.isText()) {
            contentDescriptionBuilder.append(context.getString(R.string.audiotextbook_description));
            contentDescriptionBuilder.append(",");
        } else if (item.isAudio()) {
            contentDescriptionBuilder.append(context.getString(R.string.audiobook_description));
            contentDescriptionBuilder.append(",");
        } else {
            if (item.isText()) {
                contentDescriptionBuilder.append(context.getString(R.string.textbook_description));
                contentDescriptionBuilder.append(",");
            }
        }

        // Set the content description
        itemView.setContentDescription(contentDescriptionBuilder.toString());
    }

    @Override
    protected void renderMenu(View anchorView) {
        // Only delegates to the base popup. Both the clickzone listener and the inherited
        // menu-button listener arrive here through dynamic dispatch.
        super.renderMenu(anchorView);
    }
}
