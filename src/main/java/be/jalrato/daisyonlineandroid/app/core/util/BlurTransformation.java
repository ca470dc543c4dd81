/*
 * Glide bitmap transformation that returns a blurred, quarter-size copy of each image using the
 * RenderScript intrinsic blur. equals, hashCode and the disk cache key make every instance
 * interchangeable in Glide's memory and disk caches.
 */
package be.jalrato.daisyonlineandroid.app.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Blur image transformation
 */
public class BlurTransformation extends BitmapTransformation {
    private static final String ID = "com.bumptech.glide.transformations.FillSpace";
    private static final byte[] ID_BYTES = ID.getBytes(StandardCharsets.UTF_8);

    /**
     * Created once per transformation in the constructor and reused by every transform call.
     */
    private final RenderScript renderScript;

    public BlurTransformation(Context context) {
        renderScript = RenderScript.create(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

        Bitmap bitmap = toTransform.copy(Bitmap.Config.ARGB_4444, false);
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();

        // Downscaling first makes the blur cheaper and, relative to the final image, stronger. For
        // example, an 800×600 source becomes 200×150 before blurring.
        Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, width / 4, height / 4, false);
        // createScaledBitmap may return its input unchanged, so the copy is recycled only when a
        // different bitmap came back.
        if (thumbnail != bitmap) {
            bitmap.recycle();
        }

        Allocation input = Allocation.createFromBitmap(renderScript, thumbnail, Allocation.MipmapControl.MIPMAP_FULL,
                Allocation.USAGE_SHARED);
        Allocation output = Allocation.createTyped(renderScript, input.getType());

        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        script.setInput(input);
        // 25 is the largest radius the intrinsic blur accepts.
        script.setRadius(25.0f);
        script.forEach(output);
        // The blurred pixels overwrite the thumbnail, which is what gets returned. The script and
        // both allocations are freed on every call.
        output.copyTo(thumbnail);
        script.destroy();
        input.destroy();
        output.destroy();
        return thumbnail;
    }

    @Override
    public boolean equals(Object o) {
        // Every instance equals every other, consistent with the constant hashCode, so Glide can
        // reuse cached results across instances.
        return o instanceof BlurTransformation;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }

    @Override
    public int hashCode() {
        return 722809441;
    }
}
