/*
 * Lists announcements in a single-column pull-to-refresh list, fed by AnnouncementsController
 * through the UIHandler callbacks. onViewCreated builds the adapter and list before it initializes
 * the controller, because renderAnnouncements writes into that adapter. The list and an
 * empty-state text take turns being visible. A failed request shows an error dialog, which is
 * dismissed along with the view.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.announcement;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.announcement.AnnouncementsController;
import be.jalrato.daisyonlineandroid.app.core.model.announcements.Announcement;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.app.ui.fragment.announcement.base.AnnouncementFragment;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.announcements.AnnouncementAdapter;

import java.util.List;

public class AnnouncementsFragment extends AnnouncementFragment<AnnouncementsController> implements AnnouncementsController.UIHandler {

	private static final String TAG = AnnouncementsFragment.class.getName();

	protected RecyclerView recyclerView;
	protected SwipeRefreshLayout swipeRefreshLayout;
	protected TextView emptyView;
	private AnnouncementAdapter announcementAdapter;
	private AlertDialog errorDialog;

	public AnnouncementsFragment() {
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		announcementAdapter = new AnnouncementAdapter(controller);

		recyclerView.setItemAnimator(null);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setAdapter(announcementAdapter);

		swipeRefreshLayout.setOnRefreshListener(() -> controller.refresh());
		swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
		swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.view_background));
		// Initialization comes last so that any render callback finds the adapter and views
		// already in place.
		controller.initialize();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Dialogs.dismiss(errorDialog);
		// Nulling the reference stops the fragment from holding on to the closed dialog.
		errorDialog = null;
	}

	@Override
	protected AnnouncementsController createController() {
		return new AnnouncementsController(this, getContext());
	}

	@Override
	protected void bindViews(View container) {
		recyclerView = container.findViewById(R.id.recyclerview_announcements);
		swipeRefreshLayout = container.findViewById(R.id.swipe_container);
		emptyView = container.findViewById(R.id.textview_empty);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.fragment_announcements;
	}

	@Override
	public void renderLoading(boolean visible) {
		// The check covers calls made before bindViews has set the field.
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(visible);
		}
	}

	@Override
	public void renderAnnouncements(List<Announcement> items) {
		// A null list and an empty list both hide the list and show the empty text; in that case
		// the adapter keeps its previous items.
		if (items != null && !items.isEmpty()) {
			announcementAdapter.setItems(items);
			recyclerView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		} else {
			recyclerView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void renderError(@StringRes int resId) {
		// A resource id of 0 is treated as no error, so no dialog opens.
		if (resId != 0) {
			errorDialog = Dialogs.error(getContext(), resId);
			errorDialog.show();
		}
	}
}
