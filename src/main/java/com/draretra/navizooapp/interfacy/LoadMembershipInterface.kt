/*
 * Callback with one method, asking the implementer to show a progress bar.
 */
package com.draretra.navizooapp.interfacy

interface LoadMembershipInterface {
    fun showProgressBar()
}
