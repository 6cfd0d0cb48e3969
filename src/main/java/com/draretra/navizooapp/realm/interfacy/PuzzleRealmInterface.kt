/*
 * Declares the write operation for saving a list of puzzle records into a supplied Realm.
 */
package com.draretra.navizooapp.realm.interfacy

import com.draretra.navizooapp.realm.data.PuzzleRealm

import io.realm.Realm

import java.util.ArrayList

interface PuzzleRealmInterface {
    fun addPuzzles(realm: Realm, puzzlesList: ArrayList<PuzzleRealm>)
}
