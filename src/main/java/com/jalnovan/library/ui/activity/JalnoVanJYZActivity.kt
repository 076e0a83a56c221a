package com.jalnovan.library.ui.activity

/** The driver menu's "加油站" screen. */
class JalnoVanJYZActivity : JalnoVanSimpleActivity("加油站")
