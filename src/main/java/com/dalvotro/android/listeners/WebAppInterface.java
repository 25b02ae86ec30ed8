/*
 * Object exposed to WebView JavaScript. Its copyMessage puts the given text on the system
 * clipboard, labelled with the message string, and confirms with a short toast.
 */
package com.dalvotro.android.listeners;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.dalvotro.android.R;

public class WebAppInterface {

    /**
     * Supplies the clipboard service, the label string and the toast text.
     */
    private Context context;

    public WebAppInterface(Context context) {
        this.context =context;
    }

    @JavascriptInterface
    public void copyMessage(String text){


        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clip = ClipData.newPlainText(context.getString(R.string.message), text);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(context, context.getString(R.string.message_copied), Toast.LENGTH_SHORT).show();



    }
}
