/*
 * Shows an edition as a list row with author, download state, reading progress and book type next
 * to the cover and title drawn by the base class. bindViews looks up the extra views and wires the
 * menu button and its container to the shared popup, and render fills them for each item.
 * Subscriptions hide the download-state icon, and the book-type views are reset and redrawn on
 * every render.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.editions;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IEditionsController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.custom.LabeledProgressBar;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.editions.base.EditionViewHolder;

public class EditionListViewHolder extends EditionViewHolder {
    TextView author;
    AppCompatImageButton btnMenu;
    ImageView imgSource;
    ImageView imgBooktype;
    ImageView imgBooktypeAudio;
    TextView txtBooktype;

    LabeledProgressBar progressBar;

    public EditionListViewHolder(View itemView, IEditionsController controller) {
        super(itemView, controller);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        author = (TextView) itemView.findViewById(R.id.textview_author);
        btnMenu = (AppCompatImageButton) itemView.findViewById(R.id.imagebutton_menu);
        progressBar = (LabeledProgressBar) itemView.findViewById(R.id.progressbar_readingProgress);
        imgSource = (ImageView) itemView.findViewById(R.id.imageview_source);
        imgBooktype = (ImageView) itemView.findViewById(R.id.imageview_booktype);
        txtBooktype = (TextView) itemView.findViewById(R.id.textview_book_type);
        imgBooktypeAudio = (ImageView) itemView.findViewById(R.id.imageview_booktype_audio);

        // Both the button and its surrounding container open the menu, which gives a larger touch
        // area.
        btnMenu.setOnClickListener(view -> renderMenu(view));
        itemView.findViewById(R.id.imagebutton_menu_container).setOnClickListener(view -> renderMenu(view));
    }

    @Override
    protected void render(Content item) {
        super.render(item);
        // The title is included so each row's menu button is announced distinctly.
        btnMenu.setContentDescription(btnMenu.getContext().getString(R.string.label_more_actions, item.getTitle()));

        author.setText(item.getCreator());

        Context context = itemView.getContext();
        // Download state and progress are only shown for items that are not subscriptions.
        if (!item.isSubscription()) {

            imgSource.setVisibility(View.VISIBLE);
            if (item.is("FULLY_AVAILABLE")) {
                imgSource.setImageResource(R.drawable.ic_download);
                imgSource.setContentDescription(context.getString(R.string.accessibility_label_downloaded));
            } else {
                // Resource 0 clears the icon, but the description still names the state so a
                // screen reader can announce downloading or online.
                imgSource.setImageResource(0);
                if (item.isPendingDownload() || isDownloading(item)) {
                    imgSource.setContentDescription(context.getString(R.string.accessibility_label_downloading));
                } else {
                    imgSource.setContentDescription(context.getString(R.string.accessibility_label_online));
                }
            }

            int progress = item.getProgress();
            if (progress > -1) {
                progressBar.setVisibility(View.VISIBLE);
                // Progress is a whole percent turned into a fraction, so 40 becomes 0.4f.
                progressBar.setProgress((float) progress / 100.0f);
                String text = itemView.getContext().getString(R.string.book_progress_text, progress);
                progressBar.setText(text);
            } else {
                // -1 means no progress, so the bar is removed from layout instead of showing zero.
                progressBar.setVisibility(View.GONE);
            }
        } else {
            imgSource.setVisibility(View.GONE);
        }

        renderBookType(item.isAudio(), item.isText());
    }

    /**
     * Shows both icons for audio plus text, one icon for audio or text alone, and nothing when
     * both are false.
     */
    private void renderBookType(boolean isAudio, boolean isText) {
        // All three views are hidden first, so a reused row never keeps icons from its previous
        // item.
        imgBooktype.setVisibility(View.GONE);
        imgBooktypeAudio.setVisibility(View.GONE);
        txtBooktype.setVisibility(View.GONE);

        if(isAudio || isText) {
            txtBooktype.setVisibility(View.VISIBLE);
            Context context = itemView.getContext();
            if (isAudio && isText) {
                imgBooktype.setVisibility(View.VISIBLE);
                imgBooktypeAudio.setVisibility(View.VISIBLE);
                imgBooktype.setContentDescription(context.getString(R.string.audio_text_book_type));
                txtBooktype.setText(R.string.audio_text_book_type);
            } else {
                if (isAudio) {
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

    /**
     * Package-private entry used by the menu button listeners; it opens the popup for the current
     * item.
     */
    void renderMenu(View v) {
        openPopUpMenu(v, item);
    }
}
