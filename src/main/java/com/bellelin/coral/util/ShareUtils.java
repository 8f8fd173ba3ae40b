/*
 * Opens the system share chooser with a plain-text message. The message is built from one of two
 * string resources, depending on whether a code is supplied.
 */
package com.bellelin.coral.util;

import android.content.Context;
import android.content.Intent;

import com.bellelin.coral.R;
import com.squareup.phrase.Phrase;

/**
 * An util class to redirect to the share UI.
 */
public class ShareUtils {

    private final static String PROFILE_CODE = "code";

    private final static String INTENT_MIME_TYPE = "text/plain";

    private ShareUtils() {
    }

    public static void share(Context context, String code) {
        final String shareContext;
        if (code != null) {
            // Phrase fills the {code} placeholder of copy_tips with the given code; a null code
            // switches to the template that has no placeholder.
            shareContext = Phrase.from(context, R.string.copy_tips).put(PROFILE_CODE, code).format().toString();
        } else {
            shareContext = context.getString(R.string.copy_tips_no_code);
        }

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(INTENT_MIME_TYPE);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareContext);
        // Needed because the context may not be an Activity, and starting an activity outside one
        // requires a new task.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.app_name)));
    }
}
