/*
 * Wraps one nullable iscn string that defaults to empty, so Iscn() needs no arguments.
 */
package com.quatafen.tt.modules

data class Iscn(
    var iscn: String? = ""
)
