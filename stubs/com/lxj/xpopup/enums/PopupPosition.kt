// Stand-in for XPopup (com.lxj.xpopup.enums.PopupPosition): where an attached popup opens
// relative to its anchor. Written from the project's callers only.
package com.lxj.xpopup.enums

enum class PopupPosition { Top }
