/*
 * Shows an image taken from an AppActionRes and reports whether the user tapped the image or
 * closed the dialog. showView packs the entity into the arguments and keeps the listener in a
 * field. initViews reads the entity back and loads its image with Glide when a path is present. It
 * then wires the close icon to onCancel and the image to onSelect, each followed by dismissal.
 */
package com.quamero.jalnovan.view

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.quamero.jalnovan.R
import com.quamero.jalnovan.base.BaseDialogFragment
import com.quamero.jalnovan.interface_.OnAcceptAgreListener
import com.quamero.jalnovan.logic.model.AppActionRes
import com.quamero.jalnovan.utils.DisplayHelper
import com.quamero.jalnovan.utils.PhotoUtils

class AppActionDialog : BaseDialogFragment() {

    private var listener: OnAcceptAgreListener? = null

    companion object {
        @JvmStatic
        fun showView(
            manager: FragmentManager,
            entity: AppActionRes,
            tag: String,
            listener: OnAcceptAgreListener
        ) {
            val dialog = AppActionDialog()
            val bundle = Bundle()
            bundle.putParcelable("entity", entity)
            dialog.arguments = bundle
            dialog.setOnAcceptAgreListener(listener)
            dialog.show(manager, tag)
        }
    }

    private fun setOnAcceptAgreListener(listener: OnAcceptAgreListener) {
        this.listener = listener
    }

    override fun initViews(view: View) {
        arguments?.getParcelable<AppActionRes>("entity")?.let {
            if (!it.activityImgPath.isNullOrEmpty()) {
                // The image is loaded as a plain Bitmap into a custom target, so its pixel height
                // is known before the view is sized.
                Glide.with(this).asBitmap().load(PhotoUtils.getPicPreviewUrl(it.activityImgPath))
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            // Caps the view height at half the screen height. On a 2000 px screen,
                            // a 1400 px bitmap gets 1000 px and a 600 px bitmap keeps 600 px. Only
                            // the height is changed, and the width stays as the layout defines it.
                            val dm = DisplayHelper.getScreenHeight(requireActivity())
                            val params = requireView().findViewById<RoundImageView>(R.id.img_src).layoutParams
                            if (resource.height > dm / 2) {
                                params.height = dm / 2
                            } else {
                                params.height = resource.height
                            }
                            requireView().findViewById<RoundImageView>(R.id.img_src).layoutParams = params
                            requireView().findViewById<RoundImageView>(R.id.img_src).setImageBitmap(resource)
                        }

                        // Nothing is released here, so the view keeps the bitmap it was given.
                        override fun onLoadCleared(placeholder: Drawable?) {

                        }
                    })
            }
        }

        requireView().findViewById<ImageView>(R.id.img_close).setOnClickListener {
            listener?.onCancel()
            dismissAllowingStateLoss()
        }
        requireView().findViewById<RoundImageView>(R.id.img_src).setOnClickListener {
            listener?.onSelect()
            dismissAllowingStateLoss()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_app_action
    }
}
