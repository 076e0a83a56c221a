/*
 * Lists the entries from ItemEntity.aboutCloudPartyList in a RecyclerView and opens a page for the
 * tapped one. onCreate sets the layout and calls init, which builds the title bar and then wires
 * the adapter. The row at position 0 opens CloudPartyIntroduceActivity, and every other row opens
 * CommonAgreActivity with that item's title and url.
 */
package com.quamero.jalnovan.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.quamero.jalnovan.R
import com.quamero.jalnovan.adapter.AboutCloudPartyAdapter
import com.quamero.jalnovan.base.BaseActivity
import com.quamero.jalnovan.entity.ItemEntity
import com.quamero.jalnovan.interface_.OnItemClickListener
import com.quamero.jalnovan.logic.model.AboutCloudPartyItem
import com.quamero.jalnovan.view.TitleMenuLayout
import kotlinx.android.synthetic.main.activity_about_cloud_party.*
import org.jetbrains.anko.startActivity

class AboutCloudPartyActivity : BaseActivity(), View.OnClickListener {
    override fun getTitleMenu(): TitleMenuLayout? {
        return titleLayout
    }

    override fun init() {
        initMenu()
        initViews()
    }

    override fun onClick(v: View?) {
        when (v?.id) {


        }
    }

    private fun initMenu() {
        titleMenu("关于云支部", false, object : TitleMenuLayout.OnMenuClickListener {
            override fun onBackClick() {
                finish()
                // The exit animation mirrors the enter animation set in startAction.
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right)
            }

            override fun onRightMenuClick() {

            }

        })
    }

    private fun initViews() {
        val cloudPartyAdapter = AboutCloudPartyAdapter(ItemEntity.aboutCloudPartyList)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = cloudPartyAdapter;
        cloudPartyAdapter.setOnListItemClickListener(object : OnItemClickListener {
            // idx is the row position; entities that are not AboutCloudPartyItem are ignored.
            override fun <T> onItemClick(idx: Int, entity: T) {
                if (entity is AboutCloudPartyItem) {

                    when (idx) {
                        // Position 0 goes to the introduction screen whatever its url holds, so
                        // reordering the list changes which row does this.
                        0 -> CloudPartyIntroduceActivity.startAction(this@AboutCloudPartyActivity)
                        else -> {
                            val url = entity.url
                            // A row with a null url does nothing when tapped.
                            if (url != null) {
                                CommonAgreActivity.startAction(this@AboutCloudPartyActivity, title = entity.title, url = url)
                            }
                        }
                    }
                }
            }

        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_cloud_party)
        init()
    }

    companion object {
        @JvmStatic
        fun startAction(activity: Activity) {
            // Starts the screen with a slide-in from the right, which the back button reverses.
            activity.startActivity<AboutCloudPartyActivity>()
            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
        }
    }
}
