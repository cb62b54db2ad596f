/*
 * Subclasses FileProvider unchanged, so all file-sharing behaviour is inherited.
 */
package com.quatafen.tt.provider

import androidx.core.content.FileProvider

class PhotoProvider : FileProvider() {
}
