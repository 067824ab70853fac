/*
 * Keeps a single login flag in the app's private shared-preferences file so that it survives
 * restarts; setLogin writes the flag and isLoggedIn reads it back.
 */
package com.oblavo.whatswhat.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SessionManager {
    private static String TAG = SessionManager.class.getSimpleName();


    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Shared preferences file name
    private static final String PREF_NAME = "whatswhat";

    private static final String KEY_IS_LOGGED_IN = "IsLoggedIn";


    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is kept per instance and reused by every setLogin call.
        editor = pref.edit();
    }

    public void setLogin(boolean isLoggedIn){
        // commit writes to disk synchronously on the calling thread before it returns.
        editor.putBoolean(KEY_IS_LOGGED_IN, isLoggedIn);

        //commit changes
        editor.commit();

        Log.d(TAG, "User login session modified!");
    }

    public boolean isLoggedIn(){
        // A flag that was never written reads as false.
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }

}
