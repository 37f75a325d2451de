package com.cisco.veop.sf_ui.epg;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

/**
 * Implements multi-touch gesture tracking and scrolling for scrollable views.
 * Provides gesture-tracking, multi-touch, scrolling/dragging,
 * flinging, sliding, and settling.
 */
public class GestureDragger {

	// A callback connects a TouchHandler to its subscriber
	//      adjustDeltaX() + adjustDeltaY()       constrain the per-update fling steps
	//      canFling()                            TRUE to pass drag updates on an axis that is not being dragged
	//      isDragging()                          TRUE to let onInterceptTouchEvent() track events
	//      canDragHorizontally()                 TRUE if view can drag horizontally, FALSE if not
	//      canDragVertically()                   TRUE if view can drag vertically, FALSE if not
	//      isVerticalGesture                     checked before a vertical drag update is passed on
	//      isHorizontalGesture                   checked before a horizontal drag update is passed on
	//      isFlinging()                          TRUE to enable pinch gesture tracking, FALSE if not
	//      canSnap()                             TRUE if the callback ends drags itself (together with onSettle())
	//      onFlingStart()                        TRUE to enable flinging, FALSE to disable
	//      onSettle()                            TRUE if the callback ends drags itself (together with canSnap())
	//      onScrollAnimationStart()              notifies when a drag starts
	//      onTouchCancel()                       notifies when the touch stream is cancelled
	//      onTouchUp()                           notifies when a fling, slide or drag ends
	//      onFling()                             notifies when a fling starts, with its velocities
	//      onFlingProgress() + onFlingUpdate()   notify each fling step, before and after the view moves
	//      onTouchDown()                         called when the user initially presses a view
	//      onScrollAnimationEnd()                called when the user finally releases the view
	//      onDragX() + onDragY()                 move the view by a delta and return the distance moved
	public static interface Callback {
		// Limit the step taken on each fling/slide update.
		public int adjustDeltaX(int velocity);
		public int adjustDeltaY(int velocity);

		// isDragging(): when FALSE, onInterceptTouchEvent() ignores all events.
		// canFling(): when TRUE, drag updates are passed on for an axis
		//                       even when that axis is not being dragged.
		public boolean isDragging();
		public boolean canFling();

		// When FALSE: view will not drag in the specific direction.
		// When TRUE:  view will drag in that direction once the finger moves past the touch slop.
		public boolean canDragHorizontally();
		public boolean canDragVertically();

		// When FALSE: the drag update for the current deltas is not passed on.
		public boolean isVerticalGesture(View view, TouchHandler handler, int dx, int dy);
		public boolean isHorizontalGesture(View view, TouchHandler handler, int dx, int dy);

		// When TRUE: two-pointer pinch tracking is enabled.
		public boolean isFlinging();

		// When both canSnap() and onSettle() are TRUE, the drag is not ended
		// on release or at the end of a fling; the callback is expected to end it
		// itself (for example with smoothScrollBy()).
		public boolean canSnap();

		// When FALSE: flinging disabled
		// When TRUE:  flinging enabled
		public boolean onFlingStart(View view, TouchHandler handler);

		// See canSnap().
		public boolean onSettle(View view, TouchHandler handler);

		
		// Callback methods -- TouchHandler reports its state, and callback
		// takes whatever action is necessary in response.
		public void onScrollAnimationStart(View view, TouchHandler handler, int left, int top);
		public void onTouchCancel(View view, TouchHandler handler);
		public void onTouchUp(View view, TouchHandler handler);
		public void onFling(View view, TouchHandler handler, int velocityX, int velocityY);
		public float onFlingProgress(View view, TouchHandler handler, float fraction, int left, int top);
		public void onFlingUpdate(View view, TouchHandler handler, float fraction, int left, int top);
		public void onTouchDown(View view, TouchHandler handler, int left, int top);
		public void onScrollAnimationEnd(View view, TouchHandler handler, int left, int top);

		// Move the view by the given delta and return the distance actually moved.
		// While flinging, a return value of 0 counts as a stuck update.
		public int onDragX(View view, TouchHandler handler, int left);
		public int onDragY(View view, TouchHandler handler, int top);
		
	} // end of Callback interface

	// The Callback for this touch-handler controls its behavior.
	// See comments above for details.
	public static interface TouchHandler {
		/**
		 * Set the Callback for this touch-handler.
		 *
		 * @param callback Callback for event notification
		 */
		public void setCallback(Callback callback);

		/**
		 * Get the Callback which services this touch-handler.
		 *
		 * @return Callback for event notification
		 */
		public Callback getCallback();

		/**
		 * Processes an event delivered to onInterceptTouchEvent().
		 *
		 * @param targetView The view being intercept-tested and processed
		 * @param event The motion-event to test/process
		 * @return TRUE if the event should be intercepted, FALSE otherwise
		 */
		public boolean onInterceptTouchEvent(View targetView, MotionEvent event);

		/**
		 * Processes an event delivered to onTouchEvent().
		 *
		 * @param targetView The view being tested/processed
		 * @param event The motion event to test/process
		 * @return TRUE when the event-stream was handled, FALSE otherwise
		 */
		public boolean onTouchEvent(View targetView, MotionEvent event);

		/**
		 * Return the last event delivered to onInterceptTouchEvent() or onTouchEvent().
		 *
		 * @return The most recent MotionEvent
		 */
		public MotionEvent getMotionEvent();

		/**
		 * Get the scrolling/dragging touch slop.
		 *
		 * @return The minimum number of logical pixels at which drag is allowed.
		 */
		public int getTouchSlop();

		/**
		 * Smoothly scroll the view by the specified offset, then stop
		 * scrolling.
		 *
		 * @param targetView The view to scroll
		 * @param targetX The x-offset to scroll by
		 * @param targetY The y-offset to scroll by
		 * @param settleDuration The time over which the slide will occur
		 */
		public void smoothScrollBy(View targetView, int targetX, int targetY, long settleDuration);

	} // end of TouchHandler interface


	// Implements the TouchHandler functionality.
	// Tracks touch gestures, scrolling, flinging, and sliding.
	public static class DragHelper implements TouchHandler {
		protected boolean scaling = false;     // Set to TRUE if the user is scaling from pinch-gestures
		protected boolean dragStarted = false; // Set to TRUE if the initial press was handled/notified

		// Dragging is only allowed for the initial user-touch.
		// If the user is already dragging, a pinch is not started.
		protected boolean horizontalDragging = false; // Set to TRUE if we're moving horizontally
		protected boolean verticalDragging = false;   // Set to TRUE if we're moving vertically
		/**
		 * This stays true until the next DOWN, so every later event in that stream is intercepted.
		 */
		protected boolean wasDragging = false;        // Set on touch-down when a drag or fling was interrupted

		// Physical characteristics of the device, which cannot change without changing devices.
		protected int touchSlop = 0;          // Track at least this many pixel-units before initiating a move
		protected int minFlingVelocity = 0;   // In pixel/sec -- ignore smaller flings
		protected int maxFlingVelocity = 0;   // In pixel/sec -- clamp all fling velocities to this value
		/**
		 * The default of 0 ends a fling on its first update that moves nothing. See
		 * setSettleThreshold().
		 */
		protected int settleThreshold = 0;    // Number of stuck-updates before the view settles and stops scrolling

		// Pointer state used for drag and scale computations.
		protected int pointerCount = 0;          // Count of the pointers which are currently pressed
		protected int primaryPointerId = 0;      // Pointer-ID of the 1st pointer pressed by the user
		protected int secondaryPointerId = 0;    // Pointer-ID of the 2nd pointer pressed by the user
		protected int centerX = 0;               // Center point (x) of the multi-touch event
		protected int centerY = 0;               // Center point (y) of the multi-touch event
		protected float scaleFactor = 0.0f;      // Track scaling from pinch+gestures

		/**
		 * Applied to both axes before the minimum-velocity check in tryFling().
		 */
		protected float velocityScale = 0.6f;
		protected static final float DEFAULT_VELOCITY_SCALE = 0.6f;

		// On touch-down snapshot the pointer positions, then track the latest ones.
		protected float scrollFriction = 0.0f;
		protected static final int MAX_POINTERS = 2;
		protected int[] downX = new int[MAX_POINTERS];  // Snapshot for dragging (x)
		protected int[] downY = new int[MAX_POINTERS];  // Snapshot for dragging (y)
		protected int[] lastX = new int[MAX_POINTERS]; // Latest pointer position (x)
		protected int[] lastY = new int[MAX_POINTERS]; // Latest pointer position (y)

		protected FlingScroller scroller = null;
		protected View targetView = null;
		protected MotionEvent lastEvent = null;
		protected Callback callback = null;
		protected final VelocityTracker velocityTracker;

		public DragHelper(Context context) {
			// Setup the scroller
			scroller = new FlingScroller(context);
			velocityTracker = VelocityTracker.obtain();

			// Get physical characteristics
			ViewConfiguration vc = ViewConfiguration.get(context);
			touchSlop = vc.getScaledTouchSlop();
			minFlingVelocity = vc.getScaledMinimumFlingVelocity();
			maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
			scrollFriction = ViewConfiguration.getScrollFriction();
		}


		@Override public int getTouchSlop() { return touchSlop; }

		/**
		 * Set the maximum number of unit-delta moves before settling.
		 * A unit-delta move is one in which the view's position does
		 * not change between animation updates.
		 *
		 * @param delta The number of delta-ticks before settling
		 * @note A negative value disables settling
		 */
		public void setSettleThreshold(int delta) { settleThreshold = delta; }

		/**
		 * Set the callback for this touch-handler.
		 *
		 * @param callback Callback for event notification
		 */
		@Override
		public void setCallback(Callback callback) {
			this.callback = callback;
		}

		/**
		 * Get the callback for this touch-handler.
		 *
		 * @return Callback for event notification
		 */
		@Override
		public Callback getCallback() {
			return this.callback;
		}

		/**
		 * Processes an event delivered to onInterceptTouchEvent(), if tracking is enabled.
		 *
		 * @param targetView The view being intercept-tested and processed
		 * @param event The motion-event to test/process
		 * @return TRUE while dragging or scaling, or after a drag/fling was interrupted
		 */
		@Override
		public boolean onInterceptTouchEvent(View targetView, MotionEvent event) {
			boolean handled = false;
			this.targetView = targetView;
			this.lastEvent = event;

			// When isDragging() is false, nothing is tracked and nothing is intercepted. State
			// from earlier events stays as it was.
			if (isTracking()) {
				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						beginTouch(event, true);
						break;

					case MotionEvent.ACTION_MOVE:
						handleMove(event);
						break;

					case MotionEvent.ACTION_POINTER_DOWN:
						handlePointerDown(event);
						break;

					case MotionEvent.ACTION_POINTER_UP:
						handlePointerUp(event);
						break;

					case MotionEvent.ACTION_CANCEL:
						endTouch(event, true);
						break;

					case MotionEvent.ACTION_UP:
						endTouch(event, false);
						break;
				} // end of switch()

				// Intercept while dragging or scaling, or after interrupting a drag/fling.
				handled = horizontalDragging || verticalDragging || scaling || wasDragging;
			}

			return handled;
		} // end of onInterceptTouchEvent()

		/**
		 * Processes an event delivered to onTouchEvent().
		 *
		 * @param targetView The view being tested/processed
		 * @param event The motion event to test/process
		 * @return Always TRUE
		 */
		@Override
		public boolean onTouchEvent(View targetView, MotionEvent event) {
			this.targetView = targetView;
			this.lastEvent = event;

			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					beginTouch(event, false);
					break;

				case MotionEvent.ACTION_MOVE:
					handleMove(event);
					break;

				case MotionEvent.ACTION_POINTER_DOWN:
					handlePointerDown(event);
					break;

				case MotionEvent.ACTION_POINTER_UP:
					handlePointerUp(event);
					break;

				case MotionEvent.ACTION_CANCEL:
					endTouch(event, true);
					break;

				case MotionEvent.ACTION_UP:
					endTouch(event, false);
					break;
			}

			// Returning true keeps the rest of the event stream coming to this view.
			return true;
		} // end of onTouchEvent()


		/**
		 * Considered to be a Read-Only attribute.
		 *
		 * @return The most recent event passed to onInterceptTouchEvent() or onTouchEvent().
		 */
		@Override
		public MotionEvent getMotionEvent() { return this.lastEvent; }

		/**
		 * Smoothly scroll the view by the specified offset.
		 *
		 * @param targetView The view to scroll
		 * @param targetX The x-offset to scroll by
		 * @param targetY The y-offset to scroll by
		 * @param settleDuration The time over which the slide will occur 
		 */
		@Override
		public void smoothScrollBy(View targetView, int targetX, int targetY, long settleDuration) {
			this.targetView = targetView;

			// Cancel any current scrolling. Then restart the scroller to
			// go from 0,0 to targetX, targetY over the set time-period.
			scroller.cancel();
			if (!horizontalDragging && !verticalDragging) {
				// Only axes with a non-zero offset that can drag are flagged. With targetX and
				// targetY both 0, no axis is flagged, but onScrollAnimationStart is still sent.
				horizontalDragging = (targetX != 0) && canDragHorizontal();
				verticalDragging = (targetY != 0) && canDragVertical();
				onPositionChanged(0, 0);
			}
			scroller.slideTo(targetX, targetY, settleDuration);
		} // end of smoothScrollBy()


		/**
		 * Called when the user first touches the screen.
		 * Initialize pointer coordinates, stop any scrolling,
		 * prepare for gesture-tracking/dragging.
		 *
		 * @param event The current motion event that the view is tracking
		 * @param forIntercept TRUE if this is an on-intercept check, FALSE if not
		 */
		protected void beginTouch(MotionEvent event, boolean forIntercept) {
			// Both flags are read before scroller.cancel(). Cancelling a running fling or slide
			// runs its end listener, and that listener can clear horizontalDragging and
			// verticalDragging. Reading them afterwards would lose the fact that a drag or fling
			// was interrupted.
			boolean wasHorizontal = horizontalDragging;
			boolean wasVertical = verticalDragging;

			// Stop all local scrolling, clear the velocity tracker,
			// and disable any scaling.
			scroller.cancel();
			velocityTracker.clear();
			horizontalDragging = false;
			verticalDragging = false;
			wasDragging = false;
			scaling = false;
			if (wasHorizontal || wasVertical) {
				wasDragging = true;
			}

			// Since DOWN is always the first event in the stream
			// we always reset the pointer count.
			pointerCount = 1;
			updatePointers(event);

			// Outside of intercept, the press is notified right away.
			if (!forIntercept) {
				dispatchPressed((int)event.getX(), (int)event.getY());
				dragStarted = true;
			}
		} // end of beginTouch()

		/**
		 * Called when the pointer moves. Updates the drag and scale pointers.
		 * In the case of dragging, watch for X or Y drags; in the case of scaling,
		 * watch for pinch-gestures.
		 */
		protected void handleMove(MotionEvent event) {
			// The tracker is fed on every move, including during a pinch. It is cleared only on
			// DOWN.
			velocityTracker.addMovement(event);

			// Single pointer -- drag.
			if (pointerCount == 1) {
				// When the drag initiates, the drag flag is set true and
				// the position-change notification is sent.
				handleDrag(event);
			}
			// Two pointers -- track pinch when allowed.
			else if (canPinch() && pointerCount == 2) {
				handlePinch(event);
			}

			// Track the primary finger.
			if (pointerCount > 0) {
				int pointerIndex = event.findPointerIndex(primaryPointerId);
				if (pointerIndex >= 0) {
					lastX[0] = (int)event.getX(pointerIndex);
					lastY[0] = (int) event.getY(pointerIndex);
				}
			}

			// Track the secondary finger.
			if (pointerCount > 1) {
				int pointerIndex = event.findPointerIndex(secondaryPointerId);
				if (pointerIndex >= 0) {
					lastX[1] = (int)event.getX(pointerIndex);
					lastY[1] = (int)event.getY(pointerIndex);
				}
			}
		} // end of handleMove()

		/**
		 * Called when a pointer goes down. This is used to watch for multi-touch events.
		 */
		protected void handlePointerDown(MotionEvent event) {
			pointerCount += 1;
			updatePointers(event);
		} // end of handlePointerDown()

		/**
		 * Called when a pointer goes up. When scaling with two pointers,
		 * the final pinch state is captured.
		 */
		protected void handlePointerUp(MotionEvent event) {
			// Dropping from 2 pointers while scaling -- capture the final scale and center.
			if (scaling && pointerCount == 2) {
				updatePinchState();
			}

			// Track number of pointers.
			pointerCount -= 1;
			updatePointers(event);
		} // end of handlePointerUp()

		/**
		 * Called when the user de-presses the screen.  This is the termination point for all
		 * motion/gesture-holds.
		 *
		 * @param event The current motion event that the view is tracking
		 * @param forceSnap Set to TRUE to skip flinging (e.g. on cancel)
		 */
		protected void endTouch(MotionEvent event, boolean forceSnap) {
			if (forceSnap) {
				callback.onTouchCancel(targetView, this);
			}
			if (!horizontalDragging && !verticalDragging) {
				// Simple up-tap -- dispatch the released message to the callback.
				if (!scaling) {
					// A tap reports its release at the down position, not at the up position.
					dragStarted = false;
					dispatchReleased(downX[0], downY[0]);
				}

				// Scaling ended -- report the final scale, then release.
				else {
					// scaling is cleared before the callbacks so a re-entrant call sees the pinch
					// as over. Until a pinch has ended with a pointer going up, scaleFactor keeps
					// its previous value, starting at 0.0.
					scaling = false;
					dispatchScale(scaleFactor, centerX, centerY);

					dragStarted = false;
					dispatchReleased(centerX, centerY);
				}
			}

			// Dragging -- try to fling; otherwise end the drag unless the callback
			// handles snapping itself.
			else if (forceSnap || pointerCount != 1 || !tryFling(event)) {
				// When both canSnap() and canScrollTarget() are true, the drag flags and
				// dragStarted stay set and onScrollAnimationEnd is not sent. The callback must end the drag
				// itself, for example with smoothScrollBy().
				if (!canSnap() || !canScrollTarget()) {
					horizontalDragging = false;
					verticalDragging = false;
					finishFling();
					dragStarted = false;
					dispatchReleased(lastX[0], lastY[0]);
				}
			}
		} // end of endTouch()


		/**
		 * Set the horizontal or vertical drag-dimensions, call back to
		 * the view's observers.
		 *
		 * @param event The current motion event being tracked
		 */
		private void handleDrag(MotionEvent event) {
			// No dragging while scaling.
			if (!scaling) {
				// Local variables to capture the primary finger x+y coordinates.
				int pointerIndex = event.findPointerIndex(primaryPointerId);
				if (pointerIndex >= 0) {
					int eventX = (int)event.getX(pointerIndex);
					int eventY = (int)event.getY(pointerIndex);

					// See if we need to start the drag.
					if (!horizontalDragging && !verticalDragging) {
						// Enable dragging on each dimension which has a large-enough motion-delta
						int deltaX = eventX - downX[0];
						int deltaY = eventY - downY[0];
						// The test is strictly greater than the slop. With a slop of 16, a 16 px
						// move does not start a drag and a 17 px move does. Each axis is decided
						// once, when the drag starts.
						boolean dragX = canDragHorizontal() && Math.abs(deltaX) > touchSlop;
						boolean dragY = canDragVertical() && Math.abs(deltaY) > touchSlop;

						// If we need to start dragging on one or more dimensions,
						// enable it on the appropriate dimension and send the start notif
						if (dragX || dragY) {
							if (!dragStarted) {
								// An intercepted touch-down defers the press notification until a
								// drag actually starts. The press is reported at the down
								// position.
								dispatchPressed(downX[0], downY[0]);
								dragStarted = true;
							}

							horizontalDragging = dragX;
							verticalDragging = dragY;
							// Absolute event coordinates are passed here, while smoothScrollBy()
							// passes 0,0.
							onPositionChanged(eventX, eventY);
						}
					}

					// Already dragging -- pass the deltas on to the callback.
					else {
						int deltaX = eventX - lastX[0];
						int deltaY = eventY - lastY[0];

						// Vertical drag
						if (deltaY != 0 && canScrollHorizontally(deltaX, deltaY)) {
							// With canFling() true, the delta is passed even on an axis
							// that is not being dragged. The distance returned is ignored while
							// dragging.
							if (verticalDragging || isFlingEnabled()) {
								clampDragY(deltaY);
							}
						}

						// Horizontal drag
						if (deltaX != 0 && canScrollVertically(deltaX, deltaY)) {
							if (horizontalDragging || isFlingEnabled()) {
								clampDragX(deltaX);
							}
						}
					} // end of drag start/drag update block
				} // end of pointerIndex >= 0 block
			} // end of !scaling block
		} // end of handleDrag()

		/**
		 * Set the dragging/scaling values, call back to the view's parent.
		 *
		 * @param event The current motion event being tracked
		 */
		private void handlePinch(MotionEvent event) {
			// Pinch tracking only runs while no drag is active.
			if (!horizontalDragging && !verticalDragging) {
				// Local variables to capture the x+y coordinates of both fingers.
				int indexLeft = event.findPointerIndex(primaryPointerId);
				int indexRight = event.findPointerIndex(secondaryPointerId);

				if (indexLeft >= 0 && indexRight >= 0) {
					int leftX = (int)event.getX(indexLeft);
					int leftY = (int)event.getY(indexLeft);
					int rightX = (int)event.getX(indexRight);
					int rightY = (int)event.getY(indexRight);

					// Compute the finger movement.
					// If it exceeds the touch-threshold, activate scaling.
					if (!scaling) {
						int deltaX0 = leftX - downX[0];
						int deltaY0 = leftY - downY[0];
						int deltaX1 = rightX - downX[1];
						int deltaY1 = rightY - downY[1];

						// Scaling starts when both fingers move past the touch slop.
						if ((Math.abs(deltaX0) > touchSlop || Math.abs(deltaY0) > touchSlop) &&
							(Math.abs(deltaX1) > touchSlop || Math.abs(deltaY1) > touchSlop)) {
							// Integer division truncates, so fingers at x 10 and 15 give a centre
							// of 12.
							int centerX = (leftX + rightX) / 2;
							int centerY = (leftY + rightY) / 2;

							// Send the drag-press event in case we didn't yet, followed
							// by a starting scale update
							if (!dragStarted) {
								dispatchPressed(centerX, centerY);
								dragStarted = true;
							}

							// Now drag-move
							scaling = true;
							dispatchPinchMove(centerX, centerY);
						}
					}
					// Already scaling -- report the current scale
					else {
						int centerX = (leftX + rightX) / 2;
						int centerY = (leftY + rightY) / 2;
						double downDx = Math.pow(downX[0] - downX[1], 2);
						double downDy = Math.pow(downY[0] - downY[1], 2);
						double lastDx = Math.pow(leftX - rightX, 2);
						double lastDy = Math.pow(leftY - rightY, 2);
						double downDistance = Math.sqrt(downDx + downDy);
						double lastDistance = Math.sqrt(lastDx + lastDy);

						// Track scale, then fire off the scale-change message
						double newScaleFactor = lastDistance / downDistance;
						dispatchScaleBegin((float) newScaleFactor, centerX, centerY);
					}
				} // end of pointers are valid block
			} // end of not dragging block
		} // end of handlePinch()


		/**
		 * The primary finger starts a gesture/drag, the secondary starts a pinch-scale.
		 */
		protected void updatePointers(MotionEvent event) {
			int first = firstIndex(event);
			// Primary pointer
			if (pointerCount > 0) {
				// Pointers are taken by index 0 and 1 and re-snapshotted on every down and pointer
				// change. The drag origin and the pinch baseline therefore restart from the latest
				// pointer change.
				primaryPointerId = event.getPointerId(first);
				downX[0] = lastX[0] = (int)event.getX(first);
				downY[0] = lastY[0] = (int)event.getY(first);
			}

			// Secondary pointer
			// Check for valid pointer-count or this can get set to garbage values
			// by a stray MotionEvent
			int second = first + 1;
			if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && second == event.getActionIndex()) {
				second += 1;
			}
			if (pointerCount > 1 && event.getPointerCount() > second) {
				secondaryPointerId = event.getPointerId(second);
				downX[1] = lastX[1] = (int)event.getX(second);
				downY[1] = lastY[1] = (int)event.getY(second);
			}
		} // end of updatePointers()

		private int firstIndex(MotionEvent event) {
			boolean lifting = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP;
			return (lifting && event.getActionIndex() == 0) ? 1 : 0;
		}

		/*
		 * Check if the user's up-motion has sufficient velocity to
		 * send the view off flinging.
		 */
		protected boolean tryFling(MotionEvent event) {
			boolean onFling = false;

			// Compute + apply some velocity scaling
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			// Velocity is measured in pixels per second (units 1000), capped at maxFlingVelocity,
			// and then scaled. With the default scale of 0.6, 5000 px/s becomes 3000.
			int velocityX = (int)((float)velocityTracker.getXVelocity(primaryPointerId) * velocityScale);
			int velocityY = (int)((float)velocityTracker.getYVelocity(primaryPointerId) * velocityScale);

			// Drop small or non-dragged velocities.
			if (!horizontalDragging || Math.abs(velocityX) <= minFlingVelocity) {
				velocityX = 0;
			}
			if (!verticalDragging || Math.abs(velocityY) <= minFlingVelocity) {
				velocityY = 0;
			}

			// Notify the fling start, then start the fling animation.
			if ((velocityX != 0 || velocityY != 0) && canStartFling()) {
				startFling(velocityX, velocityY);
				scroller.fling(velocityX, velocityY);
				onFling = true;
			}

			return onFling;
		} // end of tryFling()

		/**
		 * Calculate the distance between the current 2 pointers, then factor in the down-pinch
		 * distance, and compute the scale-factor.
		 */
		protected void updatePinchState() {
			double downDx = Math.pow(downX[0] - downX[1], 2);
			double downDy = Math.pow(downY[0] - downY[1], 2);
			double lastDx = Math.pow(lastX[0] - lastX[1], 2);
			double lastDy = Math.pow(lastY[0] - lastY[1], 2);
			float downDistance = (float)Math.sqrt(downDx + downDy);
			float lastDistance = (float)Math.sqrt(lastDx + lastDy);

			centerX = (lastX[0] + lastX[1]) / 2;
			centerY = (lastY[0] + lastY[1]) / 2;
			// With fingers 200 px apart at the snapshot and 300 px apart now, the factor is 1.5.
			// If the snapshot points coincide, the float division yields Infinity, or NaN when
			// both distances are 0.
			scaleFactor = lastDistance / downDistance;
		} // end of updatePinchState()

		protected long getSettleDuration() { return DEFAULT_SETTLE_DURATION; }
		protected long getMaxSettleDuration() { return MAX_SETTLE_DURATION; }
		public static final int INVALID_POINTER = -1;
		public static final int STATE_IDLE = 0;
		public static final int DEFAULT_SETTLE_DURATION = 300;
		public static final int MAX_SETTLE_DURATION = 600;


		/**
		 * These methods forward to the Callback object.
		 **/
		protected int limitFlingX(int velocity) { return callback.adjustDeltaX(velocity); }
		protected int limitFlingY(int velocity) { return callback.adjustDeltaY(velocity); }
		protected boolean isTracking() { return callback.isDragging(); }
		protected boolean isFlingEnabled() { return callback.canFling(); }
		protected boolean canDragHorizontal() { return callback.canDragHorizontally(); }
		protected boolean canDragVertical() { return callback.canDragVertically(); }
		protected boolean canPinch() { return callback.isFlinging(); }
		protected boolean canSnap() { return callback.canSnap(); }
		protected boolean canStartFling() { return callback.onFlingStart(targetView, this); }
		protected boolean canScrollTarget() { return callback.onSettle(targetView, this); }
		protected boolean canScrollHorizontally(int dx, int dy) { return callback.isVerticalGesture(targetView, this, dx, dy); }
		protected boolean canScrollVertically(int dx, int dy) { return callback.isHorizontalGesture(targetView, this, dx, dy); }
		protected void onPositionChanged(int left, int top) { callback.onScrollAnimationStart(targetView, this, left, top); }
		protected void startFling(int velocityX, int velocityY) { callback.onFling(targetView, this, velocityX, velocityY); }
		protected void finishFling() { callback.onTouchUp(targetView, this); }
		protected int clampDragX(int left) { return callback.onDragX(targetView, this, left); }
		protected int clampDragY(int top) { return callback.onDragY(targetView, this, top); }
		// A pinch is reported to subclasses only: its start, its current scale, its final scale.
		protected void dispatchPinchMove(int centerX, int centerY) { }
		protected void dispatchScaleBegin(float scale, int centerX, int centerY) { }
		protected void dispatchScale(float scale, int centerX, int centerY) { }
		protected void dispatchPressed(int pressedX, int pressedY) { callback.onTouchDown(targetView, this, pressedX, pressedY); }
		protected void dispatchReleased(int pressedX, int pressedY) { callback.onScrollAnimationEnd(targetView, this, pressedX, pressedY); }


		/**
		 * Super-simple scroller for fling and slide events.
		 * A ValueAnimator drives the movement; the OverScroller is only used
		 * to compute the fling distance.
		 */
		protected class FlingScroller {

			protected int lastX;
			protected int lastY;
			protected int directionX;
			protected int directionY;
			protected int stuckCountX;
			protected int stuckCountY;
			protected boolean flinging;

			protected final OverScroller overScroller;
			protected final Point startPoint;
			protected final Point endPoint;
			protected final Interpolator interpolator;
			protected final TypeEvaluator<Point> pointEvaluator;
			protected final ValueAnimator.AnimatorUpdateListener updateListener;
			protected final AnimatorListenerAdapter flingEndListener;
			protected final AnimatorListenerAdapter slideEndListener;
			protected ValueAnimator animator;

			public FlingScroller(Context context) {
				lastX = 0;
				lastY = 0;
				directionX = 0;
				directionY = 0;
				stuckCountX = 0;
				stuckCountY = 0;
				animator = null;
				startPoint = new Point();
				endPoint = new Point();
				interpolator = new DecelerateInterpolator(1.5f);
				overScroller = new OverScroller(context);

				// Build the currentPoint evaluator. The evaluator interpolates
				// points based on a start and ending point + fraction.
				pointEvaluator = new TypeEvaluator<Point>() {
					// The same Point is returned on every call. Its values are only valid until
					// the next evaluate(), which is why updateListener reads x and y immediately.
					private Point pointBuffer = new Point();

					@Override
					public Point evaluate(float fraction, Point startValue, Point endValue) {
						return interpolatePoint(fraction, startValue, endValue);
					} // end of evaluate()

					/**
					 * Linear interpolation between two points, reusing one Point instance.
					 */
					public Point interpolatePoint(float fraction, Point startValue, Point endValue) {
						int deltaX = endValue.x - startValue.x;
						int deltaY = endValue.y - startValue.y;
						// The cast truncates toward zero. For example, deltaX 100 at fraction
						// 0.333 gives 33.
						int currentX = (int)(deltaX * fraction) + startValue.x;
						int currentY = (int)(deltaY * fraction) + startValue.y;
						pointBuffer.set(currentX, currentY);
						return pointBuffer;
					} // end of interpolatePoint()
				}; // end of pointEvaluator


				// Setup the animator-update listener -- this is the function that is
				// called during animation, once for every delta in values emitted by
				// the animator. Forward the currentPoint values collected from the animator
				// into the onscreen movement methods.
				updateListener = new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator va) {
						Point animatedPoint = (Point)va.getAnimatedValue();
						int x = animatedPoint.x;
						int y = animatedPoint.y;
						if (flinging) {
							callback.onFlingProgress(targetView, DragHelper.this, va.getAnimatedFraction(), x, y);
						}
						applyScrollLimits(x, y);
						if (flinging) {
							callback.onFlingUpdate(targetView, DragHelper.this, va.getAnimatedFraction(), x, y);
						}
					}
				};


				// Fling End Listener.
				// Unless the callback handles snapping itself, end the drag
				// and call finishFling().
				flingEndListener = new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animator) {
						// animator is cleared before finishFling() runs, so isRunning() is false
						// inside onTouchUp.
						FlingScroller.this.animator = null;

						boolean hitBounds = canSnap() && canScrollTarget();
						if (!hitBounds) {
							horizontalDragging = false;
							verticalDragging = false;
							finishFling();
						}
					} // end of onAnimationEnd()
				}; // end of flingEndListener


				// Slide End Listener.
				// Whenever the animator ends, stop the drag and call finishFling() to notify
				// the view to stop fling/slide events.
				slideEndListener = new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animator) {
						FlingScroller.this.animator = null;

						// A slide always ends the drag, even when the callback snaps. This is
						// unlike the fling end listener.
						horizontalDragging = false;
						verticalDragging = false;
						finishFling();
					} // end of onAnimationEnd()
				}; // end of slideEndListener
			} // end of constructor


			/**
			 * Start fling-scrolling at the specified velocity.
			 *
			 * @param velocityX The current velocity (x dimension), in logical pixels per second
			 * @param velocityY The current velocity (y dimension), in logical pixels per second
			 */
			public void fling(int velocityX, int velocityY) {
				// Cancel the current animation.
				if (animator != null) {
					// Cancelling runs the old animation's end listener, so the previous fling or
					// slide finishes and notifies before the new one begins.
					animator.cancel();
					animator = null;
				}

				flinging = true;
				// Reset the move counter and scroll positions.
				// Set to the baseline (left/top offsets).
				stuckCountX = 0;
				stuckCountY = 0;
				// Starting from 0,0 matches startPoint, so the first update's step is simply the
				// animated position.
				lastX = lastY = 0;

				// Track direction -- simple sign-based direction.
				directionX = (velocityX == 0) ? 0 : (velocityX > 0 ? 1 : -1);
				directionY = (velocityY == 0) ? 0 : (velocityY > 0 ? 1 : -1);

				// Let the overscroller compute how far the absolute velocities would
				// fling from 0, then use the final X,Y values as the fling distance.
				overScroller.forceFinished(true);
				// OverScroller is used only to turn each speed into a distance. Bounds of 0 to
				// Integer.MAX_VALUE keep that distance from being cut short. forceFinished()
				// before and after leaves no scroll running in it.
				overScroller.fling(0, 0,                                           // Start at 0, 0; use velocity to determine final position
					Math.abs(velocityX), Math.abs(velocityY),         // Absolute velocities; direction is applied per update
					0, Integer.MAX_VALUE,                             // Bounds (x)
					0, Integer.MAX_VALUE);                            // Bounds (y)
				int finalX = overScroller.getFinalX();
				int finalY = overScroller.getFinalY();
				overScroller.forceFinished(true);

				// Figure out the appropriate fling-positions using final-scroll as
				// the key.
				this.startPoint.set(0, 0);
				this.endPoint.set(finalX, finalY);

				// Setup the currentPoint animator using the evaluator and positions
				// calculated above. The updater and listener functions are attached
				// right before the start() call.
				animator = ValueAnimator.ofObject(pointEvaluator, startPoint, endPoint);
				// The fling always lasts getMaxSettleDuration() (600 ms), whatever duration
				// OverScroller would have used. Only the distance comes from the velocity.
				animator.setDuration(getMaxSettleDuration());
				animator.setInterpolator(interpolator);
				animator.addUpdateListener(updateListener);
				animator.addListener(flingEndListener);
				animator.start();
			} // end of fling

			/**
			 * Slide the object by the specified offset.
			 * This cancels any flinging or currently running animation, then restarts
			 * the transition.
			 *
			 * @param slideX The x-offset to slide by (in logical pixels)
			 * @param slideY The y-offset to slide by (in logical pixels)
			 * @param slideDuration The total time it should take to complete the slide
			 */
			public void slideTo(int slideX, int slideY, long slideDuration) {
				if (animator != null) {
					animator.cancel();
					animator = null;
				}

				flinging = false;
				stuckCountX = 0;
				stuckCountY = 0;
				lastX = lastY = 0;

				directionX = (slideX == 0) ? 0 : (slideX > 0 ? 1 : -1);
				directionY = (slideY == 0) ? 0 : (slideY > 0 ? 1 : -1);

				// Simply transition locally from 0 to targetX, targetY using
				// the duration given. The absolute of the targetX, targetY are
				// used since the direction is applied separately.
				int finalX = Math.abs(slideX);
				int finalY = Math.abs(slideY);

				// Figure out the appropriate slide-positions.
				this.startPoint.set(0, 0);
				this.endPoint.set(finalX, finalY);

				// Setup the currentPoint animator using the evaluator and positions
				// calculated above. The updater and listener functions are attached
				// right before the start() call.
				animator = ValueAnimator.ofObject(pointEvaluator, startPoint, endPoint);

				// If a duration was specified, use it,
				// otherwise use the max settle duration.
				if (slideDuration > 0) {
					animator.setDuration(slideDuration);
				}
				else {
					animator.setDuration(getMaxSettleDuration());
				}

				animator.setInterpolator(interpolator);
				animator.addUpdateListener(updateListener);
				animator.addListener(slideEndListener);
				animator.start();
			} // end of slideTo()

			/**
			 * Cancel the fling currently in progress.
			 */
			public void cancel() {
				if (animator != null) {
					animator.cancel();
					animator = null;
				}
			} // end of cancel()

			/**
			 * Check if this fling scroller is still running.
			 *
			 * @return TRUE if still running, FALSE otherwise
			 */
			public boolean isRunning() {
				boolean running = animator != null && animator.isRunning();
				return running;
			} // end of isRunning()

			/**
			 * Move the view by the step since the previous update on each draggable axis,
			 * limited by the callback. Stops the animation once an axis has been stuck
			 * (no movement) for more than settleThreshold updates.
			 *
			 * @param x The current x-position of the fling
			 * @param y The current y-position of the fling
			 */
			private void applyScrollLimits(int x, int y) {
				// Compute the delta from the previous tick, then adjust
				// for direction. Use this to determine the scroll-offset
				// which consumes the delta.
				if (canDragVertical()) {
					// y and lastY grow from 0 towards the absolute end point, so (y - lastY) is a
					// magnitude and directionY supplies the sign. When directionY is 0 the step is
					// always 0: the axis never moves and its stuck count never changes.
					int deltaY = (y - lastY) * directionY;
					if (deltaY != 0) {
						// The callback limits the step size and the sign is restored afterwards.
						// For example, with directionY -1 and y moving from 30 to 42, deltaY is
						// -12. If limitFlingY(12) returns 8, scrollY is -8. lastY still advances
						// to 42, so any clamped remainder is dropped, not carried to the next
						// update.
						int scrollY = deltaY > 0 ? Math.min(deltaY, limitFlingY(deltaY)) : -Math.min(-deltaY, limitFlingY(-deltaY));
						// NOTE: lastY can be 0 because FlingScroller.fling() resets it
						lastY = y;
						int seenY = clampDragY(scrollY);
						if (seenY == 0) {
							stuckCountY += 1;
						}
						else {
							stuckCountY = 0;
						}
					} // end of if (deltaY != 0)
				} // end of scrolling in vertical direction

				if (canDragHorizontal()) {
					int deltaX = (x - lastX) * directionX;
					if (deltaX != 0) {
						int scrollX = deltaX > 0 ? Math.min(deltaX, limitFlingX(deltaX)) : -Math.min(-deltaX, limitFlingX(-deltaX));
						// NOTE: lastX can be 0 because FlingScroller.fling() resets it
						lastX = x;
						int seenX = clampDragX(scrollX);
						if (seenX == 0) {
							stuckCountX += 1;
						}
						else {
							stuckCountX = 0;
						}
					} // end of if (deltaX != 0)
				} // end of scrolling in horizontal direction

				// If no movement occurred for more than settleThreshold ticks, cancel the scrolling
				// to end the fling.
				if (settleThreshold >= 0) {
					boolean settled = false;
					// Only one draggable axis has to be stuck for both axes to stop.
					if (canDragHorizontal() && stuckCountX > settleThreshold) {
						settled = true;
					}
					if (!settled && canDragVertical() && stuckCountY > settleThreshold) {
						settled = true;
					}

					if (settled) {
						// ValueAnimator.cancel() also runs onAnimationEnd. A fling therefore
						// finishes through flingEndListener, and a slide through slideEndListener.
						cancel();
					}
				}
			} // end of applyScrollLimits()

		} // end of FlingScroller class

	} // end of DragHelper class

	// The default callback does nothing.
	// Subclasses of the default callback override the specific behaviors
	// they need to customize.
	public static class DefaultCallback implements Callback {

		@Override public boolean isFlinging() { return false; }
		@Override public boolean canSnap() { return false; }
		@Override public boolean onFlingStart(View view, TouchHandler helper) { return true; }
		@Override public boolean onSettle(View view, TouchHandler helper) { return false; }
		@Override public boolean isDragging() { return false; }
		@Override public boolean canFling() { return false; }

		/**
		 * With both false no drag ever starts, and applyScrollLimits() moves neither axis.
		 */
		@Override public boolean canDragHorizontally() { return false; }
		@Override public boolean canDragVertically() { return false; }
		@Override public boolean isVerticalGesture(View view, TouchHandler handler, int directionX, int directionY) { return true; }
		@Override public boolean isHorizontalGesture(View view, TouchHandler handler, int directionX, int directionY) { return true; }
		/**
		 * Returning 0 makes every fling update count as stuck, so a fling ends after at most
		 * settleThreshold + 1 updates.
		 */
		@Override public int onDragX(View view, TouchHandler handler, int left) { return 0; }
		@Override public int onDragY(View view, TouchHandler handler, int top) { return 0; }

		@Override public int adjustDeltaX(int velocityX) { return velocityX; }
		@Override public int adjustDeltaY(int velocityY) { return velocityY; }

		@Override public void onScrollAnimationStart(View view, TouchHandler helper, int left, int top) { }
		@Override public void onTouchCancel(View view, TouchHandler helper) { }
		@Override public void onTouchUp(View view, TouchHandler helper) { }
		@Override public void onFling(View view, TouchHandler helper, int velocityX, int velocityY) { }
		@Override public float onFlingProgress(View view, TouchHandler helper, float fraction, int x, int y) { return fraction; }
		@Override public void onFlingUpdate(View view, TouchHandler helper, float fraction, int x, int y) { }
		@Override public void onTouchDown(View view, TouchHandler helper, int pressedX, int pressedY) { }
		@Override public void onScrollAnimationEnd(View view, TouchHandler helper, int pressedX, int pressedY) { }
	} // end of DefaultCallback class

} // end of GestureDragger class
