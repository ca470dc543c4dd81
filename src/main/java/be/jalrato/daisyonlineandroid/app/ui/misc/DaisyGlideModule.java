package be.jalrato.daisyonlineandroid.app.ui.misc;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module. Glide's annotation processor generates GlideApp from it in this
 * package, which the screens use to load covers.
 */
@GlideModule
public final class DaisyGlideModule extends AppGlideModule {
}
