/*
 * Persists puzzles in Realm and reads them back as Puzzle objects, converting each nested list of
 * PuzzleImageRealm into PuzzleImage copies. addPuzzles copies each id into _ID before writing, and
 * getPuzzleById searches on that _ID field, so a puzzle is found by the same number as its id.
 * Deleting all puzzles wraps deleteAllFromRealm in its own write transaction.
 */
package com.draretra.navizooapp.realm.model

import com.draretra.navizooapp.data.PuzzleImage
import com.draretra.navizooapp.data.model.Puzzle
import com.draretra.navizooapp.realm.data.PuzzleImageRealm
import com.draretra.navizooapp.realm.data.PuzzleRealm
import com.draretra.navizooapp.realm.interfacy.PuzzleRealmInterface

import io.realm.Realm
import io.realm.RealmList

import java.util.ArrayList

class PuzzleRealmModel : PuzzleRealmInterface {

    override fun addPuzzles(realm: Realm, puzzlesList: ArrayList<PuzzleRealm>) {
        var i = 0

        while (i < puzzlesList.size) {
            // getPuzzleById queries "_ID", so this copy is what lets a puzzle stored here be found
            // by its id.
            puzzlesList[i]._ID = puzzlesList[i].id
            i += 1
        }
        try {
            realm.beginTransaction()
            for (puzzle in puzzlesList) {
                realm.copyToRealmOrUpdate(puzzle)
            }
            realm.commitTransaction()
        } catch (e: Exception) {
            println(e)
        }
    }

    fun getAllPuzzles(realm: Realm): ArrayList<Puzzle> {
        val puzzles = ArrayList<Puzzle>()

        val result = realm.where(PuzzleRealm::class.java).findAll()

        for (j in 0..result.size - 1) {

            val datetime = result[j]?.datetime
            val id = result[j]?.id
            val name = result[j]?.name
            val layout = result[j]?.layout
            // The image list is converted for every row before the null-id check, including rows
            // that the check then drops.
            val images = convertPuzzleImageRealmRealmListToPuzzleImageArrayList(result[j]?.images)

            // Only rows with a non-null id become Puzzle objects; the others are left out of the
            // returned list.
            if (id != null) {
                puzzles.add(Puzzle(datetime, id, name, layout, images))
            }
        }

        return puzzles
    }

    fun deleteAllPuzzles(realm: Realm) {
        val query = realm.where(PuzzleRealm::class.java)
        val result = query.findAll()

        // The query runs outside the transaction, but deleteAllFromRealm needs the write
        // transaction that is opened here.
        realm.beginTransaction()
        result.deleteAllFromRealm()
        realm.commitTransaction()
    }

    fun getPuzzleById(realm: Realm, puzzleId: Int?): PuzzleRealm? {
        // findFirst returns null when no stored puzzle has the given _ID.
        return realm.where(PuzzleRealm::class.java).equalTo("_ID", puzzleId).findFirst()
    }

    /**
     * Builds one PuzzleImage per element, taking the id and url from each image in list order.
     */
    private fun convertPuzzleImageRealmRealmListToPuzzleImageArrayList(realmList: RealmList<PuzzleImageRealm>?): ArrayList<PuzzleImage> {
        val puzzleImages = ArrayList<PuzzleImage>()

        val size = realmList?.size!!
        for (j in 0 until size) {
            puzzleImages.add(
                PuzzleImage(
                    realmList?.get(j)?.id,
                    realmList?.get(j)?.url))
        }

        return puzzleImages
    }
}
