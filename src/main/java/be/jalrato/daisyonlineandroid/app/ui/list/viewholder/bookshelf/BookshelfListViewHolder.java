/*
 * BookshelfListViewHolder: List row for a bookshelf item showing author, a download icon, an
 * optional expiration date, a reading progress bar and a book type label with icons. Each render
 * sets every view's state in both branches of its checks. This matters because holders are reused
 * for other items, and a view left untouched would keep the previous item's icon, date or
 * progress. Tapping the menu container opens the popup directly with the bound item's current
 * actions.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.bookshelf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBookshelfController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.custom.LabeledProgressBar;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.bookshelf.base.BookshelfViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.interfaces.OnSelectionMode;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BookshelfListViewHolder extends BookshelfViewHolder {

    private static final DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Package-private and non-final because bindViews assigns them after construction.
     */
    ViewGroup menuContainer;
    TextView author;
    ImageView imgBooktype;
    ImageView imgBooktypeAudio;
    TextView txtBooktype;
    TextView expirationDate;
    ImageView imgSource;
    TextView labelExpirationDate;
    LabeledProgressBar progressBar;

    public BookshelfListViewHolder(View itemView, OnSelectionMode<Content> mode, IBookshelfController controller) {
        super(itemView, mode, controller);
        // Reads the item field at click time, so a recycled row acts on the item it currently
        // shows.
        menuContainer.setOnClickListener((v) -> openPopUpMenu(v, item));
    }

    @Override
    protected void bindViews() {
        // Superclass views are bound first, then this layout's own views.
        super.bindViews();
        author = itemView.findViewById(R.id.textview_author);
        imgBooktype = itemView.findViewById(R.id.imageview_booktype);
        imgSource = itemView.findViewById(R.id.imageview_source);
        menuContainer = itemView.findViewById(R.id.menu_container);
        labelExpirationDate = itemView.findViewById(R.id.textview_label_expiration_date);
        expirationDate = itemView.findViewById(R.id.textview_expiration_date);
        txtBooktype = itemView.findViewById(R.id.textview_book_type);
        progressBar = itemView.findViewById(R.id.progressbar_readingProgress);
        imgBooktypeAudio = itemView.findViewById(R.id.imageview_booktype_audio);
    }

    @Override
    protected void render(final Content item) {
        super.render(item);
        Context context = itemView.getContext();

        // Author
        author.setText(item.getCreator());

        // Origin
        if (item.is("FULLY_AVAILABLE")) {
            imgSource.setImageResource(R.drawable.ic_download);
            imgSource.setContentDescription(context.getString(R.string.accessibility_label_downloaded));
        } else {
            // Resource id 0 clears the image, so a recycled row does not keep a previous item's
            // download icon.
            imgSource.setImageResource(0);
            if (item.isPendingDownload() || isDownloading(item)) {
                imgSource.setContentDescription(context.getString(R.string.accessibility_label_downloading));
            } else {
                imgSource.setContentDescription(context.getString(R.string.accessibility_label_online));
            }
        }

        // Expiration
        Date expirationDate = item.getExpirationDate();
        // Label and value are shown or hidden together, and GONE removes their space when there is
        // no expiry.
        if(expirationDate != null) {
            this.expirationDate.setText(dateFormat.format(expirationDate));
            labelExpirationDate.setVisibility(View.VISIBLE);
            this.expirationDate.setVisibility(View.VISIBLE);
        } else {
            labelExpirationDate.setVisibility(View.GONE);
            this.expirationDate.setVisibility(View.GONE);
        }

        // Progress
        int progress = item.getProgress();
        // Progress is whole percent. Dividing by 100f keeps the fraction, so 40 becomes 0.4f,
        // while integer division would give 0. Any value of -1 or less hides the bar.
        if (progress > -1) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress / 100f);
            String progressText = context.getString(R.string.book_progress_text, progress);
            progressBar.setText(progressText);
        } else {
            progressBar.setVisibility(View.GONE);
        }

        renderBookType(item.isAudio(), item.isText());
    }

    /**
     * Everything is hidden first, so only the views for this item's type become visible. Audio
     * plus text shows both icons, audio alone shows the audio icon, text alone shows the text
     * icon, and neither leaves the label hidden too.
     */
    private void renderBookType(boolean isAudio, boolean isText) {
        // Hide all first.
        imgBooktype.setVisibility(View.GONE);
        imgBooktypeAudio.setVisibility(View.GONE);
        txtBooktype.setVisibility(View.GONE);

        if (isAudio || isText) {
            txtBooktype.setVisibility(View.VISIBLE);
            Context context = itemView.getContext();
            if (isAudio && isText) {
                // Audiotext book.
                imgBooktype.setVisibility(View.VISIBLE);
                imgBooktypeAudio.setVisibility(View.VISIBLE);
                // For the combined type only the text-type icon carries the spoken label, and the
                // audio icon is described nowhere in this branch.
                imgBooktype.setContentDescription(context.getString(R.string.audio_text_book_type));
                txtBooktype.setText(R.string.audio_text_book_type);
            } else if (isAudio) {
                // Audio book.
                imgBooktypeAudio.setVisibility(View.VISIBLE);
                imgBooktypeAudio.setContentDescription(context.getString(R.string.audio_book_type));
                txtBooktype.setText(R.string.audio_book_type);
            } else {
                // Text book.
                imgBooktype.setVisibility(View.VISIBLE);
                imgBooktype.setContentDescription(context.getString(R.string.text_book_type));
                txtBooktype.setText(R.string.text_book_type);
            }
        }
    }
}
