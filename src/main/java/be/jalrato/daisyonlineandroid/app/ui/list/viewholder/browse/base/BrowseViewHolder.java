/*
 * Binds one browsed Content item to a row with a cover image and a title, and routes user actions
 * to the IBrowseController. A tap opens the item's details, and a long press shows the popup menu
 * from ActionPopupViewHolder, whose open-details entry does the same as a tap. Visibility changes
 * for the row are forwarded to the controller as items scroll in and out.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.browse.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IBrowseController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.list.viewholder.base.ActionPopupViewHolder;
import be.jalrato.daisyonlineandroid.app.ui.misc.GlideApp;
import be.jalrato.daisyonlineandroid.framework.ui.listener.OnClickListener;

public abstract class BrowseViewHolder extends ActionPopupViewHolder {
    protected ImageView cover;
    protected TextView title;
    private final IBrowseController controller;

    /**
     * The click listeners read the inherited item field when they fire, so they act on whatever
     * Content is bound at that moment, not on the one present at construction.
     */
    public BrowseViewHolder(View itemView, IBrowseController controller) {
        super(itemView, controller);

        this.controller = controller;

        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick() {
                controller.details((Content) item);
            }
        });

        // Returning true consumes the long press after the popup has been shown.
        itemView.setOnLongClickListener(v -> {
            renderMenu(v);
            return true;
        });
    }

    @Override
    public void onVisible() {
        controller.processVisible((Content) item);
    }

    @Override
    public void onHidden() {
        controller.processHidden((Content) item);
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        cover = itemView.findViewById(R.id.imageview_cover);
        title = itemView.findViewById(R.id.textview_title);
    }

    @Override
    protected void render(Content item) {
        super.render(item);

        // Glide cancels an earlier load into the same ImageView, so a recycled row does not keep
        // the previous item's cover, and nocover shows until the new one arrives.
        GlideApp
                .with(itemView)
                .load(item.getCover())
                .placeholder(R.drawable.nocover)
                .into(cover);

        title.setText(item.getTitle());
    }

    @Override
    protected boolean onMenuAction(@IdRes int action) {
        if (action == R.id.openDetails) {
            controller.details(item);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected int getMenuResource() {
        return R.menu.menu_browse_options;
    }
}
