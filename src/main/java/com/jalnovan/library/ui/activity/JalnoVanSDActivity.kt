package com.jalnovan.library.ui.activity

/** The driver menu's "商店" screen. */
class JalnoVanSDActivity : JalnoVanSimpleActivity("商店")
