/*
 * Shows a browse result as a grid cell. Tapping the clickzone opens the base class's menu. After
 * each render, the cell gets one content description built from the creator, title, published
 * year, production state, first language and book type, so a screen reader reads the cell as a
 * single item.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.browse;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBrowseController;
import be.jalrato.daisyonlineandroid.app.core.misc.LocaleCompat;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.util.WordUtils;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.browse.base.BrowseViewHolder;

import java.util.List;

public class BrowseGridViewholder extends BrowseViewHolder {
    public BrowseGridViewholder(View itemView, IBrowseController controller) {
        super(itemView, controller);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // Only the clickzone view opens the menu, not the whole cell.
        itemView.findViewById(R.id.clickzone).setOnClickListener(v -> renderMenu(v));
    }

    @Override
    protected void render(Content content) {
        super.render(content);
        // The description is rebuilt on every render, so a recycled cell never keeps the previous
        // book's text.
        setContentDescription();
    }

    private void setContentDescription() {
        Context context = itemView.getContext();
        // Each present part is followed by a comma, giving the screen reader a pause. For example,
        // creator "Doe", title "Book" and year "2001" give "Doe,Book,2001,". Empty creator, year
        // and production parts are skipped.
        StringBuilder descBuilder = new StringBuilder();
        String creator = item.getCreator();
        if (!TextUtils.isEmpty(creator)) {
            descBuilder.append(creator).append(",");
        }
        descBuilder.append(item.getTitle()).append(",");
        String publishYear = item.getPublishedYear();
        if (!TextUtils.isEmpty(publishYear))
            descBuilder.append(publishYear).append(",");
        String under = item.getUnderProduction();
        if (!TextUtils.isEmpty(under))
            descBuilder.append(under).append(",");

        List<String> contentLanguage = item.getLanguages();
        if (contentLanguage != null && !contentLanguage.isEmpty()){
            // Only the first language tag is used, turned into a language name in the device's
            // default locale and capitalized.
            descBuilder.append(WordUtils.capitalize(LocaleCompat.forLanguageTag(item.getLanguages().get(0)).getDisplayLanguage())).append(",");
        }

        // Audio plus text is checked first so it gets its own combined string. Content that is
        // neither audio nor text adds no type.
        if (item.isAudio() && item.isText()) {
            descBuilder.append(context.getString(R.string.audiotextbook_description)).append(",");
        } else if (item.isAudio()) {
            descBuilder.append(context.getString(R.string.audiobook_description)).append(",");
        } else if (item.isText()) {
            descBuilder.append(context.getString(R.string.textbook_description)).append(",");
        }
        itemView.setContentDescription(descBuilder.toString());
    }

    @Override
    protected void renderMenu(View v) {
        super.renderMenu(v);
    }
}
