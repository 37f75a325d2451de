package com.cisco.veop.sf_ui.epg;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A view group that places its children itself and hands its touches to a {@link GestureDragger}
 * touch handler.
 */
abstract class DraggableLayout extends ViewGroup {
    protected final GestureDragger.DragHelper touchHandler;

    DraggableLayout(Context context) {
        super(context);
        touchHandler = createTouchHandler(context);
    }

    /**
     * Called from the constructor; a subclass may return a handler that takes pinches.
     */
    protected GestureDragger.DragHelper createTouchHandler(Context context) {
        return new GestureDragger.DragHelper(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return dispatchTouch(event, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return dispatchTouch(event, false);
    }

    /**
     * The touch handler gets positions shifted by the translation, so a drag that slides the view
     * itself still measures the finger's real movement.
     */
    private boolean dispatchTouch(MotionEvent event, boolean intercept) {
        float dx = getTranslationX();
        float dy = getTranslationY();
        event.offsetLocation(dx, dy);
        boolean handled = intercept ? touchHandler.onInterceptTouchEvent(this, event) : touchHandler.onTouchEvent(this, event);
        event.offsetLocation(-dx, -dy);
        return handled;
    }

    /**
     * Adds the view if it is not a child yet, and sizes and places it.
     */
    protected void placeChild(View view, int left, int top, int right, int bottom) {
        if (view.getParent() == null)
            addViewInLayout(view, -1, generateDefaultLayoutParams(), true);
        view.measure(MeasureSpec.makeMeasureSpec(Math.max(0, right - left), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, bottom - top), MeasureSpec.EXACTLY));
        view.layout(left, top, right, bottom);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
}
