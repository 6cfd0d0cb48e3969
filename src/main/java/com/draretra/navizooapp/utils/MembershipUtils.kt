/*
 * Turns a membership id into access flags: ids 1, 3 and 5 always count, and id 0 counts only while
 * the validation timer is enabled.
 */
package com.draretra.navizooapp.utils

class MembershipUtils {

    fun getIfIHaveMembership(membershipId: Int): Boolean {
        return membershipId == 1 || membershipId == 3 || membershipId == 5
    }

    fun getMembershipStatus(membershipId: Int, enabledTimerOfValidation: Boolean): Boolean {
        return (membershipId == 0 && enabledTimerOfValidation) || membershipId == 1
                || membershipId == 3 || membershipId == 5
    }

}
