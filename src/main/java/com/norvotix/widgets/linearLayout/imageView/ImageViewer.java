package com.norvotix.widgets.linearLayout.imageView;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
public class ImageViewer extends LinearLayout {
    public ImageViewer(Context context, AttributeSet attrs) { super(context, attrs); }
}
