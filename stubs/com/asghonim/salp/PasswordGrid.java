/*
 * Stand-in for the pattern-grid library's view (no registry serves it): draws a 3x3 grid of dots,
 * collects the cells a touch passes over as a string of their digits (1 to 9, row by row) and on
 * release hands it to the listener.
 */
package com.asghonim.salp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class PasswordGrid extends View {
    private final StringBuilder mPassword = new StringBuilder();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPasswordCompleteListener mListener;

    public PasswordGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnPasswordCompleteListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 3f, cellH = getHeight() / 3f;
        float radius = Math.min(cellW, cellH) / 6;
        for (int cell = 0; cell < 9; cell++) {
            boolean chosen = mPassword.indexOf(String.valueOf(cell + 1)) >= 0;
            mPaint.setColor(chosen ? Color.rgb(0, 150, 136) : Color.WHITE);
            canvas.drawCircle((cell % 3 + 0.5f) * cellW, (cell / 3 + 0.5f) * cellH, chosen ? radius * 1.5f : radius, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPassword.setLength(0);
                // fall through: the cell under the finger counts
            case MotionEvent.ACTION_MOVE:
                int col = (int) (event.getX() * 3 / getWidth());
                int row = (int) (event.getY() * 3 / getHeight());
                if (col >= 0 && col < 3 && row >= 0 && row < 3) {
                    String digit = String.valueOf(row * 3 + col + 1);
                    if (mPassword.indexOf(digit) < 0)
                        mPassword.append(digit);
                }
                break;
            case MotionEvent.ACTION_UP:
                String password = mPassword.toString();
                mPassword.setLength(0);
                if (mListener != null && !password.isEmpty())
                    mListener.onPasswordComplete(password);
                break;
        }
        invalidate();
        return true;
    }
}
