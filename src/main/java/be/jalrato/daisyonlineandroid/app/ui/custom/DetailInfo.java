package be.jalrato.daisyonlineandroid.app.ui.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import be.jalrato.daisyonlineandroid.R;

/**
 * One record of the book details: a label with its value below it.
 */
public class DetailInfo extends FrameLayout {

    public DetailInfo(Context context, String label, String value) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.detail_info, this, true);
        ((TextView) findViewById(R.id.key)).setText(label);
        ((TextView) findViewById(R.id.value)).setText(value);
    }

    /**
     * The whole record responds to a click, e.g. to search for the creator. The value is set too,
     * as selectable text takes the clicks on it.
     */
    public DetailInfo(Context context, String label, String value, View.OnClickListener labelClickListener) {
        this(context, label, value);
        findViewById(R.id.detail_info_body).setOnClickListener(labelClickListener);
        findViewById(R.id.value).setOnClickListener(labelClickListener);
    }
}
