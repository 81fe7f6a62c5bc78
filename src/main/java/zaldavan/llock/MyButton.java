/*
 * Button subclass with only the XML-inflation constructor; it adds no behaviour of its own.
 */
package zaldavan.llock;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The music panel's buttons.
 */
public class MyButton extends Button {
    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
