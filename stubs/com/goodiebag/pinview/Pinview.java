// Stand-in for the Pinview widget (com.goodiebag:pinview, not served): four boxes that show a dot
// for each digit entered; the listener hears when the last of the four fills.
package com.goodiebag.pinview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the Pinview library, whose boxes take typed digits, only setValue fills these boxes, so
 * the listener always hears fromUser as false.
 */
public class Pinview extends LinearLayout {
    public interface PinViewEventListener {
        void onDataEntered(Pinview pinview, boolean fromUser);
    }

    private static final int LENGTH = 4;
    private final TextView[] boxes = new TextView[LENGTH];
    private String value = "";
    private PinViewEventListener listener;

    public Pinview(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < LENGTH; i++) {
            boxes[i] = new TextView(context);
            boxes[i].setTextSize(28);
            boxes[i].setPadding(24, 8, 24, 8);
            addView(boxes[i]);
        }
        show();
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value.length() > LENGTH ? value.substring(0, LENGTH) : value;
        show();
        if (this.value.length() == LENGTH && listener != null) listener.onDataEntered(this, false);
    }

    public void clearValue() {
        setValue("");
    }

    public void setTextColor(int color) {
        for (TextView box : boxes) box.setTextColor(color);
    }

    public void setPinViewEventListener(PinViewEventListener listener) {
        this.listener = listener;
    }

    private void show() {
        for (int i = 0; i < LENGTH; i++) boxes[i].setText(i < value.length() ? "\u25CF" : "\u25CB");
    }
}
