package com.jalnovan.library.ui.activity

/** The driver menu's "汽车维修" screen. */
class JalnoVanQCWXActivity : JalnoVanSimpleActivity("汽车维修")
