/*
 * Builds the bookshelf sort and filter dialog from the values its controller hands back. After the
 * view is created, controller.initialize runs. renderSortTypes and renderFilters rebuild their
 * RadioGroups with one button per value and check the selected one. Each button reports to the
 * controller only when it becomes checked.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment.dialogs.bookshelf_filter;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.controller.dialogs.bookshelf_filter.BookShelfSortController;
import be.jalrato.daisyonlineandroid.app.core.enums.SortType;
import be.jalrato.daisyonlineandroid.app.core.misc.CategoryFilter;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseDialogFragment;

import java.util.List;

/**
 * The bookshelf's sort and filter dialog: one radio button per filter and per sort type. A choice
 * applies at once; the button only closes the dialog.
 */
public class BookShelfSortDialogFragment extends BaseDialogFragment<BookShelfSortController> implements BookShelfSortController.UIHandler, BaseDialogFragment.DialogContainer {

    protected TextView filterTitle;
    protected RadioGroup filterGroup;
    protected RadioGroup sortGroup;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, so the groups from bindViews exist when the controller renders into
        // them.
        controller.initialize();
    }

    @Override
    public void renderSortTypes(SortType[] sortTypes, SortType selected) {
        // Clearing first means a second render replaces the buttons instead of adding duplicates.
        sortGroup.removeAllViews();
        for (SortType sortType : sortTypes) {
            // Sort types are compared by identity; a null selected leaves every button unchecked.
            RadioButton button = addButton(sortGroup, getString(sortType.getLabel()), sortType == selected);
            // Unchecking the previous button in the group also fires this listener with checked
            // false. That call is ignored, so each change is reported once.
            button.setOnCheckedChangeListener((buttonView, checked) -> {
                if (checked) {
                    controller.selectSortType(sortType);
                }
            });
        }
    }

    /**
     * Hidden when the app's config does not offer bookshelf filtering.
     */
    @Override
    public void renderFilters(List<CategoryFilter> filters, CategoryFilter selected) {
        // The visibility is set before the buttons are built; when hidden, the buttons are still
        // created.
        int visibility = Application.getInstance().getConfig().supportsBookshelfFiltering() ? View.VISIBLE : View.GONE;
        filterTitle.setVisibility(visibility);
        filterGroup.setVisibility(visibility);

        filterGroup.removeAllViews();
        for (CategoryFilter filter : filters) {
            // Uses equals, so a selected filter that is a different but equal instance is still
            // checked.
            RadioButton button = addButton(filterGroup, filter.getName(getResources()), filter.equals(selected));
            button.setOnCheckedChangeListener((buttonView, checked) -> {
                if (checked) {
                    controller.selectFilter(filter);
                }
            });
        }
    }

    /**
     * The button is checked before its listener is set, so the choice shown at first is not
     * posted again.
     */
    private RadioButton addButton(RadioGroup group, String text, boolean checked) {
        RadioButton button = new RadioButton(requireContext());
        button.setText(text);
        // The button is added before setChecked, so the RadioGroup tracks it as its checked child
        // and unchecks any other.
        group.addView(button);
        button.setChecked(checked);
        return button;
    }

    @Override
    protected BookShelfSortController createController() {
        return new BookShelfSortController(this);
    }

    @Override
    protected void bindViews(View root) {
        filterTitle = root.findViewById(R.id.title_filter_dialog);
        filterGroup = root.findViewById(R.id.filter_group);
        sortGroup = root.findViewById(R.id.sort_group);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_fragment_bookshelf_filter;
    }

    @Override
    protected DialogContainer getDialogContainer() {
        return this;
    }

    @Override
    public int getTitle() {
        return R.string.menu_sort;
    }

    @Override
    public DialogContainerButton getPositiveButton() {
        // No action is given because each choice was already sent to the controller when it was
        // checked.
        return new DialogContainerButton(R.string.action_label_confirm, null);
    }

    @Override
    public DialogContainerButton getNegativeButton() {
        return null;
    }

    @Override
    public DialogContainerButton getNeutralButton() {
        return null;
    }
}
