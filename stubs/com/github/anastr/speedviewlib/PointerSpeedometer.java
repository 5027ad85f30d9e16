package com.github.anastr.speedviewlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Stand-in for SpeedView's PointerSpeedometer, which is not served here: a view that shows the
 * speed it is given as text instead of a gauge.
 */
public class PointerSpeedometer extends TextView {

    public PointerSpeedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void speedTo(float speed) {
        // Shows text at once, where the library's speedTo animates the gauge's needle.
        setText(String.format(Locale.US, "%.2f Mbps", speed));
    }
}
