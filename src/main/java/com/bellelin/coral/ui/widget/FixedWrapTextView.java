/*
 * Draws mContent itself, on top of whatever the base TextView draws, breaking the text at the
 * first character that would pass the view width rather than at word boundaries. Each onDraw
 * splits the text again, draws at most maxLines lines one line height apart, then sets the view's
 * height to fit all the split lines. maxLines is known only through the setMaxLines override.
 */
package com.bellelin.coral.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Arrays;

public class FixedWrapTextView extends TextView {
    private String mContent;
    private TextPaint mTextPaint;
    private static final String TAG = "FixedWrapTextView";
    private int maxLines;

    public FixedWrapTextView(Context context) {
        this(context, null);
    }

    public FixedWrapTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedWrapTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public FixedWrapTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    /**
     * A null or empty string is ignored and the previous content stays.
     */
    public void setContent(String content){
        if(!TextUtils.isEmpty(content)){
        mContent = content;
        invalidate();
        }
    }
    public String getContent() {
        return mContent;
    }
    
    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        // The value stays 0 until this is called, and onDraw treats 0 as no limit.
        maxLines = maxlines;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mTextPaint = getPaint();
        if (mContent == null) {
            return;
        }
        String[] texts = autoSplit(mTextPaint, mContent, getWidth());
        float lineSpacing = getLineHeight();
        float x = 0;
        // The first baseline sits one line height down from the top.
        float y = lineSpacing;
        // Example: 5 split lines with maxLines 3 draws 3; with maxLines 0 it draws all 5.
        int len = texts.length>maxLines&&maxLines>0? maxLines:texts.length;
        for (int i = 0; i < len; i++) {
            canvas.drawText(texts[i], x, y, mTextPaint);
            y += lineSpacing;
        }
        // Counts every split line even when fewer are drawn, plus 0.2 of a line, e.g. a line
        // height of 40 with 3 lines gives 128; the height is only set when it differs, which ends
        // the resize loop.
        int newHeight = (int) (lineSpacing * (texts.length + 0.2));
        if(newHeight!=getHeight()){
            setHeight(newHeight);
        }
    }
    private String[] autoSplit(TextPaint textPaint, String onLineText,
            int maxWidth) {
        float oneCharWidth;
        float textWidth = textPaint.measureText(onLineText);
        String[] newText;
        if (textWidth <= maxWidth) {
            newText = new String[] { onLineText };
        } else {
            int contentLen = onLineText.length();
            // First guess of the line count, e.g. width 250 over 100 gives 3; it grows below if
            // breaking by character needs more lines.
            int testLine = (int) Math.ceil(textWidth / maxWidth);
            newText = new String[testLine];
            float textWidthCount = (float) 0.0;
            StringBuilder testStr = new StringBuilder();
            char oneCharacter;
            int arrIndex = 0;

            for (int charIndex = 0; charIndex < contentLen; ++charIndex) {
                oneCharacter = onLineText.charAt(charIndex);

                // Widths are summed one character at a time, so the total can differ from
                // measuring the whole string, which is why the array may need to grow.
                oneCharWidth = mTextPaint.measureText(String
                        .valueOf(oneCharacter));
                // 每个字符累加起来，测量宽度
                textWidthCount += oneCharWidth;
                // The overflowing character starts the next line, so its width becomes that line's
                // starting width.
                if (textWidthCount > maxWidth) {
                    newText[arrIndex] = testStr.toString();
                    testStr.setLength(0);
                    ++arrIndex;
                    if (arrIndex == newText.length) {
                        newText = Arrays.copyOf(newText, arrIndex + 1);
                    }
                    textWidthCount = oneCharWidth;
                }

                testStr.append(oneCharacter);
                // 判断是否到结尾
                if ((charIndex == (contentLen - 1)) && (arrIndex < newText.length)) {
                    newText[arrIndex] = testStr.toString();
                }
            }
            testStr.setLength(0);
            // Trims the array to the lines actually filled, dropping unused slots from the first
            // guess.
            newText = Arrays.copyOf(newText, arrIndex + 1);
        }
        return newText; // 返回字符串数组
    }
}
