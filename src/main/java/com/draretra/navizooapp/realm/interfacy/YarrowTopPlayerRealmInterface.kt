/*
 * Declares the write operation for saving a list of Yarrow top player records into a supplied
 * Realm.
 */
package com.draretra.navizooapp.realm.interfacy

import com.draretra.navizooapp.realm.data.YarrowTopPlayerRealm

import io.realm.Realm

import java.util.ArrayList

interface YarrowTopPlayerRealmInterface {
    fun addYarrowTopPlayers(realm: Realm, yarrowTopPlayersList: ArrayList<YarrowTopPlayerRealm>)
}
