/*
 * Turns the raw touch events of one view into tap, double-tap, long-press, swipe, two-finger and
 * pinch callbacks on a GestureListener. onTouch records down and up points per pointer id (ids 0
 * and 1 only), posts delayed long-press and double-tap runnables on a Handler, and, when scaling
 * is enabled, feeds every event to a ScaleGestureDetector first. On the final up, recordTouch
 * classifies each pointer's movement. completeGesture then waits for a second tap, fires a double
 * tap, or dispatches the first tap's gesture. resetState clears everything before the next
 * gesture. The fields are shared between onTouch and the posted runnables, which run on the looper
 * of the thread that built the detector.
 */
package com.cisco.veop.sf_ui.epg;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.cisco.veop.sf_sdk.BaseApplication;

/**
 * Attached as a view's touch listener; onTouch consumes every event it receives, so the view's own
 * click handling never sees them.
 */
public class TouchGestureDetector implements View.OnTouchListener {

    /**
     * Coordinates passed to these callbacks are view-local floats cut to ints; for two-finger
     * callbacks they are the midpoint of the two tracked pointers.
     */
    public interface GestureListener {
        void onSingleTap(View view, int x, int y);

        void onDoubleTap(View view, int x, int y);

        void onLongPress(View view, int x, int y);

        void onSwipeUp(View view, int xStart, int yStart, int xEnd, int yEnd);

        void onSwipeDown(View view, int xStart, int yStart, int xEnd, int yEnd);

        void onSwipeLeft(View view, int xStart, int yStart, int xEnd, int yEnd);

        void onSwipeRight(View view, int xStart, int yStart, int xEnd, int yEnd);

        void onTwoFingerTap(View view, int x, int y);

        void onTwoFingerDoubleTap(View view, int x, int y);

        void onTwoFingerLongPress(View view, int x, int y);

        void onTwoFingerSwipeLeft(View view, int xStart, int yStart, int xEnd, int yEnd);

        void onTwoFingerSwipeRight(View view, int xStart, int yStart, int xEnd, int yEnd);

        void onTwoFingerSwipeUp(View view, int xStart, int yStart, int xEnd, int yEnd);

        void onTwoFingerSwipeDown(View view, int xStart, int yStart, int xEnd, int yEnd);

        void onScaleBegin2(View view, int xFocus, int yFocus);

        void onScale2(View view, float scaleFactor, int xFocus, int yFocus);

        void onScaleEnd2(View view, boolean scaleUp, int xFocus, int yFocus);
    }

    /**
     * Empty implementation of every callback, so a caller can extend it and override only the
     * gestures it handles.
     */
    public static class GestureAdapter implements GestureListener {

        @Override
        public void onSingleTap(View view, int x, int y) {
        }

        @Override
        public void onDoubleTap(View view, int x, int y) {
        }

        @Override
        public void onLongPress(View view, int x, int y) {
        }

        @Override
        public void onSwipeUp(View view, int xStart, int yStart, int xEnd, int yEnd) {
        }

        @Override
        public void onSwipeDown(View view, int xStart, int yStart, int xEnd, int yEnd) {
        }

        @Override
        public void onSwipeLeft(View view, int xStart, int yStart, int xEnd, int yEnd) {
        }

        @Override
        public void onSwipeRight(View view, int xStart, int yStart, int xEnd, int yEnd) {
        }

        @Override
        public void onTwoFingerTap(View view, int x, int y) {
        }

        @Override
        public void onTwoFingerDoubleTap(View view, int x, int y) {
        }

        @Override
        public void onTwoFingerLongPress(View view, int x, int y) {
        }

        @Override
        public void onTwoFingerSwipeLeft(View view, int xStart, int yStart, int xEnd, int yEnd) {
        }

        @Override
        public void onTwoFingerSwipeRight(View view, int xStart, int yStart, int xEnd, int yEnd) {
        }

        @Override
        public void onTwoFingerSwipeUp(View view, int xStart, int yStart, int xEnd, int yEnd) {
        }

        @Override
        public void onTwoFingerSwipeDown(View view, int xStart, int yStart, int xEnd, int yEnd) {
        }

        @Override
        public void onScaleBegin2(View view, int xFocus, int yFocus) {
        }

        @Override
        public void onScale2(View view, float scaleFactor, int xFocus, int yFocus) {
        }

        @Override
        public void onScaleEnd2(View view, boolean scaleUp, int xFocus, int yFocus) {
        }
    }

    /**
     * Size of every per-pointer array; pointers whose id is at or above this value are ignored, so
     * a third finger has no effect.
     */
    private static final int POINTER_LIMIT = 2;

    /**
     * Second dimension of gestureHistory, one slot per tracked pointer id.
     */
    private static final int POINTER_COUNT = 2;

    /**
     * Applied to the touch slop while scaling is enabled; if the scaled slop were 8 px, a pointer
     * must move 10.4 px before it counts as moved.
     */
    private static final float MULTI_TOUCH_SLOP_FACTOR = 1.3f;

    /**
     * Per-pointer classification codes kept in pointerGestures and gestureHistory; NONE marks a
     * pointer without both a down and an up point.
     */
    private static final int GESTURE_NONE = 0;

    private static final int GESTURE_LEFT = 1;

    private static final int GESTURE_RIGHT = 2;

    private static final int GESTURE_UP = 3;

    private static final int GESTURE_DOWN = 4;

    private static final int GESTURE_TAP = 5;

    /**
     * Scaled slop in pixels, read once from the application context when the class loads.
     */
    private static final int TOUCH_SLOP = ViewConfiguration.get(BaseApplication.getInstance()).getScaledTouchSlop();

    private static final long LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();

    private static final long DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();

    /**
     * The longer of the two timeouts; completeGesture dispatches a tap or swipe only if its
     * down-to-up time is below this value.
     */
    private static final long TAP_TIMEOUT = Math.max(LONG_PRESS_TIMEOUT, DOUBLE_TAP_TIMEOUT);

    /**
     * Created without a looper argument, so it binds to the constructing thread's looper, and both
     * runnables run there.
     */
    private final Handler handler;

    private final ScaleGestureDetector.OnScaleGestureListener scaleListener;

    private final ScaleGestureDetector scaleDetector;

    /**
     * When set, a move that arrives while no touch is active is handled as a down.
     */
    private final boolean simulateTouchDown;

    private GestureListener listener;

    private View targetView;

    private boolean doubleTapEnabled;

    private boolean scaleEnabled;

    private boolean longPressEnabled;

    /**
     * Stops a second long-press runnable from being posted during one gesture; only resetState
     * clears it.
     */
    private boolean longPressPosted;

    /**
     * True while the double-tap window opened by the latest down is still running; completeGesture
     * returns early while it is set.
     */
    private boolean doubleTapPending;

    /**
     * Tracks whether a finger is down; it is updated for every event, including events that are
     * then dropped.
     */
    private boolean touchActive;

    /**
     * Set once the scale detector begins; from then on onTouch skips all tap and swipe handling
     * until reset.
     */
    private boolean scaling;

    /**
     * Set when any tracked pointer passes the slop; it blocks the scale callbacks for the rest of
     * the gesture.
     */
    private boolean moved;

    /**
     * Number of final ups recorded since the last reset; only the first two are stored in the
     * history arrays.
     */
    private int tapCount;

    private int activePointers;

    private long gestureDuration;

    /**
     * Detector span at scale begin, compared with the final span to decide the scale direction.
     */
    private float initialScale;

    /**
     * Copy of the first tap's pointerRects, because recording a second tap overwrites
     * pointerRects.
     */
    private final Rect[] firstTapRects;

    private final int[] pointerGestures; 

    private final int[] tapPointerCounts; 

    private final long[] tapDurations; 

    /**
     * Indexed [tap number][pointer id], holding the classification of each pointer for the first
     * and second tap.
     */
    private final int[][] gestureHistory; 

    /**
     * Start points by pointer id; -1 means that pointer had no down in this gesture.
     */
    private final float[] downX; 

    private final float[] downY; 

    private final float[] upX; 

    private final float[] upY; 

    /**
     * Used as point pairs rather than areas: left/top hold the start point and right/bottom the
     * end point.
     */
    private final Rect[] pointerRects; 

    private final Runnable longPressRunnable = new Runnable() {

        @Override
        public void run() {
            onLongPressTimeout();
        }
    };

    private final Runnable doubleTapRunnable = new Runnable() {

        @Override
        public void run() {
            onDoubleTapTimeout();
        }
    };

    /**
     * The scale listener only forwards to handler methods. The returned true lets
     * ScaleGestureDetector keep tracking the pinch.
     */
    public TouchGestureDetector(Context context, boolean simulateTouchDown) {
        handler = new Handler();
        gestureHistory = new int[POINTER_LIMIT][POINTER_COUNT];

        scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                handleScaleBegin(detector);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                handleScale(detector);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                handleScaleEnd(detector);
            }
        };

        scaleDetector = new ScaleGestureDetector(context, scaleListener);

        tapPointerCounts = new int[POINTER_LIMIT];
        tapDurations = new long[POINTER_LIMIT];
        pointerGestures = new int[POINTER_LIMIT];
        downX = new float[POINTER_LIMIT];
        downY = new float[POINTER_LIMIT];
        upX = new float[POINTER_LIMIT];
        upY = new float[POINTER_LIMIT];
        pointerRects = new Rect[POINTER_LIMIT];
        firstTapRects = new Rect[POINTER_LIMIT];

        // Both rect arrays are filled here, so later set() calls never hit null.
        for (int p = 0, count = pointerRects.length; p < count; p++) {
            pointerRects[p] = new Rect();
            firstTapRects[p] = new Rect();
        }

        this.listener = null;
        this.targetView = null;
        this.simulateTouchDown = simulateTouchDown;
        this.doubleTapEnabled = false;
        this.scaleEnabled = false;
        this.longPressEnabled = false;
        this.longPressPosted = false;
        this.doubleTapPending = false;
        this.touchActive = false;
        this.scaling = false;
        this.moved = false;
        this.tapCount = 0;
        this.activePointers = 0;
        this.gestureDuration = 0L;
        this.initialScale = 0.0f;
    }

    /**
     * Builds a detector that does not turn a move into a down.
     */
    public TouchGestureDetector(Context context) {
        this(context, false);
    }

    public void setListener(GestureListener listener) {
        this.listener = listener;
    }

    public GestureListener getListener() {
        return listener;
    }

    /**
     * When enabled, every single tap is held back until the double-tap window closes.
     */
    public void setDoubleTapEnabled(boolean enable) {
        this.doubleTapEnabled = enable;
    }

    public boolean getDoubleTapEnabled() {
        return doubleTapEnabled;
    }

    /**
     * When enabled, events also go to the ScaleGestureDetector, and the movement threshold rises
     * by MULTI_TOUCH_SLOP_FACTOR.
     */
    public void setScaleEnabled(boolean enable) {
        this.scaleEnabled = enable;
    }

    public boolean getScaleEnabled() {
        return scaleEnabled;
    }

    public void setLongPressEnabled(boolean enable) {
        this.longPressEnabled = enable;
    }

    public boolean getLongPressEnabled() {
        return longPressEnabled;
    }

    /**
     * Events arrive here in MotionEvent order. Only the final ACTION_UP, the long-press timeout,
     * the double-tap timeout or a scale gesture lead to callbacks.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();

        // A move without a preceding down is treated as the start of a new touch
        if (simulateTouchDown && !touchActive && action == MotionEvent.ACTION_MOVE) {
            action = MotionEvent.ACTION_DOWN;
        }

        // touchActive is updated before the view check, so a pending timeout sees the current
        // finger state even for events that are then ignored.
        if (action == MotionEvent.ACTION_DOWN) {
            touchActive = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchActive = false;
        }

        // Events from a different view reset the current gesture. Only a down can start tracking
        // the new view; its other events are consumed and dropped.
        if (targetView != view) {
            if (targetView != null) {
                resetState();
            }

            if (action != MotionEvent.ACTION_DOWN) {
                return true;
            }

            targetView = view;
        }

        // Once scaling has begun, each later event is consumed here, and the state is reset on the
        // final up or cancel.
        if (scaleEnabled) {
            scaleDetector.onTouchEvent(event);

            if (scaling) {
                if (!touchActive) {
                    resetState();
                }
                return true;
            }
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Posted only once per gesture, so the timeout counts from the first down.
                if (longPressEnabled && !longPressPosted) {
                    longPressPosted = true;
                    handler.postDelayed(longPressRunnable, LONG_PRESS_TIMEOUT);
                }
                // Each down reopens the double-tap window; a second tap must come down before the
                // window closes.
                if (doubleTapEnabled) {
                    doubleTapPending = true;
                    handler.postDelayed(doubleTapRunnable, DOUBLE_TAP_TIMEOUT);
                }

                // The first finger's start is stored under slot 0. Slot 1 is set to -1 so that a
                // second finger from an earlier gesture is not counted.
                downX[0] = event.getX();
                downY[0] = event.getY();

                for (int p = 1; p < POINTER_LIMIT; p++) {
                    downX[p] = -1.0f;
                    downY[p] = -1.0f;
                }
                break;

            // Example with an 8 px slop and scaling off: a pointer that moved dx 3, dy 9 reaches
            // max 9 >= 8, so it is marked moved. That cancels the long press and closes the
            // double-tap window. With scaling on, the threshold is 10.4 and the same movement is
            // ignored.
            case MotionEvent.ACTION_MOVE:
                if (!scaling) {
                    for (int i = 0, count = event.getPointerCount(); i < count; i++) {
                        int p = event.getPointerId(i);
                        if (p < POINTER_LIMIT) {
                            float dx = Math.abs(event.getX(i) - downX[p]);
                            float dy = Math.abs(event.getY(i) - downY[p]);

                            if ((!scaleEnabled && Math.max(dx, dy) >= TOUCH_SLOP) ||
                                    (scaleEnabled && Math.max(dx, dy) >= TOUCH_SLOP * MULTI_TOUCH_SLOP_FACTOR)) {
                                moved = true;
                                handler.removeCallbacks(longPressRunnable);
                                handler.removeCallbacks(doubleTapRunnable);
                                doubleTapPending = false;
                                // Leaves only the pointer loop; one pointer past the slop is
                                // enough.
                                break;
                            }
                        }
                    }
                }
                break;

            // The last finger lifted; index 0 is the only pointer left. recordTouch must run
            // before completeGesture, because completeGesture reads what it records.
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPressRunnable);

                int p = event.getPointerId(0);
                if (p < POINTER_LIMIT) {
                    upX[p] = event.getX();
                    upY[p] = event.getY();
                }
                recordTouch(event);
                completeGesture();
                break;

            // A second finger's start is stored by pointer id, so the arrays stay aligned with ids
            // rather than with event indexes.
            case MotionEvent.ACTION_POINTER_DOWN:
                int pointerIndexD = event.getActionIndex();
                if (pointerIndexD < event.getPointerCount()) {
                    p = event.getPointerId(pointerIndexD);
                    if (p < POINTER_LIMIT) {
                        downX[p] = event.getX(pointerIndexD);
                        downY[p] = event.getY(pointerIndexD);
                    }
                }
                break;

            // Lifting one finger ends any long press. The gesture itself is judged only on the
            // final up.
            case MotionEvent.ACTION_POINTER_UP:
                handler.removeCallbacks(longPressRunnable);

                int pointerIndexU = event.getActionIndex();
                if (pointerIndexU < event.getPointerCount()) {
                    p = event.getPointerId(pointerIndexU);
                    if (p < POINTER_LIMIT) {
                        upX[p] = event.getX(pointerIndexU);
                        upY[p] = event.getY(pointerIndexU);
                    }
                }
                break;

            // resetState also clears targetView, so the next event must be a down to start a new
            // gesture.
            case MotionEvent.ACTION_CANCEL:
                resetState();
                break;
        }

        return true;
    }

    /**
     * Fires only if a finger is still down and no tap has completed in this gesture. Pointers with
     * a recorded down are counted; a count other than one is reported as a two-finger long press.
     * Example: downs at (100,200) and (140,260) give the midpoint (120,230). Because resetState
     * clears targetView, the remaining events of this touch are dropped by onTouch.
     */
    protected void onLongPressTimeout() {
        if (touchActive && tapCount <= 0) {
            int pointerCount = 0;

            for (int p = 0; p < POINTER_LIMIT; p++) {
                float x = downX[p];
                float y = downY[p];

                if (x >= 0.0f && y >= 0.0f) {
                    pointerCount++;
                    // Only the left and top fields are read afterwards; right and bottom are zero.
                    pointerRects[p].set((int) x, (int) y, 0, 0);
                }
            }

            if (pointerCount == 1) {
                int x = pointerRects[0].left;
                int y = pointerRects[0].top;
                onLongPress(targetView, x, y);
            } else {
                int x = (pointerRects[0].left + pointerRects[1].left) / 2;
                int y = (pointerRects[0].top + pointerRects[1].top) / 2;
                onTwoFingerLongPress(targetView, x, y);
            }
            resetState();
        }
    }

    /**
     * The window has closed. If the finger is already up, the waiting tap is finished now;
     * otherwise the coming up calls completeGesture.
     */
    protected void onDoubleTapTimeout() {
        doubleTapPending = false;
        if (!touchActive) {
            completeGesture();
        }
    }

    /**
     * A pinch counts only if no pointer has passed the slop and a finger is down. Starting one
     * cancels both pending runnables, so no tap or long press follows it.
     */
    private void handleScaleBegin(ScaleGestureDetector detector) {
        if (!moved && touchActive) {
            scaling = true;

            initialScale = detector.getCurrentSpan();

            handler.removeCallbacks(longPressRunnable);
            handler.removeCallbacks(doubleTapRunnable);

            doubleTapPending = false;

            int x = (int) detector.getFocusX();
            int y = (int) detector.getFocusY();
            onScaleBegin2(targetView, x, y);
        }
    }

    /**
     * Forwards each scale step with the detector's factor relative to the previous step, under the
     * same conditions as the begin.
     */
    private void handleScale(ScaleGestureDetector detector) {
        if (!moved && touchActive) {
            int x = (int) detector.getFocusX();
            int y = (int) detector.getFocusY();
            onScale2(targetView, detector.getScaleFactor(), x, y);
        }
    }

    private void handleScaleEnd(ScaleGestureDetector detector) {
        if (!moved && touchActive) {
            // The final span is compared with the span seen at the start; equal counts as
            // scaling up.
            boolean scaleUp = initialScale <= detector.getCurrentSpan();
            int x = (int) detector.getFocusX();
            int y = (int) detector.getFocusY();
            onScaleEnd2(targetView, scaleUp, x, y);
        }
    }

    /**
     * Called on each final up. The duration runs from the down time of this touch sequence to the
     * up.
     */
    protected void recordTouch(MotionEvent event) {
        tapCount++;
        gestureDuration = event.getEventTime() - event.getDownTime();

        activePointers = 0;

        for (int p = 0; p < POINTER_LIMIT; p++) {
            float startX = downX[p];
            float startY = downY[p];
            float endX = upX[p];
            float endY = upY[p];

            // A pointer counts only if it has both a start and an end point; -1 sentinels exclude
            // the other pointers.
            if (startX >= 0.0f && startY >= 0.0f && endX >= 0.0f && endY >= 0.0f) {
                activePointers++;
                pointerRects[p].set((int) startX, (int) startY, (int) endX, (int) endY);

                // Example with an 8 px slop: start (100,100), end (160,110) gives dx 60 > dy 10
                // and dx > 8, so RIGHT. End (103,98) gives dx 3 > |dy| 2, but 3 is within the
                // slop, so TAP.
                float dx = endX - startX;
                float dy = endY - startY;

                // Classify by the dominant axis; movement within the touch slop counts as a tap
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (dx > TOUCH_SLOP)
                        pointerGestures[p] = GESTURE_RIGHT;
                    else if (dx < -TOUCH_SLOP)
                        pointerGestures[p] = GESTURE_LEFT;
                    else
                        pointerGestures[p] = GESTURE_TAP;
                } else {
                    if (dy > TOUCH_SLOP)
                        pointerGestures[p] = GESTURE_DOWN;
                    else if (dy < -TOUCH_SLOP)
                        pointerGestures[p] = GESTURE_UP;
                    else
                        pointerGestures[p] = GESTURE_TAP;
                }
            } else {
                pointerGestures[p] = GESTURE_NONE;
            }
        }

        // Only the first two taps are stored, at index tapCount - 1 (0 or 1). The first tap's
        // rects are copied so they can be dispatched after a second tap.
        if (doubleTapEnabled && tapCount <= 2) {
            tapDurations[tapCount - 1] = gestureDuration;
            tapPointerCounts[tapCount - 1] = activePointers;
            for (int p = 0; p < POINTER_LIMIT; p++) {
                gestureHistory[tapCount - 1][p] = pointerGestures[p];
                if (tapCount == 1) {
                    firstTapRects[p].set(pointerRects[p]);
                }
            }
        }
    }

    /**
     * Three outcomes. While the window is open it returns and waits; a later up or the timeout
     * calls it again. A recognised double tap ends the gesture. Otherwise the first tap's data is
     * restored, so when two taps do not form a double tap only the first is dispatched.
     */
    protected void completeGesture() {
        if (doubleTapEnabled) {
            if (doubleTapPending) {
                return;
            } else if (detectDoubleTap()) {
                resetState();
                return;
            } else {
                gestureDuration = tapDurations[0];
                activePointers = tapPointerCounts[0];
                for (int p = 0; p < POINTER_LIMIT; p++) {
                    pointerGestures[p] = gestureHistory[0][p];
                    pointerRects[p].set(firstTapRects[p]);
                }
            }
        }

        // A touch held as long as TAP_TIMEOUT or longer produces no tap or swipe callback.
        if (gestureDuration < TAP_TIMEOUT) {
            dispatchGesture();
        }
        resetState();
    }

    /**
     * A double tap needs exactly two recorded taps with the same pointer count, with every counted
     * pointer in both taps classified as TAP. The reported point is taken from pointerRects, which
     * hold the latest recorded tap.
     */
    protected boolean detectDoubleTap() {
        boolean doubleTap = false;

        if (tapCount == 2 && tapPointerCounts[0] == tapPointerCounts[1]) {
            int pointerCount = tapPointerCounts[0];
            boolean validGestures = true;

            // The outer loop runs over the two history rows; the inner loop checks only as many
            // pointers as the taps used.
            for (int i = 0; i < POINTER_LIMIT && validGestures; i++) {
                for (int p = 0; p < pointerCount; p++) {
                    if (gestureHistory[i][p] != GESTURE_TAP) {
                        validGestures = false;
                        break;
                    }
                }
            }

            if (validGestures) {
                doubleTap = true;
                if (pointerCount == 1) {
                    int x = pointerRects[0].left;
                    int y = pointerRects[0].top;
                    onDoubleTap(targetView, x, y);
                } else {
                    int x = (pointerRects[0].left + pointerRects[1].left) / 2;
                    int y = (pointerRects[0].top + pointerRects[1].top) / 2;
                    onTwoFingerDoubleTap(targetView, x, y);
                }
            }
        }
        return doubleTap;
    }

    /**
     * One pointer gives a single-finger callback. Otherwise a two-finger callback fires only when
     * both pointers share a classification, using midpoints. For example, starts at (100,100) and
     * (140,100) give xStart 120. When both are NONE, no branch fires.
     */
    protected void dispatchGesture() {
        if (activePointers == 1) {
            int xStart = pointerRects[0].left;
            int yStart = pointerRects[0].top;
            int xEnd = pointerRects[0].right;
            int yEnd = pointerRects[0].bottom;

            if (pointerGestures[0] == GESTURE_RIGHT) {
                onSwipeRight(targetView, xStart, yStart, xEnd, yEnd);
            } else if (pointerGestures[0] == GESTURE_LEFT) {
                onSwipeLeft(targetView, xStart, yStart, xEnd, yEnd);
            } else if (pointerGestures[0] == GESTURE_TAP) {
                onSingleTap(targetView, xStart, yStart);
            } else if (pointerGestures[0] == GESTURE_DOWN) {
                onSwipeDown(targetView, xStart, yStart, xEnd, yEnd);
            } else if (pointerGestures[0] == GESTURE_UP) {
                onSwipeUp(targetView, xStart, yStart, xEnd, yEnd);
            }
        } else if (pointerGestures[0] == pointerGestures[1]) {
            int xStart = (pointerRects[0].left + pointerRects[1].left) / 2;
            int yStart = (pointerRects[0].top + pointerRects[1].top) / 2;
            int xEnd = (pointerRects[0].right + pointerRects[1].right) / 2;
            int yEnd = (pointerRects[0].bottom + pointerRects[1].bottom) / 2;

            if (pointerGestures[0] == GESTURE_RIGHT) {
                onTwoFingerSwipeRight(targetView, xStart, yStart, xEnd, yEnd);
            } else if (pointerGestures[0] == GESTURE_LEFT) {
                onTwoFingerSwipeLeft(targetView, xStart, yStart, xEnd, yEnd);
            } else if (pointerGestures[0] == GESTURE_TAP) {
                onTwoFingerTap(targetView, xStart, yStart);
            } else if (pointerGestures[0] == GESTURE_DOWN) {
                onTwoFingerSwipeDown(targetView, xStart, yStart, xEnd, yEnd);
            } else if (pointerGestures[0] == GESTURE_UP) {
                onTwoFingerSwipeUp(targetView, xStart, yStart, xEnd, yEnd);
            }
        }
    }

    /**
     * Returns the detector to its idle state: no target view, no pending runnables, and -1
     * sentinels for every point. tapDurations and firstTapRects are left as they are; recordTouch
     * overwrites them on the next first tap whenever double tap is enabled, which is the only case
     * where they are read.
     */
    protected void resetState() {
        targetView = null;
        longPressPosted = false;
        doubleTapPending = false;
        scaling = false;
        moved = false;
        initialScale = 0.0f;

        handler.removeCallbacks(longPressRunnable);
        handler.removeCallbacks(doubleTapRunnable);

        tapCount = 0;
        activePointers = 0;

        for (int p = 0; p < POINTER_LIMIT; p++) {
            upX[p] = -1.0f;
            upY[p] = -1.0f;
            downX[p] = -1.0f;
            downY[p] = -1.0f;
            pointerGestures[p] = GESTURE_NONE;
            pointerRects[p].set(0, 0, 0, 0);
        }

        for (int i = 0; i < POINTER_LIMIT; i++) {
            tapPointerCounts[i] = 0;
            for (int p = 0; p < POINTER_LIMIT; p++) {
                gestureHistory[i][p] = GESTURE_NONE;
            }
        }
    }

    /**
     * Each of these protected hooks forwards to the listener and drops the event when no listener
     * is set. A subclass can override them to intercept gestures.
     */
    protected void onSingleTap(View view, int x, int y) {
        if (listener != null) {
            listener.onSingleTap(view, x, y);
        }
    }

    protected void onDoubleTap(View view, int x, int y) {
        if (listener != null) {
            listener.onDoubleTap(view, x, y);
        }
    }

    protected void onLongPress(View view, int x, int y) {
        if (listener != null) {
            listener.onLongPress(view, x, y);
        }
    }

    protected void onSwipeLeft(View view, int xStart, int yStart, int xEnd, int yEnd) {
        if (listener != null) {
            listener.onSwipeLeft(view, xStart, yStart, xEnd, yEnd);
        }
    }

    protected void onSwipeRight(View view, int xStart, int yStart, int xEnd, int yEnd) {
        if (listener != null) {
            listener.onSwipeRight(view, xStart, yStart, xEnd, yEnd);
        }
    }

    protected void onSwipeUp(View view, int xStart, int yStart, int xEnd, int yEnd) {
        if (listener != null) {
            listener.onSwipeUp(view, xStart, yStart, xEnd, yEnd);
        }
    }

    protected void onSwipeDown(View view, int xStart, int yStart, int xEnd, int yEnd) {
        if (listener != null) {
            listener.onSwipeDown(view, xStart, yStart, xEnd, yEnd);
        }
    }

    protected void onTwoFingerTap(View view, int x, int y) {
        if (listener != null) {
            listener.onTwoFingerTap(view, x, y);
        }
    }

    protected void onTwoFingerDoubleTap(View view, int x, int y) {
        if (listener != null) {
            listener.onTwoFingerDoubleTap(view, x, y);
        }
    }

    protected void onTwoFingerLongPress(View view, int x, int y) {
        if (listener != null) {
            listener.onTwoFingerLongPress(view, x, y);
        }
    }

    protected void onTwoFingerSwipeLeft(View view, int xStart, int yStart, int xEnd, int yEnd) {
        if (listener != null) {
            listener.onTwoFingerSwipeLeft(view, xStart, yStart, xEnd, yEnd);
        }
    }

    protected void onTwoFingerSwipeRight(View view, int xStart, int yStart, int xEnd, int yEnd) {
        if (listener != null) {
            listener.onTwoFingerSwipeRight(view, xStart, yStart, xEnd, yEnd);
        }
    }

    protected void onTwoFingerSwipeUp(View view, int xStart, int yStart, int xEnd, int yEnd) {
        if (listener != null) {
            listener.onTwoFingerSwipeUp(view, xStart, yStart, xEnd, yEnd);
        }
    }

    protected void onTwoFingerSwipeDown(View view, int xStart, int yStart, int xEnd, int yEnd) {
        if (listener != null) {
            listener.onTwoFingerSwipeDown(view, xStart, yStart, xEnd, yEnd);
        }
    }

    /**
     * The scale hooks follow the same pattern. They are called from the ScaleGestureDetector
     * callbacks during onTouch, not from completeGesture.
     */
    protected void onScaleBegin2(View view, int xFocus, int yFocus) {
        if (listener != null) {
            listener.onScaleBegin2(view, xFocus, yFocus);
        }
    }

    protected void onScale2(View view, float scaleFactor, int xFocus, int yFocus) {
        if (listener != null) {
            listener.onScale2(view, scaleFactor, xFocus, yFocus);
        }
    }

    protected void onScaleEnd2(View view, boolean scaleUp, int xFocus, int yFocus) {
        if (listener != null) {
            listener.onScaleEnd2(view, scaleUp, xFocus, yFocus);
        }
    }
}
