/*
 * Vertical LinearLayout that stacks horizontal rows. The constructor adds one empty row,
 * getMCurrentLine hands out the newest row for callers to fill, and renewLine appends a fresh row
 * and makes it current. Each row wraps its content, while the outer layout spans its parent's
 * width.
 */
package jp.co.calronex.kbcapp.bean;

import android.content.Context;
import android.widget.LinearLayout;

public class WrapLayout extends LinearLayout {
	public WrapLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 
                LayoutParams.WRAP_CONTENT);        
        setLayoutParams(lp);

        mCurrentLine = new LinearLayout(getContext());        
        LayoutParams lineLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mCurrentLine.setLayoutParams(lineLp);

        super.addView(mCurrentLine);
    }

    private LinearLayout mCurrentLine;

    public final LinearLayout getMCurrentLine() {
        return mCurrentLine;
    }

    /**
     * Earlier rows stay in the layout; only the mCurrentLine reference moves to the new row, which
     * is appended last.
     */
    public final void renewLine() {
        mCurrentLine = new LinearLayout(getContext());        

        LayoutParams lineLp = new LayoutParams(LayoutParams.WRAP_CONTENT, 
                LayoutParams.WRAP_CONTENT);
        mCurrentLine.setLayoutParams(lineLp);

        super.addView(mCurrentLine);
    }
}
