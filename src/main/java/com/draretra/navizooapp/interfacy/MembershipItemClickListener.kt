/*
 * Membership list callbacks: an item click passes the Membership, a terms acceptance passes its
 * position.
 */
package com.draretra.navizooapp.interfacy

import com.draretra.navizooapp.data.model.Membership

interface MembershipItemClickListener {
    fun onMembershipItemClicked(membership: Membership)
    fun onAcceptTermsOfServiceClicked(clickedItemPosition: Int)
}
