/*
 * Collects a touch pattern over a 3×3 grid of circles and reports it through OnPatternListener. A
 * down event clears the old pattern. Move events, including batched historical points, add each
 * cell whose central hit area the finger crosses. Up reports the finished list and cancel clears
 * it. mPattern holds the cells in order and mDrawn marks the same cells for quick lookup; addCell
 * updates both together, clearPattern resets both together, and onDraw reads both.
 */
package com.bellelin.coral.ui.widget.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 grid on which a pattern is drawn by touch. Cells are reported in drawing order; a cell that
 * lies halfway between two drawn cells is added on the way, so callers can number the cells
 * row * 3 + column.
 */
public class LockPatternView extends View {

    private static final int COLOR_NORMAL = 0xFFCCCCCC;
    private static final int COLOR_DRAWN = 0xFF2E9BE6;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    /**
     * A cell is added at most once, so the pattern never holds more than nine cells.
     */
    private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
    /**
     * Indexed [row][column], and set to true exactly when that cell is appended to mPattern.
     */
    private boolean[][] mDrawn = new boolean[3][3];
    private OnPatternListener mOnPatternListener;
    private boolean mPatternInProgress;
    /**
     * The last touch point, which onDraw uses to extend the line from the last cell to the finger.
     */
    private float mInProgressX;
    private float mInProgressY;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        mOnPatternListener = onPatternListener;
    }

    public void clearPattern() {
        mPattern.clear();
        mDrawn = new boolean[3][3];
        mPatternInProgress = false;
        invalidate();
    }

    public void enableInput() {
        // onTouchEvent ignores every event while the view is disabled, so input resumes only
        // through this or setEnabled(true).
        setEnabled(true);
    }

    private float getCellWidth() {
        // Cell size is the padded content divided into thirds; width and height are computed
        // separately, although onMeasure makes the view square.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float getCellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float getCenterX(int column) {
        return getPaddingLeft() + (column + 0.5f) * getCellWidth();
    }

    private float getCenterY(int row) {
        return getPaddingTop() + (row + 0.5f) * getCellHeight();
    }

    /**
     * @return the row or column whose hit area (the middle 60% of the cell) holds v, or -1
     */
    private static int hitIndex(float v, float size) {
        if (v < 0 || size <= 0) {
            return -1;
        }
        int index = (int) (v / size);
        // The hit area is the central 0.6 of a cell: with size 100, v strictly between 20 and 80
        // hits index 0 and v = 90 misses, so a path that cuts near a cell's corner does not take
        // that cell. The index < 3 check drops points beyond the grid.
        return index < 3 && Math.abs(v - (index + 0.5f) * size) < size * 0.3f ? index : -1;
    }

    private void handleTouchAt(float x, float y) {
        mInProgressX = x;
        mInProgressY = y;
        int row = hitIndex(y - getPaddingTop(), getCellHeight());
        int column = hitIndex(x - getPaddingLeft(), getCellWidth());
        // Points outside every hit area, or on a cell already used, only move the stroke's end
        // point.
        if (row < 0 || column < 0 || mDrawn[row][column]) {
            return;
        }
        if (!mPatternInProgress) {
            mPatternInProgress = true;
            ViewCompat_v16.announceForAccessibility(this, "开始绘制图案");
            if (mOnPatternListener != null) {
                mOnPatternListener.onPatternStart();
            }
        }
        if (!mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            int dRow = row - last.row;
            int dColumn = column - last.column;
            // Skipped when either delta is ±1. Otherwise each delta is 0 or ±2, so the move jumps
            // straight or diagonally over one cell: (0,0) to (0,2) gives gap (0,1), and (0,0) to
            // (2,2) gives gap (1,1). A move from (0,0) to (2,1) has dColumn 1 and adds no gap
            // cell.
            if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
                int gapRow = last.row + dRow / 2;
                int gapColumn = last.column + dColumn / 2;
                // A middle cell that is already used is passed over rather than added twice.
                if (!mDrawn[gapRow][gapColumn]) {
                    addCell(new Cell(gapRow, gapColumn));
                }
            }
        }
        addCell(new Cell(row, column));
    }

    private void addCell(Cell cell) {
        mDrawn[cell.row][cell.column] = true;
        mPattern.add(cell);
        ViewCompat_v16.announceForAccessibility(this, "已添加圆点");
        if (mOnPatternListener != null) {
            // The listener gets a copy, so later changes to mPattern do not reach a list it keeps.
            mOnPatternListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false leaves touches on a disabled view to other views.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every gesture starts a fresh pattern and discards the previous one.
                clearPattern();
                handleTouchAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Historical points batched into one move are replayed in order, so a fast swipe
                // still passes through every cell it crossed.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    handleTouchAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                handleTouchAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                // Reports only when at least one cell was hit; mPattern is kept, so the pattern
                // stays on screen until the next down or clearPattern.
                if (mPatternInProgress) {
                    mPatternInProgress = false;
                    ViewCompat_v16.announceForAccessibility(this, "图案绘制完成");
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mPatternInProgress) {
                    clearPattern();
                    ViewCompat_v16.announceForAccessibility(this, "图案已清除");
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternCleared();
                    }
                }
                break;
            default:
                // Other actions, such as extra pointers, are not consumed and cause no redraw.
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the smaller of the two sizes so the view is always square.
        int size = Math.min(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring radius is 30% of the cell, which matches hitIndex's ±0.3 hit area; drawn cells
        // also get a filled dot a third of that size.
        float radius = Math.min(getCellWidth(), getCellHeight()) * 0.3f;
        mPaint.setColor(COLOR_DRAWN);
        if (!mPattern.isEmpty()) {
            // rewind empties the path but keeps its memory, so the path can be rebuilt on every
            // frame.
            mPath.rewind();
            for (int i = 0; i < mPattern.size(); i++) {
                Cell cell = mPattern.get(i);
                if (i == 0) {
                    mPath.moveTo(getCenterX(cell.column), getCenterY(cell.row));
                } else {
                    mPath.lineTo(getCenterX(cell.column), getCenterY(cell.row));
                }
            }
            // While the finger is down, the path continues to the latest touch point.
            if (mPatternInProgress) {
                mPath.lineTo(mInProgressX, mInProgressY);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(mPath, mPaint);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float x = getCenterX(column);
                float y = getCenterY(row);
                mPaint.setColor(mDrawn[row][column] ? COLOR_DRAWN : COLOR_NORMAL);
                mPaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(x, y, radius, mPaint);
                if (mDrawn[row][column]) {
                    mPaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(x, y, radius / 3, mPaint);
                }
            }
        }
    }

    /**
     * A cell of the grid; row and column run from 0 to 2.
     */
    public static class Cell {
        final int row;
        final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    /**
     * Called from onTouchEvent: start when the first cell of a gesture is hit, cell-added after
     * each added cell with a copy of the list, detected on lift, and cleared on cancel.
     */
    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }
}
