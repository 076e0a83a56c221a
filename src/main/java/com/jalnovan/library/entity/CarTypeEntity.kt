package com.jalnovan.library.entity

import java.io.Serializable

/** A car type (classification) from the carTypes list. */
class CarTypeEntity(var id: String? = null, var typeName: String? = null) : Serializable
