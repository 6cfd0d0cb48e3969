package com.draretra.navizooapp.data

import com.draretra.navizooapp.BuildConfig

/**
 * Server addresses that BuildConfig does not list, built on the same base URL.
 */
object Constants {
    val termsOfServiceUrl = BuildConfig.BASE_URL + "terms"
    val membershipUrl = BuildConfig.BASE_URL + "memberships"
    val framesUrl = BuildConfig.BASE_URL + "frames"
}
