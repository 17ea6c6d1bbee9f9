/*
 * Mutable per-wagon state; only letter and index are fixed, and the rest changes as letters are
 * dropped.
 */
package com.alvilix.models

import androidx.appcompat.widget.AppCompatButton

/**
 * Tag of a wagon: the letter it wants, its place in the word, and the letter box dropped on it.
 */
class DabaModel(val letter: Char?, val index: Int?) {
    var isFixed: Boolean = false
    var letterBox: AppCompatButton? = null
    var letterDropped: LetterModel? = null
}
