// Stand-in for the Easemob kefu UI kit: the chat screen with a customer-service number (argument
// "extra_service_im_number"). The IM service is not here, so it shows whom the chat is with.
package com.hyphenate.helpdesk.easeui.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class ChatFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        Bundle args = getArguments();
        text.setText(args == null ? "" : String.valueOf(args.getString("extra_service_im_number", "")));
        return text;
    }

    public void onBackPressed() {
    }
}
