package com.alvilix.moreapps;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide's annotation processor generates GlideApp from this module.
 */
@GlideModule
public final class MoreAppsGlideModule extends AppGlideModule {
}
