/*
 * Pairs an icon string with a flag that starts false.
 */
package com.quatafen.tt.modules

data class Fans(
    var icon: String = "",
    var iskey: Boolean = false
)
