/*
 * Callback for a carousel's back button press, with no arguments.
 */
package com.draretra.navizooapp.interfacy

interface CarouselBackButtonListener {
    fun onBackButtonClick()

}
