/*
 * ActionPopupViewHolder: Base for content rows with an action menu. It fetches the actions before
 * showing them. Pressing the menu button remembers the pressed view, swaps the button for a
 * spinner and asks the controller for actions. The next render opens the popup at the remembered
 * view, listing the item's actions. A chosen entry goes first to the subclass's onMenuAction, and
 * only when that returns false is it submitted to the controller.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.base;

import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.widget.PopupMenu;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.base.IRequestActionsController;
import be.jalrato.daisyonlineandroid.app.core.model.content.Action;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;

import java.util.List;

public abstract class ActionPopupViewHolder extends NotifyVisibleViewHolder<Content> {

    protected ProgressBar menuProgress;
    protected ImageButton btnMenu;
    protected IRequestActionsController controller;

    /**
     * Set by renderMenu and consumed once by render; null means no popup is waiting to open.
     */
    private View clickedView;

    public ActionPopupViewHolder(View itemView, IRequestActionsController controller) {
        super(itemView, controller);
        // Relies on btnMenu already being assigned when the superclass constructor returns,
        // otherwise this throws.
        btnMenu.setOnClickListener((v) -> renderMenu(v));
        this.controller = controller;
    }

    @Override
    protected void render(Content item) {
        // Cleared right after opening so a later re-render of the same row does not pop the menu
        // up again.
        if (clickedView != null) {
            openPopUpMenu(clickedView, item);
            clickedView = null;
        }

        showMenuProgress(false);
    }

    @Override
    protected void bindViews() {
        menuProgress = itemView.findViewById(R.id.progressbar_menu);
        btnMenu = itemView.findViewById(R.id.imagebutton_menu);
    }

    protected void openPopUpMenu(final View view, final Content item) {
        PopupMenu popup = new PopupMenu(view.getContext(), view, Gravity.END);
        popup.getMenuInflater().inflate(getMenuResource(), popup.getMenu());

        // Add items.
        final List<Action> items = item.getActions();
        // Each action's menu id is its position in the list, so the click handler maps it back
        // with items.get; actions [A, B, C] get ids 0, 1, 2 and tapping B gives items.get(1).
        int index = 0;
        for (Action action : items) {
            popup.getMenu().add(Menu.NONE, index, Menu.NONE, action.getLabel());
            index += 1;
        }

        // On click listener.
        popup.setOnMenuItemClickListener((item1) -> {
            int index1 = item1.getItemId();
            if (!onMenuAction(index1)) {
                Action action = items.get(index1);
                controller.submit(item, action);
            }
            // Returning true marks the click as consumed.
            return true;
        });

        // Show popup.
        popup.show();
    }

    protected void renderMenu(View v) {
        // We need to request the possible actions first.
        clickedView = v;
        showMenuProgress(true);

        // Check the available actions.
        controller.requestActions(item);
    }

    private void showMenuProgress(boolean show) {
        btnMenu.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        menuProgress.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Fixed entries inflated before the dynamic actions are added.
     */
    protected abstract int getMenuResource();
    /**
     * Return true to handle the id here and skip controller.submit.
     */
    protected abstract boolean onMenuAction(int index);
}
