package be.jalrato.daisyonlineandroid.app.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar that does not announce its progress changes to accessibility services. It follows
 * playback, so it changes every second, and announcing each change would talk over the book.
 */
public class SilentSeekBar extends AppCompatSeekBar {

    public SilentSeekBar(Context context) {
        super(context);
    }

    public SilentSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SilentSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A progress bar reports a progress change as a selection event.
     */
    @Override
    public void sendAccessibilityEvent(int eventType) {
        if (eventType != AccessibilityEvent.TYPE_VIEW_SELECTED) {
            super.sendAccessibilityEvent(eventType);
        }
    }

    @Override
    public void sendAccessibilityEventUnchecked(AccessibilityEvent event) {
        if (event.getEventType() != AccessibilityEvent.TYPE_VIEW_SELECTED) {
            super.sendAccessibilityEventUnchecked(event);
        }
    }
}
