/*
 * Lists a book's navigation pages in a RecyclerView through a PageController, which this fragment
 * creates and answers as its UI handler. createController builds the controller and keeps it in
 * this class's own field. onViewCreated starts it at the end, once the adapter is attached, and it
 * reports back through renderPageList and renderReader.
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
import be.jalrato.daisyonlineandroid.app.core.controller.toc.PageController;
import be.jalrato.daisyonlineandroid.app.core.enums.ReaderNavigation;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.toc.PageAdapter;
import be.jalrato.daisyonlineandroid.app.ui.tab.FragmentTab;
import be.jalrato.daisyonlineandroid.daisyparser.NavigationPageElement;

import java.util.List;

public class PageFragment extends FragmentTab<ReaderNavigation, PageController> implements PageController.UIHandler {

    RecyclerView recyclerView;
    TextView empty;

    private PageAdapter pageAdapter;

    /**
     * Hides the inherited controller field; createController assigns it so that onViewCreated can
     * hand the same instance to the adapter.
     */
    private PageController controller;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup view
        pageAdapter = new PageAdapter(controller);
        recyclerView.setAdapter(pageAdapter);

        // Setup behaviour
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        // Started last so that renderPageList, if called back, finds pageAdapter already set.
        controller.initialize();
    }

    @NonNull
    @Override
    protected PageController createController() {
        return controller = new PageController(this);
    }

    @Override
    protected void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerview_pages);
        empty = view.findViewById(R.id.textview_no_pages);
    }

    @Override
    public void renderPageList(List<NavigationPageElement> pages) {
        // An empty list only shows the no-pages label and leaves the adapter as it is; a non-empty
        // one fills the adapter and hides the label.
        if (!pages.isEmpty()) {
            pageAdapter.setItems(pages);
            empty.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void renderReader() {
        goBack();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_page;
    }
}
