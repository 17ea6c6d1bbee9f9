/*
 * Plays one looping background track at a time through a single MediaPlayer, which lives in a
 * shared instance created lazily. Every play overload funnels into one of two full versions, one
 * for raw bytes and one for a Uri. Each of these first tears down any current player, then builds,
 * prepares and starts a new one on the calling thread. pause and resume act only on an existing
 * player, and stop releases it, so later pause, resume and setVolume calls do nothing until play
 * runs again.
 */
package com.alvilix.utils

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

class BGMediaPlayerManager {
    /**
     * Null whenever nothing is loaded; every method checks it or uses a null-safe call before
     * touching it.
     */
    private var mediaPlayer : MediaPlayer? = null

    /**
     * reset followed by release frees the native player, and setting the field to null marks the
     * manager idle so the next play builds a fresh one.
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

    fun pause() {
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.pause()
            }
        }
    }

    fun resume() {
        if (mediaPlayer != null) {
            if (!mediaPlayer!!.isPlaying) {
                mediaPlayer!!.start()
            }
        }
    }

    fun play(
        context: Context, byteArray: ByteArray, completionListener: MediaPlayer.OnCompletionListener? = null,
        errorListener: MediaPlayer.OnErrorListener? = null) {
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
            }
            mediaPlayer!!.reset()
            mediaPlayer!!.release()
            mediaPlayer = null
        }

        mediaPlayer = MediaPlayer()
        // The bytes go to a temp file in the cache dir because this path gives MediaPlayer a file
        // descriptor rather than the array itself.
        val temp: File = File.createTempFile("tmp_bg", "mp3", context.cacheDir)
        val fos = FileOutputStream(temp)
        try {
            fos.write(byteArray)
        }catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } finally {
            fos.close()
            temp.deleteOnExit()
        }

        // setDataSource keeps its own copy of the descriptor, so the stream and the cache file can go
        // once it returns.
        FileInputStream(temp).use { mediaPlayer?.setDataSource(it.fd) }
        temp.delete()
        // prepare is synchronous, so play blocks the caller until the track is ready and throws if
        // the data cannot be played.
        mediaPlayer?.prepare() // might take long! (for buffering, etc)

        mediaPlayer!!.setOnCompletionListener(completionListener)
        mediaPlayer!!.setOnErrorListener(errorListener)

        mediaPlayer?.start()
        // Looping is turned on after start; while a player loops, reaching the end of the track
        // does not call the completion listener.
        mediaPlayer?.isLooping = true

        Log.e("Duration", "Track: "+mediaPlayer!!.duration)
    }

    @Throws(IOException::class)
    fun play(
        context: Context, uri: Uri,  completionListener: MediaPlayer.OnCompletionListener? = null,
        errorListener: MediaPlayer.OnErrorListener? = null
    ) {
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
            }
            mediaPlayer!!.reset()
            mediaPlayer!!.release()
            mediaPlayer = null
        }

        mediaPlayer = MediaPlayer()
        mediaPlayer?.setDataSource(context, uri)
        mediaPlayer?.prepare()

        mediaPlayer!!.setOnCompletionListener(completionListener)
        mediaPlayer!!.setOnErrorListener(errorListener)
        mediaPlayer?.isLooping = true
        mediaPlayer?.start()
    }

    /**
     * Passes null as the completion listener, so only errors are reported back.
     */
    @Throws(IOException::class)
    fun play(context: Context, uri: Uri, errorListener: MediaPlayer.OnErrorListener) {
        play(context, uri, null, errorListener)
    }

    fun setVolume(volume: Float) {
        mediaPlayer?.setVolume(volume, volume)
    }

    fun play(context: Context, bs: ByteArray) {
        return play(context, bs, null)
    }

    @Throws(IOException::class)
    fun play(context: Context, uri: Uri) {
        return play(context, uri, null)
    }

    @Throws(IOException::class)
    fun play(context: Context, uri: Uri, listener: MediaPlayer.OnCompletionListener) {
        return play(context, uri, listener, null)
    }

    fun play(context: Context, bs: ByteArray, listener: MediaPlayer.OnCompletionListener) {
        return play(context, bs, listener, null)
    }

    companion object {
        /**
         * The single shared manager, created on the first getInstance call and kept for the life
         * of the process.
         */
        private var manager: BGMediaPlayerManager? = null
        fun getInstance(): BGMediaPlayerManager
            {
                if (manager == null)
                {
                    manager = BGMediaPlayerManager()
                }
                return manager!!
            }
    }
}
