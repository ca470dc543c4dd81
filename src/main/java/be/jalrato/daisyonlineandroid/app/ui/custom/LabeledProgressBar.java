/*
 * Draws a horizontal progress fill with a text label as vector paths rather than as child views.
 * Size changes, progress updates and text updates all go through computePaths. It rebuilds the
 * glyph outline, the progress rectangle and the two differences between them, and onDraw only
 * fills paths that are already computed. After that rebuild, the shared rectF holds the progress
 * rectangle, and its right edge marks where the background begins. When the parent gives only an
 * upper limit, the measured size falls back to the text bounds plus a left padding.
 */
package be.jalrato.daisyonlineandroid.app.ui.custom;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import be.jalrato.daisyonlineandroid.R;

/**
 * A progress bar with a text label. The background, progress and text color can be set via XML. In night mode, the
 * part of the label covered by the progress is cut out and the rest is drawn in white. Setting the width or height
 * overrides the default behavior of using the text box size as dimensions.
 */
public class LabeledProgressBar extends View {

    /**
     * Used in pixels when the XML gives no textSize.
     */
    private static final int DEFAULT_TEXT_SIZE = 40;
    /**
     * Pixels to the left of the label; added to the wrapped width in onMeasure and to the label's
     * start in computeTextPath.
     */
    private static final int TEXT_PADDING_LEFT = 60;

    /**
     * Last size from onSizeChanged; onMeasure uses locals of the same names and does not touch
     * these.
     */
    int height, width;

    /**
     * Fraction of the width that is filled, expected from 0 to 1; with a width of 400, a value of
     * 0.25 puts the fill edge at 100.
     */
    float percent = 0.1f;

    final Path textPath = new Path();
    final Path croppedTextPath = new Path();

    final Path progressPath = new Path();
    final Path croppedProgressPath = new Path();

    /**
     * Reused by setRectPath; onDraw reads its right edge, so it has to hold the progress rectangle
     * whenever drawing happens.
     */
    private final RectF rectF = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();

    private final int backgroundColor, progressColor, textColor;
    private final int textSize;
    private String textString = "";

    public LabeledProgressBar(Context context) {
        this(context, null);
    }

    public LabeledProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabeledProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LabeledProgressBar, 0, 0);
        try {
            backgroundColor = a.getColor(R.styleable.LabeledProgressBar_backgroundColor, Color.WHITE);
            progressColor = a.getColor(R.styleable.LabeledProgressBar_progressColor, Color.BLACK);
            textColor = a.getColor(R.styleable.LabeledProgressBar_textColor, Color.BLACK);
            textSize = a.getDimensionPixelSize(R.styleable.LabeledProgressBar_textSize, DEFAULT_TEXT_SIZE);
            // getString returns null when the attribute is absent; the empty string keeps the
            // length and bounds calls below working.
            textString = a.getString(R.styleable.LabeledProgressBar_text);
            if (textString == null) textString = "";
        } finally {
            a.recycle();
        }

        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // Bounds are measured here so that onMeasure has them before computePaths has run.
        paint.getTextBounds(textString, 0, textString.length(), textBounds);
    }

    /**
     * Both cropped paths depend on progress, so they are rebuilt; no layout is requested because
     * progress does not change the measured size.
     */
    public void setProgress(float percent) {
        this.percent = percent;
        computePaths();
        invalidate();
    }

    public void setText(String text) {
        textString = text;
        computePaths();
        invalidate();
        // computePaths above has already refreshed textBounds, so the layout pass this requests
        // measures the new text.
        requestLayout();

        setContentDescription(text);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            // Wraps to the text plus left padding, capped by the limit: a 200 px wide label under
            // a 500 px limit gives 260.
            width = Math.min(textBounds.width() + TEXT_PADDING_LEFT, widthSize);
        } else {
            width = widthSize;
        }


        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            // Text height only, with no vertical padding.
            height = Math.min(textBounds.height(), heightSize);
        } else {
            height = heightSize;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
        // Paths depend on both width and height, so they are rebuilt for the new size.
        computePaths();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setStyle(Paint.Style.FILL);

        // Draw background
        paint.setColor(backgroundColor);
        // Background fills only from the progress edge to the right end; inside the progress part,
        // the text holes show whatever is behind this view unless text is drawn over them.
        canvas.drawRect(rectF.right, 0, width, height, paint);

        // Draw progress
        paint.setColor(progressColor);
        canvas.drawPath(croppedProgressPath, paint);

        // Draw text
        if (!isNightMode()) {
            paint.setColor(textColor);
            canvas.drawPath(textPath, paint);
        } else {
            paint.setColor(Color.WHITE);
            canvas.drawPath(croppedTextPath, paint);
        }
    }

    private boolean isNightMode() {
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    private void setRectPath(Path path, float left, float top, float right, float bottom) {
        rectF.set(left, top, right, bottom);
        // rewind clears the old rectangle while keeping the path's internal storage for reuse.
        path.rewind();
        path.addRect(rectF, Path.Direction.CW);
    }

    /**
     * Order matters: both differences need textPath, and the cropped text needs the progressPath
     * built just before it.
     */
    private void computePaths() {
        computeTextPath();
        computeCroppedProgressPath();
        computeCroppedTextPath();
    }

    private void computeTextPath() {
        paint.getTextBounds(textString, 0, textString.length(), textBounds);

        // Text is center aligned, so x is its center: a 200 px label gives 60 + 100 = 160, which
        // puts its left side at the padding.
        float x = TEXT_PADDING_LEFT + textBounds.width() / 2f;
        // Centers the glyphs vertically around the middle: with height 100, ascent -30 and descent
        // 10, the baseline is 50 - (-20)/2 = 60.
        float y = (float) height / 2 - (paint.descent() + paint.ascent()) / 2;

        paint.getTextPath(textString, 0, textString.length(), x, y, textPath);
    }

    private void computeCroppedProgressPath() {
        // Progress rectangle from the left edge; width 400 at 0.5 ends at 200.
        setRectPath(progressPath, 0, 0, width * percent, height);
        croppedProgressPath.op(progressPath, textPath, Path.Op.DIFFERENCE);
    }

    private void computeCroppedTextPath() {
        croppedTextPath.op(textPath, progressPath, Path.Op.DIFFERENCE);
    }
}
