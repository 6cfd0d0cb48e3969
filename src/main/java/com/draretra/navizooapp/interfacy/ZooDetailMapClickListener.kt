/*
 * No-argument callback for the map button on the zoo detail screen.
 */
package com.draretra.navizooapp.interfacy

interface ZooDetailMapClickListener {
    fun onZooMapButtonClick()

}
