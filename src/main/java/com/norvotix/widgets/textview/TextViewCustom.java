package com.norvotix.widgets.textview;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/** The app's text view: takes HTML text, and text sizes as steps of the app's scale. */
public class TextViewCustom extends AppCompatTextView {

    public TextViewCustom(Context context) {
        super(context);
    }

    public TextViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextHtml(String html) {
        setText(html == null ? null : Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
    }

    /** Step 1 is the largest size; step n gives 8 + 32 / n sp (2: 24sp, 4: 16sp, 10: about 11sp). */
    public void setNewTextSize(int step) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 8 + 32f / Math.max(1, step));
    }
}
