package com.jalnovan.library.ui.activity

import android.os.Bundle

/** Shows the news article at the "url" extra. */
class NewsDetailsActivity : JalnoVanSimpleActivity("新闻详情") {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUrl(intent.getStringExtra("url"))
    }
}
