/*
 * Declares the calls a screen view answers during overlay transitions: show, hide and resume
 * callbacks, attach and detach around a transition, back blocking, and an animator for entering or
 * leaving.
 */
package com.cisco.veop.client.transition;

import android.animation.Animator;

import com.cisco.veop.sf_ui.navigation.ScreenStack;
import com.cisco.veop.sf_ui.parser.OverlayScreen;

public interface ScreenTransition
{
	public void onShow();
	public void onHide();
	public void onResume();
	public void attachScreen(OverlayScreen to, ScreenStack.TransitionType type);
	public void detachScreen(OverlayScreen from, ScreenStack.TransitionType type);
	public boolean isBlocking();
	public Animator createTransitionAnimator(boolean in, ScreenStack.TransitionType type);
}
