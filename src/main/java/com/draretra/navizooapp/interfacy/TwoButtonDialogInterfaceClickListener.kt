/*
 * Yes and No button callbacks for a two-button dialog, each given the nullable DialogInterface.
 */
package com.draretra.navizooapp.interfacy

import android.content.DialogInterface

interface TwoButtonDialogInterfaceClickListener {
    fun onYesButtonClick(dialog: DialogInterface?)
    fun onNoButtonClick(dialog: DialogInterface?)
}
