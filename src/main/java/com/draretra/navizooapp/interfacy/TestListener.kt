package com.draretra.navizooapp.interfacy

interface TestListener {
    /**
     * Signals that the test has finished; it carries no result.
     */
    fun onTestFinished()
}
