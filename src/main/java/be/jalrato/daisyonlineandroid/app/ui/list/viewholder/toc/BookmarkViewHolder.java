package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.toc;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBookmarkController;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseViewHolder;

/**
 * Row for one bookmark: a tap on the row goes to the bookmark, the edit button opens it for
 * editing.
 */
public class BookmarkViewHolder extends BaseViewHolder<Bookmark> {

    protected TextView title;
    protected TextView description;
    protected ImageButton edit;

    public BookmarkViewHolder(View itemView, IBookmarkController controller) {
        super(itemView);

        itemView.setOnClickListener(v -> controller.select(item));
        edit.setOnClickListener(v -> controller.edit(item));
    }

    @Override
    protected void render(Bookmark item) {
        title.setText(item.getTitle());
        // An empty description takes no room in the row.
        description.setText(item.getDescription());
        description.setVisibility(TextUtils.isEmpty(item.getDescription()) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void bindViews() {
        title = itemView.findViewById(R.id.textview_title);
        description = itemView.findViewById(R.id.textview_description);
        edit = itemView.findViewById(R.id.imagebutton_edit);
    }
}
