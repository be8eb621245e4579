/*
 * An EditText that logs every key seen before the input method and posts an ImeBackEvent(1) on the
 * default EventBus when the back key is released.
 */
package com.norvotix.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import events.ImeBackEvent;

import logging.Logger;

import org.greenrobot.eventbus.EventBus;

public class SmartEditText extends androidx.appcompat.widget.AppCompatEditText {
    public SmartEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        new StringBuilder().append(keyCode).append(" ").append(event.getAction());
        Logger.getInstance().info("dpfmsdksfgd", keyCode+" "+event.getAction());
        // Only ACTION_UP counts, so one back press posts exactly one event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            EventBus.getDefault().post(new ImeBackEvent(1));
        }
        // Returning false lets the key continue to the keyboard and the normal handling.
        return false;
    }
}
