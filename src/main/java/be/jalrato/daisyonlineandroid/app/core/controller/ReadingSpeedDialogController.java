/*
 * Builds the list of selectable reading speeds from integer resources, shows it with the saved
 * speed's entry selected, and stores and broadcasts each new choice. An index maps to a speed by
 * the key's position in the ArrayMap. createReadingSpeeds has to run in the constructor before the
 * saved speed is turned into an index, because it sets defaultSpeed and fills the map.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import android.content.Context;
import android.content.res.Resources;

import androidx.collection.ArrayMap;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;

import com.annimon.stream.IntStream;

import java.util.ArrayList;
import java.util.List;

public class ReadingSpeedDialogController extends BaseController
{
    private final UIHandler uiHandler;
    private final RxBus rxBus;
    /**
     * ArrayMap orders Integer keys by hash code, which is the value itself, so non-negative speeds
     * sit in ascending order and an index matches a list position.
     */
    private final ArrayMap<Integer, String> readingSpeeds = new ArrayMap<>();
    private int defaultSpeedIndex = 0;
    private int defaultSpeed = 0;
    private int curReadingSpeedIndex;

    public ReadingSpeedDialogController(Context context, UIHandler uiHandler)
    {
        this.uiHandler = uiHandler;
        rxBus = RxBus.getInstance();

        createReadingSpeeds(context);

        // defaultSpeed already comes from resources at this point, so an unset setting selects the
        // default speed.
        curReadingSpeedIndex = getIndexFromReadingSpeed(SystemSettings.get(SystemSetting.READING_SPEED, Integer.class, defaultSpeed));
    }

    public void initialize()
    {
        renderReadingSpeed();
    }

    public void setReadingSpeed(int index)
    {
        // index must lie within the list, or keyAt throws.
        curReadingSpeedIndex = index;
        final int readingspeed = getReadingSpeedFromIndex(index);

        SystemSettings.set(SystemSetting.READING_SPEED, readingspeed);
        // The event tells other parts of the app the new speed without a direct reference to them.
        rxBus.post(new ReadingSpeedChangedEvent(readingspeed));
    }

    public void setReadingSpeedDefault(boolean isDefault)
    {
        if(isDefault)
        {
            setReadingSpeed(defaultSpeedIndex);
            // setReadingSpeed does not render, so the dialog is re-rendered here to move its
            // selection to the default.
            renderReadingSpeed();
        }
    }

    private int getReadingSpeedFromIndex(int index)
    {
        return readingSpeeds.keyAt(index);
    }

    private int getIndexFromReadingSpeed(int speed)
    {
        // The speed is rounded to the nearest multiple of 5 after taking its absolute value: 87
        // gives 17.4, rounded to 17, which becomes 85. A result that is not in the list falls back
        // to defaultSpeedIndex.
        speed = (int) (Math.round(Math.abs(speed / 5f)) * 5);
        List<Integer> list = new ArrayList<>(readingSpeeds.keySet());

        for(int i = 0; i < list.size(); i++)
        {
            if(list.get(i) == speed)
            {
                return i;
            }
        }

        return defaultSpeedIndex;
    }

    private void createReadingSpeeds(Context context)
    {
        final Resources resources = context.getResources();
        final int stepSize = resources.getInteger(R.integer.reading_speed_skip);
        int minSpeed = resources.getInteger(R.integer.reading_speed_min);
        final int maxSpeed = resources.getInteger(R.integer.reading_speed_max);
        defaultSpeed = resources.getInteger(R.integer.reading_speed_default);

        try(IntStream range = IntStream.range(minSpeed, maxSpeed + 1))
        {
            // Only multiples of stepSize from min to max inclusive are kept: min 50, max 100 and
            // step 10 give 50, 60, 70, 80, 90 and 100, each with a formatted label.
            range.filter(value -> value % stepSize == 0)
                 .forEach(value ->
                        readingSpeeds.put(value,
                                context.getResources().getString(R.string.reading_speed_selector_text, value)));
        }

        // With default 80, step 10 and min 50, this gives 8 - 5 = 3, the position of 80 in 50, 60,
        // 70, 80. This holds when min is a multiple of the step.
        defaultSpeedIndex = (defaultSpeed / stepSize) - (minSpeed / stepSize);
    }

    private void renderReadingSpeed()
    {
        // values() follows the same order as the keys, so index refers to the same entry in the
        // label list.
        uiHandler.renderReadingSpeed(new ArrayList<>(readingSpeeds.values()), curReadingSpeedIndex);
    }

    public interface UIHandler
    {
        void renderReadingSpeed(List<String> readingSpeeds, int index);
    }

    public static class ReadingSpeedChangedEvent
    {
        public int readingSpeed;

        public ReadingSpeedChangedEvent(int readingSpeed)
        {
            this.readingSpeed = readingSpeed;
        }
    }
}
