/*
 * Runs the app's playback screen: it builds a root layout that tracks system window insets, puts a
 * video surface at the bottom of that layout, registers the media player with the shared EventBus,
 * and switches between a login fragment and a TVC fragment. The static screenReady flag picks
 * which fragment updateScreen shows. Lifecycle callbacks drive the flow: onCreate defers UI setup
 * until the screen shape matches the configured orientation, and onConfigurationChanged finishes
 * it. onResume either runs a pending restart or refreshes the screen behind a splash. Session
 * calls such as onSessionReady, resetSession, logoutAndRestart and restartUi change the flags that
 * updateScreen reads, and playback errors from the EventBus become dialogs or on-video messages.
 */
package com.cisco.veop.client;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.cisco.veop.client.appcache.AppInitializer;
import com.cisco.veop.client.appcache.OrientationManager;
import com.cisco.veop.client.appcache.PlaybackController;
import com.cisco.veop.client.appcache.PlayerHandler;
import com.cisco.veop.client.appcache.StartupController;
import com.cisco.veop.client.appcache.UiController;
import com.cisco.veop.client.pages.LoginScreen;
import com.cisco.veop.client.pages.TvcScreen;
import com.cisco.veop.client.screens.SplashView;
import com.cisco.veop.client.screens.TvGuideScreen;
import com.cisco.veop.sf_sdk.SessionManager;
import com.cisco.veop.sf_sdk.client.Analytics;
import com.cisco.veop.sf_sdk.client.DefaultSessionManager;
import com.cisco.veop.sf_sdk.client.PlaybackSession;
import com.cisco.veop.sf_sdk.log.Clock;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_sdk.log.ScreenTracker;
import com.cisco.veop.sf_sdk.log.TaskRunner;
import com.cisco.veop.sf_sdk.core.EventBus;
import com.cisco.veop.sf_sdk.player.MediaPlayer;
import com.cisco.veop.sf_sdk.player.Player;
import com.cisco.veop.sf_ui.base.ScreenType;
import com.cisco.veop.sf_ui.navigation.SingletonBase;
import com.cisco.veop.sf_ui.parser.OverlayScreen;
import com.cisco.veop.sf_ui.parser.PopupScheduler;
import com.cisco.veop.sf_ui.utils.BaseActivity;
import com.cisco.veop.sf_ui.utils.BidiUtils;
import com.cisco.veop.sf_ui.utils.TaskScheduler;
import com.lanlaza.player.NexPlayerMediaPlayer;
import com.lanlaza.player.NexPlayerVideoDisplay;
import com.lanlaza.player.client.ClientNexPlayerVideoDisplay;
import com.vodafone.pearlandroid.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MainActivity extends SingletonBase {
  /**
   * Tag passed to ErrorLogger.debug.
   */
  private static String TAG = MainActivity.class.getSimpleName();

  /**
   * The flags in this block are static, so they outlive a recreate() of the activity. True makes
   * updateScreen show login. onSessionReady sets it false; resetSession and logoutAndRestart set
   * it true again.
   */
  private static boolean screenReady = true;
  /**
   * Set by restartUi and consumed once by updateScreen, which then clears every fragment before
   * showing the next screen.
   */
  private static boolean pendingRecreate = false;
  /**
   * Set by onPause when the activity was created and is not restarting. The next onResume clears
   * it and shows the splash. The posted resume task returns early if it has been set again in the
   * meantime.
   */
  private static boolean wasPaused = false;
  /**
   * False while the screen shape does not match the configured orientation. onConfigurationChanged
   * then sets it true, runs setupUi and replays onResume.
   */
  private static boolean isCreated = true;
  /**
   * Stays true until onSessionReady runs AppInitializer.initialize. While it is false, setupUi
   * reruns initialize itself.
   */
  private static boolean needsSessionInit = true;

  /**
   * Task of the device-not-found dialog. While this is non-null, showDeviceNotFoundError does not
   * open a second dialog.
   */
  private TaskScheduler.Task deviceErrorDialog = null;
  /**
   * Stub-player error popup. Each showPlaybackError removes it and replaces it.
   */
  private TaskScheduler.Task playbackErrorDialog = null;

  /**
   * True between onResume and onPause. showTvcScreen and restartUi act only while it is set.
   */
  private boolean isResumed = false;
  /**
   * When true, the pending restart recreates the whole activity instead of refreshing fragments.
   * onPause then leaves wasPaused unset.
   */
  private boolean restartActivity = false;
  /**
   * True from restartUi until its delayed task finishes. If onResume arrives in between, it
   * re-enters restartUi.
   */
  private boolean recreating = false;
  /**
   * onConfigurationChanged refreshes the screen only while this is false.
   */
  private boolean isPaused = true;
  /**
   * Back presses are ignored while logoutAndRestart runs.
   */
  private boolean isLoggingOut = false;
  /**
   * While true, playerListener ignores errors, because playback is being stopped on purpose.
   */
  private boolean isShuttingDown = false;
  private InsetsLayout rootLayout = null;
  private SplashView splashView = null;

  /**
   * Both stay null until setupUi, and become null again after releaseMediaPlayer.
   */
  private MediaPlayer mediaPlayer = null;
  private View videoDisplay = null;
  /**
   * Created with the no-argument constructor, so it posts to the looper of the thread that builds
   * the activity. It carries hideUiRunnable and the restart delay.
   */
  private final Handler handler = new Handler();

  /**
   * Last non-empty rect passed to updateVideoBounds, or an empty rect once the video is hidden.
   * onPlaybackStarted shows the display only when this is non-empty.
   */
  private final Rect videoBounds = new Rect();

  /**
   * The window's touches and keys: EventBus tells its listeners that the user's activity started
   * as one goes down, and ended once it has gone up or was cancelled.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    int action = event.getActionMasked();
    if (action == MotionEvent.ACTION_DOWN) {
      EventBus.getInstance().notifyUserActivity(true);
    }
    // Notifying before super and ending after it makes the user-activity span cover the whole
    // dispatch.
    boolean consumed = super.dispatchTouchEvent(event);
    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
      EventBus.getInstance().notifyUserActivity(false);
    }
    return consumed;
  }

  /**
   * Keys follow the same pairing as touches, but have no cancel case. Auto-repeat sends
   * ACTION_DOWN again, which notifies true again.
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      EventBus.getInstance().notifyUserActivity(true);
    }
    boolean consumed = super.dispatchKeyEvent(event);
    if (event.getAction() == KeyEvent.ACTION_UP) {
      EventBus.getInstance().notifyUserActivity(false);
    }
    return consumed;
  }

  /**
   * Back is handled on release and returns true without calling super, so the activity's default
   * back handling never runs.
   */
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    boolean consumed = false;
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        handleBack();
        consumed = true;
        break;
      default:
        consumed = false;
    }
    return consumed;
  }

  /**
   * The current fragment gets the back press first. UiController gets it only if there is no
   * fragment or the fragment declines it.
   */
  public void handleBack() {
    if (!isLoggingOut) {
      if (!(getCurrentFragment() != null && getCurrentFragment().onBackPressed())) {
        UiController.getInstance().onBackPressed();
      }
    }
  }


  /**
   * Volume keys go to the EventBus player volume and are consumed. Other keys return false so
   * default handling continues.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean consumed = true;
    switch (keyCode) {
      case KeyEvent.KEYCODE_VOLUME_UP:
        EventBus.getInstance().adjustVolume(true);
        break;
      case KeyEvent.KEYCODE_VOLUME_DOWN:
        EventBus.getInstance().adjustVolume(false);
        break;
      default:
        consumed = false;
    }
    return consumed;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // Finishes a creation that onCreate deferred because of orientation.
    if (!isCreated) {
      ErrorLogger.debug(TAG, "onConfigurationChanged: completing Activity Creation");
      isCreated = true;
      setupUi(MainActivity.this);
      // The real onResume already ran while isCreated was false and did nothing beyond analytics,
      // so it is replayed here.
      onResume();
    } else if (!isPaused) {
      updateScreen();
    }
  }

  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Must run first, because the next lines read screenOrientation.
    ClientUiCommon.initOrientation();

    OrientationManager.getInstance().setOrientation(ClientUiCommon.screenOrientation);

    // compute whether the current screen shape matches the configured orientation
    isCreated = (ClientUiCommon.screenOrientation == ClientUiCommon.ScreenOrientation.VERTICAL && ClientUiCommon.getScreenWidth() < ClientUiCommon.getScreenHeight())
        || (ClientUiCommon.screenOrientation == ClientUiCommon.ScreenOrientation.HORIZONTAL && ClientUiCommon.getScreenWidth() > ClientUiCommon.getScreenHeight());

    // Example: VERTICAL configured on a 1920x1080 screen gives width > height, so isCreated is
    // false and setupUi waits for the rotation.
    if (isCreated) {
      setupUi(MainActivity.this);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    Analytics.onAppResumed();
    isResumed = true;
    if (isCreated) {
      // A pending restart takes over, and isPaused stays true until restartUi's work completes.
      if (restartActivity || recreating) {
        this.restartUi(restartActivity);
        return;
      } else {
        isPaused = false;
      }

      if (videoDisplay instanceof NexPlayerVideoDisplay) {
        ((NexPlayerVideoDisplay) videoDisplay).onResume();
      }

      UiController.getInstance().setActive(true);

      // Start point for the splash's minimum time. If notifyResumed completes 600 ms later, the
      // fade is posted 1400 ms out; at 2500 ms the delay clamps to 0.
      final long startTime = Clock.getInstance().now();
      if (wasPaused) {
        wasPaused = false;

        addSplashView();

        UiController.getInstance().notifyResumed(new UiController.Callback() {
          @Override
          public void onComplete() {
            TaskRunner.post(new TaskRunner.Task() {
              @Override
              public void execute() {
                // Skips the work if another instance has taken over or the app paused again before
                // this task ran.
                if (SingletonBase.getInstance() != MainActivity.this || wasPaused) {
                  return;
                }

                updateScreen();

                // On the login path only the splash fades. On the TVC path, startup and playback
                // are resumed and each existing overlay is told first.
                if (screenReady) {
                  final long delay = Math.max(0, 2000 - (Clock.getInstance().now() - startTime));
                  TaskRunner.post(new TaskRunner.Task() {
                    @Override
                    public void execute() {
                      fadeOutSplash();
                    }
                  }, delay);
                } else {
                  StartupController.getInstance().resume();
                  PlaybackController.getInstance().reloadPlayback();
                  final ScreenType[] screens = ScreenType.values();
                  for (final ScreenType screen : screens) {
                    final OverlayScreen s = (OverlayScreen) MainActivity.this.getFragment(screen);
                    if (s != null) {
                      s.onApplicationResumed();
                    }
                  }

                  final long delay = Math.max(0, 2000 - (Clock.getInstance().now() - startTime));
                  TaskRunner.post(new TaskRunner.Task() {
                    @Override
                    public void execute() {
                      fadeOutSplash();
                    }
                  }, delay);
                }
              }
            });
          }
        });

      } else {
        // A resume without a preceding pause, such as the first one, only refreshes the screen.
        updateScreen();
      }
    }
  }

  @Override
  protected void onPause() {
    isResumed = false;

    isPaused = true;
    Analytics.onAppPaused();
    // Player state is refreshed before the player is detached from the display.
    PlaybackController.getInstance().refreshPlayerState();
    PlayerHandler.getInstance().detach(restartActivity);
    if (videoDisplay instanceof NexPlayerVideoDisplay) {
      ((NexPlayerVideoDisplay) videoDisplay).onPause();
    }
    // Skipped during an activity restart, so the recreated activity resumes without the splash and
    // overlays get no pause notice.
    if (isCreated && !restartActivity) {
      wasPaused = true;

      final ScreenType[] screens = ScreenType.values();
      for (final ScreenType screen : screens) {
        final OverlayScreen s = (OverlayScreen) getFragment(screen);
        if (s != null) {
          s.onApplicationPaused();
        }
      }

      UiController.getInstance().setActive(false);

      UiController.getInstance().notifyPaused(null);
    }

    super.onPause();
  }

  @Override
  protected void onDestroy() {
    // Teardown stops playback and clears the EventBus players before the player itself is
    // released.
    if (rootLayout != null) {
      rootLayout.setOnSystemUiVisibilityChangeListener(null);
    }
    // Drops a pending system-UI hide so it cannot run after destruction.
    handler.removeCallbacks(hideUiRunnable);
    isShuttingDown = true;

    if (PlaybackController.getInstance() != null) {
      PlaybackController.getInstance().saveStateAndStop();
    }

    if (EventBus.getInstance() != null) {
      EventBus.getInstance().setMediaPlayers((List) null);
    }

    PlayerHandler.getInstance().detach(restartActivity);

    releaseMediaPlayer();
    super.onDestroy();
  }

  /**
   * Only TVC and LOGIN have fragments; any other screen type gets null.
   */
  @Override
  protected BaseActivity createFragment(ScreenType screen) {
    OverlayScreen s = null;

    switch (screen) {
      case TVC:
        s = new TvcScreen();
        break;
      case LOGIN:
        s = new LoginScreen();
        break;
      default:
        break;
    }
    return s;
  }

  @Override
  protected int getContainerId() {
    return R.id.rootLayout;
  }


  /**
   * Fragments are cleared here only after a restart; the flag is reset so later calls keep their
   * fragments.
   */
  private void updateScreen() {
    if (pendingRecreate) {
      clearAll();
      pendingRecreate = false;
    }

    // go to the login screen until the session is ready, otherwise to the TVC screen
    if (screenReady) {
      showLoginScreen();
    } else {
      // The player is attached before the TVC fragment is shown.
      PlayerHandler.getInstance().attach(mediaPlayer);
      showTvcScreen();
    }

  }


  /**
   * The cache is cleared and keepOnlyCurrent runs after the switch, so the login fragment is the
   * only one left.
   */
  private void showLoginScreen() {
    ScreenTracker.getInstance().onLoginScreen();

    OrientationManager.getInstance().setOrientation(ClientUiCommon.screenOrientation);

    clearCache();

    // go to the login screen
    switchFragment(ScreenType.LOGIN);

    keepOnlyCurrent();
  }

  /**
   * Does nothing when not resumed; updateScreen from the next onResume shows the fragment then.
   */
  private void showTvcScreen() {
    if (isResumed) {
      cacheFragment(ScreenType.TVC);
      BidiUtils.mirrorLayout(rootLayout);
      switchFragment(ScreenType.TVC);
      ScreenTracker.getInstance().onTvcScreen();
    }
  }

  /**
   * Added once and appended as the last child, so it covers the views already in the layout.
   */
  private void addSplashView() {
    if (splashView == null) {
      splashView = new SplashView(MainActivity.this);
      final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      splashView.setLayoutParams(params);
      rootLayout.addView(splashView);
    }
  }

  /**
   * The field is cleared before fading, so a later addSplashView builds a new splash. The old view
   * is removed when the 1 s fade ends.
   */
  private void fadeOutSplash() {
    if (splashView != null) {
      final View splash = splashView;
      splashView = null;

      final Animator animator = ObjectAnimator.ofFloat(splash, "alpha", 1.0f, 0.0f);
      animator.setDuration(1000);
      animator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          rootLayout.removeView(splash);
        }
      });
      animator.start();
    }
  }


  /**
   * A pending activity restart takes priority over entering the session.
   */
  public void onSessionReady() {
    if (restartActivity) {
      restartUi(true);
    } else {
      screenReady = false;
      isShuttingDown = false;
      // AppInitializer runs once per session; setupUi reruns it on UI restarts while this flag
      // stays false.
      if (needsSessionInit) {
        needsSessionInit = false;
        AppInitializer.getInstance().initialize();
      }
      PlayerHandler.getInstance().attach(mediaPlayer);
      StartupController.getInstance().start();
      showTvcScreen();
    }
  }

  /**
   * Stops playback, returns the flags to the logged-out state, resets every existing overlay's
   * state and shows login.
   */
  public void resetSession() {
    isShuttingDown = true;

    PlaybackController.getInstance().saveStateAndStop();

    screenReady = true;
    needsSessionInit = true;
    LoginScreen.reset();
    TvGuideScreen.invalidateCache();
    final ScreenType[] screens = ScreenType.values();
    for (ScreenType screen : screens) {
      OverlayScreen s = (OverlayScreen) getFragment(screen);
      if (s != null) {
        s.getScreenState().reset();
      }
    }

    showLoginScreen();

  }

  /**
   * The flags are set at once, but the work runs only when resumed, 500 ms later. Otherwise
   * onResume sees recreating and calls this again.
   */
  public void restartUi(final boolean restartActivity) {
    recreating = true;
    this.restartActivity = restartActivity;
    isPaused = true;
    pendingRecreate = true;

    if (isResumed) {
      ErrorLogger.debug(TAG, "recreating UI. restartActivity = " + restartActivity);

      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          isShuttingDown = true;

          if (PlaybackController.getInstance() != null) {
            PlaybackController.getInstance().saveStateAndStop();
          }

          // recreate() builds a new instance, which reads the static flags such as
          // pendingRecreate.
          if (restartActivity) {
            clearAll();
            recreate();
          } else {
            ((DefaultSessionManager) SessionManager.getInstance()).reset();
            TaskScheduler.getInstance().removeAllTasks();

            isShuttingDown = false;

            // update the screen to the appropriate state
            BidiUtils.mirrorLayout(rootLayout);
            updateScreen();
          }

          // Runs on both paths, so a later onResume does not restart again.
          MainActivity.this.restartActivity = false;
          recreating = false;
        }
      }, 500);
    }
  }

  /**
   * Same reset as resetSession, but blocks back presses while it runs and clears the login
   * fragment if it is already current.
   */
  public void logoutAndRestart() {
    isLoggingOut = true;
    isShuttingDown = true;

    PlaybackController.getInstance().saveStateAndStop();

    screenReady = true;
    needsSessionInit = true;
    LoginScreen.reset();
    TvGuideScreen.invalidateCache();
    final ScreenType[] screens = ScreenType.values();
    for (ScreenType screen : screens) {
      OverlayScreen s = (OverlayScreen) getFragment(screen);
      if (s != null) {
        s.getScreenState().reset();
      }
    }

    // already on the login screen: tear it down before showing it again
    if (getCurrentKey() == ScreenType.LOGIN) {
      clearAll();
    }

    showLoginScreen();
    isLoggingOut = false;
  }

  /**
   * Player events from the EventBus: errors are routed to a dialog or a display message, and start
   * and stop toggle the video view.
   */
  private final EventBus.Listener playerListener = new EventBus.EventBusListener() {
    @Override
    public void onError(EventBus eventBus, Exception e) {
      if (isShuttingDown) {
        return;
      }

      int errorId = PlaybackSession.getErrorMessageResId(e);

      // The device-not-found message gets its own dialog; any other id goes to showPlaybackError.
      if (errorId == com.vodafone.pearlandroid.R.array.DIC_ERROR_PLAYBACK_DEVICE_NOT_FOUND) {
        showDeviceNotFoundError();
      } else {
        showPlaybackError(errorId);
      }

    }

    @Override
    public void onPlaybackStarted(EventBus eventBus) {
      // An empty videoBounds means the layout hid the video, so it stays hidden even when playback
      // starts.
      if (videoDisplay != null) {
        if (!videoBounds.isEmpty()) {
          videoDisplay.setVisibility(View.VISIBLE);
        }
      }
    }

    @Override
    public void onPlaybackStopped(EventBus eventBus) {
      if (videoDisplay != null) {
        videoDisplay.setVisibility(View.INVISIBLE);
      }
    }
  };

  /**
   * With the stub player, the previous popup is removed and a new one is scheduled. Otherwise the
   * message is drawn on the video display.
   */
  public void showPlaybackError(int errorId) {
    if (ClientFlags.useStubPlayer) {
      if (playbackErrorDialog != null) {
        TaskScheduler.getInstance().removeTask(playbackErrorDialog);
        playbackErrorDialog = null;
      }

      playbackErrorDialog = ((PopupScheduler) TaskScheduler.getInstance()).showError(errorId);
    } else {
      ((ClientNexPlayerVideoDisplay) videoDisplay).displayPlaybackErrorMessage(errorId);
    }
  }

  public void hidePlaybackError() {
    if (ClientFlags.useStubPlayer) {
      if (playbackErrorDialog != null) {
        TaskScheduler.getInstance().removeTask(playbackErrorDialog);
        playbackErrorDialog = null;
      }
    } else {
      ((ClientNexPlayerVideoDisplay) videoDisplay).removePlaybackErrorMessage();
    }
  }

  public View getRootLayout() {
    return rootLayout;
  }

  /**
   * Children implementing this get the current insets when they are added and again on every
   * change.
   */
  public static interface InsetsListener {
    public void onInsetsChanged(int left, int top, int right, int bottom);
  }

  /**
   * Root layout that records the latest system window insets and pushes them to InsetsListener
   * children.
   */
  private static class InsetsLayout extends RelativeLayout {
    private Rect bounds = new Rect();

    public InsetsLayout(Context context) {
      super(context);
    }

    public int getLeftInset() {
      return bounds.left;
    }

    public int getTopInset() {
      return bounds.top;
    }

    public int getRightInset() {
      return bounds.right;
    }

    public int getBottomInset() {
      return bounds.bottom;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
      // Notified before super.addView, so the child knows the insets before its first layout.
      if (child instanceof InsetsListener) {
        ((InsetsListener) child).onInsetsChanged(bounds.left, bounds.top, bounds.right, bounds.bottom);
      }
      super.addView(child, index, params);
    }

    @Override
    @TargetApi(20)
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
      // The path for API 20 and up; the insets still reach super unchanged.
      if (Build.VERSION.SDK_INT >= 20) {
        setInsets(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
      }

      return super.onApplyWindowInsets(insets);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected boolean fitSystemWindows(Rect insets) {
      setInsets(insets.left, insets.top, insets.right, insets.bottom);
      return super.fitSystemWindows(insets);
    }

    /**
     * Stores the insets, then notifies every current listener child in child order.
     */
    private void setInsets(int left, int top, int right, int bottom) {
      bounds.set(left, top, right, bottom);

      for (int i = 0, count = getChildCount(); i < count; ++i) {
        View child = getChildAt(i);
        if (child instanceof InsetsListener) {
          ((InsetsListener) child).onInsetsChanged(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
      }
    }
  }

  /**
   * Does nothing with the stub player. Example: (0,0,1280,720) stores the rect and shows the
   * display. (100,100,100,300) has zero width, so the rect is emptied and the display hidden.
   */
  public void updateVideoBounds(boolean needToUpdateScaleFactor, int left, int top, int right, int bottom) {
    if (!ClientFlags.useStubPlayer) {
      ClientNexPlayerVideoDisplay nexVideoDisplay = (ClientNexPlayerVideoDisplay) videoDisplay;

      if (right - left > 0 && bottom - top > 0) {
        videoBounds.set(left, top, right, bottom);
        nexVideoDisplay.setVisibility(View.VISIBLE);

        nexVideoDisplay.setVideoBounds(left, top, right, bottom);

        ((NexPlayerMediaPlayer) mediaPlayer).updatePlayerOutputPosition();

        // While paused, seeking to the position already held leaves the playback time unchanged.
        if (EventBus.getInstance().getPlaybackState() == Player.PlaybackState.PAUSED) {
          long currentPosition = EventBus.getInstance().getPosition();
          EventBus.getInstance().seekTo(currentPosition);
        }
      } else {
        videoBounds.set(0, 0, 0, 0);
        nexVideoDisplay.setVisibility(View.INVISIBLE);
      }
    }
  }

  /**
   * Copies into the caller's rect, so callers cannot change the stored bounds.
   */
  public void getVideoBounds(Rect outBounds) {
    outBounds.set(videoBounds);
  }

  private void setupUi(Context context) {
    ClientUiCommon.initOrientation();
    UiController.getInstance().setInitialized(false);
    ClientUiCommon.init(context);
    // A UI restarted within the session (a language change) takes the session's UI configuration again.
    if (!needsSessionInit) {
      AppInitializer.getInstance().initialize();
    }

    rootLayout = new InsetsLayout(context);
    rootLayout.setId(R.id.rootLayout);

    rootLayout.setOnSystemUiVisibilityChangeListener(systemUiListener);

    BidiUtils.mirrorLayout(rootLayout);

    // The content view must be set before setupVideo, which adds the display to rootLayout.
    setContentView(rootLayout);

    setupVideo(context);

    videoDisplay.setVisibility(View.INVISIBLE);

    // The EventBus gets exactly this one player; onDestroy sets the list back to null.
    EventBus.getInstance().setMediaPlayers(Collections.singletonList(mediaPlayer));
    EventBus.getInstance().addListener(playerListener);

    UiController.getInstance().notifyCreated((UiController.Callback) null);
  }

  private void setupVideo(Context context) {
    if (ClientFlags.useStubPlayer) {
      this.setupStubVideo(context);
    } else {
      this.createVideoDisplay(context);
    }
  }

  /**
   * Inserted at index 0, so every later child draws above the video.
   */
  private void createVideoDisplay(Context context) {
    final ClientNexPlayerVideoDisplay nexPlayerVideoDisplay = new ClientNexPlayerVideoDisplay(context);
    videoDisplay = nexPlayerVideoDisplay;
    final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ClientUiCommon.videoWidth, ClientUiCommon.videoHeight);
    nexPlayerVideoDisplay.setLayoutParams(params);
    nexPlayerVideoDisplay.setVideoBounds(0, 0, ClientUiCommon.videoWidth, ClientUiCommon.videoHeight);
    nexPlayerVideoDisplay.setBlackWhitePercent(0);
    rootLayout.addView(nexPlayerVideoDisplay, 0);

    NexPlayerMediaPlayer nexPlayerMediaPlayer = new NexPlayerMediaPlayer(context, nexPlayerVideoDisplay);
    // WebVTT is turned off unless it is the configured subtitle format.
    if (ClientFlags.subtitleFormat != ClientFlags.SubtitleFormat.webvtt) {
      nexPlayerMediaPlayer.enableWebVTT(false);
    }
    nexPlayerMediaPlayer.enableVqan(!ClientFlags.vqanDisabled);

    mediaPlayer = nexPlayerMediaPlayer;

    // The player sends the platform WebView's user-agent string.
    String userAgent = new WebView(context).getSettings().getUserAgentString();
    nexPlayerMediaPlayer.setUserAgent(userAgent);

    nexPlayerVideoDisplay.resetSurface();
  }

  private void setupStubVideo(Context context) {
  }

  private final Runnable hideUiRunnable = new Runnable() {
    @Override
    public void run() {
      UiController.getInstance().hideSystemUi();
    }
  };

  /**
   * Each visibility change restarts a 1.5 s timer, so the system UI hides 1.5 s after the last
   * change.
   */
  private final android.view.View.OnSystemUiVisibilityChangeListener systemUiListener = new android.view.View.OnSystemUiVisibilityChangeListener() {
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
      handler.removeCallbacks(hideUiRunnable);
      handler.postDelayed(hideUiRunnable, 1500);
    }
  };

  /**
   * Both fields are nulled even if nothing was attached, so a second call does nothing.
   */
  private void releaseMediaPlayer() {
    if (mediaPlayer != null) {
      mediaPlayer.releaseMediaPlayerResources();
    }

    if (rootLayout != null && videoDisplay != null) {
      if (videoDisplay instanceof NexPlayerVideoDisplay) {
        ((NexPlayerVideoDisplay) videoDisplay).releaseResources();
      }

      rootLayout.removeView(videoDisplay);
    }

    mediaPlayer = null;
    videoDisplay = null;
  }

  /**
   * Posted through TaskRunner. Playback stops on every call, but a dialog opens only when none is
   * showing.
   */
  private void showDeviceNotFoundError() {
    TaskRunner.post(new TaskRunner.Task() {
      @Override
      public void execute() {
        PlaybackController.getInstance().saveStateAndStop();

        if (deviceErrorDialog == null) {
          List<String> s = Arrays.asList(EventTextFormatter.getString(com.vodafone.pearlandroid.R.string.DIC_NOTIFICATION_DISMISS));
          List<Boolean> canTakeMultipleActions = Arrays.asList(false);
          deviceErrorDialog = ((PopupScheduler) TaskScheduler.getInstance()).showDialog(com.vodafone.pearlandroid.R.array.DIC_ERROR_PLAYBACK_DEVICE_NOT_FOUND, s, canTakeMultipleActions,
              new TaskScheduler.TaskListenerAdapter() {
                @Override
                public void onTaskUpdated(TaskScheduler.Task task, Object selection) {
                  // Choosing the dismiss action drops all tasks and then clears the app's data.
                  TaskScheduler.getInstance().removeAllTasks();
                  deviceErrorDialog = null;

                  clearAppData(MainActivity.this);
                }

                @Override
                public void onTaskRemoved(TaskScheduler.Task task) {
                  if (task == deviceErrorDialog) {
                    deviceErrorDialog = null;
                  }
                }
              });
        }
      }
    });
  }

  /**
   * API 19 and up uses ActivityManager.clearApplicationUserData; older versions run "pm clear" for
   * the package. Exceptions are only printed.
   */
  private void clearAppData(Context context)
  {
    try {
      if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.clearApplicationUserData();
      } else {
        final String appPackageName = context.getApplicationContext().getPackageName();
        Runtime.getRuntime().exec("pm clear " + appPackageName);
      }
    }

    catch (Exception e) {
      e.printStackTrace();
    }

  }
}
