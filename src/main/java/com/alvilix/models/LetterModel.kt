/*
 * Mutable per-letter-box state; initX and initY stay 0 until they are set.
 */
package com.alvilix.models

/**
 * Tag of a letter box: its letter, its place in the word, whether it sits on a wagon, and where it
 * started.
 */
class LetterModel(val letter: Char?, val index: Int?) {
    var isAdjust: Boolean = false
    var initX: Float = 0f
    var initY: Float = 0f
}
