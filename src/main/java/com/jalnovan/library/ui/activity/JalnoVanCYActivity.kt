package com.jalnovan.library.ui.activity

/** The driver menu's "餐饮" screen. */
class JalnoVanCYActivity : JalnoVanSimpleActivity("餐饮")
