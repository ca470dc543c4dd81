/*
 * Binds Announcement items to list rows through the SimpleAdapter base, which asks this class for
 * a row layout id and a holder for each row view. Every AnnouncementViewHolder gets the one
 * controller stored here, so actions on any announcement row reach that same controller.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.adapter.announcements;

import android.view.View;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IAnnouncementController;
import be.jalrato.daisyonlineandroid.app.core.model.announcements.Announcement;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.announcements.AnnouncementViewHolder;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleAdapter;

public class AnnouncementAdapter extends SimpleAdapter<Announcement, AnnouncementViewHolder> {

    /**
     * Given once at construction and shared by all holders this adapter creates.
     */
    private final IAnnouncementController controller;

    public AnnouncementAdapter(IAnnouncementController controller) {
        this.controller = controller;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.announcement_list_item;
    }

    @Override
    protected AnnouncementViewHolder createViewHolder(View view) {
        return new AnnouncementViewHolder(view, controller);
    }

}
