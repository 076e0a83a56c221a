package com.quamero.jalnovan.entity

import java.io.Serializable

/** 实体基类 */
open class BaseObject : Serializable
