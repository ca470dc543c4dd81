/*
 * Shows the table-of-contents headings as a vertical list with dividers inside a reader navigation
 * tab, driven by HeadingController. The controller pushes a list of heading tree nodes, asks for a
 * scroll to the current heading and asks for a return to the reader. The adapter and layout are
 * set up before the controller is initialized, so those calls have a target.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.colibriotoc;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.colibriotoc.HeadingController;
import be.jalrato.daisyonlineandroid.app.core.enums.ReaderNavigation;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Heading;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.toc.HeadingAdapter;
import be.jalrato.daisyonlineandroid.app.ui.tab.FragmentTab;
import be.jalrato.daisyonlineandroid.framework.ui.list.misc.TreeNode;

import java.util.List;

public class HeadingFragment extends FragmentTab<ReaderNavigation,HeadingController> implements HeadingController.UIHandler {

    RecyclerView recyclerView;
    private HeadingAdapter adapter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new HeadingAdapter(controller);
        // Stable ids let the RecyclerView match rows across setItems calls by id rather than by
        // position, so the adapter must supply an id for each item.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        controller.initialize();
    }

    @Override
    protected HeadingController createController() {
        return new HeadingController(this);
    }

    @Override
    protected void bindViews(View container) {
        recyclerView = container.findViewById(R.id.recyclerview_headings);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_heading;
    }

    @Override
    public void renderHeadings(List<TreeNode<Heading>> headings) {
        adapter.setItems(headings);
    }

    @Override
    public void renderPosition(TreeNode<Heading> positionHeading) {
        // The cast holds because onViewCreated installs a LinearLayoutManager. getPosition maps
        // the tree node to its row, and offset 0 puts that heading at the top of the visible list.
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int position = adapter.getPosition(positionHeading);
        manager.scrollToPositionWithOffset(position, 0);
    }

    @Override
    public void renderReader() {
        goBack();
    }
}
