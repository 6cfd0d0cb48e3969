package com.draretra.navizooapp

/**
 * Shared settings of the app's carousels.
 */
object DiscreteScrollViewOptions {
    /**
     * Time in milliseconds a carousel takes to move to the next item.
     */
    fun getTransitionTime(): Int {
        return 150
    }
}
