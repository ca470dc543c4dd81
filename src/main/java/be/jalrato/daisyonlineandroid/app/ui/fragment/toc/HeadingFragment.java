/*
 * Shows a book's headings as a flat, scrollable list driven by a HeadingController, which this
 * fragment creates and also serves as that controller's UI handler. onViewCreated builds the
 * adapter and list first and starts the controller last, so later renderHeadings and
 * renderPosition calls find them in place. renderReader leaves this tab through goBack.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.toc;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.toc.HeadingController;
import be.jalrato.daisyonlineandroid.app.core.enums.ReaderNavigation;
import be.jalrato.daisyonlineandroid.app.core.model.toc.Heading;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.toc.HeadingAdapter;
import be.jalrato.daisyonlineandroid.app.ui.tab.FragmentTab;
import be.jalrato.daisyonlineandroid.framework.ui.list.misc.TreeNode;

import java.util.List;

public class HeadingFragment extends FragmentTab<ReaderNavigation, HeadingController> implements HeadingController.UIHandler {
    RecyclerView recyclerView;

    private HeadingAdapter adapter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new HeadingAdapter(controller);
        // Stable ids let the RecyclerView match rows across setItems calls, so HeadingAdapter must
        // give each node a distinct id that stays the same between calls.
        adapter.setHasStableIds(true);

        recyclerView.setAdapter(adapter);
        // With no item animator, list updates show at once, without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);

        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        // Runs only after the adapter is attached, since the controller may answer with
        // renderHeadings or renderPosition.
        controller.initialize();
    }

    @NonNull
    @Override
    protected HeadingController createController() {
        return new HeadingController(this);
    }

    @Override
    protected void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerview_headings);
    }

    /**
     * Puts the given node's row at the top of the list, at offset 0; the cast holds because
     * onViewCreated sets a LinearLayoutManager.
     */
    @Override
    public void renderPosition(TreeNode<Heading> nextItem) {
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(adapter.getPosition(nextItem), 0);
    }

    @Override
    public void renderHeadings(List<TreeNode<Heading>> headings) {
        adapter.setItems(headings);
    }


    @Override
    public void renderReader() {
        goBack();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_heading;
    }
}
