/*
 * Shows the advanced search questions in a list inside a dialog. It is also the dialog's own
 * DialogContainer, supplying the title and the buttons for the dialog that BaseDialogFragment
 * builds. The controller fills the list through render. Search calls controller.search, cancel
 * calls nothing on the controller, and there is no neutral button.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.advanced_search;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.dialogs.advanced_search.AdvancedSearchController;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.advanced_search.AdvancedSearchAdapter;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseDialogFragment;
import be.jalrato.daisyonlineandroid.framework.ui.list.adapter.SimpleMultiAdapter;

import java.util.List;

/**
 * Lists the advanced search questions with their choices. Search applies the choices ticked;
 * cancel leaves them as they were.
 */
public class AdvancedSearchDialogFragment extends BaseDialogFragment<AdvancedSearchController> implements AdvancedSearchController.UIHandler, BaseDialogFragment.DialogContainer {

    /**
     * Bound in bindViews from R.id.recycler in dialog_fragment_advanced_search.
     */
    protected RecyclerView recyclerView;
    private AdvancedSearchAdapter adapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new AdvancedSearchAdapter(controller);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Runs after the adapter is attached, so the first render has a list to fill.
        controller.initialize();
    }

    @Override
    public void render(List<SimpleMultiAdapter.Item> items) {
        // Replaces the whole list with what the controller renders.
        adapter.setItems(items);
    }

    @Override
    protected AdvancedSearchController createController() {
        return new AdvancedSearchController(this);
    }

    @Override
    protected void bindViews(View root) {
        recyclerView = root.findViewById(R.id.recycler);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_fragment_advanced_search;
    }

    @Override
    protected DialogContainer getDialogContainer() {
        // Returning this makes getTitle and the button methods below the ones the base dialog
        // uses.
        return this;
    }

    @Override
    public int getTitle() {
        return R.string.menu_search_advanced_extended;
    }

    @Override
    public DialogContainerButton getPositiveButton() {
        // The search itself is left to the controller; this fragment reads nothing from the list
        // here.
        return new DialogContainerButton(R.string.search, (dialog, which) -> controller.search());
    }

    @Override
    public DialogContainerButton getNegativeButton() {
        // A null listener means cancel runs no code of its own, so the controller is never asked
        // to search.
        return new DialogContainerButton(R.string.action_label_cancel, null);
    }

    @Override
    public DialogContainerButton getNeutralButton() {
        // Null means the dialog gets no neutral button.
        return null;
    }
}
