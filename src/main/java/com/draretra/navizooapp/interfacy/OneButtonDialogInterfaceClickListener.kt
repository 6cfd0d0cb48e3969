/*
 * Click callback for a one-button dialog, passing the possibly null DialogInterface.
 */
package com.draretra.navizooapp.interfacy

import android.content.DialogInterface

interface OneButtonDialogInterfaceClickListener {
    fun onDialogButtonClick(dialog: DialogInterface?)
}
