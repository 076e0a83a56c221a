package com.jalnovan.library.ui.activity

/** The driver menu's "住宿" screen. */
class JalnoVanZSActivity : JalnoVanSimpleActivity("住宿")
