package be.jalrato.daisyonlineandroid.framework.ui.custom;

import android.content.Context;

import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;

/**
 * Alert dialog builders whose choice lists are given as items.
 */
public class Dialog {

    /**
     * The checked position is read from the dialog's list view.
     */
    public static class SingleChoiceBuilder extends AlertDialog.Builder {

        public interface SingleChoiceItem {
            CharSequence getText();
        }

        public SingleChoiceBuilder(Context context, @StyleRes int themeResId) {
            super(context, themeResId);
        }

        /**
         * @param checked the position checked at first, -1 for none
         */
        public SingleChoiceBuilder setSingleChoiceItems(SingleChoiceItem[] items, int checked) {
            CharSequence[] texts = new CharSequence[items.length];
            for (int i = 0; i < items.length; i++) {
                texts[i] = items[i].getText();
            }
            setSingleChoiceItems(texts, checked, null);
            return this;
        }
    }

    public static class MultipleChoiceBuilder extends AlertDialog.Builder {

        public interface MultipleChoiceItem {
            CharSequence getText();
        }

        public MultipleChoiceBuilder(Context context, @StyleRes int themeResId) {
            super(context, themeResId);
        }

        /**
         * @param checked one flag per item, kept up to date as the user checks and unchecks
         */
        public MultipleChoiceBuilder setMultipleChoiceItems(MultipleChoiceItem[] items, boolean[] checked) {
            CharSequence[] texts = new CharSequence[items.length];
            for (int i = 0; i < items.length; i++) {
                texts[i] = items[i].getText();
            }
            setMultiChoiceItems(texts, checked, (dialog, which, isChecked) -> checked[which] = isChecked);
            return this;
        }
    }
}
