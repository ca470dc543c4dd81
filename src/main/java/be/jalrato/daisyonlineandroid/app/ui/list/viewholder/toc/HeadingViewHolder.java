/*
 * Renders one heading of a table of contents held in a tree. It shows the heading title as plain
 * text, its navigation level, a colour for the heading that is currently playing, and an
 * expand/collapse arrow when the node has children. The title is indented by level. A tap on the
 * heading row asks the controller to select the heading, while the arrow forwards to the inherited
 * click handling. Every render sets the colours, descriptions and indentation again, so a recycled
 * view does not keep values from an earlier node.
 */
package be.jalrato.daisyonlineandroid.app.ui.list.viewholder.toc;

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

		// Clears the row's own click listener, so only the heading area and the arrow respond to
		// taps.
		itemView.setOnClickListener(null);

		this.dropImage.setOnClickListener(v -> onClick(v));
		this.heading.setOnClickListener(v -> {
			// The bound item is a tree node, so the heading is taken out of it when the tap
			// happens.
			Heading h = ((TreeNode<Heading>)item).getItem();
			controller.select(h);
		});
	}

	@Override
	protected void bindViews() {
		this.heading = itemView.findViewById(R.id.viewgroup_heading);
		this.dropImageContainer = itemView.findViewById(R.id.container_imageview_dropdown);
		this.dropImage = itemView.findViewById(R.id.imageview_dropdown);
		this.titleContainer = itemView.findViewById(R.id.container_textview_heading);
		this.title = itemView.findViewById(R.id.textview_heading);
		this.level = itemView.findViewById(R.id.button_level);
	}

	@Override
	protected void render(TreeNode<Heading> tree) {
		Heading h = tree.getItem();
		String htmlString;
		// Turns the title's HTML into plain text. The compact mode flag only exists on API 24 and
		// up, so older devices use the one-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			htmlString = Html.fromHtml(h.getTitle(), Html.FROM_HTML_MODE_COMPACT).toString();
		} else {
			htmlString = Html.fromHtml(h.getTitle()).toString();
		}

		title.setText(htmlString);

		if (h.isCurrentlyPlaying()) {
			level.setTextColor(itemView.getContext().getResources().getColor(R.color.colorPrimary));
			title.setTextColor(itemView.getContext().getResources().getColor(R.color.colorPrimary));
		} else {
			level.setTextColor(itemView.getContext().getResources().getColor(android.R.color.darker_gray));
			title.setTextColor(itemView.getContext().getResources().getColor(R.color.high_contrast_text_color));
		}

		// Replaced on each render. It names the title's click action "navigate" for screen
		// readers.
		ViewCompat.setAccessibilityDelegate(title, new AccessibilityDelegateCompat() {
			@Override
			public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
				super.onInitializeAccessibilityNodeInfo(host, info);
				info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, host.getContext().getString(R.string.navigate)));
			}
		});

		// Nodes without children hide the whole arrow container. For expandable nodes, the arrow
		// icon and its spoken label follow the expanded state and include the title.
		if (tree.hasChildren()) {
			dropImageContainer.setVisibility(View.VISIBLE);
			if (tree.isExpanded()) {
				dropImage.setImageResource(R.drawable.ic_arrow_drop_up);
				dropImage.setContentDescription(itemView.getContext().getString(R.string.toc_item_toggle_collapse, htmlString));
			} else {
				dropImage.setImageResource(R.drawable.ic_arrow_drop_down);
				dropImage.setContentDescription(itemView.getContext().getString(R.string.toc_item_toggle_expand, htmlString));
			}
		} else {
			dropImageContainer.setVisibility(View.GONE);
		}

		int hLevel = h.getLevel();
		// Levels start at 1, so level 2 maps to the second Navigation constant. A level of 0, or
		// one above the number of constants, throws an index error.
		String levelStr = itemView.getContext().getString(NavigationSpinner.RESOURCE_MAP.get(Navigation.values()[hLevel - 1]));
		level.setText(levelStr);
		// Screen readers hear the title followed by the level label.
		title.setContentDescription(htmlString + " " + levelStr);

		ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) titleContainer.getLayoutParams();

		// Levels 1 to 6 anchor the title to guidelines 0 to 5. Any other level leaves startToStart
		// as it was, which may be a value from an earlier binding.
		switch (hLevel) {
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

		// The layout params were changed in place, so a layout pass is requested for the new
		// indent to take effect.
		this.heading.requestLayout();
	}
}
