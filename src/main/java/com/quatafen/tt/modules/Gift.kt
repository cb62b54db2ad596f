/*
 * Immutable holder for one gift; price and cnt are nullable strings, so parse and null-check
 * before arithmetic.
 */
package com.quatafen.tt.modules

data class Gift constructor(val gift_id:String?,
                                val lname:String?,
                                val pic:String?,
                                val price:String?,
                                val sname:String?,
                                val cnt:String?)
