/*
 * Holds a puzzle's nullable metadata and its mutable list of PuzzleImage entries.
 */
package com.draretra.navizooapp.data.model

import com.draretra.navizooapp.data.PuzzleImage

data class Puzzle (

        var datetime: String?,
        var id: Int?,
        var name: String?,
        var layout: Int?,
        var images: ArrayList<PuzzleImage>

)
