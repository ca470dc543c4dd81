/*
 * Grid cell for a wishlist item that adds to the base cover, title and menu button a tap zone
 * opening the action menu and one spoken description of the whole cell. render lets the base draw
 * first, then rebuilds the description from the same item on each call, so a reused cell never
 * keeps the text of the item it held before.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.wishlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IWishlistController;
import be.jalrato.daisyonlineandroid.app.core.misc.LocaleCompat;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.util.WordUtils;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.wishlist.base.WishlistViewHolder;

import java.util.List;

/**
 * Grid cell for a wishlist item. Screen readers get the whole cell as one spoken description,
 * built in setContentDescription.
 */
public class WishlistGridViewholder extends WishlistViewHolder {

    public WishlistGridViewholder(View itemView, IWishlistController controller) {
        super(itemView, controller);

    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // The click zone opens the same action menu as the base's long press and menu button, and
        // is wired here right after the view is looked up.
        itemView.findViewById(R.id.clickzone).setOnClickListener(this::renderMenu);
    }

    @Override
    protected void render(Content item) {
        super.render(item);
        setContentDescription();
    }

    /**
     * Joins the parts in spoken order (creator, title, year, production status, first language,
     * book type), each followed by a comma, skipping empty ones. For creator "A", title "B" and an
     * audio-only book with nothing else, the text is "A,B," then the audio book string and a last
     * comma.
     */
    private void setContentDescription() {
        Context c = itemView.getContext();
        StringBuilder b = new StringBuilder();

        String creator = item.getCreator();
        if (!TextUtils.isEmpty(creator)) {
            b.append(creator).append(",");
        }
        b.append(item.getTitle()).append(",");
        String yearPublished = item.getPublishedYear();
        if (!TextUtils.isEmpty(yearPublished)) {
            b.append(yearPublished).append(",");
        }
        String underProduction = item.getUnderProduction();
        if (!TextUtils.isEmpty(underProduction)) {
            b.append(underProduction).append(",");
        }
        List<String> languages = item.getLanguages();
        // Only the first language is used, as its display name with a capital first letter.
        if (languages != null && !languages.isEmpty()) {
            b.append(WordUtils.capitalize(LocaleCompat.forLanguageTag(item.getLanguages().get(0)).getDisplayLanguage())).append(",");
        }
        // Both flags are tested together first; otherwise the audio branch would also take
        // audio-text books. With neither flag, no type is added.
        if (item.isAudio() && item.isText()) {
            b.append(c.getString(R.string.audiotextbook_description)).append(",");
        } else if (item.isAudio()) {
            b.append(c.getString(R.string.audiobook_description)).append(",");
        } else if (item.isText()) {
            b.append(c.getString(R.string.textbook_description)).append(",");
        }


        itemView.setContentDescription(b.toString());
    }
}
