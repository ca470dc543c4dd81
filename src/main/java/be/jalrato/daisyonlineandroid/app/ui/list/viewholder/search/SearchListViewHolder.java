/*
 * Extends the shared search row for the list layout with author, year, production status,
 * language, an availability icon, and book-type icons with a label. render fills every extra view
 * on each bind, and it explicitly clears or hides the ones the item lacks, because a recycled row
 * still shows the previous item's values. The menu container opens the same action popup as the
 * long press and the overflow button.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.ISearchController;
import be.jalrato.daisyonlineandroid.app.core.misc.LocaleCompat;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.util.WordUtils;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.search.base.SearchViewHolder;

import java.util.List;
import java.util.Locale;

public class SearchListViewHolder extends SearchViewHolder {
    TextView author;
    /**
     * imgBooktype shows the text or combined type and imgBooktypeAudio the audio part, so both
     * appear together for audio-and-text items.
     */
    ImageView imgBooktype;
    ImageView imgSource;
    ImageView imgBooktypeAudio;
    /**
     * Assigned only in bindViews, yet used in the constructor right after super, so bindViews must
     * have run by then.
     */
    ViewGroup menuContainer;
    TextView publishedYear;
    TextView underProduction;
    TextView language;
    TextView txtBooktype;

    public SearchListViewHolder(View itemView, ISearchController controller) {
        super(itemView, controller);

        // Menu
        menuContainer.setOnClickListener(view -> renderMenu(view));
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // Every id must exist in the list layout, otherwise the matching field stays null and
        // render throws when it touches it.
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
    protected void render(Content content) {
        super.render(content);

        // Author
        if (!TextUtils.isEmpty(content.getCreator())) {
            author.setVisibility(View.VISIBLE);
            author.setText(content.getCreator());
            // Marks the author as a heading so screen readers can reach it by heading navigation.
            // A new delegate is installed on each bind that has a creator.
            ViewCompat.setAccessibilityDelegate(author, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(
                        View host,
                        AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);

                    info.setHeading(true);
                }
            });
        } else {
            author.setVisibility(View.INVISIBLE);
        }

        String publYear = content.getPublishedYear();
        if (!TextUtils.isEmpty(publYear)) {
            // The year is wrapped in parentheses, so "2001" shows as "(2001)". The else branch
            // sets empty text so a recycled row loses its old year.
            publishedYear.setText("(" + publYear + ")");
        } else {
            publishedYear.setText("");
        }

        String underProd = content.getUnderProduction();
        if (!TextUtils.isEmpty(underProd)) {
            underProduction.setText(underProd);
        } else {
            underProduction.setText("");
        }

        // Only the first tag counts. For ["nl","fr"], the row shows Dutch's name in the device's
        // default locale, capitalised by WordUtils. A null or empty list clears the text.
        List<String> languages = content.getLanguages();
        if (languages != null && !languages.isEmpty()) {
            Locale locale = LocaleCompat.forLanguageTag((String) content.getLanguages().get(0));
            String lang = WordUtils.capitalize(locale.getDisplayLanguage());
            language.setText(lang);
        } else {
            language.setText("");
        }

        // Source
        if (content.is("FULLY_AVAILABLE")) {
            imgSource.setVisibility(View.VISIBLE);
        } else {
            imgSource.setVisibility(View.GONE);
        }

        // Book type
        renderBookType(content.isAudio(), content.isText());
    }

    /**
     * Chooses icons and label from the two flags. Both shows both icons with the audio-text label,
     * audio only shows the audio icon, text only shows the text icon, and neither leaves all three
     * hidden.
     */
    private void renderBookType(boolean isAudio, boolean isText) {
        // Everything is hidden first so a recycled row keeps no icon or label from its previous
        // item. Only the matching branch below makes views visible again.
        imgBooktype.setVisibility(View.GONE);
        imgBooktypeAudio.setVisibility(View.GONE);
        txtBooktype.setVisibility(View.GONE);

        if (isAudio || isText) {
            txtBooktype.setVisibility(View.VISIBLE);

            Context context = itemView.getContext();
            if (isAudio && isText) {
                imgBooktype.setVisibility(View.VISIBLE);
                imgBooktypeAudio.setVisibility(View.VISIBLE);
                String audioTextBook = context.getString(R.string.audio_text_book_type);
                // In the combined case the spoken description goes on imgBooktype alone, while the
                // label shows the same audio-text string.
                imgBooktype.setContentDescription(audioTextBook);
                txtBooktype.setText(R.string.audio_text_book_type);
            } else {
                if (isAudio) {
                    imgBooktypeAudio.setVisibility(View.VISIBLE);
                    String audioBook = context.getString(R.string.audio_book_type);
                    imgBooktypeAudio.setContentDescription(audioBook);
                    txtBooktype.setText(R.string.audio_book_type);
                } else {
                    imgBooktype.setVisibility(View.VISIBLE);
                    String textBook = context.getString(R.string.text_book_type);
                    imgBooktype.setContentDescription(textBook);
                    txtBooktype.setText(R.string.text_book_type);
                }
            }
        }
    }
}
