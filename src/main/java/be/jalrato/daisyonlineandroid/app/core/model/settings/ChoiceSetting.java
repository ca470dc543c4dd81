package be.jalrato.daisyonlineandroid.app.core.model.settings;

import be.jalrato.daisyonlineandroid.app.core.enums.SettingsViewType;
import be.jalrato.daisyonlineandroid.app.core.model.settings.base.Setting;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.Key;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * A setting whose value is one of an enum's constants, or, when multiple, any number of them.
 */
public class ChoiceSetting<E extends Enum<E>> extends Setting {

    private final E[] choices;
    private final int[] choiceLabels;
    private final boolean multiple;
    private List<E> selected;

    /**
     * @param choiceLabel gives the label id of a choice
     */
    public ChoiceSetting(Key key, int label, E[] choices, Function<E, Integer> choiceLabel, List<E> selected, boolean multiple) {
        super(key, label);
        this.choices = choices;
        this.choiceLabels = Stream.of(choices).mapToInt(choice -> choiceLabel.apply(choice)).toArray();
        this.selected = selected;
        this.multiple = multiple;
    }

    @Override
    public int getViewType() {
        return SettingsViewType.SETTING_SINGLECHOICE.getValue();
    }

    public boolean isMultiple() {
        return multiple;
    }

    /**
     * Label ids, in the order of the choices.
     */
    public int[] getChoiceLabels() {
        return choiceLabels;
    }

    /**
     * One flag per choice, true for the selected ones.
     */
    public boolean[] getChecked() {
        boolean[] checked = new boolean[choices.length];
        for (int i = 0; i < choices.length; i++) {
            checked[i] = selected.contains(choices[i]);
        }
        return checked;
    }

    /**
     * Selects the choices whose flag is true.
     */
    public void setChecked(boolean[] checked) {
        List<E> selected = new ArrayList<>();
        for (int i = 0; i < choices.length; i++) {
            if (checked[i]) {
                selected.add(choices[i]);
            }
        }
        this.selected = selected;
    }

    public List<E> getSelected() {
        return selected;
    }
}
