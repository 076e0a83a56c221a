package com.jalnovan.library.ui.fragment

import com.hyphenate.helpdesk.easeui.ui.ChatFragment

/** The customer-service chat page of the library (the helpdesk chat fragment, its defaults). */
class JalnoVanCustomChatFragment : ChatFragment()
