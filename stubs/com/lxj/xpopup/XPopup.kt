// Stand-in for XPopup (com.lxj.xpopup.XPopup.Builder), written from the project's callers only:
// the builder collects the options the code sets into a PopupInfo and hands it to the popup that
// an as...() call creates or receives. Options with no effect on a plain view overlay
// (view mode, dark theme, status/navigation bar) are accepted and ignored.
package com.lxj.xpopup

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.ImageViewerPopupView
import com.lxj.xpopup.core.PopupInfo
import com.lxj.xpopup.enums.PopupPosition
import com.lxj.xpopup.impl.AttachListPopupView
import com.lxj.xpopup.impl.BottomListPopupView
import com.lxj.xpopup.impl.CenterListPopupView
import com.lxj.xpopup.impl.InputConfirmPopupView
import com.lxj.xpopup.impl.LoadingPopupView
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnImageViewerLongPressListener
import com.lxj.xpopup.interfaces.OnInputConfirmListener
import com.lxj.xpopup.interfaces.OnSelectListener
import com.lxj.xpopup.interfaces.XPopupImageLoader

/**
 * Each as...() call builds its popup at once and attaches this Builder's one PopupInfo; background
 * blur and several image-viewer options do less here than in XPopup.
 */
class XPopup {

    class Builder(private val context: Context?) {
        private val info = PopupInfo()

        fun atView(view: View?) = apply { info.atView = view }
        fun hasShadowBg(value: Boolean) = apply { info.hasShadowBg = value }
        /**
         * Unlike XPopup, which blurs the content behind the popup, true here only turns on the
         * plain dark shadow, and false leaves hasShadowBg as it was.
         */
        fun hasBlurBg(value: Boolean) = apply { if (value) info.hasShadowBg = true }
        fun dismissOnBackPressed(value: Boolean) = apply { info.dismissOnBackPressed = value }
        fun isDestroyOnDismiss(value: Boolean) = apply { info.isDestroyOnDismiss = value }
        fun maxHeight(value: Int) = apply { info.maxHeight = value }
        fun isClickThrough(value: Boolean) = apply { info.isClickThrough = value }
        fun notDismissWhenTouchInView(view: View?) = apply { info.notDismissWhenTouchInView = view }
        fun autoOpenSoftInput(value: Boolean) = apply { info.autoOpenSoftInput = value }
        fun borderRadius(value: Float) = apply { info.borderRadius = value }
        fun borderRadius(value: Int) = borderRadius(value.toFloat())
        fun popupPosition(value: PopupPosition?) = apply { info.popupPosition = value }
        fun isViewMode(value: Boolean) = this
        fun isDarkTheme(value: Boolean) = this
        fun hasStatusBarShadow(value: Boolean) = this
        fun hasNavigationBar(value: Boolean) = this

        private fun ctx(): Context = context ?: throw IllegalStateException("XPopup.Builder needs a context")

        fun asCustom(popupView: BasePopupView): BasePopupView {
            popupView.popupInfo = info
            return popupView
        }

        fun asCenterList(
            title: CharSequence?, data: Array<out String>?, iconIds: IntArray?, checkedPosition: Int,
            selectListener: OnSelectListener?
        ): CenterListPopupView {
            val popup = CenterListPopupView(ctx(), title, data, iconIds, checkedPosition, selectListener)
            popup.popupInfo = info
            return popup
        }

        fun asCenterList(title: CharSequence?, data: Array<out String>?, selectListener: OnSelectListener?) =
            asCenterList(title, data, null, -1, selectListener)

        fun asBottomList(title: CharSequence?, data: Array<out String>?, selectListener: OnSelectListener?): BottomListPopupView {
            val popup = BottomListPopupView(ctx(), title, data, selectListener)
            popup.popupInfo = info
            return popup
        }

        /** bindLayoutId / bindItemLayoutId: 0 = the built-in list views (the only kind here). */
        fun asAttachList(
            data: Array<out String>?, iconIds: IntArray?, selectListener: OnSelectListener?,
            bindLayoutId: Int, bindItemLayoutId: Int
        ): AttachListPopupView {
            val popup = AttachListPopupView(ctx(), data, iconIds, selectListener)
            popup.popupInfo = info
            return popup
        }

        fun asInputConfirm(
            title: CharSequence?, content: CharSequence?, inputContent: CharSequence?, hint: CharSequence?,
            confirmListener: OnInputConfirmListener?, cancelListener: OnCancelListener?, bindLayoutId: Int
        ): InputConfirmPopupView {
            val popup = InputConfirmPopupView(ctx(), bindLayoutId)
            popup.title = title
            popup.content = content
            popup.inputContent = inputContent
            popup.hint = hint
            popup.inputConfirmListener = confirmListener
            popup.cancelListener = cancelListener
            popup.popupInfo = info
            return popup
        }

        fun asLoading(title: CharSequence?, bindLayoutId: Int): LoadingPopupView {
            // a loading popup stays until the code dismisses it
            info.dismissOnTouchOutside = false
            val popup = LoadingPopupView(ctx(), bindLayoutId).setTitle(title)
            popup.popupInfo = info
            return popup
        }

        fun asLoading(): LoadingPopupView = asLoading(null, 0)

        /**
         * Only srcView, url, bgColor, the loader and the long-press listener are used here;
         * isInfinite, the placeholder settings and isShowSaveBtn change nothing, so no save button
         * ever appears, unlike XPopup's viewer.
         */
        fun asImageViewer(
            srcView: ImageView?, url: Any?, isInfinite: Boolean, placeholderColor: Int, placeholderStroke: Int,
            placeholderRadius: Int, isShowSaveBtn: Boolean, bgColor: Int, imageLoader: XPopupImageLoader?,
            longPressListener: OnImageViewerLongPressListener?
        ): ImageViewerPopupView {
            val popup = ImageViewerPopupView(ctx())
            popup.srcView = srcView
            popup.url = url
            popup.bgColor = bgColor
            popup.imageLoader = imageLoader
            popup.longPressListener = longPressListener
            info.hasShadowBg = false
            popup.popupInfo = info
            return popup
        }
    }
}
