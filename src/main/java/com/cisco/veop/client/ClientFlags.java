package com.cisco.veop.client;

/**
 * The app's static configuration: feature switches and quirks, read by the screens, the data cache and
 * the playback layer. The values are the app's defaults; the UI configuration may change some at start.
 */
public class ClientFlags {
	public enum DiscoveryMode {
		fixed, csds
	}

	public enum SubtitleFormat {
		webvtt, smptett
	}

	// Channel lists
	public static boolean FILTER_SUBSCRIBED = false;
	public static boolean SHOW_ALL_CHANNELS = true;
	public static int ON_AIR_START_CHANNEL = 0;
	public static int defaultStartChannelNumber = 0;
	public static boolean hideChannelNumbers = false;
	public static boolean disableFavorites = false;
	public static boolean channelActionsDisabled = false;

	// Guide and catch-up
	public static int CATCHUP_DAYS = 7;
	public static int guideDayCount = 7;
	public static boolean GUIDE_START_QUARTER_PAST = false;
	public static boolean catchupDisabled = false;
	public static boolean hideCatchupColumn = false;
	public static boolean tooltipsEnabled = true;

	// Content and text
	public static boolean ADD_NETFLIX_SHOP = false;
	public static boolean recommendationsDisabled = false;
	public static boolean hidePersonalization = false;
	public static boolean hideUpsell = false;
	public static boolean hideEpisodeInfo = false;
	public static boolean showZeroParentalRating = false;
	public static boolean vodLandscape = false;

	// Look
	public static boolean alternateTheme = false;
	public static boolean tallDock = false;
	public static int backgroundColor = 0xff000000;

	// Settings
	public static boolean limitedPreferences = false;
	public static boolean diskQuotaVisible = true;
	public static boolean subtitlesDisabled = false;
	public static boolean closedCaptionsDisabled = false;
	public static boolean helpOpensExternally = false;

	// Playback
	public static boolean useStubPlayer = false;
	public static boolean legacyPlayback = false;
	public static boolean guardBypass = false;
	public static boolean vqanDisabled = false;
	public static boolean vqanReportDisabled = false;
	public static boolean pauseSensingEnabled = false;
	public static int pauseSensingSensitivity = 50;
	public static SubtitleFormat subtitleFormat = SubtitleFormat.webvtt;

	// Back end
	public static DiscoveryMode serviceDiscoveryMode = DiscoveryMode.fixed;
}
