/*
 * Lists a book's bookmarks as a tab of the reader navigation. onViewCreated sets up the list and
 * its adapter, then starts the controller. The controller answers through renderBookmarks with the
 * items to show, and through renderReader, which leaves this tab.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.toc;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.toc.BookmarkController;
import be.jalrato.daisyonlineandroid.app.core.enums.ReaderNavigation;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Bookmark;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.toc.BookmarkAdapter;
import be.jalrato.daisyonlineandroid.app.ui.tab.FragmentTab;

import java.util.List;

/**
 * Tab listing the bookmarks of the book, or a note when there are none.
 */
public class BookmarkFragment extends FragmentTab<ReaderNavigation, BookmarkController> implements BookmarkController.UIHandler {

    RecyclerView recyclerView;
    TextView empty;

    private BookmarkAdapter adapter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is given the same controller that feeds renderBookmarks.
        adapter = new BookmarkAdapter(controller);
        recyclerView.setAdapter(adapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Draws a divider between consecutive rows, matching the vertical direction of the
        // LinearLayoutManager above.
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        // Runs last because renderBookmarks writes into the adapter.
        controller.initialize();
    }

    @NonNull
    @Override
    protected BookmarkController createController() {
        return new BookmarkController(this);
    }

    @Override
    protected void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerview_bookmarks);
        empty = view.findViewById(R.id.textview_no_bookmarks);
    }

    @Override
    public void renderBookmarks(List<Bookmark> bookmarks) {
        adapter.setItems(bookmarks);
        // The adapter is updated whatever the count. An empty list shows the no-bookmarks note
        // over it, and one or more bookmarks hide the note again.
        empty.setVisibility(bookmarks.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void renderReader() {
        // Returning to the reader is just a back step from this tab, through FragmentTab's goBack.
        goBack();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_bookmark;
    }
}
