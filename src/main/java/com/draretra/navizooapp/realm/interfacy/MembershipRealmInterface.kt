/*
 * Declares the write operation for saving a list of membership records into a supplied Realm.
 */
package com.draretra.navizooapp.realm.interfacy

import com.draretra.navizooapp.realm.data.MembershipRealm

import io.realm.Realm

import java.util.ArrayList

interface MembershipRealmInterface {
    fun addMemberships(realm: Realm, membershipsList: ArrayList<MembershipRealm>)
}
