package com.quamero.jalnovan.activity

/**
 * The single-page web screen started with an "url" extra is CommonWebActivity, which reads that
 * extra (the title extra is optional there).
 */
typealias SingleWebActivity = CommonWebActivity
