/*
 * Shows the complaint from the "entity" extra as four lines: the category name from
 * MySuggAdapter.typeName, the content, the creation time and the reply. A null part becomes an
 * empty line, and with no extra the text is left unchanged.
 */
package com.jalnovan.library.ui.activity

import android.os.Bundle
import com.jalnovan.library.entity.SuggestionEntity
import com.jalnovan.library.ui.adapter.MySuggAdapter

/** Details of the complaint/suggestion in the "entity" extra. */
class SuggestionDetailsActivity : JalnoVanSimpleActivity("投诉建议详情") {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val entity = intent.getSerializableExtra("entity") as SuggestionEntity?
        if (entity != null) {
            showText("${MySuggAdapter.typeName(entity.getType())}\n${entity.getContent() ?: ""}\n" +
                    "${entity.getCreateTime() ?: ""}\n${entity.getReply() ?: ""}")
        }
    }
}
