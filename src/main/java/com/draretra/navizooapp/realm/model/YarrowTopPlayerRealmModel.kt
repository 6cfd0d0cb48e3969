/*
 * Stores Yarrow top player records in Realm and reads them back as plain YarrowTopPlayer objects.
 * addYarrowTopPlayers copies each id into _ID and then writes the list inside one transaction
 * using copyToRealmOrUpdate. getAllYarrowTopPlayers copies every stored row's point totals and
 * player details into new objects.
 */
package com.draretra.navizooapp.realm.model

import com.draretra.navizooapp.data.YarrowTopPlayer
import com.draretra.navizooapp.realm.data.YarrowTopPlayerRealm
import com.draretra.navizooapp.realm.interfacy.YarrowTopPlayerRealmInterface

import io.realm.Realm

import java.util.ArrayList

class YarrowTopPlayerRealmModel : YarrowTopPlayerRealmInterface {
    override fun addYarrowTopPlayers(
        realm: Realm,
        yarrowTopPlayersList: ArrayList<YarrowTopPlayerRealm>
    ) {
        var i = 0

        while (i < yarrowTopPlayersList.size) {
            // Copying id into _ID gives these records the same _ID convention that the other
            // record writers use.
            yarrowTopPlayersList[i]._ID = yarrowTopPlayersList[i].id
            i += 1
        }

        try {
            realm.beginTransaction()
            for (topPlayer in yarrowTopPlayersList) {
                realm.copyToRealmOrUpdate(topPlayer)
            }
            realm.commitTransaction()
        } catch (e: Exception) {
            println(e)
        }
    }

    fun getAllYarrowTopPlayers(realm: Realm): ArrayList<YarrowTopPlayer> {
        val yarrowTopPlayers = ArrayList<YarrowTopPlayer>()

        val result = realm.where(YarrowTopPlayerRealm::class.java).findAll()

        var j = 0

        while (j < result.size) {
            // Arguments are passed by position, so their order must match the YarrowTopPlayer
            // constructor; monthly puzzle and quiz points follow the overall totals.
            yarrowTopPlayers.add(
                YarrowTopPlayer(result[j]?.datetime, result[j]?.id, result[j]?.first_name, result[j]?.last_name,
                    result[j]?.user_email, result[j]?.puzzle_points, result[j]?.quiz_points,
                    result[j]?.puzzle_points_for_month, result[j]?.quizz_points_for_month))
            j += 1
        }

        return yarrowTopPlayers
    }
}
