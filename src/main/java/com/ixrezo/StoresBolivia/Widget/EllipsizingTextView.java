/*
 * The text is worked out again lazily at draw time, when the width is known. Changes of text, line
 * limit or size only mark it stale. The cut text is set through setText under a guard, so the full
 * text stays the source for every later cut.
 */
package com.ixrezo.StoresBolivia.Widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that cuts its text to the number of lines set with maxLines and ends it
 * with "...". The whole text is kept, so the cut is redone when the width or the limit changes.
 * Without a line limit the text is shown as given.
 */
public class EllipsizingTextView extends TextView {

    private static final String ELLIPSIS = "...";

    // These fields have no initializers on purpose: the TextView constructor already calls
    // setText and setMaxLines on this object, and an initializer would run after it and wipe
    // what those calls stored.
    /** The text as last given by a caller, before any cut. */
    private CharSequence fullText;
    /** The line limit; 0 means none. */
    private int maxLines;
    /** True when the shown text has to be worked out again before the next draw. */
    private boolean isStale;
    /** True while this class replaces the text itself, so that the full text is kept. */
    private boolean programmaticChange;

    /**
     * The only constructor takes attributes, so the view is made by layout inflation.
     */
    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setMaxLines(int maxLines) {
        // The TextView keeps its own limit for measuring; resetText reads this copy.
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        isStale = true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Without the guard, the setText in resetText would replace fullText with the cut text,
        // and a later wider view could not show the rest.
        if (!programmaticChange) {
            fullText = text;
            isStale = true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new width wraps the text differently.
        isStale = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isStale) {
            // Deferred to the draw, when getWidth gives the real width.
            resetText();
        }
        super.onDraw(canvas);
    }

    /**
     * Shows the full text when it fits in maxLines; otherwise drops words (or letters, for a
     * single long word) from its end until the rest plus the ellipsis fits.
     */
    private void resetText() {
        // Cleared first, so even the early return below leaves it clear until the next change.
        isStale = false;
        if (fullText == null) {
            return;
        }
        String workingText = fullText.toString();
        // The width the text can use, after the compound paddings on both sides.
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // TextView uses Integer.MAX_VALUE for no limit. A width of 0 means the view has not been
        // laid out yet, so the text is left whole.
        if (maxLines > 0 && maxLines != Integer.MAX_VALUE && width > 0) {
            Layout layout = createWorkingLayout(workingText, width);
            if (layout.getLineCount() > maxLines) {
                // With maxLines 2 and text that wraps to 4 lines, the text is cut at the end of
                // the second line. The loop below then drops words until that text plus "..." fits
                // in 2 lines.
                workingText = workingText.substring(0, layout.getLineEnd(maxLines - 1)).trim();
                // The loop ends when the text fits or is empty; empty text shows as "..." alone.
                while (workingText.length() > 0
                        && createWorkingLayout(workingText + ELLIPSIS, width).getLineCount() > maxLines) {
                    int lastSpace = workingText.lastIndexOf(' ');
                    // Trimmed text cannot start with a space, so no space at all means one long
                    // word, which loses a letter per pass.
                    if (lastSpace > 0) {
                        workingText = workingText.substring(0, lastSpace).trim();
                    } else {
                        workingText = workingText.substring(0, workingText.length() - 1);
                    }
                }
                workingText = workingText + ELLIPSIS;
            }
        }
        // Setting text that did not change would start another layout and draw on every draw.
        if (!workingText.equals(getText().toString())) {
            programmaticChange = true;
            try {
                setText(workingText);
            } finally {
                programmaticChange = false;
            }
        }
    }

    private Layout createWorkingLayout(String workingText, int width) {
        // The same paint and line spacing as the TextView, so the line counts match what it will
        // show.
        return new StaticLayout(workingText, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), false);
    }
}
