package be.jalrato.daisyonlineandroid.app.ui.custom;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner of typed values that reports only the selections the user makes. Selecting a value
 * from code, or refilling the items, does not call the listener back.
 */
public abstract class SilentSpinner<T> extends AppCompatSpinner {

    public interface OnSelectionChangeListener<T> {
        void onSelectionChange(T value);
    }

    private final List<T> items = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private OnSelectionChangeListener<T> listener;
    /**
     * The position last selected, by code or by the user. The spinner reports selections
     * asynchronously, so a report of this position is one made from code.
     */
    private int current = INVALID_POSITION;

    public SilentSpinner(Context context) {
        super(context);
        init();
    }

    public SilentSpinner(Context context, int mode) {
        super(context, mode);
        init();
    }

    public SilentSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SilentSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SilentSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
        init();
    }

    public SilentSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode, Resources.Theme popupTheme) {
        super(context, attrs, defStyleAttr, mode, popupTheme);
        init();
    }

    /**
     * The label shown for a value.
     */
    protected abstract String format(T value);

    /**
     * Keeps the selected value when the new items hold it; otherwise the first item is selected.
     */
    public void setItems(List<T> values) {
        T selection = getSelection();
        items.clear();
        items.addAll(values);

        adapter.clear();
        for (T value : values) {
            adapter.add(format(value));
        }

        int index = items.indexOf(selection);
        current = index >= 0 ? index : (items.isEmpty() ? INVALID_POSITION : 0);
        if (current != INVALID_POSITION) {
            setSelection(current, false);
        }
    }

    /**
     * A value that is not among the items is ignored.
     */
    public void setSelection(T value) {
        int index = items.indexOf(value);
        if (index >= 0) {
            current = index;
            setSelection(index, false);
        }
    }

    /**
     * Null while there are no items.
     */
    public T getSelection() {
        return current >= 0 && current < items.size() ? items.get(current) : null;
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener<T> listener) {
        this.listener = listener;
    }

    private void init() {
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);

        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != current && position < items.size()) {
                    current = position;
                    if (listener != null) {
                        listener.onSelectionChange(items.get(position));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
