/*
 * TextView that shows the time elapsed since a start time as the prefix plus "HH : MM : SS",
 * updated once a second while attached to a window. A Timer started in onAttachedToWindow posts
 * each tick to a main-looper Handler, because setText must run on the UI thread.
 * onDetachedFromWindow cancels the Timer. setTimeStart moves the reference time and redraws at
 * once.
 */
package com.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("AppCompatCustomView")
public class ClockView extends TextView {


    /**
     * Defaults to construction time, so the clock counts from creation until setTimeStart is
     * called.
     */
    long time = System.currentTimeMillis();
    String prefix = "";

    public ClockView(Context context) {
        super(context);
        init();
    }

    public ClockView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClockView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = 21)
    public ClockView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public String getPrefixText() {
        return prefix;
    }

    /**
     * Takes effect on the next tick or the next setTimeStart call, not immediately.
     */
    public void setPrefixText(String prefix) {
        this.prefix = prefix;
    }

    private Timer timer;
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new Timer on each attach; the first tick comes one second after attaching and then
        // repeats every second.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setClock();
                    }
                });
            }
        }, 1000, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        timer.cancel();
    }

    private void init() {

    }

    private void setClock() {
        setText(formatTime(System.currentTimeMillis() - time));
    }

    /**
     * A negative difference, such as a start time in the future, is shown as its absolute value.
     * Values under 10 get a leading zero. Hours do not wrap at 24: 90061000 ms gives 25 : 01 : 01.
     */
    private String formatTime(long millis) {
        String text = "";
        if (millis < 0) {
            millis = -millis;
        }
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        seconds = seconds % 3600;
        long minutes = seconds / 60;
        seconds = seconds % 60;
        text += (hours < 10 ? "0" + hours : hours);
        text += " : ";
        text += (minutes < 10 ? "0" + minutes : minutes);
        text += " : ";
        text += (seconds < 10 ? "0" + seconds : seconds);
        return prefix + text;

    }

    public void setTimeStart(long timeStart) {
        this.time = timeStart;
        setClock();
    }
}
