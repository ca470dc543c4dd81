/*
 * Fills the list row of a most-read item, adding author, year, production note, first language, a
 * full-availability marker and a book-type label with icons to the base cover, title and menu
 * button. bindViews looks up the extra views, then the constructor wires the menu container to the
 * action menu. render sets every one of these views on each call and blanks the ones the item
 * lacks, so nothing remains from an item shown earlier on the same views. renderBookType chooses
 * which of the two type icons and which label appear from the audio and text flags.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.mostread;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IMostReadController;
import be.jalrato.daisyonlineandroid.app.core.misc.LocaleCompat;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.util.WordUtils;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.mostread.base.MostReadViewHolder;

import java.util.List;

public class MostReadListViewHolder extends MostReadViewHolder {

    /**
     * These fields have no initializers, so values assigned by bindViews while the superclass
     * constructor runs survive after it returns; adding "= null" here would wipe them.
     */
    TextView author;
    ImageView imgBooktype;
    ImageView imgSource;
    ViewGroup menuContainer;
    TextView publishedYear;
    TextView underProduction;
    TextView language;
    TextView txtBooktype;
    ImageView imgBooktypeAudio;


    public MostReadListViewHolder(View itemView, IMostReadController controller) {
        super(itemView, controller);

        // Assumes bindViews has already run inside super(...); otherwise menuContainer would still
        // be null here.
        menuContainer.setOnClickListener(this::renderMenu);
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        author = (TextView) itemView.findViewById(R.id.textview_author);
        imgBooktype = (ImageView) itemView.findViewById(R.id.imageview_booktype);
        imgSource = (ImageView) itemView.findViewById(R.id.imageview_source);
        menuContainer = (ViewGroup) itemView.findViewById(R.id.menu_container);
        publishedYear = (TextView) itemView.findViewById(R.id.textview_published);
        underProduction = (TextView) itemView.findViewById(R.id.textview_under_production);
        language = (TextView) itemView.findViewById(R.id.textview_language);
        txtBooktype = (TextView) itemView.findViewById(R.id.textview_book_type);
        imgBooktypeAudio = (ImageView) itemView.findViewById(R.id.imageview_booktype_audio);

    }

    @Override
    protected void render(Content item) {
        super.render(item);

        author.setText(item.getCreator());

        String yearPublished = item.getPublishedYear();
        if (!TextUtils.isEmpty(yearPublished)) {
            // A year of "1999" is shown as "(1999)"; a null or empty year gives blank text, so no
            // earlier item's year stays on screen.
            publishedYear.setText("(" + yearPublished + ")");
        } else {
            publishedYear.setText("");
        }

        String underProduction = item.getUnderProduction();
        if (!TextUtils.isEmpty(underProduction)) {
            this.underProduction.setText(underProduction);
        } else {
            this.underProduction.setText("");
        }


        List<String> languages = item.getLanguages();
        if (languages != null && !languages.isEmpty()) {
            // Only the first tag is shown, as its display language capitalized by WordUtils; any
            // remaining tags are ignored.
            language.setText(WordUtils.capitalize(LocaleCompat.forLanguageTag(item.getLanguages().get(0)).getDisplayLanguage()));
        } else {
            language.setText("");
        }

        // The marker shows only when item.is("FULLY_AVAILABLE") is true; INVISIBLE, unlike GONE,
        // keeps the icon's space, so the row layout does not shift between items.
        if (item.is("FULLY_AVAILABLE")) {
            imgSource.setVisibility(View.VISIBLE);
        } else {
            imgSource.setVisibility(View.INVISIBLE);
        }

        // The flags are passed as plain booleans, so renderBookType reads nothing from the item
        // itself.
        renderBookType(item.isAudio(), item.isText());

    }


    /**
     * All three type views start hidden, and then only what the flags call for is shown. Both
     * flags show both icons and the combined label, audio alone shows the audio icon, text alone
     * shows the text icon, and neither leaves all three hidden. The spoken description goes on
     * imgBooktype in the combined and text cases and on imgBooktypeAudio in the audio case.
     */
    private void renderBookType(boolean isAudio, boolean isText) {
        // hide both images while we're at it
        imgBooktype.setVisibility(View.GONE);
        imgBooktypeAudio.setVisibility(View.GONE);

        // hide the textview also
        txtBooktype.setVisibility(View.GONE);

        if (!isAudio && !isText) {
            // nothing more to do here.
            return;
        } else {
            txtBooktype.setVisibility(View.VISIBLE);
        }

        Context c = itemView.getContext();

        // ok, now we have to deal with the rest...
        if (isAudio && isText) {
            // This branch is reached before the single-flag ones, since an item with both flags
            // would otherwise match the audio-only branch.
            imgBooktype.setVisibility(View.VISIBLE);
            imgBooktypeAudio.setVisibility(View.VISIBLE);

            imgBooktype.setContentDescription(c.getString(R.string.audio_text_book_type));
            txtBooktype.setText(R.string.audio_text_book_type);
        } else if (isAudio) {
            imgBooktypeAudio.setVisibility(View.VISIBLE);

            imgBooktypeAudio.setContentDescription(c.getString(R.string.audio_book_type));
            txtBooktype.setText(R.string.audio_book_type);
        } else {
            imgBooktype.setVisibility(View.VISIBLE);

            imgBooktype.setContentDescription(c.getString(R.string.text_book_type));
            txtBooktype.setText(R.string.text_book_type);
        }
    }
}
