/*
 * Shows a browse result as a list row with author, year, production state, language, an
 * availability icon and a book-type indicator. The base class binds the shared views, and
 * bindViews here looks up the row-specific ones. Each render rewrites every field, clearing empty
 * ones, so a recycled row shows nothing from its previous book. Taps on the menu container open
 * the base class's menu.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.browse;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBrowseController;
import be.jalrato.daisyonlineandroid.app.core.misc.LocaleCompat;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.util.WordUtils;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.browse.base.BrowseViewHolder;

import java.util.List;

public class BrowseListViewHolder extends BrowseViewHolder {

    TextView author;
    ImageView imgBooktype, imgSource;
    ViewGroup menuContainer;
    TextView publishedYear;
    TextView underProduction;
    TextView language;
    TextView txtBooktype;
    ImageView imgBooktypeAudio;

    public BrowseListViewHolder(View itemView, IBrowseController controller) {
        // menuContainer is only assigned in bindViews, so this line depends on the base
        // constructor having already called it.
        super(itemView, controller);
        menuContainer.setOnClickListener(v -> renderMenu(v));
    }

    @Override
    protected void render(final Content content) {
        super.render(content);

        author.setText(content.getCreator());

        String published = content.getPublishedYear();
        if (!TextUtils.isEmpty(published)) {
            // The year is wrapped in parentheses, so "2001" shows as "(2001)". Otherwise the field
            // is cleared so a recycled row does not keep an old year.
            publishedYear.setText("(" + published + ")");

        } else {
            publishedYear.setText("");
        }
        String underProd = content.getUnderProduction();
        if (!TextUtils.isEmpty(underProd)) {
            underProduction.setText(underProd);

        } else {
            underProduction.setText("");
        }

        List<String> contentLanguage = content.getLanguages();
        if (contentLanguage != null && !contentLanguage.isEmpty()) {
            // Only the first language tag is shown, as its display name in the device's default
            // locale, capitalized.
            language.setText(WordUtils.capitalize(LocaleCompat.forLanguageTag(content.getLanguages().get(0)).getDisplayLanguage()));
        } else {
            language.setText("");
        }

        // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or not the
        // content is fully available.
        if (content.is("FULLY_AVAILABLE")) {
            imgSource.setVisibility(View.VISIBLE);
        } else {
            imgSource.setVisibility(View.INVISIBLE);
        }

        renderBookType(content.isAudio(), content.isText());
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        author = itemView.findViewById(R.id.textview_author);
        imgBooktype = itemView.findViewById(R.id.imageview_booktype);
        imgSource = itemView.findViewById(R.id.imageview_source);
        menuContainer = itemView.findViewById(R.id.menu_container);
        publishedYear = itemView.findViewById(R.id.textview_published);
        underProduction = itemView.findViewById(R.id.textview_under_production);
        language = itemView.findViewById(R.id.textview_language);
        imgBooktypeAudio = itemView.findViewById(R.id.imageview_booktype_audio);
        txtBooktype = itemView.findViewById(R.id.textview_book_type);
    }

    /**
     * All three indicators are hidden first, so a recycled row loses its previous type. Content
     * that is neither audio nor text ends with all three hidden.
     */
    private void renderBookType(boolean audio, boolean text) {
        imgBooktype.setVisibility(View.GONE);
        imgBooktypeAudio.setVisibility(View.GONE);
        txtBooktype.setVisibility(View.GONE);

        if(!audio && !text){
            return;
        }
        // Any audio or text content shows the type label, and the branches below only choose its
        // text and icons.
        txtBooktype.setVisibility(View.VISIBLE);
        Context context = itemView.getContext();
        // Audio plus text shows both icons. The content description goes on the icon shown, on
        // imgBooktype when both are.
        if(audio && text) {
            imgBooktype.setVisibility(View.VISIBLE);
            imgBooktypeAudio.setVisibility(View.VISIBLE);
            imgBooktype.setContentDescription(context.getString(R.string.audio_text_book_type));
            txtBooktype.setText(R.string.audio_text_book_type);
        }else if(audio){
            imgBooktypeAudio.setVisibility(View.VISIBLE);
            imgBooktypeAudio.setContentDescription(context.getString(R.string.audio_book_type));
            txtBooktype.setText(R.string.audio_book_type);
        }else {
            imgBooktype.setVisibility(View.VISIBLE);
            imgBooktype.setContentDescription(context.getString(R.string.text_book_type));
            txtBooktype.setText(R.string.text_book_type);
        }
    }
}
