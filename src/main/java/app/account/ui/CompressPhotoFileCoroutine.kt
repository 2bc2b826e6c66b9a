/*
 * Fixes a photo's orientation in place: it decodes the image, applies the rotation or mirror its
 * EXIF tag asks for, centre-crops a 512 by 512 thumbnail and writes that back as JPEG.
 */
package app.account.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ThumbnailUtils
import androidx.exifinterface.media.ExifInterface
import app.logging.Logging
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Rotates the photo according to its EXIF orientation and overwrites the [File] with a 512x512 JPEG thumbnail.
 * Returns null when the photo has no orientation tag.
 */
class CompressPhotoFileCoroutine(private val file: File) {
  fun run(): Any? {
    val orientation = ExifInterface(file.path).getAttribute(ExifInterface.TAG_ORIENTATION)
    return orientation?.let {
      var bitmap: Bitmap? = checkNotNull(BitmapFactory.decodeFile(file.path))
      // toInt throws if the tag text is not a whole number.
      val exifOrientation = it.toInt()
      val matrix = Matrix()
      when (exifOrientation) {
        ExifInterface.ORIENTATION_NORMAL, ExifInterface.ORIENTATION_UNDEFINED -> {
        }

        ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.setScale(-1f, 1f)
        ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
          // Rotating 180 degrees then mirroring x maps a point (x, y) to (-x, -y) and then to (x,
          // -y), which is a pure vertical flip.
          matrix.setRotate(180f)
          matrix.postScale(-1f, 1f)
        }

        ExifInterface.ORIENTATION_ROTATE_90 -> matrix.setRotate(90f)

        ExifInterface.ORIENTATION_ROTATE_180 -> matrix.setRotate(180f)
        ExifInterface.ORIENTATION_TRANSPOSE -> {
          matrix.setRotate(90f)
          matrix.postScale(-1f, 1f)
        }

        ExifInterface.ORIENTATION_ROTATE_270 -> matrix.setRotate(-90f)
        ExifInterface.ORIENTATION_TRANSVERSE -> {
          matrix.setRotate(-90f)
          matrix.postScale(-1f, 1f)
        }
      }

      // Normal and undefined orientations keep the decoded bitmap as it is
      if (exifOrientation != ExifInterface.ORIENTATION_NORMAL && exifOrientation != ExifInterface.ORIENTATION_UNDEFINED) {
        try {
          // The new bitmap is built first, so the original is recycled only once its copy exists.
          val rotatedBitmap = Bitmap.createBitmap(bitmap!!, 0, 0, bitmap.width, bitmap.height, matrix, true)
          bitmap.recycle()
          bitmap = rotatedBitmap
        } catch (exception: OutOfMemoryError) {
          Logging.error("Failed to rotate Bitmap (Out of Memory Error): ${exception.message}")
          bitmap = null
          // Out of memory ends run with Unit and writes nothing, leaving the file as it was.
          return Unit
        }
      }

      // extractThumbnail scales and then centre-crops, so a 1024x768 photo becomes about 683x512
      // before being trimmed to 512x512.
      val thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 512, 512)
      try {
        // Success yields the Boolean from compress as the result, and an IOException yields Unit
        // instead.
        FileOutputStream(file.path).use { stream ->
          thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        }
      } catch (e: IOException) {
        Logging.error("Failed to resize Bitmap")
        Unit
      }
    }
  }

}
