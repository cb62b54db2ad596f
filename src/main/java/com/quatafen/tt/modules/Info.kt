/*
 * Immutable record of account, info and name strings plus a nullable list of Manager entries.
 */
package com.quatafen.tt.modules

data class Info constructor(val account:String?,
                            val info:String?,
                            val manager:ArrayList<Manager>?,
                            val name:String?)
