/*
 * Downloads a product's guide image through Glide while blocking the calling thread, then switches
 * to the main thread to show it in image_head as a GIF or a static drawable. It must be called off
 * the main thread.
 */
package com.velrivik.setupnet.ui.bluetooth

import android.graphics.BitmapFactory
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivik.tsmart.cloud.entity.SetupNetEntity
import com.velrivik.tsmart.setupnet.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 下载产品引导图并在主线程显示，需在后台线程调用
 * The display is a child of introJob, so it does not run once the screen is destroyed.
 */
fun BluetoothResetActivity.loadIntroImage(entity: SetupNetEntity){
    try {
        // downloadOnly fetches the image to a local file, and submit returns a future for it.
        val future = Glide.with(this)
            .downloadOnly()
            .load(entity.getIntro())
            .submit()
        // Blocks until the download finishes; a failure throws here, is caught below, and no image
        // is shown.
        val file = future.get()
        GlobalScope.launch(Dispatchers.Main + introJob) {
            if (file.exists()) {
                val bgOps = BitmapFactory.Options()
                // Reads only the file header, so outMimeType is filled without decoding the
                // pixels.
                bgOps.inJustDecodeBounds = true
                BitmapFactory.decodeFile(file.path, bgOps)

                val builder = Glide.with(this@loadIntroImage)
                // The same drawable serves as both placeholder and error image.
                val definition = RequestOptions.errorOf(R.drawable.add_loadingfailed_image1)
                    .placeholder(R.drawable.add_loadingfailed_image1)
                // For example, "image/gif" selects asGif so the animation plays; any other type,
                // or a null type, uses asDrawable.
                val request = if (bgOps.outMimeType?.contains("gif") == true) builder.asGif() else builder.asDrawable()
                request.load(file).apply(definition).into(findViewById<ImageView>(R.id.image_head))
            }
        }
    } catch (e: Exception) {
        // Errors are only printed, and the image view keeps whatever the layout gave it.
        e.printStackTrace()
    }
}
