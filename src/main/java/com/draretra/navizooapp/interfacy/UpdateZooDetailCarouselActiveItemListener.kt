/*
 * Callback reporting the new active item position of the zoo detail carousel.
 */
package com.draretra.navizooapp.interfacy

interface UpdateZooDetailCarouselActiveItemListener {
    fun onZooDetailCarouselActivePositionChanged(position: Int)
}
