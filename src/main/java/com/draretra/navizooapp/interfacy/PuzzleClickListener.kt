/*
 * Click callback for a puzzle item, identified by its adapter position.
 */
package com.draretra.navizooapp.interfacy

interface PuzzleClickListener {
    fun onPuzzleItemClicked(adapterPosition: Int)
}
