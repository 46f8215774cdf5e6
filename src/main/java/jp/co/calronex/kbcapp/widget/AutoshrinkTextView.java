/*
 * Shrinks the text in whole-pixel steps until it fits the measured width, after every measure pass
 * that yields a nonzero width. onMeasure calls shrinkTextSize, which tries each smaller size
 * through getTextWidth on a scratch Paint copied from the view's own.
 */
package jp.co.calronex.kbcapp.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class AutoshrinkTextView extends AppCompatTextView {
    private static final float MIN_TEXT_SIZE = 6;

    private Paint mPaint;

    public AutoshrinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaint = new Paint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if(getMeasuredWidth() > 0){ // if width is known as a fixed value...
            shrinkTextSize();
        }
    }

    private void shrinkTextSize() {
        float textSize = getTextSize();

        // Available width excludes compound padding, and the size only goes down: from 9 px,
        // too-long text tries 8, then 7, then stops at the 6 px floor without a further fit check.
        while (getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight() < getTextWidth(textSize)) {
            textSize -= 1;

            if (textSize <= MIN_TEXT_SIZE) {
                textSize = MIN_TEXT_SIZE;
                break;
            }
        }

        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    float getTextWidth(float textSize) {
        mPaint.set(getPaint());
        mPaint.setTextSize(textSize);

        return mPaint.measureText(getText().toString());
    }
}
