/*
 * Callbacks showing a zoo loading window and opening a zoo detail at a position.
 */
package com.draretra.navizooapp.interfacy

import com.draretra.navizooapp.data.model.Zoo

interface LoadingZooInterface {
    fun showLoadingZooWindow()
    fun openZooDetail(zoo: Zoo, position: Int)
}
