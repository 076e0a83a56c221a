package com.jalnovan.library.ui.activity

/** The driver menu's "周边" screen. */
class SearchNearActivity : JalnoVanSimpleActivity("周边")
