/*
 * Stores membership records in Realm and reads them back as plain Membership objects.
 * addMemberships first copies each record's id into _ID and then writes the whole list inside one
 * transaction. getAllMemberships queries every stored MembershipRealm and copies its fields into
 * new Membership instances, so callers get an ordinary list rather than live Realm results.
 */
package com.draretra.navizooapp.realm.model

import com.draretra.navizooapp.data.model.Membership
import com.draretra.navizooapp.realm.data.MembershipRealm
import com.draretra.navizooapp.realm.interfacy.MembershipRealmInterface

import io.realm.Realm

import java.util.ArrayList

class MembershipRealmModel : MembershipRealmInterface {
    override fun addMemberships(realm: Realm, membershipsList: ArrayList<MembershipRealm>) {
        var i = 0

        // The ids are copied before the transaction opens, so the objects handed to Realm already
        // carry their _ID values.
        while (i < membershipsList.size) {
            membershipsList[i]._ID = membershipsList[i].id
            i += 1
        }

        try {
            realm.beginTransaction()
            for (membership in membershipsList) {
                realm.copyToRealmOrUpdate(membership)
            }
            realm.commitTransaction()
        } catch (e: Exception) {
            println(e)
        }
    }

    fun getAllMemberships(realm: Realm): ArrayList<Membership> {
        val memberships = ArrayList<Membership>()

        val result = realm.where(MembershipRealm::class.java).findAll()

        var j = 0

        // Every stored row produces one Membership; a null field becomes a null constructor
        // argument, and no row is skipped.
        while (j < result.size) {
            memberships.add(
                Membership(
                result[j]?.id,
                result[j]?.title,
                result[j]?.price,
                result[j]?.datetime,
                result[j]?.expiration))
            j += 1
        }

        return memberships
    }
}
