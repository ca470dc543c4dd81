/*
 * Shows the settings grouped by category and the dialogs that pick a choice setting's values. The
 * controller renders the groups into the adapter and calls renderChoices for a choice setting. The
 * dialog's confirm sends controller.choose a boolean array with one entry per label. The open
 * dialog is kept in choiceDialog so that onStop can dismiss it.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.SettingsController;
import be.jalrato.daisyonlineandroid.app.core.enums.SettingsCategory;
import be.jalrato.daisyonlineandroid.app.core.model.settings.ChoiceSetting;
import be.jalrato.daisyonlineandroid.app.core.model.settings.base.Setting;
import be.jalrato.daisyonlineandroid.app.ui.dialogs.Dialogs;
import be.jalrato.daisyonlineandroid.app.ui.list.adapter.settings.NewSettingsAdapter;
import be.jalrato.daisyonlineandroid.framework.ui.custom.Dialog.MultipleChoiceBuilder;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseFragment;

import com.annimon.stream.IntStream;

import java.util.List;

/**
 * The settings, grouped by category. A choice is picked in a dialog.
 */
public class SettingsFragment extends BaseFragment<SettingsController> implements SettingsController.UIHandler {

    protected RecyclerView recyclerView;
    private NewSettingsAdapter adapter;
    /**
     * The open choice dialog, or null. onStop closes and clears it, and the single-choice confirm
     * reads its list view.
     */
    private AlertDialog choiceDialog;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new NewSettingsAdapter(controller);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Runs after the adapter is attached, so the first renderSettings has a list to fill.
        controller.initialize();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes any open choice dialog when the screen stops, so it does not outlive the
        // fragment.
        Dialogs.dismiss(choiceDialog);
        choiceDialog = null;
    }

    @Override
    protected SettingsController createController() {
        return new SettingsController(this);
    }

    @Override
    protected void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerview_settings);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_settings;
    }

    @Override
    public void renderSettings(List<Pair<SettingsCategory, List<Setting>>> settings) {
        adapter.setItems(settings);
    }

    /**
     * The choices are stored once the dialog is confirmed.
     */
    @Override
    public void renderChoices(ChoiceSetting<?> setting) {
        // labels and checked are parallel arrays: checked[i] tells whether labels[i] is currently
        // chosen.
        int[] labels = setting.getChoiceLabels();
        boolean[] checked = setting.getChecked();
        if (setting.isMultiple()) {
            // Each label becomes an item whose text is looked up with getString when the dialog
            // asks for it.
            MultipleChoiceBuilder.MultipleChoiceItem[] items = IntStream.of(labels)
                    .mapToObj(label -> (MultipleChoiceBuilder.MultipleChoiceItem) () -> getString(label))
                    .toArray(MultipleChoiceBuilder.MultipleChoiceItem[]::new);
            // controller.choose gets the same checked array object that was handed to the dialog,
            // not a copy.
            choiceDialog = Dialogs.options(requireContext(), setting.getLabel(), items, checked,
                    () -> controller.choose(setting, checked));
        } else {
            CharSequence[] items = IntStream.of(labels).mapToObj(this::getString).toArray(CharSequence[]::new);
            // Takes the first checked index, or -1 when none is checked. For example, checked
            // {false, true, true} gives 1.
            int selected = IntStream.range(0, checked.length).filter(i -> checked[i]).findFirst().orElse(-1);
            choiceDialog = Dialogs.options(requireContext(), setting.getLabel(), items, selected, () -> {
                // Builds a new array with at most one true entry, at the list's checked position.
                // For example, 3 labels and position 2 give {false, false, true}; position -1
                // leaves all entries false.
                boolean[] choice = new boolean[labels.length];
                // choiceDialog is read when the button is pressed, by which time it has been
                // assigned below.
                int position = choiceDialog.getListView().getCheckedItemPosition();
                if (position >= 0) {
                    choice[position] = true;
                }
                controller.choose(setting, choice);
            });
        }
        choiceDialog.show();
    }
}
