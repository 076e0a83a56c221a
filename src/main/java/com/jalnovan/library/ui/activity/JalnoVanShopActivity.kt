package com.jalnovan.library.ui.activity

/** The driver menu's "商城" screen. */
class JalnoVanShopActivity : JalnoVanSimpleActivity("商城")
