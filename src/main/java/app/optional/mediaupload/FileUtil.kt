package app.optional.mediaupload

import android.graphics.BitmapFactory
import java.io.File
import java.io.FileInputStream

object FileUtil {

    private val PNG_SIGNATURE = byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A)
    private val JPEG_SIGNATURE = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte())

    fun isFileExists(path: String): Boolean = File(path).isFile

    /**
     * The extension of the image format that the file's leading bytes show, or "" for a file that
     * is no JPEG or PNG.
     */
    fun getImageFileExt(path: String): String {
        // Sized to the longer signature so that one read serves both checks.
        val head = ByteArray(PNG_SIGNATURE.size)
        // Bytes past the end of a shorter file stay 0, which neither signature ends with.
        FileInputStream(path).use { it.read(head) }
        return when {
            head.contentEquals(PNG_SIGNATURE) -> "png"
            // copyOf keeps only the first three bytes, so whatever follows the JPEG signature
            // doesn't matter.
            head.copyOf(JPEG_SIGNATURE.size).contentEquals(JPEG_SIGNATURE) -> "jpg"
            else -> ""
        }
    }

    /**
     * The longer side of the image over its shorter side.
     */
    fun getImageRatio(path: String): Double {
        // Only the header is read into outWidth and outHeight; no pixels are decoded.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        val width = options.outWidth.toDouble()
        val height = options.outHeight.toDouble()
        // Orientation doesn't matter: 4x2 and 2x4 both give 2.0, and a square gives 1.0.
        return maxOf(width, height) / minOf(width, height)
    }

    fun getFileSize(file: File): Long = file.length()
}
