/*
 * Pairs a nullable uid and username and implements Serializable for Java object serialization.
 */
package com.quatafen.tt.modules

import java.io.Serializable

data class KeyUser(
    var uid: String? = "",
    var username: String? = ""
) : Serializable
