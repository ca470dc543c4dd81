package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.base;

import android.view.View;

import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.base.ILazyMetadataController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseViewHolder;

/**
 * Row that tells its controller when it comes on screen and when it leaves it, so the controller
 * only asks for the details of the rows shown. A row is on screen while its view is attached to
 * the list.
 */
public abstract class NotifyVisibleViewHolder<T> extends BaseViewHolder<T> {

    private final ILazyMetadataController controller;

    public NotifyVisibleViewHolder(View itemView, ILazyMetadataController controller) {
        super(itemView);
        this.controller = controller;

        // The list binds a row before attaching it, so item is set by then.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                onVisible();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                onHidden();
            }
        });
    }

    public void onVisible() {
        controller.processVisible((Content) item);
    }

    public void onHidden() {
        controller.processHidden((Content) item);
    }
}
