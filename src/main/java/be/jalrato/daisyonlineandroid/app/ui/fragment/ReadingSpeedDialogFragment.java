/*
 * Dialog for choosing a reading speed from a list of labels supplied by
 * ReadingSpeedDialogController. The fragment acts as its own dialog container, giving a title and
 * a confirm button only. The controller fills the NumberPicker through renderReadingSpeed, and
 * each wheel change or press of the default button goes back to the controller.
 */
package be.jalrato.daisyonlineandroid.app.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.controller.ReadingSpeedDialogController;
import be.jalrato.daisyonlineandroid.framework.ui.fragment.BaseDialogFragment;

import java.util.List;

public class ReadingSpeedDialogFragment extends BaseDialogFragment<ReadingSpeedDialogController> implements ReadingSpeedDialogController.UIHandler, BaseDialogFragment.DialogContainer
{
    protected Button btnDefault;
    protected NumberPicker numberPickerReadingSpeed;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        controller.initialize();

        btnDefault.setOnClickListener(v -> controller.setReadingSpeedDefault(true));
        // newValue is an index into the labels given to renderReadingSpeed, not a speed; picking
        // the third label sends 2.
        numberPickerReadingSpeed.setOnValueChangedListener((picker, oldValue, newValue) -> controller.setReadingSpeed(newValue));
    }
    @Override
    public void renderReadingSpeed(final List<String> values, final int originalSpeed)
    {
        try {
            // Labels the picker's first child for accessibility; any exception here is swallowed
            // so the rest of the setup still runs.
            numberPickerReadingSpeed.getChildAt(0).setContentDescription(getString(R.string.set_reading_speed_text));
        }catch (Exception e){

        }


        numberPickerReadingSpeed.setMinValue(0);
        // A range from 0 to size minus 1 makes the value an index into values; five labels give 0
        // to 4.
        numberPickerReadingSpeed.setMaxValue(values.size() - 1);
        // Turning off wrap stops the wheel from jumping from the slowest label to the fastest.
        numberPickerReadingSpeed.setWrapSelectorWheel(false);

        // NumberPicker needs at least as many displayed values as the range holds, which
        // values.size() supplies.
        numberPickerReadingSpeed.setDisplayedValues(values.toArray(new String[values.size()]));

        // originalSpeed is taken as an index into values, in the same range set above.
        numberPickerReadingSpeed.setValue(originalSpeed);
    }

    @Override
    protected ReadingSpeedDialogController createController()
    {
        return new ReadingSpeedDialogController(requireContext(), this);
    }

    @Override
    protected void bindViews(final View root)
    {
        btnDefault = root.findViewById(R.id.btn_default);
        numberPickerReadingSpeed = root.findViewById(R.id.numberpicker_reading_speed);
    }

    @Override
    public int getTitle()
    {
        return R.string.set_reading_speed_text;
    }

    @Override
    public DialogContainerButton getPositiveButton()
    {
        // Only a positive button is offered; the negative and neutral getters return null.
        return new DialogContainerButton(R.string.action_label_confirm, null );
    }

    @Override
    public DialogContainerButton getNegativeButton()
    {
        return null;
    }

    @Override
    protected DialogContainer getDialogContainer()
    {
        return this;
    }

    @Override
    public DialogContainerButton getNeutralButton()
    {
        return null;
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.dialog_fragment_reading_speed;
    }
}
