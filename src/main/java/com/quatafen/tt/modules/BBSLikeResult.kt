/*
 * Holds one nullable status string; it has no default, so callers must pass it.
 */
package com.quatafen.tt.modules

data class BBSLikeResult (
        var status: String?
)
