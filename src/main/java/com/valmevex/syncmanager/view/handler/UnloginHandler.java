/*
 * Opens the login screen by starting LoginActivity from the given context, with no extras or
 * flags.
 */
package com.valmevex.syncmanager.view.handler;

import android.content.Context;
import android.content.Intent;

import com.valmevex.syncmanager.view.activity.login.LoginActivity;

public class UnloginHandler {

    public static void handle(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

}
