// Stand-in for the Easemob kefu SDK (its IM service cannot be reached here). Accounts registered
// in this process are kept in memory; login checks the name and password against them; the
// calls are recorded and answered on the main looper.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.hyphenate.helpdesk.callback.Callback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChatClient {
    private static final int USER_ALREADY_EXIST = 203;
    private static final int INVALID_USER_NAME = 101;
    private static final int USER_AUTHENTICATION_FAILED = 202;

    private static final ChatClient INSTANCE = new ChatClient();
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile String currentUser;

    public static ChatClient getInstance() {
        return INSTANCE;
    }

    /** The calls made so far, oldest first. */
    public List<String> getRecordedCalls() {
        return new ArrayList<>(calls);
    }

    private void record(String call) {
        calls.add(call);
        Log.i("ChatClient", call);
    }

    public void register(final String username, final String password, final Callback callback) {
        record("register " + username);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
                    callback.onError(INVALID_USER_NAME, "username or password is empty");
                } else if (accounts.putIfAbsent(username, password) != null) {
                    callback.onError(USER_ALREADY_EXIST, "user already exist");
                } else {
                    callback.onSuccess();
                }
            }
        });
    }

    public void login(final String username, final String password, final Callback callback) {
        record("login " + username);
        main.post(new Runnable() {
            @Override
            public void run() {
                String known = username == null ? null : accounts.get(username);
                if (known == null || !known.equals(password)) {
                    callback.onError(USER_AUTHENTICATION_FAILED, "invalid user or password");
                } else {
                    currentUser = username;
                    callback.onSuccess();
                }
            }
        });
    }

    public void logout(boolean unbindToken, final Callback callback) {
        record("logout unbindToken=" + unbindToken);
        currentUser = null;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * This stub only knows a login made since this process started, because currentUser lives in
     * memory. The real SDK also reports a login kept from an earlier run.
     */
    public boolean isLoggedInBefore() {
        return currentUser != null;
    }
}
