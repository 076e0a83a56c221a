package com.jalnovan.library.ui.activity

/** The driver menu's "电子油卡" screen. */
class JalnoVanOilActivity : JalnoVanSimpleActivity("电子油卡")
