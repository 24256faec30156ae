/*
 * Loads an image URL into this view with Glide and cross-fades it in. When logoOptions is given,
 * it is set as the default request options before the load starts.
 */
package ch.peldador.lib.core.utils.extensions

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

fun ImageView.setImageUrl(url: String, logoOptions: RequestOptions? = null) {
    Glide
        .with(context)
        .apply {
            logoOptions?.let { setDefaultRequestOptions(it) }
        }
        .load(url)
        .transition(DrawableTransitionOptions.withCrossFade())
        .into(this)
}
