package com.draretra.navizooapp.data

/**
 * Loader ids; each loader in the app has its own.
 */
object LoaderConstants {
    const val POST_DETAIL_LOADER = 1
    const val RATE_ZOO_LOADER = 2
}
