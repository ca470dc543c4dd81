/*
 * Shows one announcement's type and text and routes two taps to the controller: the row opens the
 * announcement and the delete button deletes it. Whether the delete button shows is decided once,
 * at construction, from the application's config. Both listeners read item only when tapped, so
 * they act on the announcement bound last.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.announcements;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IAnnouncementController;
import be.jalrato.daisyonlineandroid.app.core.model.announcements.Announcement;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.listener.OnClickListener;

/**
 * Announcement row: its type and text. A tap opens the announcement; the delete button, shown when
 * the app's config allows deleting, deletes it.
 */
public class AnnouncementViewHolder extends BaseViewHolder<Announcement> {

    protected TextView type;
    protected TextView text;
    protected ImageButton delete;

    public AnnouncementViewHolder(View itemView, IAnnouncementController controller) {
        super(itemView);
        // This is the framework's OnClickListener, whose onClick takes no view. It is still
        // accepted by setOnClickListener.
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick() {
                controller.open(item);
            }
        });
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick() {
                controller.delete(item);
            }
        });
        // Visibility is set once per holder, not in render. A config change is therefore seen only
        // by rows created after it.
        delete.setVisibility(Application.getInstance().getConfig().supportsDeleteAnnouncements() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void render(Announcement announcement) {
        type.setText(announcement.getType());
        text.setText(announcement.getText());
    }

    @Override
    protected void bindViews() {
        type = itemView.findViewById(R.id.textview_type);
        text = itemView.findViewById(R.id.textview_text);
        delete = itemView.findViewById(R.id.imagebutton_delete);
    }
}
