/*
 * A list row for discovered content that, beyond the base render, shows the author, the year in
 * parentheses, a production note, the first language, an availability icon, and book type icons
 * with a label. The menu container opens the popup menu. Each text and visibility here is set on
 * every render, because rows are reused and would otherwise show values left from an earlier item.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.contentdiscovery;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IContentDiscoveryController;
import be.jalrato.daisyonlineandroid.app.core.misc.LocaleCompat;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.core.util.WordUtils;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.contentdiscovery.base.ContentDiscoveryContentViewHolder;

public class ContentDiscoveryContentListViewHolder extends ContentDiscoveryContentViewHolder {

    TextView author;
    ImageView imgBooktype;
    ImageView imgBooktypeAudio;
    ImageView imgSource;
    ViewGroup menuContainer;
    TextView publishedYear;
    TextView underProduction;
    TextView language;
    TextView txtBooktype;

    /**
     * menuContainer is assigned in bindViews, so this line needs bindViews to have run inside
     * super(itemView, controller).
     */
    public ContentDiscoveryContentListViewHolder(View itemView, IContentDiscoveryController controller) {
        super(itemView, controller);

        menuContainer.setOnClickListener(v -> renderMenu(v));
    }

    @CallSuper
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

    @Override
    protected void render(Content item) {
        super.render(item);

        author.setText(item.getCreator());

        String year = item.getPublishedYear();
        if (!TextUtils.isEmpty(year)) {
            // A year of "2001" is shown as "(2001)".
            publishedYear.setText("(" + year + ")");
        } else {
            publishedYear.setText("");
        }

        String production = item.getUnderProduction();
        if (!TextUtils.isEmpty(production)) {
            underProduction.setText(production);
        } else {
            underProduction.setText("");
        }

        // Only the first language tag is shown, as its display name capitalized by WordUtils; a
        // null or empty list clears the text.
        if (item.getLanguages() != null && !item.getLanguages().isEmpty()) {
            language.setText(
                    WordUtils.capitalize(
                            LocaleCompat.forLanguageTag(
                                    item.getLanguages().get(0)
                            )
                                    .getDisplayLanguage()
                    )
            );
        } else {
            language.setText("");
        }

        // The source icon is shown only when item.is returns true for FULLY_AVAILABLE.
        if (item.is("FULLY_AVAILABLE")) {
            imgSource.setVisibility(View.VISIBLE);
        } else {
            imgSource.setVisibility(View.GONE);
        }

        renderBookType(item.isAudio(), item.isText());
    }

    /**
     * Starts with all three type views hidden, then shows them by case: audio and text show both
     * icons with the combined label, audio alone shows the audio icon, text alone shows the text
     * icon, and neither leaves all hidden.
     */
    private void renderBookType(boolean isAudioBook, boolean isTextBook) {
        imgBooktype.setVisibility(View.GONE);
        imgBooktypeAudio.setVisibility(View.GONE);
        txtBooktype.setVisibility(View.GONE);

        if (isAudioBook || isTextBook) {
            txtBooktype.setVisibility(View.VISIBLE);

            Context context = itemView.getContext();

            if (isAudioBook && isTextBook) {
                imgBooktype.setVisibility(View.VISIBLE);
                imgBooktypeAudio.setVisibility(View.VISIBLE);
                imgBooktype.setContentDescription(context.getString(R.string.audio_text_book_type));
                txtBooktype.setText(R.string.audio_text_book_type);
            } else if (isAudioBook) {
                imgBooktypeAudio.setVisibility(View.VISIBLE);
                imgBooktypeAudio.setContentDescription(context.getString(R.string.audio_book_type));
                txtBooktype.setText(R.string.audio_book_type);
            } else {
                imgBooktype.setVisibility(View.VISIBLE);
                imgBooktype.setContentDescription(context.getString(R.string.text_book_type));
                txtBooktype.setText(R.string.text_book_type);
            }
        }
    }
}
