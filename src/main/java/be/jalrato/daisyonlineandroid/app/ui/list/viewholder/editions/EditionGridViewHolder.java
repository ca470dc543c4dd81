/*
 * Shows an edition as a grid tile whose whole view carries one spoken description. Rendering lets
 * the base class draw cover and title, then rebuilds the description from author, title, download
 * state, expiry date, book type and progress. Both the tile's click zone and its menu button open
 * the shared popup menu.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.editions;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IEditionsController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.editions.base.EditionViewHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EditionGridViewHolder extends EditionViewHolder {
    /**
     * One formatter is shared by every instance and prints day/month/year in the default locale
     * and time zone.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

    public EditionGridViewHolder(View itemView, IEditionsController controller) {
        super(itemView, controller);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // A tap on the click zone opens the action menu instead of the book.
        itemView.findViewById(R.id.clickzone).setOnClickListener(v -> renderMenu(v));
        itemView.findViewById(R.id.imagebutton_menu).setOnClickListener(view -> renderMenu(view));
    }

    @Override
    protected void render(Content item) {
        // The description is rebuilt on every render, so a recycled tile never keeps the previous
        // item's text.
        super.render(item);

        // accessibility
        setContentDescription();
    }

    /**
     * Parts are joined with commas in a fixed order; for example author "A", title "T", not
     * downloaded or downloading, no expiry, audio only, progress 40 gives "A,T," then the online
     * label, the audiobook label and the progress text for 40.
     */
    private void setContentDescription() {
        Context context = itemView.getContext();
        StringBuilder contentDescription = new StringBuilder();
        String author = item.getCreator();
        // TextUtils.isEmpty is true for null as well as "", so a missing author drops out with its
        // comma.
        if (!TextUtils.isEmpty(author)) {
            contentDescription.append(author);
            contentDescription.append(",");
        }
        contentDescription.append(item.getTitle());
        contentDescription.append(",");
        // The downloaded state wins; the downloading label is used only when the item is not fully
        // available.
        if (item.is("FULLY_AVAILABLE")) {
            contentDescription.append(context.getString(R.string.accessibility_label_downloaded));
            contentDescription.append(",");
        } else {
            if (item.isPendingDownload() || isDownloading(item)) {
                contentDescription.append(context.getString(R.string.accessibility_label_downloading));
                contentDescription.append(",");
            } else {
                contentDescription.append(context.getString(R.string.accessibility_label_online));
                contentDescription.append(",");
            }
        }
        Date expirationDate = item.getExpirationDate();
        if (expirationDate != null) {
            contentDescription.append(dateFormat.format(expirationDate));
            contentDescription.append(",");
        }
        // Audio plus text gets the combined label; an item that is neither adds nothing here.
        if (item.isAudio() && item.isText()) {
            contentDescription.append(context.getString(R.string.audiotextbook_description));
            contentDescription.append(",");
        } else if (item.isAudio()) {
            contentDescription.append(context.getString(R.string.audiobook_description));
            contentDescription.append(",");
        } else if (item.isText()) {
            contentDescription.append(context.getString(R.string.textbook_description));
            contentDescription.append(",");
        }
        int progress = item.getProgress();
        // -1 means no progress; the progress text has no comma after it, so when it is left out
        // the description ends with a comma.
        if (progress>-1) {
            contentDescription.append(context.getString(R.string.book_progress_text, progress));
        }
        itemView.setContentDescription(contentDescription.toString());
    }

    /**
     * Opens the shared popup for the item currently bound to this tile.
     */
    protected void renderMenu(View v) {
        openPopUpMenu(v, item);
    }
}
