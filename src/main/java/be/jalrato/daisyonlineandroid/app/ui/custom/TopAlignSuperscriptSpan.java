package be.jalrato.daisyonlineandroid.app.ui.custom;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws its text at half size and raised, so that its top lines up with the top of the full-size
 * text before it, like the seconds after the minutes of a countdown. The shift lowers it again by
 * that part of the rise, e.g. 0.35 keeps 65% of the rise.
 */
public class TopAlignSuperscriptSpan extends MetricAffectingSpan {

    private static final float SCALE = 0.5f;

    private final float shiftPercentage;

    public TopAlignSuperscriptSpan(float shiftPercentage) {
        this.shiftPercentage = shiftPercentage;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        // Ascents are negative, so the difference is the (negative) rise that moves the smaller
        // text up to the same top.
        float ascent = paint.ascent();
        paint.setTextSize(paint.getTextSize() * SCALE);
        float rise = ascent - paint.ascent();
        paint.baselineShift += (int) (rise * (1 - shiftPercentage));
    }
}
