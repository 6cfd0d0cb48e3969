package com.draretra.navizooapp.data

/**
 * One puzzle tile. changeAlpha starts false and is set through setChangeAlpha.
 */
data class PuzzleImage(
    val id: Int?,
    val url: String?
) {
    private var alpha: Boolean = false

    val changeAlpha: Boolean
        get() = alpha

    fun setChangeAlpha(changeAlpha: Boolean) {
        alpha = changeAlpha
    }
}
