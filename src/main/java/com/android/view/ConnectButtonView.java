package com.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The connect button: status 1 is idle, 2 connecting, 3 connected, each in its own colour and word.
 */
@SuppressLint("AppCompatCustomView")
public class ConnectButtonView extends TextView {
    private static final String[] WORDS = {"CONNECT", "CONNECTING", "CONNECTED"};
    private static final int[] COLORS = {0xFF1565C0, 0xFFF9A825, 0xFF2E7D32};

    public ConnectButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStatus(int status) {
        setText(WORDS[status - 1]);
        setBackgroundColor(COLORS[status - 1]);
    }
}
