package com.jalnovan.library.ui.activity

import android.os.Bundle

/** Shows the agreement (contract) page at the "url" extra. */
class PreviewAgreActivity : JalnoVanSimpleActivity("合同预览") {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUrl(intent.getStringExtra("url"))
    }
}
