/*
 * A lazily made, process-wide instance that holds no state of its own and only wires up the logout
 * steps.
 */
package cn.calteno.wostoreunion.controllers;

import android.content.Context;
import android.content.Intent;

import cn.calteno.wostoreunion.activities.LoginActivity;

/**
 * Ends the user's session in the app.
 */
public class MemoryController {

    private static MemoryController instance;

    /**
     * Synchronized so two threads can't both see null and make two instances.
     */
    public static synchronized MemoryController getInstance() {
        if (instance == null) {
            instance = new MemoryController();
        }
        return instance;
    }

    /**
     * Clears the saved user and opens the login screen as a new task, closing every other screen.
     */
    public void logout(Context context) {
        new UserController(context).logout(false);
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets a context that is not an Activity start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
