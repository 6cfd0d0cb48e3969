package com.draretra.navizooapp.provider

import androidx.core.content.FileProvider

/**
 * Poskytovatel pro výměnu souborů z aplikace
 */
class GenericFileProvider : FileProvider()
