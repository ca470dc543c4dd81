/*
 * BookshelfGridViewHolder: Grid cell for a bookshelf item. After each render it builds one
 * comma-separated spoken description for the whole cell from author, title, availability,
 * expiration date, book type and reading progress. It sets that description on the item view.
 * Tapping the click zone opens the popup straight away with the item's current actions, instead of
 * first requesting them.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.bookshelf;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBookshelfController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.bookshelf.base.BookshelfViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.interfaces.OnSelectionMode;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BookshelfGridViewHolder extends BookshelfViewHolder {

    /**
     * Two-digit day and month and a four-digit year separated by slashes; the instance is shared
     * by all grid holders.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

    public BookshelfGridViewHolder(View itemView, OnSelectionMode<Content> mode, IBookshelfController controller) {
        super(itemView, mode, controller);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // Goes to this class's renderMenu override, so no spinner is shown and no pending view is
        // stored.
        itemView.findViewById(R.id.clickzone).setOnClickListener((v) -> renderMenu(v));
    }

    @Override
    protected void render(Content item) {
        super.render(item);
        // Runs after super.render and reads the holder's item field, not the parameter.
        setContentDescription();
    }

    private void setContentDescription() {
        Context context = itemView.getContext();
        // Trace: author "A", title "T", downloaded, no expiry, audio only, progress 40 gives
        // "A,T,<downloaded>,<audiobook>,<progress text for 40>". Progress gets no trailing comma,
        // so without progress the text ends in a comma.
        StringBuilder description = new StringBuilder();
        String author = item.getCreator();
        // Author
        if (!TextUtils.isEmpty(author)) {
            description.append(author);
            description.append(",");
        }
        // Title
        description.append(item.getTitle());
        description.append(",");

        // Origin
        if (item.is("FULLY_AVAILABLE")) {
            description.append(context.getString(R.string.accessibility_label_downloaded));
            description.append(",");
        } else if (item.isPendingDownload() || isDownloading(item)) {
            description.append(context.getString(R.string.accessibility_label_downloading));
            description.append(",");
        } else {
            description.append(context.getString(R.string.accessibility_label_online));
            description.append(",");
        }

        // Expiration
        Date expirationDate = item.getExpirationDate();
        if(expirationDate != null) {
            description.append(dateFormat.format(expirationDate));
            description.append(",");
        }

        // Booktype
        if (item.isAudio() && item.isText()) {
            description.append(context.getString(R.string.audiotextbook_description));
            description.append(",");
        } else if (item.isAudio()) {
            description.append(context.getString(R.string.audiobook_description));
            description.append(",");
        } else if (item.isText()) {
            description.append(context.getString(R.string.textbook_description));
            description.append(",");
        }

        // Progress
        int progress = item.getProgress();
        // Negative one or less means no progress is known, so that part is left out.
        if (progress > -1) {
            String progressText = context.getString(R.string.book_progress_text, progress);
            description.append(progressText);
        }

        itemView.setContentDescription(description.toString());
    }

    /**
     * Overrides the inherited request-first flow and opens the menu immediately with the actions
     * the item already holds.
     */
    protected void renderMenu(View v) {
        openPopUpMenu(v, item);
    }
}
