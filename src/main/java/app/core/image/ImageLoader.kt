package app.core.image

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * Image loading over Glide: load(model) makes a request, prepare() gives it a placeholder and an
 * error picture, into(view) shows it.
 */
class ImageLoader private constructor() {

    class Request(private val model: Any?) {
        private var options = RequestOptions()

        fun prepare(): Request {
            options = options.placeholder(ColorDrawable(Color.LTGRAY)).error(ColorDrawable(Color.DKGRAY))
            return this
        }

        fun <T : ImageView> into(view: T): T {
            Glide.with(view).load(model).apply(options).into(view)
            return view
        }
    }

    fun load(model: Any?): Request = Request(model)

    companion object {
        private val instance = ImageLoader()

        fun getInstance(): ImageLoader = instance
    }
}
