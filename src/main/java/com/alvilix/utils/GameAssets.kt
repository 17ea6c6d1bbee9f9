/*
 * Decodes the serialized asset files through AssetDecoder into companion arrays, one ByteArray per
 * sound or picture, and serves single items by index through static getters. The constructor runs
 * init, which fills the arrays. init can also be called again on an existing instance to reload
 * them from the held context. Callers elsewhere index these arrays directly; for example,
 * MyUtils.setBackgroundSound maps bgSound 1 to 3 onto getBGSound indices 0 to 2.
 */
package com.alvilix.utils

import android.content.Context
import java.io.IOException

/**
 * Loads every asset into companion fields on construction, so the static getters only work after
 * one GameAssets has been created. Each new GameAssets reloads and replaces the arrays.
 */
class GameAssets(context: Context) {
    /**
     * Kept after construction because init reads it, and a later init call uses whatever context
     * is set here.
     */
    internal var context: Context = context

    init {
        // Refers to the member function init below, so building a GameAssets loads every asset
        // before the constructor returns.
        this.init()
    }

    fun init() {

        // Each asset loads in its own try, so one failure does not stop the rest. A failed asset
        // keeps its earlier value, or stays unset and makes its getter throw
        // UninitializedPropertyAccessException.
        try {
            // Assets are decoded one after another on the calling thread, and a failure only
            // prints its stack trace, so the caller is never told which set is missing.
            abcSounds = AssetDecoder.decode(context, "ar_abc_sound.txt")
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            happySounds = AssetDecoder.decode(context, "ar_happy_sound.txt")
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            sadSounds = AssetDecoder.decode(context, "ar_sad_sound.txt")
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            trainSounds = AssetDecoder.decode(context, "train_sound.txt")
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }


        try {
            // Background tracks: a SettingsManager.bgSound value of n plays item n - 1, so tracks
            // 1 to 3 need items 0 to 2.
            bgSounds = AssetDecoder.decode(context, "background_sound.txt")
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            trainSounds = AssetDecoder.decode(context, "train_sound.txt")
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            objectSounds = AssetDecoder.decode(context, "objects_sound.txt")
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        try {
            objectImages = AssetDecoder.decode(context, "objects_images.txt")
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Each array holds one byte array per item, as returned by AssetDecoder.decode. Getters do
         * not check the index; an out-of-range index throws ArrayIndexOutOfBoundsException.
         */
        private lateinit var abcSounds: Array<ByteArray>

        private lateinit var happySounds: Array<ByteArray>
        private lateinit var sadSounds: Array<ByteArray>

        private lateinit var bgSounds: Array<ByteArray>
        private lateinit var trainSounds: Array<ByteArray>

        private lateinit var objectSounds: Array<ByteArray>
        private lateinit var objectImages: Array<ByteArray>


        fun getABCSound(index: Int): ByteArray {
            return abcSounds[index]
        }

        fun getHappySound(index: Int): ByteArray {
            return happySounds[index]
        }

        fun getSadSound(index: Int): ByteArray {
            return sadSounds[index]
        }

        fun getTrainSound(index: Int): ByteArray {
            return trainSounds[index]
        }

        /**
         * Indexed from 0: MyUtils.setBackgroundSound passes bgSound - 1, so a setting of 3 reads
         * item 2.
         */
        fun getBGSound(index: Int): ByteArray {
            return bgSounds[index]
        }

        fun getObjectSound(index: Int): ByteArray {
            return objectSounds[index]
        }

        fun getObjectImage(index: Int): ByteArray {
            return objectImages[index]
        }
    }
}
