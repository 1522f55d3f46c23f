/*
 * Empty annotated module that lets Glide's annotation processor generate the app's Glide API.
 */
package ralrenix.sasin.mkvocabandroid

import com.bumptech.glide.annotation.GlideModule

@GlideModule
class AppGlideModule : com.bumptech.glide.module.AppGlideModule() {}
