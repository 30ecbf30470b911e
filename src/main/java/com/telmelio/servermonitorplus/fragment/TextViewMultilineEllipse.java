package com.telmelio.servermonitorplus.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that cuts its text after setMaxLines lines and ends it with the ellipsis string
 * followed by the "more" string. With setRightAlignEllipsizeMoreString(true) the "more" string is
 * drawn at the right edge of the last line instead of straight after the ellipsis.
 */
public class TextViewMultilineEllipse extends TextView {

    // No initial values for these two: TextView's constructor calls setText before field
    // initializers run, and an initializer would undo what it set.
    private CharSequence mFullText;
    private boolean mStale;
    private boolean mSettingShownText;
    private boolean mEllipsized;
    private String mEllipsis = "...";
    private String mEllipsisMore = "";
    private boolean mRightAlignMore;

    public TextViewMultilineEllipse(Context context) {
        super(context);
    }

    public TextViewMultilineEllipse(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewMultilineEllipse(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEllipsis(String ellipsis) {
        mEllipsis = ellipsis;
        refresh();
    }

    public void setEllipsisMore(String ellipsisMore) {
        mEllipsisMore = ellipsisMore;
        refresh();
    }

    public void setRightAlignEllipsizeMoreString(boolean rightAlign) {
        mRightAlignMore = rightAlign;
        refresh();
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        refresh();
    }

    /**
     * The size is in pixels.
     */
    public void setTextSize(int size) {
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        refresh();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!mSettingShownText) {
            mFullText = text;
            mStale = true;
        }
        super.setText(text, type);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refresh();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mStale) {
            mStale = false;
            showText(getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight());
        }
        super.onDraw(canvas);
        if (mEllipsized && mRightAlignMore && mEllipsisMore.length() > 0 && getLayout() != null) {
            Layout layout = getLayout();
            int last = layout.getLineCount() - 1;
            float x = getWidth() - getCompoundPaddingRight() - getPaint().measureText(mEllipsisMore);
            float y = getExtendedPaddingTop() + layout.getLineBaseline(last);
            getPaint().setColor(getCurrentTextColor());
            canvas.drawText(mEllipsisMore, x, y, getPaint());
        }
    }

    private void refresh() {
        mStale = true;
        invalidate();
    }

    /**
     * Shows the full text when it fits in getMaxLines() lines of the given width; otherwise the longest
     * start of it that still fits with the ellipsis and the "more" string (or the room kept for a
     * right-aligned "more" string) after it.
     */
    private void showText(int width) {
        CharSequence shown = mFullText;
        mEllipsized = false;
        int maxLines = getMaxLines();
        if (mFullText != null && width > 0 && maxLines > 0
                && makeLayout(mFullText, width).getLineCount() > maxLines) {
            String tail = mRightAlignMore ? mEllipsis : mEllipsis + mEllipsisMore;
            float reserved = mRightAlignMore ? getPaint().measureText(mEllipsisMore) : 0;
            int end = makeLayout(mFullText, width).getLineEnd(maxLines - 1);
            do {
                shown = mFullText.subSequence(0, end).toString().trim() + tail;
                Layout layout = makeLayout(shown, width);
                int lines = layout.getLineCount();
                if (lines <= maxLines && layout.getLineWidth(lines - 1) + reserved <= width) {
                    break;
                }
            } while (--end > 0);
            mEllipsized = true;
        }
        if (shown != null && !shown.toString().equals(String.valueOf(getText()))) {
            mSettingShownText = true;
            setText(shown);
            mSettingShownText = false;
        }
    }

    @SuppressWarnings("deprecation")
    private Layout makeLayout(CharSequence text, int width) {
        return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
    }
}
