/*
 * Turns a touch stroke over a square grid into an ordered list of cells and judges it.
 * onTouchEvent collects cells into drawn through hitCell, and on lift onStrokeDone calls the
 * PatternCallback with a copy. onDraw paints from the same state: the segments, the loose line to
 * the finger while drawing, and the dots. The callback, grid length and expected pattern should be
 * set before the user draws, since they are read during the stroke and at its end. A failed check
 * turns the drawing red until the next touch-down.
 */
package com.lanrolix.mini.secret.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.lanrolix.mini.secret.gesturelock.external.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * A square grid of dots that the user joins with one stroke. When the finger lifts, the cells
 * touched go to the PatternCallback: fewer than getMinCells() fail; in practice mode with a
 * pattern set, the stroke must equal that pattern; otherwise the stroke is handed on as drawn.
 */
public class LockPatternView extends View {

    public interface PatternCallback {
        int getMinCells();

        int getGridSize();

        void onPatternFailed();

        void onPatternDetected(List<Point> pattern);
    }

    /** Chooses the colour of each segment of the drawn line. */
    public static abstract class HighlightMode {
        /** index is the segment's end cell in the stroke, count the stroke's cell count. */
        public abstract int getLineColor(int index, int count, int baseColor);
    }

    /** Every segment in the base colour. */
    public static class NoHighlightMode extends HighlightMode {
        @Override
        public int getLineColor(int index, int count, int baseColor) {
            return baseColor;
        }
    }

    /** The segment leaving the first cell stands out. */
    public static class FirstHighlightMode extends HighlightMode {
        @Override
        public int getLineColor(int index, int count, int baseColor) {
            // Segment indices start at 1, so index 1 is the line from the first cell to the
            // second.
            return index == 1 ? Color.rgb(255, 160, 0) : baseColor;
        }
    }

    /** The segments run through the hues from start to end. */
    public static class RainbowHighlightMode extends HighlightMode {
        @Override
        public int getLineColor(int index, int count, int baseColor) {
            // Hues spread from 0 to 300 over the segments: with 4 cells, segments 1, 2 and 3 get
            // hues 100, 200 and 300. A count of 1 or less gives 0 and avoids dividing by zero.
            float hue = count <= 1 ? 0 : 300f * index / (count - 1);
            return Color.HSVToColor(new float[]{hue, 1f, 1f});
        }
    }

    private static final int DOT_COLOR = Color.rgb(170, 170, 170);
    private static final int LINE_COLOR = Color.rgb(33, 150, 243);
    private static final int WRONG_COLOR = Color.rgb(229, 57, 53);

    private int gridLength = 3;
    private boolean tactileFeedback;
    private boolean practiceMode;
    private HighlightMode highlightMode = new NoHighlightMode();
    private PatternCallback callback;
    /** The pattern that a stroke is checked against in practice mode. */
    private List<Point> pattern;
    /** The cells of the current (or last) stroke, in order. */
    private final List<Point> drawn = new ArrayList<>();
    /**
     * drawing is true from touch-down until lift or cancel, and only then is the loose line drawn
     * to fingerX, fingerY. wrong is set by a failed check and cleared on touch-down.
     */
    private boolean drawing;
    private boolean wrong;
    private float fingerX, fingerY;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    public void setPracticeMode(boolean practiceMode) {
        this.practiceMode = practiceMode;
    }

    public void setLockPatternSupportModel(PatternCallback callback) {
        this.callback = callback;
    }

    public void setPattern(List<Point> pattern) {
        // The list is copied, so later changes to the caller's list do not change what strokes are
        // checked against.
        this.pattern = pattern == null ? null : new ArrayList<>(pattern);
    }

    public void setGridLength(int gridLength) {
        this.gridLength = gridLength;
        invalidate();
    }

    public void setHighlightMode(HighlightMode highlightMode) {
        this.highlightMode = highlightMode;
        invalidate();
    }

    /**
     * Cells are square and sized by the shorter side: a 900 by 1200 view with a grid of 3 gives
     * 300 px cells.
     */
    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / (float) gridLength;
    }

    /**
     * The grid is centred. In that view, column 0 sits at x 150, and row 0 at y (1200 - 900) / 2 +
     * 150 = 450.
     */
    private float centerX(int column) {
        return (getWidth() - cellSize() * gridLength) / 2 + cellSize() * (column + 0.5f);
    }

    private float centerY(int row) {
        return (getHeight() - cellSize() * gridLength) / 2 + cellSize() * (row + 0.5f);
    }

    /** Adds the cell under (x, y) to the stroke, if the point is near its dot and not yet used. */
    private void hitCell(float x, float y) {
        // A touch counts only within 0.35 of a cell from a dot's centre, which is 105 px for a 300
        // px cell. A stroke that passes a dot without entering its circle leaves that dot out.
        float radius = cellSize() * 0.35f;
        for (int row = 0; row < gridLength; row++) {
            for (int column = 0; column < gridLength; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                if (dx * dx + dy * dy <= radius * radius) {
                    Point cell = new Point(column, row);
                    if (!drawn.contains(cell)) {
                        drawn.add(cell);
                        if (tactileFeedback) {
                            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
                                            | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                        }
                    }
                    // The method stops at the first dot in reach, even one already used. The
                    // circles cannot overlap, since 0.35 + 0.35 is less than the one-cell spacing
                    // between centres.
                    return;
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view does not consume the touch.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                drawn.clear();
                wrong = false;
                drawing = true;
                hitCell(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Batched positions from between move events are checked in order as well, so a
                // fast swipe still catches the dots it crossed.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    hitCell(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                hitCell(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                hitCell(event.getX(), event.getY());
                drawing = false;
                onStrokeDone();
                break;
            // A cancelled stroke is dropped without calling the callback.
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                drawn.clear();
                break;
            default:
                // Other actions, such as extra fingers, are consumed without a redraw.
                return true;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        invalidate();
        return true;
    }

    private void onStrokeDone() {
        // A lift that touched no dot reports nothing, not even a failure.
        if (drawn.isEmpty() || callback == null) {
            return;
        }
        // The callback gets a copy, because drawn is cleared on the next touch-down.
        List<Point> stroke = new ArrayList<>(drawn);
        // The length check comes first, so in practice mode a stroke that is too short fails
        // before any comparison.
        if (stroke.size() < callback.getMinCells()) {
            wrong = true;
            callback.onPatternFailed();
        } else if (practiceMode && pattern != null && !pattern.isEmpty()) {
            // List equality compares cell by cell, in order, through Point.equals, so the same
            // cells in another order fail.
            if (pattern.equals(stroke)) {
                callback.onPatternDetected(stroke);
            } else {
                wrong = true;
                callback.onPatternFailed();
            }
        } else {
            callback.onPatternDetected(stroke);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cellSize();
        // Before layout the size is 0, and nothing is drawn.
        if (cell <= 0) {
            return;
        }
        int baseColor = wrong ? WRONG_COLOR : LINE_COLOR;
        linePaint.setStrokeWidth(cell * 0.08f);
        // A failed stroke is red throughout, whatever the highlight mode.
        for (int i = 1; i < drawn.size(); i++) {
            Point from = drawn.get(i - 1);
            Point to = drawn.get(i);
            linePaint.setColor(wrong ? WRONG_COLOR : highlightMode.getLineColor(i, drawn.size(), baseColor));
            canvas.drawLine(centerX(from.x), centerY(from.y), centerX(to.x), centerY(to.y), linePaint);
        }
        if (drawing && !drawn.isEmpty()) {
            Point last = drawn.get(drawn.size() - 1);
            linePaint.setColor(baseColor);
            canvas.drawLine(centerX(last.x), centerY(last.y), fingerX, fingerY, linePaint);
        }
        // Dots are drawn after the lines so they sit on top. Used dots are larger (0.14 of a cell
        // against 0.1) and take the line colour.
        for (int row = 0; row < gridLength; row++) {
            for (int column = 0; column < gridLength; column++) {
                boolean used = drawn.contains(new Point(column, row));
                dotPaint.setColor(used ? baseColor : DOT_COLOR);
                canvas.drawCircle(centerX(column), centerY(row), cell * (used ? 0.14f : 0.1f), dotPaint);
            }
        }
    }
}
