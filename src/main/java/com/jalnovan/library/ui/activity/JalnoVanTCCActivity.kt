package com.jalnovan.library.ui.activity

/** The driver menu's "停车场" screen. */
class JalnoVanTCCActivity : JalnoVanSimpleActivity("停车场")
