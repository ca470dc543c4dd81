/*
 * Shows the wishlist as a pull-to-refresh list that switches between grid and list layouts, driven
 * by WishlistController through the UIHandler callbacks implemented here. The controller decides
 * what to show and calls the render methods. These toggle between the RecyclerView and a status
 * text, reuse one prebuilt adapter and layout manager pair per Layout, and open info, progress,
 * error and sort dialogs. The controller is initialized only once the options menu exists, and
 * dialogs are dismissed on stop and on view destruction.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.WishlistController;
import be.jalrato.daisyonlineandroid.app.core.enums.Layout;
import be.jalrato.daisyonlineandroid.app.core.enums.SortType;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.activity.detail.WishlistDetailActivity;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.wishlist.WishlistGridAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.wishlist.WishlistListAdapter;
import be.jalrato.daisyonlineandroid.app.ui.list.misc.LayoutComposition;
import be.jalrato.daisyonlineandroid.framework.core.general.Action;
import be.jalrato.daisyonlineandroid.framework.ui.custom.Dialog.SingleChoiceBuilder;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;
import be.jalrato.daisyonlineandroid.framework.ui.list.ListUpdate;

import com.annimon.stream.Stream;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WishlistFragment extends BaseFragment<WishlistController> implements WishlistController.UIHandler {

	private static final String TAG = WishlistFragment.class.getSimpleName();
	/**
	 * Holds one adapter and layout manager pair per Layout, built in onViewCreated and cleared in
	 * onDestroyView. render and renderContentUpdate look up the pair for the Layout the controller
	 * passes, so they need a live view.
	 */
	private final Map<Layout, LayoutComposition<Content>> layoutCompositions;
	protected RecyclerView recyclerView;
	protected SwipeRefreshLayout swipeRefreshLayout;
	protected TextView statusTextView;
	private MenuItem switchLayoutMenuItem;
	private AlertDialog infoDialog;
	private AlertDialog pendingDialog;
	private AlertDialog errorDialog;
	private AlertDialog sortDialog;

	public WishlistFragment() {
		layoutCompositions = new HashMap<>();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		recyclerView.setItemAnimator(null);

		// The column count comes from a resource, so it can differ by screen configuration; with 3
		// columns, 7 items fill two full rows and leave one item in a third row.
		int numberOfColumns = getResources().getInteger(R.integer.num_bookshelf_columns);
		layoutCompositions.put(Layout.GRID, new LayoutComposition<>(new WishlistGridAdapter(controller), new GridLayoutManager(getContext(), numberOfColumns)));
		layoutCompositions.put(Layout.LIST, new LayoutComposition<>(new WishlistListAdapter(controller), new LinearLayoutManager(getContext())));

		swipeRefreshLayout.setOnRefreshListener(() -> controller.refresh());
		swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
		swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.view_background));
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.fragment_wishlist;
	}

	@Override
	protected boolean getHasOptionsMenu() {
		return true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_wishlist, menu);
		switchLayoutMenuItem = menu.findItem(R.id.switch_layout);
		// Initialization waits until the menu is inflated because render sets the icon and
		// description of switchLayoutMenuItem, which is only found here.
		controller.initialize();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Dismissing on stop leaves no dialog window open for a fragment that is no longer
		// visible. The references are nulled so onDestroyView does not dismiss the same dialogs
		// again.
		Dialogs.dismiss(errorDialog, pendingDialog, infoDialog, sortDialog);
		infoDialog = pendingDialog = errorDialog = sortDialog = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the map drops the adapters and layout managers tied to the old view;
		// onViewCreated builds a new set.
		layoutCompositions.clear();
		Dialogs.dismiss(errorDialog, pendingDialog, infoDialog, sortDialog);
		infoDialog = pendingDialog = errorDialog = sortDialog = null;
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		// The controller gets the first chance at each menu item, and only items it does not
		// handle fall through to the default handling.
		return controller.processMenuOption(item.getItemId()) || super.onOptionsItemSelected(item);
	}

	@Override
	protected WishlistController createController() {
		return new WishlistController(getContext(), this);
	}

	@Override
	protected void bindViews(View container) {
		recyclerView = container.findViewById(R.id.recyclerview_wishlist);
		swipeRefreshLayout = container.findViewById(R.id.swipe_container);
		statusTextView = container.findViewById(R.id.wishlist_status_textview);
	}

	private void showStatusMessage(@StringRes int resId) {
		recyclerView.setVisibility(View.GONE);
		statusTextView.setVisibility(View.VISIBLE);
		statusTextView.setText(resId);
	}

	private void showContentList() {
		recyclerView.setVisibility(View.VISIBLE);
		statusTextView.setVisibility(View.GONE);
	}

	@Override
	public void renderLoading(boolean visible) {
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(visible);
		}
	}

	@Override
	public void render(List<Content> items, Layout layout) {
		// A null list leaves the screen unchanged; an empty list is reported separately through
		// renderEmptyList.
		if (items == null) {
			return;
		}

		showContentList();
		switchLayoutMenuItem.setIcon(layout.icon);
		MenuItemCompat.setContentDescription(switchLayoutMenuItem, getString(layout.description));

		// The composition for the chosen layout is applied to the one shared RecyclerView together
		// with the new items.
		LayoutComposition<Content> composition = layoutCompositions.get(layout);
		composition.apply(recyclerView, items);
	}

	@Override
	public void renderOffline() {
		showStatusMessage(R.string.wishlist_error_content_failed);
	}

	@Override
	public void renderError(@StringRes int resId) {
		showStatusMessage(resId);
	}

	@Override
	public void renderEmptyList() {
		showStatusMessage(R.string.wishlist_error_content_empty);
	}

	@Override
	public void renderDetails() {
		launch(WishlistDetailActivity.class);
	}

	@Override
	public void renderInfo(String info) {
		infoDialog = Dialogs.message(getContext(), null, info);
		infoDialog.show();
	}

	@Override
	public void renderPending(String subtext, boolean start, Action action) {
		// When start is true, a progress dialog opens with subtext wrapped in its message; a later
		// call with start false closes it.
		if (start) {
			String message = getString(R.string.performing_action_subtext, subtext);
			pendingDialog = Dialogs.progress(getContext(), R.string.label_wait, message);
			pendingDialog.show();
		} else {
			Dialogs.dismiss(pendingDialog);
		}
	}

	@Override
	public void renderActionRequestError(@StringRes int messageId) {
		// A message id of 0 means there is nothing to report, so no dialog opens.
		if (messageId != 0) {
			errorDialog = Dialogs.error(getContext(), messageId);
			errorDialog.show();
		}
	}

	@Override
	public void renderContentUpdate(ListUpdate update, Layout layout) {
		LayoutComposition<Content> composition = layoutCompositions.get(layout);
		composition.notifyItemUpdate(update);
	}

	@Override
	public void renderSortSettings(SortType selected, SortType[] options) {
		// Each sort type becomes a dialog item whose text is its label string, in the same order
		// as options, so a checked row index is also an index into options.
		SingleChoiceBuilder.SingleChoiceItem[] items = Stream.of(options).map(type -> (SingleChoiceBuilder.SingleChoiceItem) () -> getString(type.getLabel())).toArray(SingleChoiceBuilder.SingleChoiceItem[]::new);
		// For options {A, B, C} with B selected, selectedPos is 1 and that row starts checked; if
		// the user then checks row 2, the confirm callback passes options[2], which is C.
		int selectedPos = Arrays.asList(options).indexOf(selected);
		sortDialog = Dialogs.options(getContext(), R.string.settings_sort_bookshelf_title, items, selectedPos, () -> {
			int position = sortDialog.getListView().getCheckedItemPosition();
			controller.setSelectedSortingMethod(options[position]);
		});
		sortDialog.show();
	}
}
