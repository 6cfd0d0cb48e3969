package com.draretra.navizooapp.interfacy

interface IntroVideoDialogListener {
    /**
     * Signals that the intro video dialog was cancelled; it carries no result.
     */
    fun onIntroVideoDialogCancelled()
}
