/*
 * Shows the publication's page list in a reader navigation tab, driven by PageController, with a
 * text shown when there are no pages. createController keeps its own reference to the controller
 * it returns. onViewCreated uses that reference to build the adapter and then initialize the
 * controller, and renderReader returns to the reader.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.colibriotoc;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.colibriotoc.PageController;
import be.jalrato.daisyonlineandroid.app.core.enums.ReaderNavigation;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.colibriotoc.PageAdapter;
import be.jalrato.daisyonlineandroid.app.ui.tab.FragmentTab;

import com.colibrio.readingsystem.base.ReaderPublicationNavigationItemData;

import java.util.List;

public class PageFragment extends FragmentTab<ReaderNavigation, PageController> implements PageController.UIHandler {

    RecyclerView recyclerView;
    TextView empty;
    /**
     * Set by createController, which must run before onViewCreated because both the adapter and
     * the initialize call read this field.
     */
    private PageController controller;
    private PageAdapter pageAdapter;

    @Override
    protected PageController createController() {
        controller = new PageController(this);
        return controller;
    }

    @Override
    protected void bindViews(View container) {
        recyclerView = container.findViewById(R.id.recyclerview_pages);
        empty = container.findViewById(R.id.textview_no_pages);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_page;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pageAdapter = new PageAdapter(controller);

        recyclerView.setAdapter(pageAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        controller.initialize();
    }

    @Override
    public void renderPageList(List<ReaderPublicationNavigationItemData> pageList) {
        // pageList must not be null. A non-empty list replaces the adapter items and hides the
        // empty text; an empty list shows the text but leaves the list and its earlier items as
        // they are.
        if (!pageList.isEmpty()) {
            pageAdapter.setItems(pageList);
            empty.setVisibility(View.GONE);
     } else {
          empty.setVisibility(View.VISIBLE);
         }
    }

    @Override
    public void renderReader() {
        goBack();
    }
}
