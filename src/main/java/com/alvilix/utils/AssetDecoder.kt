/*
 * Turns packed asset files into per-item byte arrays and picture bytes into Bitmaps; GameAssets
 * calls decode once per asset file.
 */
package com.alvilix.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.IOException
import java.io.ObjectInputStream

/**
 * Each sound and picture asset is a Java-serialized array of byte arrays, one per item.
 */
object AssetDecoder {

    @Suppress("UNCHECKED_CAST")
    @Throws(IOException::class, ClassNotFoundException::class)
    fun decode(context: Context, assetName: String): Array<ByteArray> {
        // use closes the stream even when reading throws.
        ObjectInputStream(context.assets.open(assetName)).use {
            return it.readObject() as Array<ByteArray>
        }
    }

    fun convertToBitmap(bytes: ByteArray): Bitmap {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }
}
