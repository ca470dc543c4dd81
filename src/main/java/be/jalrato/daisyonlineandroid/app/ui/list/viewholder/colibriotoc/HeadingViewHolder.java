/*
 * Renders one heading of a table-of-contents tree: its plain-text title, a level label, an indent
 * chosen by level, and an expand or collapse arrow when the node has children. Tapping the heading
 * area passes the Heading to IHeadingController.select, while tapping the arrow goes to this
 * holder's onClick from BaseTreeNodeViewHolder. Accessibility text is rebuilt on each render to
 * match the current title, level and toggle state.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.colibriotoc;

import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.interfaces.IHeadingController;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Heading;
import be.jalrato.daisyonlineandroid.app.ui.custom.NavigationSpinner;
import be.jalrato.daisyonlineandroid.daisyparser.Navigation;
import be.jalrato.daisyonlineandroid.framework.ui.list.misc.TreeNode;
import be.jalrato.daisyonlineandroid.framework.ui.list.viewholder.BaseTreeNodeViewHolder;

public class HeadingViewHolder extends BaseTreeNodeViewHolder<Heading> {

    ConstraintLayout heading;
    ViewGroup dropImageContainer;
    ImageButton dropImage;
    ViewGroup titleContainer;
    TextView title;
    Button level;

    public HeadingViewHolder(View itemView, IHeadingController controller) {
        super(itemView);

        // Clears the row's own click listener, so taps land only on the heading area and the
        // arrow.
        itemView.setOnClickListener(null);

        // dropImage is first assigned in bindViews, so this line needs bindViews to have run
        // during super(itemView).
        dropImage.setOnClickListener(this::onClick);

        heading.setOnClickListener(v -> {
            Heading selected = item.getItem();
            controller.select(selected);
        });

    }

    @Override
    protected void bindViews() {
        heading = itemView.findViewById(R.id.viewgroup_heading);
        dropImageContainer = itemView.findViewById(R.id.container_imageview_dropdown);
        dropImage = itemView.findViewById(R.id.imageview_dropdown);
        titleContainer = itemView.findViewById(R.id.container_textview_heading);
        title = itemView.findViewById(R.id.textview_heading);
        level = itemView.findViewById(R.id.button_level);
    }

    @Override
    protected void render(TreeNode<Heading> item) {
        // This local shadows the heading field, and the int level below shadows the Button field,
        // which is why those views are reached through this.
        Heading heading = item.getItem();

        String headingText;
        // fromHtml turns markup and entities into text, and toString drops the styling spans, so
        // "A &amp; B" becomes "A & B"; the one-argument form is used below API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            headingText = Html.fromHtml(heading.getTitle(), Html.FROM_HTML_MODE_COMPACT).toString();
        } else {
            headingText = Html.fromHtml(heading.getTitle()).toString();
        }

        title.setText(headingText);
        // Adds a click action labelled with the navigate string, so screen readers name the action
        // with that text.
        ViewCompat.setAccessibilityDelegate(
                title,
                new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.addAction(
                                new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                                        AccessibilityNodeInfoCompat.ACTION_CLICK,
                                        host.getContext().getString(R.string.navigate)
                                )
                        );
                    }
                }
        );

        if (item.hasChildren()) {
            dropImageContainer.setVisibility(View.VISIBLE);

            // An expanded node shows the up arrow and offers to collapse; a collapsed one shows
            // the down arrow and offers to expand.
            if (item.isExpanded()) {
                dropImage.setImageResource(R.drawable.ic_arrow_drop_up);
                dropImage.setContentDescription(itemView.getContext().getString(R.string.toc_item_toggle_collapse, headingText));
            } else {
                dropImage.setImageResource(R.drawable.ic_arrow_drop_down);
                dropImage.setContentDescription(itemView.getContext().getString(R.string.toc_item_toggle_expand, headingText));
            }
        } else {
            dropImageContainer.setVisibility(View.GONE);
        }

        int level = heading.getLevel();
        // Level 1 maps to the first Navigation constant, level 2 to the second, and so on; a level
        // below 1 or past the number of constants throws ArrayIndexOutOfBoundsException.
        String levelText = itemView.getContext().getString(NavigationSpinner.RESOURCE_MAP.get(Navigation.values()[level - 1]));
        this.level.setText(levelText);

        title.setContentDescription(headingText + " " + levelText);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) titleContainer.getLayoutParams();

        // Each level from 1 to 6 pins the title's start to a matching guideline, indenting deeper
        // headings further; any other level leaves startToStart as it was.
        switch (level) {
            case 1:
                layoutParams.startToStart = R.id.guideline0;
                break;

            case 2:
                layoutParams.startToStart = R.id.guideline1;
                break;

            case 3:
                layoutParams.startToStart = R.id.guideline2;
                break;

            case 4:
                layoutParams.startToStart = R.id.guideline3;
                break;

            case 5:
                layoutParams.startToStart = R.id.guideline4;
                break;

            case 6:
                layoutParams.startToStart = R.id.guideline5;
                break;
        }

        // Changing the params object in place does not start a layout pass, so one is requested
        // for the new constraint to take effect.
        this.heading.requestLayout();
    }
}
