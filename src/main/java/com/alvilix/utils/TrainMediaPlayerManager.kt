/*
 * Plays one sound at a time through a single shared MediaPlayer, from either a raw resource or a
 * byte array. Each play call first stops, resets and releases whatever player is held, so a new
 * sound always ends the previous one. Callers reach the shared instance through getInstance, and
 * stop and setVolume act on whichever player is current.
 */
package com.alvilix.utils

import android.content.Context
import android.media.MediaPlayer
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class TrainMediaPlayerManager {
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Play a media resource with only an error callback
     */
    fun play(context: Context, resId: Int, errorListener: MediaPlayer.OnErrorListener) {
        this.play(context, resId, null, errorListener)
    }

    /**
     * Play a media resource, replacing any player that is still active
     */
    @JvmOverloads
    fun play(context: Context, resId: Int, completionListener: MediaPlayer.OnCompletionListener? = null, errorListener: MediaPlayer.OnErrorListener? = null) {
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
            }
            mediaPlayer!!.reset()
            mediaPlayer!!.release()
            mediaPlayer = null
        }
        // MediaPlayer.create returns an already prepared player, so start can follow with no
        // prepare call; the application context keeps the player from holding the caller's
        // context.
        mediaPlayer = MediaPlayer.create(context.applicationContext, resId)


        mediaPlayer!!.setOnCompletionListener(completionListener)
        mediaPlayer!!.setOnErrorListener(errorListener)
        mediaPlayer!!.start()
    }

    /**
     * Play audio bytes by writing them to a temporary cache file first
     */
    @JvmOverloads
    fun play(context: Context, byteArray: ByteArray, completionListener: MediaPlayer.OnCompletionListener? = null, errorListener: MediaPlayer.OnErrorListener? = null) {
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
            }
            mediaPlayer!!.reset()
            mediaPlayer!!.release()
            mediaPlayer = null
        }


        // The bytes are written to a file in the cache directory because the player is given a
        // file descriptor rather than an in-memory buffer.
        val tempFile = File.createTempFile("train_tmp_word", "mp3", context.cacheDir)

        val fos = FileOutputStream(tempFile)
        try {
            fos.write(byteArray)
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } finally {
            fos.close()
            tempFile.deleteOnExit()
        }
        val fis = FileInputStream(tempFile)

        mediaPlayer = MediaPlayer()
        mediaPlayer?.setDataSource(fis.fd)
        // A player built with the constructor starts idle, so it must be prepared after
        // setDataSource and before start.
        mediaPlayer?.prepare()
        mediaPlayer!!.setOnCompletionListener(completionListener)
        mediaPlayer!!.setOnErrorListener(errorListener)

        mediaPlayer?.start()

        // setDataSource takes its own copy of the descriptor, so neither closing the stream nor
        // deleting the cache file stops playback.
        fis.close()
        tempFile.delete()
        Log.e("Duration", "Track: " + mediaPlayer!!.duration)
    }

    /**
     * Clears the field after release, so setVolume does nothing until the next play creates a
     * player.
     */
    fun stop() {
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
            }
            mediaPlayer!!.reset()
            mediaPlayer!!.release()
            mediaPlayer = null
        }
    }

    fun setVolume(volume: Float) {
        mediaPlayer?.setVolume(volume, volume)
    }

    companion object {
        private var manager: TrainMediaPlayerManager? = null

        /**
         * Get Instance of media manager
         */
        fun getInstance(): TrainMediaPlayerManager
            {
                // Created lazily on the first call, then the same manager and its player are
                // reused.
                if (manager == null) {
                    manager = TrainMediaPlayerManager()
                }
                return manager!!
            }
    }
}
