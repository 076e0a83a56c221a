/*
 * Serializable holder of three nullable alct strings, each starting as null.
 */
package com.jalnovan.library.entity

import java.io.Serializable

class AlctEntity : Serializable {
    var alctKey: String? = null
    var alctSecret: String? = null
    var alctCode: String? = null
}
