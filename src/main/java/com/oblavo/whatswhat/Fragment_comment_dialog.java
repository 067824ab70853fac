package com.oblavo.whatswhat;

import android.support.v4.app.DialogFragment;

/**
 * Declared as a field type by DetailPosts, which builds its comment dialog itself.
 */
public class Fragment_comment_dialog extends DialogFragment {
}
