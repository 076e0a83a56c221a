/*
 * Builds a title bar by inflating a layout with back, title and right-menu views and adding it as
 * the only child. Taps on the back image, the back area and the right menu go to a single
 * OnMenuClickListener. It can be set at any time after construction because each tap checks for
 * it. setTitle and setTitleText change icons, text and back visibility, but skip zero or empty
 * arguments.
 */
package com.quamero.jalnovan.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.quamero.jalnovan.R

class TitleMenuLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private lateinit var mImgBack: ImageView
    private lateinit var mImgRight: ImageView
    private lateinit var mTitle: TextView
    private var listener: OnMenuClickListener? = null
    private lateinit var mLayoutBack: RelativeLayout

    init {
        initViews(context)
    }

    private fun initViews(context: Context) {
        val layout =
            LayoutInflater.from(context).inflate(R.layout.layout_title_menu, null)
        if (layout != null) {
            mTitle = layout.findViewById(R.id.tv_title)
            mImgBack = layout.findViewById(R.id.img_back)
            mImgRight = layout.findViewById(R.id.img_right_menu)
            mLayoutBack = layout.findViewById(R.id.layout_back)
            // An empty handler makes the title clickable, so taps on it are consumed with no
            // action.
            mTitle.setOnClickListener {  }
            mImgRight.setOnClickListener {
                if (listener != null) {
                    listener!!.onRightMenuClick()
                }
            }
            mImgBack.setOnClickListener {
                if (listener != null) {
                    listener!!.onBackClick()
                }
            }
            // The back area and the back image both call onBackClick, so a tap anywhere in the
            // back region counts as back.
            mLayoutBack.setOnClickListener {
                if (listener != null) {
                    listener!!.onBackClick()
                }
            }
        }
        this@TitleMenuLayout.addView(layout)
    }

    fun setOnMenuClickListener(listener: OnMenuClickListener) {
        this.listener = listener
    }

    /**
     * Only hides the menu; passing false leaves the current visibility unchanged. INVISIBLE keeps
     * its space, so the title does not shift.
     */
    fun setRightMenuHide(hide: Boolean) {
        if (hide) {
            mImgRight.visibility = View.INVISIBLE
        }
    }

    fun setTitle(
        backSrc: Int,
        title: String,
        rightMenuSrc: Int,
        hideBack: Boolean
    ) {
        // Zero ids and an empty title keep the existing values, but back visibility is always set,
        // to GONE when hideBack is true.
        if (backSrc != 0) {
            mImgBack.setImageResource(backSrc)
        }
        if (!TextUtils.isEmpty(title))
            mTitle.text = title
        if (rightMenuSrc != 0) {
            mImgRight.setImageResource(rightMenuSrc)
        }
        mImgBack.setVisibility(if (hideBack) View.GONE else View.VISIBLE)
    }

    fun setTitleText(title: String) {
        if (!TextUtils.isEmpty(title))
            mTitle.text = title
    }

    interface OnMenuClickListener {
        fun onBackClick()
        fun onRightMenuClick()
    }
}
