package com.cisco.veop.client.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cisco.veop.client.ClientUiCommon;
import com.cisco.veop.client.appcache.LocalizedStrings;
import com.cisco.veop.client.appcache.PlaybackController;
import com.cisco.veop.sf_sdk.core.EventBus;
import com.cisco.veop.sf_sdk.log.SubtitleTracks;
import com.cisco.veop.sf_sdk.player.MediaStream;
import com.cisco.veop.sf_sdk.player.Playback;
import com.cisco.veop.sf_sdk.player.PlaybackDescriptor;
import com.cisco.veop.sf_sdk.player.Player;
import com.vodafone.pearlandroid.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The trick-mode bar of the player: play/pause, rewind, a seek bar over the playback's window,
 * back to live, and (over the timeline) subtitles, stop and minimize. It follows the playback on
 * the EventBus. Presses go to its listener, which acts on them; the bar itself pauses a playing
 * playback (after telling the listener, which starts or resumes one) and seeks where the seek bar
 * is let go.
 */
public class TrickmodesView extends LinearLayout {

	/** Where the bar is shown: over the action menu's video, or over the timeline. */
	public enum DisplayMode {
		ACTION_MENU, TIMELINE
	}

	/** The bar's controls. */
	public enum Trickmode {
		PLAY_PAUSE, REWIND, RETURN_TO_LIVE, STOP, SUBTITLES, MINIMIZE, SEEKBAR_START, SEEKBAR_END
	}

	/** Hears the presses of the bar and of its subtitles panel. */
	public interface Listener {
		void onTrickmodeSelected(Trickmode trickmode);
	}

	/** The bars on screen, which the return-to-live switches update. */
	private static final Set<TrickmodesView> attachedViews = Collections.newSetFromMap(new WeakHashMap<TrickmodesView, Boolean>());
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static boolean returnToLiveEnabled = false;
	private static boolean returnToLiveVisible = true;

	private final DisplayMode displayMode;
	private final ImageView playPauseButton;
	private final ImageView rewindButton;
	private final SeekBar seekBar;
	private final ImageView liveButton;
	private final ImageView subtitlesButton;
	private final ImageView stopButton;
	private final ImageView minimizeButton;
	/** The copy of the subtitles button that the owner shows over its scrim. */
	private ImageView subtitlesButtonCopy = null;
	private Listener listener = null;
	private boolean subtitlesSelected = false;
	/** True while the viewer drags the seek bar; the playback's position does not move it then. */
	private boolean seeking = false;
	/** The start of the seek bar's window; the bar counts seconds from it. */
	private long windowStart = 0;

	private final EventBus.Listener playbackListener = new EventBus.EventBusListener() {
		@Override
		public void onPlayerChanged(EventBus eventBus) {
			refresh();
		}

		@Override
		public void onPlaybackStarted(EventBus eventBus) {
			refresh();
		}

		@Override
		public void onPlaybackStopped(EventBus eventBus) {
			refresh();
		}

		@Override
		public void onEvent(EventBus eventBus, PlaybackDescriptor descriptor) {
			refresh();
		}
	};

	public TrickmodesView(Context context, DisplayMode displayMode) {
		super(context);
		this.displayMode = displayMode;

		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		playPauseButton = addButton(context, Trickmode.PLAY_PAUSE);
		rewindButton = addButton(context, Trickmode.REWIND);
		rewindButton.setImageResource(R.drawable.trickmodes_rewind_icon);

		seekBar = new SeekBar(context);
		LinearLayout.LayoutParams seekParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
		seekBar.setLayoutParams(seekParams);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				seeking = true;
				notifyListener(Trickmode.SEEKBAR_START);
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				seeking = false;
				PlaybackController.getInstance().seekTo(windowStart + bar.getProgress() * 1000L);
				notifyListener(Trickmode.SEEKBAR_END);
			}
		});
		addView(seekBar);

		liveButton = addButton(context, Trickmode.RETURN_TO_LIVE);
		liveButton.setImageResource(R.drawable.trickmodes_return_to_live_icon);
		subtitlesButton = addButton(context, Trickmode.SUBTITLES);
		subtitlesButton.setImageResource(R.drawable.trickmodes_subtitles_icon);
		stopButton = addButton(context, Trickmode.STOP);
		stopButton.setImageResource(displayMode == DisplayMode.TIMELINE ? R.drawable.trickmodes_stop_white : R.drawable.trickmodes_stop_black);
		minimizeButton = addButton(context, Trickmode.MINIMIZE);
		// Over the timeline the button makes the video small (the action menu); over the action
		// menu it makes it big (the timeline).
		minimizeButton.setImageResource(displayMode == DisplayMode.TIMELINE ? R.drawable.trickmodes_minimize_icon : R.drawable.trickmodes_maximize_icon);

		// Subtitles and stop belong to the timeline only.
		if (displayMode == DisplayMode.ACTION_MENU) {
			subtitlesButton.setVisibility(GONE);
			stopButton.setVisibility(GONE);
		}

		refresh();
	}

	public void setTrickmodesListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Lets the return-to-live button of the bars be pressed, or not.
	 */
	public static void setReturnToLiveEnabled(boolean enabled) {
		returnToLiveEnabled = enabled;
		refreshAttached();
	}

	/**
	 * Shows the return-to-live button of the bars, or hides it.
	 */
	public static void setReturnToLiveVisible(boolean visible) {
		returnToLiveVisible = visible;
		refreshAttached();
	}

	/**
	 * A copy of the subtitles button, for the owner to show over a scrim at
	 * getSubtitleAnchorPoint; it follows setSubtitlesButtonSelected.
	 */
	public ImageView createSubtitlesButton(Context context) {
		subtitlesButtonCopy = new ImageView(context);
		subtitlesButtonCopy.setScaleType(ImageView.ScaleType.FIT_CENTER);
		subtitlesButtonCopy.setPaddingRelative(ClientUiCommon.spacing, ClientUiCommon.spacing, ClientUiCommon.spacing, ClientUiCommon.spacing);
		updateSubtitlesIcon(subtitlesButtonCopy);
		return subtitlesButtonCopy;
	}

	public void setSubtitlesButtonSelected(boolean selected) {
		subtitlesSelected = selected;
		updateSubtitlesIcon(subtitlesButton);
		if (subtitlesButtonCopy != null) {
			updateSubtitlesIcon(subtitlesButtonCopy);
		}
	}

	/**
	 * The area of the subtitles button within the bar.
	 */
	public Rect getSubtitleAnchorPoint() {
		return new Rect(subtitlesButton.getLeft(), subtitlesButton.getTop(), subtitlesButton.getRight(), subtitlesButton.getBottom());
	}

	/** The bar is about to be shown: it shows the playback as it is. */
	public void onWillAppear() {
		refresh();
	}

	/** The bar is shown: it follows the playback. */
	public void onDidAppear() {
		EventBus.getInstance().addListener(playbackListener);
		refresh();
	}

	/** The bar starts to leave: it stops following the playback. */
	public void onWillDisappear() {
		EventBus.getInstance().removeListener(playbackListener);
	}

	/** The bar has left: a drag of the seek bar that was under way is dropped. */
	public void onDidDisappear() {
		seeking = false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attachedViews.add(this);
		// Over the action menu no one calls the appear hooks, so the bar follows the playback
		// while it is attached.
		if (displayMode == DisplayMode.ACTION_MENU) {
			EventBus.getInstance().addListener(playbackListener);
		}
		refresh();
	}

	@Override
	protected void onDetachedFromWindow() {
		attachedViews.remove(this);
		EventBus.getInstance().removeListener(playbackListener);
		super.onDetachedFromWindow();
	}

	private ImageView addButton(Context context, final Trickmode trickmode) {
		ImageView button = new ImageView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		button.setLayoutParams(params);
		button.setAdjustViewBounds(true);
		button.setScaleType(ImageView.ScaleType.FIT_CENTER);
		button.setPaddingRelative(ClientUiCommon.spacing, ClientUiCommon.spacing, ClientUiCommon.spacing, ClientUiCommon.spacing);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonClicked(trickmode);
			}
		});
		addView(button);
		return button;
	}

	private void onButtonClicked(Trickmode trickmode) {
		if (trickmode == Trickmode.PLAY_PAUSE) {
			// The listener starts or resumes the playback (PlaybackController.togglePlayPause
			// never pauses); a playing one is paused here, after the listener has been told.
			boolean playing = EventBus.getInstance().getPlaybackState() == Player.PlaybackState.PLAYING;
			notifyListener(trickmode);
			if (playing) {
				PlaybackController.getInstance().pause();
			}
		} else if (trickmode != Trickmode.RETURN_TO_LIVE || returnToLiveEnabled) {
			notifyListener(trickmode);
		}
		refresh();
	}

	private void notifyListener(Trickmode trickmode) {
		if (listener != null) {
			listener.onTrickmodeSelected(trickmode);
		}
	}

	private static void refreshAttached() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (TrickmodesView view : new ArrayList<TrickmodesView>(attachedViews)) {
					view.refresh();
				}
			}
		});
	}

	/**
	 * Shows the state of the playback: pause while it plays, play otherwise; back to live for
	 * live content only, dimmed while it cannot be pressed.
	 */
	private void refresh() {
		EventBus eventBus = EventBus.getInstance();
		boolean playing = eventBus.getPlaybackState() == Player.PlaybackState.PLAYING;
		boolean timeline = displayMode == DisplayMode.TIMELINE;
		playPauseButton.setImageResource(playing
				? (timeline ? R.drawable.trickmodes_pause_white : R.drawable.trickmodes_pause_black)
				: (timeline ? R.drawable.trickmodes_play_white : R.drawable.trickmodes_play_black));

		liveButton.setVisibility(returnToLiveVisible && eventBus.getType() == Playback.Type.LINEAR ? VISIBLE : GONE);
		liveButton.setEnabled(returnToLiveEnabled);
		liveButton.setAlpha(returnToLiveEnabled ? 1.0f : 0.4f);

		updateSubtitlesIcon(subtitlesButton);
		updateSeekBar(eventBus.getDescriptor());
	}

	/**
	 * Puts the seek bar on the playback's window, in seconds from its start; e.g. a window from
	 * 60000 to 180000 at 90000 gives 30 of 120. It can be dragged only when the playback seeks.
	 */
	private void updateSeekBar(PlaybackDescriptor descriptor) {
		if (seeking) {
			return;
		}
		if (descriptor == null || descriptor.getDuration() <= 0) {
			seekBar.setEnabled(false);
			seekBar.setMax(0);
			seekBar.setProgress(0);
			return;
		}
		windowStart = descriptor.getStartPosition();
		seekBar.setEnabled(descriptor.isSeekable());
		seekBar.setMax((int) (descriptor.getDuration() / 1000L));
		seekBar.setProgress((int) ((descriptor.getPosition() - windowStart) / 1000L));
	}

	private void updateSubtitlesIcon(ImageView button) {
		button.setImageResource(subtitlesSelected ? R.drawable.trickmodes_subtitles_selected_icon : R.drawable.trickmodes_subtitles_icon);
	}

	/**
	 * The subtitle choice: off, or one of the text streams of what plays. A choice is applied to
	 * the playback and reported to the listener as SUBTITLES.
	 */
	public static class SubtitlesPanel extends LinearLayout {
		protected Listener listener = null;
		/** The distance of the notch's tip from the panel's right edge; 0 draws none. */
		protected int notchOffsetFromRight = 0;

		public SubtitlesPanel(Context context) {
			super(context);
			setOrientation(VERTICAL);
			setPaddingRelative(ClientUiCommon.spacing * 2, ClientUiCommon.spacing * 2, ClientUiCommon.spacing * 2, ClientUiCommon.spacing * 2);
		}

		public void setTrickmodesListener(Listener listener) {
			this.listener = listener;
		}

		public void setNotchOffsetFromRight(int offset) {
			notchOffsetFromRight = offset;
			invalidate();
		}

		/**
		 * Lists the choices for what plays now, the selected one marked.
		 */
		public void refresh(Context context) {
			removeAllViews();

			TextView title = createRow(context, LocalizedStrings.getInstance().getString(R.string.DIC_TRICKMODES_SUBTITLES));
			title.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.FontStyle.BOLD));
			addView(title);

			// The tracks are numbered from 1; 0 is off.
			int selected = SubtitleTracks.getInstance().getSelectedTrackId();
			addChoice(context, LocalizedStrings.getInstance().getString(R.string.DIC_SETTINGS_OFF), null, selected == 0);
			MediaStream track;
			for (int id = 1; (track = SubtitleTracks.getStream(id)) != null; id++) {
				addChoice(context, track.getLanguage(), track, selected == id);
			}
		}

		private void addChoice(Context context, String label, final MediaStream track, boolean selected) {
			TextView row = createRow(context, label);
			row.setTextColor(selected ? ClientUiCommon.COLOR_RED : Color.WHITE);
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (track != null) {
						EventBus.getInstance().setSubtitleTracks(Collections.singletonList(track));
					}
					EventBus.getInstance().setSubtitleEnabled(track != null);
					if (listener != null) {
						listener.onTrickmodeSelected(Trickmode.SUBTITLES);
					}
				}
			});
			addView(row);
		}

		private TextView createRow(Context context, String text) {
			TextView row = new TextView(context);
			row.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ClientUiCommon.actionButtonHeight));
			row.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			row.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.buttonFont));
			row.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.buttonTextSize);
			row.setTextColor(Color.WHITE);
			row.setMaxLines(1);
			row.setText(text);
			return row;
		}
	}

	/**
	 * The subtitle choice as a popup over the subtitles button (tablets): a rounded panel with a
	 * notch under it pointing at the button.
	 */
	public static class PopupSubtitlesPanel extends SubtitlesPanel {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Path notch = new Path();
		private final int notchSize = ClientUiCommon.spacing * 2;

		public PopupSubtitlesPanel(Context context) {
			super(context);
			setWillNotDraw(false);
			paint.setColor(ClientUiCommon.COLOR_DARK_GREY);
			setPaddingRelative(getPaddingStart(), getPaddingTop(), getPaddingEnd(), getPaddingBottom() + notchSize);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int bottom = getHeight() - notchSize;
			canvas.drawRoundRect(0, 0, getWidth(), bottom, notchSize, notchSize, paint);
			if (notchOffsetFromRight > 0) {
				int tip = getWidth() - notchOffsetFromRight;
				notch.reset();
				notch.moveTo(tip - notchSize, bottom);
				notch.lineTo(tip + notchSize, bottom);
				notch.lineTo(tip, getHeight());
				notch.close();
				canvas.drawPath(notch, paint);
			}
			super.onDraw(canvas);
		}
	}

	/**
	 * The subtitle choice over the whole screen (phones); a tap beside the choices closes it
	 * (reported as SUBTITLES).
	 */
	public static class FullscreenSubtitlesPanel extends SubtitlesPanel {
		public FullscreenSubtitlesPanel(final Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			setBackgroundColor(ClientUiCommon.COLOR_DARK_GREY);
			setClickable(true);
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onTrickmodeSelected(Trickmode.SUBTITLES);
					}
				}
			});
		}
	}
}
