package n8

import android.graphics.BitmapFactory
import android.widget.ImageView
import java.net.URL

object ImageLoader {
    /**
     * Shows the placeholder, then the image at url once it has been fetched. A url that cannot be
     * fetched or decoded leaves the placeholder.
     */
    fun loadImage(imageView: ImageView, url: String, placeholder: Int) {
        imageView.setImageResource(placeholder)
        // The tag records the url this view now waits for, so a late image for an older url is
        // dropped.
        imageView.tag = url
        // Fetched off the main thread; the bitmap is posted back because views may only be changed
        // on the main thread.
        Thread {
            val bitmap = try {
                val connection = URL(url).openConnection()
                connection.connectTimeout = 5000
                connection.readTimeout = 5000
                connection.getInputStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                null
            }
            // A recycled row may show another url by now.
            if (bitmap != null) imageView.post { if (imageView.tag == url) imageView.setImageBitmap(bitmap) }
        }.start()
    }
}
