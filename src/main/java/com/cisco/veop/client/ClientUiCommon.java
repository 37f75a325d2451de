/*
 * Holds the client's shared look as static state (sizes, fonts, colours, letter cases, menu and
 * filter lists) and computes the sizes for the current display, for screens to read.
 * initOrientation has to run first: it measures the display's diagonal in inches and picks a
 * tablet with the horizontal layout or a smartphone with the vertical one. init then runs
 * loadScreenMetrics, which reads the system bar sizes, loads the typefaces, refills the menu,
 * settings and screen-type lists, and runs layoutForLandscape or layoutForPortrait. Each of these
 * scales design numbers by the screen height over a design height and then calls the shared
 * layoutForGuides, layoutForSettings, layoutForVideoOverlays, layoutTitles and layoutForDialogs,
 * which read fields set before them. Most sizes stay 0 until that run; the remaining methods turn
 * the stored styles into views, backgrounds and bitmaps.
 */
package com.cisco.veop.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.veop.client.screens.Action.ActionType;
import com.cisco.veop.client.screens.ContentFilters;
import com.cisco.veop.client.screens.ContentFilters.ContentFilterItem;
import com.cisco.veop.client.screens.ContentFilters.ContentFilterType;
import com.cisco.veop.client.screens.FullscreenScreen;
import com.cisco.veop.client.screens.PlaybackScreen;
import com.cisco.veop.client.screens.ScreenType;
import com.cisco.veop.client.screens.SettingsScreen.SettingsMenuItem;
import com.cisco.veop.client.screens.SettingsScreen.SettingsMenuType;
import com.cisco.veop.client.screens.TimelineScreen;
import com.cisco.veop.client.screens.ZapListScreen;
import com.cisco.veop.client.widgets.MenuModel;
import com.cisco.veop.client.widgets.MenuModel.MainSection;
import com.cisco.veop.client.widgets.MenuModel.MenuItem;
import com.cisco.veop.sf_sdk.BaseApplication;
import com.cisco.veop.sf_sdk.log.DisplayUtils;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_sdk.log.StreamLoader;
import com.cisco.veop.sf_ui.navigation.ContentScreen;
import com.cisco.veop.sf_ui.navigation.Navigator;
import com.cisco.veop.sf_ui.navigation.SingletonBase;
import com.cisco.veop.sf_ui.style.GradientBackground;
import com.cisco.veop.sf_ui.style.ShadowStyle;
import com.cisco.veop.sf_ui.text.TextFormatter;
import com.cisco.veop.sf_ui.style.ThemeColors;
import com.cisco.veop.sf_ui.style.TypefaceHolder;
import com.cisco.veop.sf_ui.style.UiAttribute;
import com.cisco.veop.sf_ui.style.UiSection;
import com.cisco.veop.sf_ui.utils.ColorUtils;
import com.cisco.veop.sf_ui.utils.TextMeasurer;
import com.vodafone.pearlandroid.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**********************************************************************************************************************
 * UI settings and methods that are common to the client.
 **********************************************************************************************************************
 */
public class ClientUiCommon extends DisplayUtils {

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// CONSTANTS
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static final int SMALL_STEP = 4;
	public static final int MEDIUM_STEP = 10;
	public static final int TINY_STEP = 2;
	public static final int ROW_STEP = 5;
	public static final int CELL_STEP = 6;
	public static final int LARGE_STEP = 7;
	public static final int COLOR_RED = Color.RED;
	/**
	 * The only key of zappingDirectionMap: createZappingDirectionMap stores NATURAL under it, and
	 * isZappingNatural looks it up.
	 */
	public static final String ZAPPING_DIRECTION_KEY = "zappingDirection";
	public static final int PAGE_SIZE = 10;
	public static final int PAGE_SIZE_ALT = 10;
	public static final int TILE_PAD = 6;
	public static final int TILE_PAD_ALT = 4;
	public static final int ZERO_OFFSET = 0;

	/**
	 * Aspect ratios as width over height, so RATIO_16_9 is about 1.778 and RATIO_9_16 is 0.5625.
	 * The layout methods below write the same ratios as float literals (1.7777778F, 0.5625F,
	 * 0.6666667F) and do not read these constants, so editing a constant here leaves the computed
	 * tile sizes unchanged.
	 */
	public static final float RATIO_16_9 = 16.0f / 9.0f;
	public static final float RATIO_9_16 = 9.0f / 16.0f;
	public static final float RATIO_2_3 = 2.0f / 3.0f;
	public static final float RATIO_3_2 = 3.0f / 2.0f;

	public static final long ANIM_DURATION = 300L;

	/**
	 * Log tag for the debug lines that initOrientation writes.
	 */
	private static final String TAG = "ClientUiCommon";

	private static final double SCALE_WIDE = 1.2;
	private static final double SCALE_TALL = 1.2;

	public static final long FADE_DURATION_SHORT = 300L;
	public static final long ANIM_LONG = 500;
	public static final long ANIM_MEDIUM = 500;
	public static final long ANIM_MEDIUM_ALT = 400;
	public static final long ANIM_SLOW = 700;

	public static final int TILE_COUNT_PORTRAIT = 4;
	public static final int TILE_GAP = 10;
	public static final int BORDER_WIDTH = 2;
	public static final int LINE_WIDTH_LOW = 3;
	public static final int LINE_WIDTH_MID = 4;
	public static final int GRID_COL_SMALL = 3;
	public static final int GRID_COL_MED = 4;
	public static final int GRID_COL_LARGE = 6;
	public static final int MIN_ROWS = 2;
	public static final int MAX_ROWS = 3;

	/**
	 * Fixed ARGB colours: an opaque near-black (26, 26, 26), a grey at alpha 38 (about 15%
	 * opacity) and black at alpha 128 (about 50%).
	 */
	public static final int COLOR_DARK_GREY = Color.argb(255, 26, 26, 26);
	public static final int COLOR_FAINT_GREY = Color.argb(38, 151, 151, 151);
	public static final int COLOR_HALF_BLACK = Color.argb(128, 0, 0, 0);

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// PUBLIC & PROTECTED VARIABLES
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static int dividerColor = Color.rgb(72, 72, 72);
	/**
	 * Opacity of the black dimmer, from 0 to 1. getDimmerColor turns 0.5 into an alpha of (int)
	 * 127.5, which is 127.
	 */
	public static float dimAlpha = 0.5f;
	public static float shadowAlphaLow = 0.1f;
	public static float shadowAlphaHigh = 0.2f;

	// Current orientation of the screen
	public static ScreenOrientation screenOrientation = ScreenOrientation.UNKNOWN;

	/**
	 * Colours here are packed ARGB ints: -16777216 is opaque black (0xFF000000), -1 is opaque
	 * white and -7829368 is the grey 0xFF888888. Because the start and end colours are equal,
	 * setBackgroundGradient paints this background as a flat colour and creates no
	 * GradientDrawable. Its end colour also becomes the bottom of actionMenuImageOverlay in the
	 * vertical layout.
	 */
	public static GradientBackground backgroundGradient = new GradientBackground(GradientBackground.Direction.VERTICAL,
			-16777216, -16777216);
	public static ThemeColors textColors = new ThemeColors(-1, -1, -7829368);
	public static ThemeColors secondaryTextColors = new ThemeColors(-1, -1, -7829368);
	public static UiAttribute buttonColors = new UiAttribute(-1, -16777216, -16777216, -1, -7829368);
	public static UiAttribute transparentButtonColors = new UiAttribute(-1, 0, -16777216, -1, -7829368);
	/**
	 * Black whose alpha rises from 51 to 102, about 20% to 40% opacity, from top to bottom. Only
	 * the alpha changes, since the red, green and blue parts are all taken from black.
	 */
	public static GradientBackground overlayGradient = new GradientBackground(GradientBackground.Direction.VERTICAL,
			Color.argb(51, Color.red(-16777216), Color.green(-16777216), Color.blue(-16777216)),
			Color.argb(102, Color.red(-16777216), Color.green(-16777216), Color.blue(-16777216)));
	public static ThemeColors whiteTextColors = new ThemeColors(-1, -1, -1);
	public static GradientBackground panelGradient = new GradientBackground(GradientBackground.Direction.VERTICAL,
			Color.argb(255, 23, 23, 23), Color.argb(255, 65, 65, 65));
	/**
	 * Runs from fully transparent (0) at the top to opaque black at the bottom.
	 */
	public static GradientBackground scrimGradient = new GradientBackground(GradientBackground.Direction.VERTICAL, 0,
			Color.argb(255, 0, 0, 0));

	/**
	 * Four-colour button styles. buttonStyle further down starts out as the same object as
	 * buttonStyleA.
	 */
	public static UiSection buttonStyleA = new UiSection(Color.WHITE, Color.WHITE, Color.GRAY, Color.WHITE);
	public static UiSection buttonStyleB = new UiSection(Color.LTGRAY, Color.LTGRAY,
			Color.DKGRAY, Color.LTGRAY);
	public static UiSection buttonStyleC = new UiSection(Color.WHITE, Color.WHITE, Color.GRAY, Color.WHITE);
	public static UiSection buttonStyleD = new UiSection(Color.WHITE, Color.LTGRAY, Color.WHITE,
			Color.LTGRAY);

	public static ThemeColors menuTextColors = new ThemeColors(-1, -1, -7829368);
	public static GradientBackground menuGradient = new GradientBackground(GradientBackground.Direction.VERTICAL,
			-16777216, -16777216);
	public static UiAttribute menuButtonColors = new UiAttribute(-1, -16777216, -16777216, -1, -7829368);
	public static GradientBackground dialogGradient = new GradientBackground(GradientBackground.Direction.VERTICAL,
			-16777216, -16777216);
	public static GradientBackground popupGradient = new GradientBackground(GradientBackground.Direction.VERTICAL,
			-16777216, -16777216);
	public static ThemeColors dialogTextColors = new ThemeColors(-1, -1, -7829368);
	public static ThemeColors popupTextColors = new ThemeColors(-1, -1, -7829368);
	public static ShadowStyle textShadow = new ShadowStyle(null, 0, 0, 0, 0);

	// Loaded assets
	public static final Map<FontStyle, TypefaceHolder> typefaceByStyle = new HashMap<>();
	/**
	 * loadScreenMetrics clears and refills menuItems, menuSections and settingsItems on every
	 * call, so a second call replaces their contents instead of appending to them. It only clears
	 * mapFilters.
	 */
	public static final List<MenuItem> menuItems = new ArrayList<>();
	public static final Map<MainSection, List<ContentFilterItem>> menuSections = new HashMap<>();
	public static final Map<String, List<ContentFilterItem>> mapFilters = new HashMap<>();
	/**
	 * Maps a content type to an orientation mode, and isTvContentLandscape and its siblings read
	 * it. Nothing in this class stores into it. createContentOrientationMap builds a suitable map
	 * for a caller to put here. While the map is empty every lookup returns null, so those checks
	 * return false.
	 */
	public static final Map<ContentType, OrientationMode> orientationMap = new HashMap<>();
	public static final List<SettingsMenuItem> settingsItems = new ArrayList<>();
	/**
	 * Settings screen: the menu column and the page column beside it (horizontal) or in its place
	 * (vertical), the rows of the pages and the parental-control slider.
	 */
	public static int SPACING = 0;
	/**
	 * Like the other sizes, these stay 0 until a layout has run. layoutForSettings sets every int
	 * field of this group, down to SEEK_MAX, for the arrangement it is passed.
	 */
	public static int SIDE_MARGIN = 0;
	public static int CONTENT_WIDTH = 0;
	public static int CONTENT_MARGIN_START = 0;
	public static int CONTENT_MARGIN_END = 0;
	public static int ITEM_HEIGHT = 0;
	public static int ITEM_TEXT_SIZE = 0;
	public static int COLUMN_WIDTH = 0;
	public static int SECTION_MARGIN_START = 0;
	public static int ROW_MARGIN_TOP = 0;
	public static int LABEL_TEXT_SIZE = 0;
	public static int LABEL_HEIGHT = 0;
	public static int LABEL_WIDTH = 0;
	public static int DESCRIPTION_TEXT_SIZE = 0;
	public static int LINK_HEIGHT = 0;
	public static int BUTTON_HEIGHT = 0;
	public static int BUTTON_TEXT_SIZE = 0;
	public static int BODY_TEXT_SIZE = 0;
	public static int VALUE_WIDTH = 0;
	public static int VALUE_TEXT_SIZE = 0;
	public static int TEXT_GAP = 0;
	public static int BAR_WIDTH = 0;
	public static int BAR_GAP = 0;
	/** The thickness of the disk quota bar. */
	public static int BAR_RADIUS = 0;
	public static int SUBTITLES_WIDTH = 0;
	public static int SUBTITLES_HEIGHT = 0;
	public static int SUBTITLES_MARGIN = 0;
	public static int SUBTITLES_GAP = 0;
	public static int PROFILE_TEXT_SIZE = 0;
	public static int LOCK_TITLE_TEXT_SIZE = 0;
	public static int LOCK_ROW_WIDTH = 0;
	public static int LOCK_TITLE_WIDTH = 0;
	public static int LOCK_ICON_WIDTH = 0;
	public static int LOCK_ICON_HEIGHT = 0;
	public static int LOCK_MARGIN_START = 0;
	public static int LOCK_MARGIN_END = 0;
	public static int LOCK_PAD_START = 0;
	public static int LOCK_PAD_END = 0;
	/** The slider's track thickness and thumb size. */
	public static int SEEK_MIN = 0;
	public static int SEEK_MAX = 0;
	/**
	 * layoutForSettings does not touch the fonts, letter cases and colours of the settings screen.
	 * They keep these starting values unless a caller assigns new ones.
	 */
	public static FontStyle MENU_FONT = FontStyle.REGULAR;
	public static FontStyle MENU_SELECTED_FONT = FontStyle.BOLD;
	public static FontStyle LABEL_FONT = FontStyle.REGULAR;
	public static FontStyle VALUE_FONT = FontStyle.LIGHT;
	public static FontStyle BODY_FONT = FontStyle.LIGHT;
	public static FontStyle REGULAR_FONT = FontStyle.REGULAR;
	public static FontStyle BOLD_FONT = FontStyle.BOLD;
	public static FontStyle FONT_SELECTED = FontStyle.BOLD;
	public static FontStyle FONT_UNSELECTED = FontStyle.LIGHT;
	public static FontStyle LOCK_TITLE_FONT = FontStyle.LIGHT;
	public static TextFormatter BODY_TEXT_CASE = new TextFormatter(TextFormatter.LetterCase.REGULAR);
	public static TextFormatter LINK_TEXT_CASE = new TextFormatter(TextFormatter.LetterCase.REGULAR);
	public static ThemeColors PRIMARY_COLOR = new ThemeColors(Color.WHITE, Color.WHITE, Color.GRAY);
	public static ThemeColors BODY_COLOR = new ThemeColors(Color.LTGRAY, Color.WHITE, Color.GRAY);
	/** The parental-control slider while locked (and the disk quota bar), and while unlocked. */
	public static ThemeColors SEEKBAR_COLORS = new ThemeColors(Color.WHITE, Color.WHITE, Color.DKGRAY);
	public static ThemeColors SEEKBAR_COLORS_ALT = new ThemeColors(Color.rgb(230, 0, 0), Color.WHITE, Color.DKGRAY);
	/**
	 * Empty until a caller fills it; createZappingDirectionMap builds a suitable map. While the
	 * map is empty, isZappingNatural returns false.
	 */
	public static final Map<String, ZappingDirection> zappingDirectionMap = new HashMap<>();
	/**
	 * loadScreenMetrics refills both lists with every ScreenType.Entry value, in declaration
	 * order.
	 */
	public static final List<ScreenType.Entry> ptSsAllowed = new ArrayList<>();
	public static final List<ScreenType.Entry> extraScreenTypes = new ArrayList<>();

	/**
	 * Final formatter objects. Later fields such as uiTextCase, buttonTextCase, synopsisTextCase
	 * and titleTextCase point to these same instances.
	 */
	public static final TextFormatter labelFormatter = new TextFormatter(TextFormatter.LetterCase.UPPERCASE);
	public static final TextFormatter headerFormatter = new TextFormatter(TextFormatter.LetterCase.UPPERCASE);
	public static final TextFormatter captionFormatter = new TextFormatter(TextFormatter.LetterCase.UPPERCASE);
	public static final TextFormatter buttonFormatter = new TextFormatter(TextFormatter.LetterCase.UPPERCASE);
	public static final TextFormatter bodyFormatter = new TextFormatter(TextFormatter.LetterCase.REGULAR);
	public static final TextFormatter sectionFormatter = new TextFormatter(TextFormatter.LetterCase.UPPERCASE);
	public static final TextFormatter tabFormatter = new TextFormatter(TextFormatter.LetterCase.REGULAR);
	public static final TextFormatter titleFormatter = new TextFormatter(TextFormatter.LetterCase.UPPERCASE);
	/**
	 * The letter case is chosen once, when the class is initialised, from
	 * ClientFlags.alternateTheme. Changing the flag afterwards does not change this formatter.
	 */
	public static final TextFormatter chipFormatter = new TextFormatter(
			ClientFlags.alternateTheme ? TextFormatter.LetterCase.REGULAR : TextFormatter.LetterCase.UPPERCASE);

	/**
	 * fullScreenHeight is the display's short side (horizontal layout) or long side (vertical
	 * layout) before any bar is subtracted, and screenHeight becomes this value less the bars. The
	 * bar sizes below come from the platform's dimension resources and are 0 where a resource is
	 * absent.
	 */
	public static int fullScreenHeight = 0;
	public static int statusBarWidth = 0;
	public static int statusBarHeight = 0;
	public static int navBarWidth = 0;
	public static int navBarHeight = 0;
	/**
	 * gridUnit is the base spacing: about 12 pixels at design scale, and even after a layout
	 * because it is rounded up. Gaps, margins and most padding are multiples of it.
	 */
	public static int gridUnit = 0;
	public static int sectionSize = 0;
	public static int rowCount = 0;
	public static int gridGap = 0;
	public static int tileHeight = 0;
	public static int tileMargin = 0;
	public static int rowHeight = 0;
	public static int smallHeight = 0;
	public static int tileHeightAlt = 0;
	public static int tileWidthA = 0;
	public static int tileWidthB = 0;
	public static FontStyle tileFontA = FontStyle.LIGHT;
	public static FontStyle tileFontB = FontStyle.BLACK;
	public static int tileWidthC = 0;
	public static int tileWidthD = 0;
	public static FontStyle tileFontC = FontStyle.REGULAR;
	public static int teaserHeight = 0;
	public static int teaserTextSize = 0;
	public static FontStyle teaserFont = FontStyle.BLACK;
	public static int teaserMaxLines = 3;
	public static int bannerHeight = 0;
	public static int bannerTextSize = 0;
	public static FontStyle bannerFont = FontStyle.REGULAR;
	public static int teaserColumnWidth = 0;
	public static int teaserRowOffset = 0;
	public static FontStyle featuredTitleFont = FontStyle.REGULAR;
	public static FontStyle featuredSubtitleFont = FontStyle.LIGHT;
	public static FontStyle featuredDetailFont = FontStyle.LIGHT;
	public static int teaserRowHeight = 0;
	public static int vodTileWidth = 0;
	public static int vodTileHeight = 0;
	public static int recordingTileHeight = 0;
	public static int vodLandscapeTileHeight = 0;
	public static int vodGridTileWidth = 0;
	public static int vodGridTileHeight = 0;
	public static int heroTileWidth = 0;
	public static int heroTileHeight = 0;
	public static int heroPosterWidth = 0;
	public static int heroPosterHeight = 0;
	public static int channelTileWidth = 0;
	public static int channelTileHeight = 0;
	public static int wideBannerWidth = 0;
	public static int wideBannerHeight = 0;
	public static int gridCellWidth = 0;
	public static int gridCellHeight = 0;
	public static int gridCellImageHeight = 0;
	public static int posterCellWidth = 0;
	public static int posterCellHeight = 0;
	public static int categoryCellWidth = 0;
	public static int categoryCellHeight = 0;
	public static int eventCellHeight = 0;
	public static int eventCellTitleSize = 0;
	public static int eventCellTitleHeight = 0;
	public static int eventCellTallHeight = 0;
	public static int eventCellShortHeight = 0;
	public static int tileFooterHeight = 0;
	public static int expandedImageHeight = 0;
	public static int expandedCellHeight = 0;
	public static int landscapeTileWidth = 0;
	public static int landscapeTileHeight = 0;
	public static int portraitTileWidth = 0;
	public static int portraitTileHeight = 0;
	public static int largeTileWidth = 0;
	public static int largeTileHeight = 0;
	public static int largePosterWidth = 0;
	public static int largePosterHeight = 0;
	public static int bannerTileWidth = 0;
	public static int bannerTileHeight = 0;
	public static int gridTileWidth = 0;
	public static int gridTileHeight = 0;
	public static int gridPosterWidth = 0;
	public static int gridPosterHeight = 0;
	public static int categoryTileWidth = 0;
	public static int categoryTileHeight = 0;
	/**
	 * loadDefaultBitmaps decodes this bitmap; it is null until then.
	 */
	public static Bitmap eventImageDimmer = null;
	public static int tileCornerRadius = 0;
	public static int tileBorderWidth = 0;
	public static int scrollerHeight = 0;
	public static int tileBackgroundColor = -16777216;
	public static int tileLogoWidth = 0;
	public static int tileLogoHeight = 0;
	public static int tileLogoMaxHeight = 0;
	public static int largeTileHalfWidth = 0;
	public static int tileProgressOffset = 0;
	public static int landscapeLogoWidth = 0;
	public static int gridLogoWidth = 0;
	public static int landscapeLogoHeight = 0;
	public static int gridLogoHeight = 0;
	public static int tileLabelTextSize = 0;
	public static int tileLabelLineHeight = 0;
	public static FontStyle tileLabelFont = FontStyle.LIGHT;
	public static int tileTitleTextSize = 0;
	public static int tileTitleLineHeight = 0;
	public static int tileLargeTitleTextSize = 0;
	public static int tileLargeTitleLineHeight = 0;
	public static FontStyle tileTitleFont = FontStyle.BLACK;
	public static int tileSubtitleTextSize = 0;
	public static int tileSubtitleLineHeight = 0;
	public static FontStyle tileSubtitleFont = FontStyle.BOLD;
	public static int tileInfoTextSize = 0;
	public static int tileInfoLineHeight = 0;
	public static int tileDetailTextSize = 0;
	public static int tileDetailLineHeight = 0;
	public static FontStyle tileInfoFont = FontStyle.LIGHT;
	public static FontStyle tileDetailFont = FontStyle.LIGHT;
	public static int tileIconSize = 0;
	public static FontStyle tileIconFont = FontStyle.ICONS;
	public static int tileProgressHeight = 0;
	public static int tileSynopsisTextSize = 0;
	public static int tileSynopsisLineHeight = 0;
	public static FontStyle tileSynopsisFont = FontStyle.REGULAR;
	public static int tileRatingTextSize = 0;
	public static int tileRatingLineHeight = 0;
	public static FontStyle tileRatingFont = FontStyle.LIGHT;
	public static int tileBadgeTextSize = 0;
	public static int tileBadgeLineHeight = 0;
	public static FontStyle tileBadgeFont = FontStyle.BOLD;
	public static int tileChannelTextSize = 0;
	public static int tileChannelLineHeight = 0;
	public static FontStyle tileChannelFont = FontStyle.LIGHT;
	public static float tileWidthFactor = 0.8F;
	public static int portraitPanelWidth = 0;
	public static int portraitInfoHeight = 0;
	public static int headerBarHeight = 0;
	public static int headerLogoHeight = 0;
	public static int headerTextSize = 0;
	public static int headerLineHeight = 0;
	public static FontStyle headerFont = FontStyle.LIGHT;
	public static int progressBarHeight = 0;
	public static int progressBarOffset = 0;
	public static int headerButtonWidth = 0;
	public static int headerWideButtonWidth = 0;
	public static int headerTitleTextSize = 0;
	public static int headerIconSize = 0;
	public static int headerIconHeight = 0;
	public static int portraitDetailHeight = 0;
	public static int channelLogoWidth = 0;
	public static int channelRowHeight = 0;
	public static int channelBadgeWidth = 0;
	public static int channelBadgeHeight = 0;
	public static int channelLogoTileWidth = 0;
	public static int channelLogoTileHeight = 0;
	public static int heroRowHeight = 0;
	public static int channelRowHeightAlt = 0;
	public static int heroContentHeight = 0;
	public static int heroImageHeight = 0;
	public static int heroImageOffset = 0;
	public static int heroImageMargin = 0;
	public static int heroArrowWidth = 0;
	public static int heroArrowHeight = 0;
	public static int heroTopMargin = 0;
	public static int heroBottomMargin = 0;
	public static int heroTitleTextSize = 0;
	public static int heroTitleLineHeight = 0;
	public static FontStyle heroTitleFont = FontStyle.LIGHT;
	public static int heroIconSize = 0;
	public static int heroIconLargeSize = 0;
	public static int heroIconSpacing = 0;
	/**
	 * These placeholder bitmaps, and the unsubscribed icons further down, are null until
	 * loadDefaultBitmaps runs at the end of loadScreenMetrics.
	 */
	public static Bitmap defaultLinearBitmap = null;
	public static Bitmap defaultVodBitmap = null;
	public static Bitmap defaultVodCategoryBitmap = null;
	public static Bitmap defaultVodPortraitBitmap = null;
	public static int mosaicTitleTextSize = 0;
	public static int mosaicTitleLineHeight = 0;
	public static FontStyle mosaicTitleFont = FontStyle.LIGHT;
	public static int mosaicSubtitleTextSize = 0;
	public static int mosaicSubtitleLineHeight = 0;
	public static FontStyle mosaicSubtitleFont = FontStyle.LIGHT;
	public static int mosaicInfoTextSize = 0;
	public static int mosaicInfoLineHeight = 0;
	public static FontStyle mosaicInfoFont = FontStyle.REGULAR;
	public static int mosaicDetailTextSize = 0;
	public static int mosaicDetailLineHeight = 0;
	public static FontStyle mosaicDetailFont = FontStyle.REGULAR;
	public static FontStyle mosaicBadgeFont = FontStyle.BOLD;
	public static int playerWidth = 0;
	public static int playerHeight = 0;
	public static int playerLeftOffset = 0;
	public static int playerTopOffset = 0;
	public static int playerHeaderHeight = 0;
	public static int playerFullWidth = 0;
	public static int playerFullHeight = 0;
	public static int playerPosterWidth = 0;
	public static int playerPosterHeight = 0;
	public static int playerLogoWidth = 0;
	public static int playerLogoHeight = 0;
	public static int playerLogoStripHeight = 0;
	public static int playerThumbnailWidth = 0;
	public static int playerThumbnailHeight = 0;
	public static int playerThumbnailMaxHeight = 0;
	public static int playerInfoTextSize = 0;
	public static int playerInfoLineHeight = 0;
	public static FontStyle playerInfoFont = FontStyle.REGULAR;
	public static int playerTitleTextSize = 0;
	public static int playerTitleLineHeight = 0;
	public static int playerTitleAreaHeight = 0;
	public static FontStyle playerTitleFont = FontStyle.BLACK;
	public static int playerSubtitleTextSize = 0;
	public static int playerSubtitleLineHeight = 0;
	public static int playerIconLineHeight = 0;
	public static FontStyle playerSubtitleFont = FontStyle.REGULAR;
	public static FontStyle playerIconFont = FontStyle.ICONS;
	public static int controlBarHeight = 0;
	public static int playerIconSize = 0;
	public static int controlButtonSize = 0;
	public static int unsubscribedBaseSize = 0;
	public static int unsubscribedTextSize = 0;
	public static int unsubscribedTextWidth = 0;
	/**
	 * Alpha 153 is 60% opacity. createUnsubscribedTextView pairs the light text with the dark
	 * background, or the dark text with the light background.
	 */
	public static int unsubscribedDarkBackground = Color.argb(153, 0, 0, 0);
	public static int unsubscribedLightBackground = Color.argb(153, 255, 255, 255);
	public static int unsubscribedDarkText = Color.argb(255, 0, 0, 0);
	public static int unsubscribedLightText = Color.argb(255, 255, 255, 255);
	public static FontStyle unsubscribedFont = FontStyle.DEFAULT;
	public static FontStyle controlLabelFont = FontStyle.REGULAR;
	public static int controlLabelHeight = 0;
	public static int controlLabelTextSize = 0;
	public static FontStyle controlTitleFont = FontStyle.BOLD;
	public static int controlTitleTextSize = 0;
	public static int controlTitleLineHeight = 0;
	public static FontStyle controlTimeFont = FontStyle.REGULAR;
	public static FontStyle controlBoldFont = FontStyle.BOLD;
	public static FontStyle controlIconFont = FontStyle.ICONS;
	public static int controlTimeTextSize = 0;
	public static int controlTimeLineHeight = 0;
	public static FontStyle epgFont = FontStyle.REGULAR;
	public static FontStyle epgBoldFont = FontStyle.BOLD;
	public static int epgTextSize = 0;
	public static int epgLineHeight = 0;
	public static FontStyle epgTimeFont = FontStyle.REGULAR;
	public static int epgTimeTextSize = 0;
	public static int epgTimeLineHeight = 0;
	public static FontStyle epgTimeBoldFont = FontStyle.BOLD;
	public static int overlayWidth = 0;
	public static int overlayHeight = 0;
	public static int overlayMargin = 0;
	public static int overlayButtonSize = 0;
	public static FontStyle overlayTitleFont = FontStyle.BOLD;
	public static FontStyle overlayTextFont = FontStyle.REGULAR;
	public static int overlayFooterHeight = 0;
	public static int searchThumbnailWidth = 0;
	public static int searchFieldHeight = 0;
	public static int searchResultHeight = 0;
	public static int searchResultTitleSize = 0;
	public static int searchHintTextSize = 0;
	public static int searchHintLineHeight = 0;
	public static FontStyle searchHintFont = FontStyle.REGULAR;
	public static int searchBarHeight = 0;
	public static int searchBarWidth = 0;
	public static FontStyle searchBarFont = FontStyle.LIGHT;
	public static int searchResultTextSize = 0;
	public static int searchResultLineHeight = 0;
	public static FontStyle searchResultFont = FontStyle.REGULAR;
	public static Bitmap searchPlaceholderBitmap = null;
	public static int dockTopOffset = 0;
	public static int dockHeight = 0;
	public static int dockWidth = 0;
	public static int dockContentHeight = 0;
	public static int dockTitleTextSize = 0;
	public static int dockTitleLineHeight = 0;
	public static FontStyle dockTitleFont = FontStyle.LIGHT;
	public static int dockSubtitleTextSize = 0;
	public static int dockSubtitleLineHeight = 0;
	public static FontStyle dockSubtitleFont = FontStyle.BLACK;
	public static int dockButtonHeight = 0;
	public static int dockButtonTextSize = 0;
	public static FontStyle dockButtonFont = FontStyle.BOLD;
	public static int contextPaneSpacing = 0;
	public static int contextPaneIconSize = 0;
	public static int contextPaneTextSize = 0;
	public static int contextPaneLineHeight = 0;
	public static FontStyle contextPaneFont = FontStyle.REGULAR;
	public static int contextPaneRowHeight = 0;
	public static int contextPaneRowHeightAlt = 0;
	public static int contextPaneHeaderHeight = 0;
	public static int contextPaneHeaderContentHeight = 0;
	public static int contextPaneTabHeight = 0;
	public static int contextPaneTabWidth = 0;
	public static FontStyle contextPaneTabFont = FontStyle.BOLD;
	public static int filterBarHeight = 0;
	public static int filterBarContentHeight = 0;
	public static int filterTextSize = 0;
	public static int filterLineHeight = 0;
	public static FontStyle filterFont = FontStyle.BOLD;
	public static int detailImageWidth = 0;
	public static int detailImageHeight = 0;
	public static int detailHeaderHeight = 0;
	public static int detailPanelWidth = 0;
	public static int detailTitleTextSize = 0;
	public static FontStyle detailTitleFont = FontStyle.BLACK;
	public static FontStyle detailSubtitleFont = FontStyle.LIGHT;
	public static int detailSubtitleTextSize = 0;
	public static int detailSynopsisWidth = 0;
	public static int detailSynopsisTextSize = 0;
	public static FontStyle detailButtonFont = FontStyle.BOLD;
	public static FontStyle detailSynopsisFont = FontStyle.LIGHT;
	public static FontStyle detailLabelFont = FontStyle.BOLD;
	public static int detailButtonHeight = 0;
	public static int detailButtonTextSize = 0;
	public static int detailRowHeight = 0;
	public static int detailLabelTextSize = 0;
	public static int detailSpacing = 0;
	public static int detailLeftMargin = 0;
	public static int detailRightMargin = 0;
	public static int detailColumnWidth = 0;
	public static int detailContentWidth = 0;
	public static int detailContentOffset = 0;
	public static int detailContentEndMargin = 0;
	public static int detailThirdWidth = 0;
	public static int detailThirdWidthAlt = 0;
	public static int detailHeaderTextSize = 0;
	public static int detailSubheaderTextSize = 0;
	public static int detailDividerHeight = 0;
	public static FontStyle detailInfoFont = FontStyle.LIGHT;
	public static int detailInfoTextSize = 0;
	public static int castListWidth = 0;
	public static int castListHeight = 0;
	public static int castListOffset = 0;
	public static int castItemHeight = 0;
	public static int episodeListWidth = 0;
	public static int episodeRowHeight = 0;
	public static int episodeTitleHeight = 0;
	public static int episodeSubtitleHeight = 0;
	public static int episodeImageHeight = 0;
	public static int episodeContentWidth = 0;
	public static int episodeTextSize = 0;
	public static FontStyle episodeFont = FontStyle.LIGHT;
	public static int episodeDividerHeight = 0;
	public static int episodeTopPadding = 0;
	public static int episodeBottomPadding = 0;
	public static int episodeProgressHeight = 0;
	public static int episodeTitleTextSize = 0;
	public static FontStyle episodeTitleFont = FontStyle.BOLD;
	public static FontStyle episodeInfoFont = FontStyle.LIGHT;
	public static int episodeInfoTextSize = 0;
	public static int episodeDetailTextSize = 0;
	public static int shopPanelWidth = 0;
	public static int shopRowHeight = 0;
	public static int shopTextSize = 0;
	public static FontStyle shopFont = FontStyle.BOLD;
	public static int shopRowHeightAlt = 0;
	public static int shopTextSizeAlt = 0;
	public static FontStyle loginFont = FontStyle.REGULAR;
	public static int loginTextSize = 0;
	public static int loginLineHeight = 0;
	public static FontStyle loginHintFont = FontStyle.LIGHT;
	public static int loginTitleTextSize = 0;
	public static int loginTitleLineHeight = 0;
	public static FontStyle loginTitleFont = FontStyle.BLACK;
	public static int loginFieldTextSize = 0;
	public static int loginFieldLineHeight = 0;
	public static FontStyle loginFieldFont = FontStyle.LIGHT;
	public static FontStyle loginIconFont = FontStyle.ICONS;
	public static int loginButtonHeight = 0;
	public static int loginButtonTextSize = 0;
	public static int loginIconSize = 0;
	public static FontStyle loginButtonIconFont = FontStyle.ICONS;
	public static int loginLogoWidth = 0;
	public static int loginFieldHeight = 0;
	public static int loginLogoHeight = 0;
	public static int loginLabelTextSize = 0;
	public static int loginLabelLineHeight = 0;
	public static FontStyle loginLabelFont = FontStyle.REGULAR;
	public static int loginErrorTextSize = 0;
	public static int loginErrorLineHeight = 0;
	public static FontStyle loginErrorFont = FontStyle.LIGHT;
	public static int pinPanelWidth = 0;
	public static int pinPanelHeight = 0;
	public static int pinImageWidth = 0;
	public static int pinFieldHeight = 0;
	public static int pinTextSize = 0;
	public static int pinLineHeight = 0;
	public static FontStyle pinFont = FontStyle.REGULAR;
	public static int pinSpacing = 0;
	public static int pinDialogWidth = 0;
	public static int pinDialogHeight = 0;
	public static int pinPreviewWidth = 0;
	public static int pinPreviewHeight = 0;
	public static int pinMessageTextSize = 0;
	public static int pinMessageLineHeight = 0;
	public static FontStyle pinMessageFont = FontStyle.REGULAR;
	public static int pinButtonHeight = 0;
	public static int pinButtonSize = 0;
	public static FontStyle pinButtonFont = FontStyle.REGULAR;
	public static int pinContentHeight = 0;
	public static int pinSubtitleTextSize = 0;
	public static int pinSubtitleLineHeight = 0;
	public static FontStyle pinSubtitleFont = FontStyle.LIGHT;
	public static FontStyle pinIconFont = FontStyle.ICONS;
	public static int pinTitleTextSize = 0;
	public static int pinTitleLineHeight = 0;
	public static FontStyle pinTitleFont = FontStyle.BLACK;
	public static int pinHeaderHeight = 0;
	public static int pinDigitTextSize = 0;
	public static int pinDigitLineHeight = 0;
	public static FontStyle pinDigitFont = FontStyle.LIGHT;
	public static int helpTextSize = 0;
	public static int helpLineHeight = 0;
	public static int helpTitleTextSize = 0;
	public static int helpTitleLineHeight = 0;
	public static int helpFooterHeight = 0;
	public static FontStyle helpTitleFont = FontStyle.BOLD;
	public static int filterLabelSpacing = 0;
	public static int filterLabelWidth = 0;
	public static int filterLabelBorder = 0;
	public static int filterLabelPadding = 0;
	public static int filterTitleTextSize = 0;
	public static int filterTitleLineHeight = 0;
	public static FontStyle filterTitleFont = FontStyle.LIGHT;
	public static int filterItemTextSize = 0;
	public static int filterItemLineHeight = 0;
	public static int filterHeaderTextSize = 0;
	public static int filterHeaderLineHeight = 0;
	public static FontStyle filterIconFont = FontStyle.ICONS;
	public static int filterTileMaxWidth = 0;
	public static int filterRowTextSize = 0;
	public static int filterRowSubtextSize = 0;
	public static FontStyle filterRowFont = FontStyle.MEDIUM;
	public static FontStyle filterRowBoldFont = FontStyle.BLACK;
	public static FontStyle settingsTitleFont = FontStyle.BLACK;
	public static int filterPanelOffset = 0;
	public static int settingsTextSize = 0;
	public static int settingsLineHeight = 0;
	public static FontStyle settingsFont = FontStyle.LIGHT;
	public static FontStyle settingsHeaderFont = FontStyle.BLACK;
	public static int settingsRowHeight = 0;
	public static int settingsHeaderTextSize = 0;
	public static FontStyle eventTitleFont = FontStyle.BLACK;
	public static int eventImageWidth = 0;
	public static int eventImageHeight = 0;
	public static FontStyle eventInfoFont = FontStyle.LIGHT;
	public static int eventDividerWidth = 0;
	public static FontStyle eventBoldFont = FontStyle.BOLD;
	public static int eventTitleTextSize = 0;
	public static FontStyle eventHeaderFont = FontStyle.BLACK;
	public static int eventTitleLineHeight = 0;
	// The grid guide (TvGuideScreen, horizontal), set by layoutForGuides
	public static int eventItemWidth = 0;
	public static int eventItemHeight = 0;
	public static int itemSpacing = 0;
	public static int subHeaderHeight = 0;
	public static int headerRegularTextSize = 0;
	public static int headerBoldTextSize = 0;
	public static int subtitleTextSize = 0;
	public static int subtitleLineHeight = 0;
	public static FontStyle subtitleFont = FontStyle.LIGHT;
	public static int timeTextSize = 0;
	/**
	 * The time line of a grid cell shows the recording icons.
	 */
	public static FontStyle timeFont = FontStyle.ICONS;
	public static int timeLabelTextSize = 0;
	public static FontStyle timeLabelFont = FontStyle.REGULAR;
	public static ThemeColors primaryTextColor = new ThemeColors(-1, -1, -7829368);
	/**
	 * The progress of a live event: its track in the muted colour, the elapsed part in the accent.
	 */
	public static ThemeColors progressColors = new ThemeColors(-1, -1, -7829368);
	/**
	 * loadDefaultBitmaps sets this to the same Bitmap object as defaultLinearBitmap.
	 */
	public static Bitmap posterPlaceholder = null;
	// The column guide (GuideScreen, vertical), set by layoutForGuides
	public static int ROW_HEIGHT = 0;
	public static int BOTTOM_BAR_HEIGHT = 0;
	public static int HOURS_SCROLL_WIDTH = 0;
	public static int DIVIDER_HEIGHT = 0;
	public static int HEADER_HEIGHT = 0;
	public static int ICON_SIZE = 0;
	public static int PADDING_START = 0;
	public static int PADDING_SMALL = 0;
	public static int LOGO_WIDTH = 0;
	public static int LOGO_HEIGHT = 0;
	public static int TEXT_SIZE_LARGE = 0;
	public static int TEXT_SIZE_SMALL = 0;
	public static int TEXT_SIZE_DETAIL = 0;
	/**
	 * layoutForGuides overwrites this with dividerColor each time it runs, so a later change to
	 * dividerColor takes effect only after the next layout.
	 */
	public static int LINE_COLOR = Color.rgb(72, 72, 72);
	public static FontStyle FONT_REGULAR = FontStyle.REGULAR;
	public static FontStyle FONT_BOLD = FontStyle.BOLD;
	public static FontStyle FONT_LIGHT = FontStyle.LIGHT;
	public static FontStyle FONT_CHANNEL = FontStyle.MEDIUM;
	public static FontStyle FONT_SECTION = FontStyle.BOLD;
	public static ThemeColors TEXT_COLOR = new ThemeColors(-1, -1, -7829368);
	public static ThemeColors ACCENT_COLOR = new ThemeColors(-1, -1, -7829368);
	public static GradientBackground GRADIENT_STYLE = new GradientBackground(GradientBackground.Direction.VERTICAL,
			-16777216, -16777216);
	/**
	 * Factors for ColorBlend.blend of the text colour: the background of the section headers of the
	 * channel list, and the dividers of the lists.
	 */
	public static float BLEND_LIGHT = 0.2f;
	public static float BLEND_DARK = 0.3f;
	// The filter menu (FilterMenuView), set by layoutForGuides
	public static int filterMenuRowHeight = 0;
	public static int filterSubMenuRowHeight = 0;
	public static int filterMenuTextSize = 0;
	public static int filterSubMenuTextSize = 0;
	public static int spacingUnit = 0;
	public static FontStyle filterMenuFont = FontStyle.BOLD;
	public static FontStyle filterSubMenuFont = FontStyle.LIGHT;
	public static ThemeColors defaultTextColor = new ThemeColors(-1, -1, -7829368);
	public static TextFormatter defaultTextCase = new TextFormatter(TextFormatter.LetterCase.UPPERCASE);
	public static int reminderTextSize = 0;
	public static int reminderRowHeight = 0;
	public static int reminderImageWidth = 0;
	public static FontStyle reminderFont = FontStyle.LIGHT;
	public static FontStyle reminderTitleFont = FontStyle.BLACK;
	public static int reminderTitleTextSize = 0;
	public static int carouselWidth = 0;
	public static int carouselHeight = 0;
	public static int carouselTextSize = 0;
	public static int carouselLineHeight = 0;
	public static FontStyle carouselFont = FontStyle.LIGHT;
	public static FontStyle carouselTitleFont = FontStyle.BOLD;
	public static int carouselSubtextSize = 0;
	public static int carouselSubtextLineHeight = 0;
	public static FontStyle carouselSubtextFont = FontStyle.LIGHT;
	public static int carouselItemTextSize = 0;
	public static int carouselItemLineHeight = 0;
	public static int carouselItemHeight = 0;
	public static FontStyle carouselItemFont = FontStyle.LIGHT;
	public static FontStyle carouselItemAltFont = FontStyle.LIGHT;
	public static FontStyle carouselItemBoldFont = FontStyle.BOLD;
	public static int channelTileMainHeight = 0;
	public static int channelTileMainWidth = 0;
	public static int channelTileMainLogoWidth = 0;
	public static int channelListRowHeight = 0;
	public static int channelListColumnGap = 0;
	public static int profileWidgetWidth = 0;
	public static int widgetWidth = 0;
	public static int widgetSpacing = 0;
	public static int widgetHeaderHeight = 0;
	public static int widgetHeight = 0;
	public static int widgetTitleHeight = 0;
	public static int inputTextSize = 0;
	public static int inputHintTextSize = 0;
	public static FontStyle inputFont = FontStyle.INPUT;
	public static FontStyle inputHintFont = FontStyle.LIGHT;
	public static int drawerHeight = 0;
	public static int drawerLeftMargin = 0;
	public static int drawerRightMargin = 0;
	public static int drawerTextSize = 0;
	public static FontStyle drawerFont = FontStyle.LIGHT;
	public static int drawerSpacing = 0;
	public static int reminderListWidth = 0;
	public static int reminderListHeight = 0;
	public static int reminderListMaxHeight = 0;
	public static int reminderItemTextSize = 0;
	public static int reminderItemLineHeight = 0;
	public static FontStyle reminderItemBoldFont = FontStyle.BOLD;
	public static int reminderHeaderTextSize = 0;
	public static int reminderInfoTextSize = 0;
	public static FontStyle reminderInfoFont = FontStyle.LIGHT;
	public static FontStyle reminderItemFont = FontStyle.LIGHT;
	public static int reminderButtonHeight = 0;
	public static int reminderSpacing = 0;
	public static int reminderButtonWidth = 0;
	public static int reminderHeaderHeight = 0;
	public static FontStyle reminderHeaderFont = FontStyle.LIGHT;
	public static int featuredSubtitleTextSize = 0;
	public static int featuredSubtitleLineHeight = 0;
	public static int featuredTitleTextSize = 0;
	public static int featuredTitleLineHeight = 0;
	public static int featuredDetailTextSize = 0;
	public static int featuredDetailLineHeight = 0;
	public static int popupHeight = 0;
	public static int popupWidth = 0;
	public static int popupHorizontalPadding = 0;
	public static int popupVerticalPadding = 0;
	public static int panelWidth = 0;
	public static int panelHeight = 0;
	public static int sidePanelWidth = 0;
	public static int sidePanelHeight = 0;
	public static int dialogPanelWidth = 0;
	public static int dialogPanelHeight = 0;
	public static int overlayPanelWidth = 0;
	public static int overlayPanelHeight = 0;
	public static int notificationAnimationDistance = 0;
	public static int screenWidthPx = 0;
	public static int screenHeightPx = 0;
	public static int notificationHeight = 0;
	public static Bitmap unsubscribedIcon = null;
	public static Bitmap unsubscribedIconAlt = null;
	public static int navigationBarHeight = 0;
	public static int videoWidth = 0;
	public static int videoHeight = 0;
	public static int spacing = 0;
	public static int timelineWidth = 0;
	public static int timelineHeight = 0;
	public static int statusHeight = 0;
	public static int statusTextSize = 0;
	public static FontStyle statusFont = FontStyle.BOLD;
	public static int titleTextHeight = 0;
	public static int titleTextSize = 0;
	public static FontStyle titleFont = FontStyle.LIGHT;
	public static int airingTimeHeight = 0;
	public static int airingTimeTextSize = 0;
	public static FontStyle airingTimeFont = FontStyle.REGULAR;
	/**
	 * The recording glyphs of the airing time are icon-font characters.
	 */
	public static FontStyle airingTimeBoldFont = FontStyle.ICONS;
	public static int infoTextHeight = 0;
	public static int actionButtonHeight = 0;
	public static int posterWidth = 0;
	public static int posterHeight = 0;
	public static int posterLabelHeight = 0;
	public static int posterLabelTextSize = 0;
	public static FontStyle posterLabelFont = FontStyle.BOLD;
	public static int favoriteButtonWidth = 0;
	public static int channelNumberHeight = 0;
	public static int channelNumberTextSize = 0;
	public static FontStyle channelNumberFont = FontStyle.LIGHT;
	public static int channelNumberTitleHeight = 0;
	public static int channelNumberTitleTextSize = 0;
	public static int trickmodesHeight = 0;
	public static int channelSlotWidth = 0;
	public static int channelSlotHeight = 0;
	public static int headerHeight = 0;
	public static int eventCellWidth = 0;
	public static int eventActionHeight = 0;
	public static int eventActionsTop = 0;
	public static int emptyLabelMargin = 0;
	public static int emptyLabelTextSize = 0;
	public static FontStyle emptyLabelFont = FontStyle.LIGHT;
	public static int slotLabelTextSize = 0;
	public static FontStyle slotLabelFont = FontStyle.BOLD;
	public static int buttonTextSize = 0;
	public static FontStyle buttonFont = FontStyle.BOLD;
	public static int subtitlesPopupWidth = 0;
	public static ThemeColors lightTextColor = new ThemeColors(Color.WHITE, Color.WHITE, Color.GRAY);
	public static ThemeColors darkTextColor = new ThemeColors(Color.BLACK, Color.BLACK, Color.GRAY);
	public static UiSection lightButtonStyle = new UiSection(Color.WHITE, Color.WHITE, Color.GRAY, Color.LTGRAY);
	public static UiSection darkButtonStyle = new UiSection(Color.BLACK, Color.BLACK, Color.GRAY, Color.DKGRAY);
	public static TextFormatter textCase = new TextFormatter(TextFormatter.LetterCase.UPPERCASE);
	/**
	 * The order of the info layer's actions, as the UI configuration lists them ("infolayer").
	 */
	public static final List<ActionType> actionOrder = new ArrayList<>();
	public static int ITEM_WIDTH = 0;
	public static int ITEM_SPACING = 0;
	public static int LEFT_MARGIN = 0;
	public static int DEFAULT_MARGIN = 0;
	public static ThemeColors NAV_TEXT_COLOR = new ThemeColors(Color.WHITE, Color.WHITE, Color.GRAY);

	// The action menu of a vertical screen (ActionMenuContentScreen), set by layoutForPortrait
	public static int screenMargin = 0;
	public static int actionMenuImageWidthPortrait = 0;
	public static int actionMenuImageHeightPortrait = 0;
	public static int actionMenuImageWidthLandscape = 0;
	public static int actionMenuImageHeightLandscape = 0;
	public static int actionMenuVideoWidth = 0;
	public static int actionMenuVideoHeight = 0;
	public static int actionMenuVideoLeft = 0;
	public static int actionMenuVideoTop = 0;
	public static int actionMenuTrickmodesWidth = 0;
	public static int actionMenuTrickmodesHeight = 0;
	public static int actionMenuTrickmodesLeft = 0;
	public static int actionMenuChannelLogoWidth = 0;
	public static int actionMenuChannelLogoHeight = 0;
	public static int actionMenuLogoImageHeight = 0;
	public static int actionMenuIconSpacing = 0;
	public static int actionMenuIconWidth = 0;
	public static int actionMenuIconHeight = 0;
	public static int actionMenuStatusIconsHeight = 0;
	public static int actionMenuTitleHeight = 0;
	public static int actionMenuTitleTextSize = 0;
	public static int actionMenuEventTitleLineHeight = 0;
	public static int actionMenuEventTitleTextSize = 0;
	public static int actionMenuDescriptionLineHeight = 0;
	public static int actionMenuDescriptionTextSize = 0;
	public static int actionMenuMessageTextSize = 0;
	public static int actionMenuCastRowHeight = 0;
	public static int actionMenuSubtitleLineHeight = 0;
	public static int actionMenuSubtitleTextSize = 0;
	public static int actionMenuInfoLineHeight = 0;
	public static int actionMenuInfoTextSize = 0;
	public static int actionMenuDetailLineHeight = 0;
	public static int actionMenuDetailTextSize = 0;
	public static int actionMenuRelatedPadding = 0;
	public static int eventScrollerHeight = 0;
	/**
	 * The favourite star beside the channel logo.
	 */
	public static FontStyle actionMenuTitleFont = FontStyle.ICONS;
	public static FontStyle actionMenuEventTitleFont = FontStyle.BLACK;
	public static FontStyle actionMenuDescriptionFont = FontStyle.LIGHT;
	public static FontStyle actionMenuMessageFont = FontStyle.BOLD;
	public static FontStyle actionMenuSubtitleFont = FontStyle.BOLD;
	public static FontStyle actionMenuInfoLabelFont = FontStyle.BOLD;
	public static FontStyle actionMenuInfoValueFont = FontStyle.LIGHT;
	public static FontStyle actionMenuDetailLabelFont = FontStyle.BOLD;
	public static FontStyle actionMenuDetailValueFont = FontStyle.LIGHT;
	public static FontStyle actionMenuStarRatingFont = FontStyle.ICONS;
	public static FontStyle iconFont = FontStyle.ICONS;
	/**
	 * These start as the same objects as iconFont's neighbours textColors, menuTextColors and
	 * titleFormatter. Changing a shared object's contents shows through both names, but assigning
	 * a new object to one name leaves the other name as it was. Java initialises static fields in
	 * declaration order, so each source field must be declared above its alias, as it is here.
	 */
	public static ThemeColors colorScheme = textColors;
	public static ThemeColors navigationBarTextColor = menuTextColors;
	public static TextFormatter uiTextCase = titleFormatter;
	/**
	 * Darkens the lower part of the poster towards the background.
	 */
	public static Drawable actionMenuImageOverlay = null;

	// The action menu of a horizontal screen (ActionMenuDetailScreen), set by layoutForLandscape
	public static int videoLeft = 0;
	public static int videoTop = 0;
	/**
	 * The video's offset on the window from its place in the screen's content.
	 */
	public static int videoTopOffset = 0;
	public static int posterWidthPortrait = 0;
	public static int posterHeightPortrait = 0;
	public static int posterWidthLandscape = 0;
	public static int posterHeightLandscape = 0;
	public static int badgeWidth = 0;
	public static int badgeHeight = 0;
	public static int headerRowHeight = 0;
	public static int bottomRowHeight = 0;
	public static int iconRowHeight = 0;
	public static int titleEndMargin = 0;
	public static int genresHeight = 0;
	public static int seriesLineHeight = 0;
	public static int detailsHeight = 0;
	public static int detailsTextSize = 0;
	public static int infoLineHeight = 0;
	public static int infoTextSize = 0;
	public static int synopsisLineHeight = 0;
	public static int synopsisTextSize = 0;
	public static int castLineHeight = 0;
	public static int castTextSize = 0;
	public static int readMoreHeight = 0;
	public static int readMoreTextSize = 0;
	public static int sideMargin = 0;
	public static int smallMargin = 0;
	public static int relatedListHeight = 0;
	public static int relatedListTitleHeight = 0;
	public static FontStyle detailsFont = FontStyle.REGULAR;
	public static FontStyle infoFont = FontStyle.LIGHT;
	public static FontStyle synopsisFont = FontStyle.LIGHT;
	public static FontStyle readMoreFont = FontStyle.BOLD;
	public static FontStyle eventIconsFont = FontStyle.ICONS;
	public static FontStyle starRatingFont = FontStyle.ICONS;
	public static FontStyle castLabelFont = FontStyle.BOLD;
	public static FontStyle castValueFont = FontStyle.LIGHT;
	/**
	 * Aliases of the final formatters and of textColors declared above, shared in the same way as
	 * the aliases of the vertical action menu.
	 */
	public static TextFormatter buttonTextCase = buttonFormatter;
	public static TextFormatter synopsisTextCase = bodyFormatter;
	public static ThemeColors defaultThemeColors = textColors;
	/**
	 * The opacity (0..1) of the expanded synopsis' background.
	 */
	public static float overlayAlpha = 0.9f;

	// Titles and messages of the action menu and of dialogs (titleTextSize and titleFont are the
	// video overlays'), set by both layouts
	public static int titleLineHeight = 0;
	public static int messageTextSize = 0;
	public static FontStyle messageFont = FontStyle.REGULAR;
	public static TextFormatter titleTextCase = titleFormatter;

	// The option dialog and the logo screen, set by both layouts
	public static int dialogTitleHeight = 0;
	public static int buttonHeight = 0;
	public static int defaultMargin = 0;
	public static TextFormatter messageTextCase = bodyFormatter;
	/**
	 * The main colour is black at alpha 204, about 80% opacity.
	 */
	public static ThemeColors overlayBackgroundColor = new ThemeColors(Color.argb(204, 0, 0, 0), Color.BLACK, Color.BLACK);
	public static ThemeColors dialogBackgroundColor = new ThemeColors(Color.BLACK, Color.BLACK, Color.DKGRAY);
	public static UiSection buttonStyle = buttonStyleA;
	public static int logoWidth = 0;
	/**
	 * The logo's top margin is the free height divided by this (2 centres it).
	 */
	public static int logoTopDivisor = 2;
	public static int backgroundHeight = 0;

	// Reference design size the layout values are scaled against
	private static double designHeight = 0.0;
	/**
	 * designHeight and designWidth are the reference size that the layouts divide by, and both are
	 * 0.0 until a layout runs. scaleByOrientation called before then divides by zero: a positive
	 * numerator gives Infinity, which the int cast turns into Integer.MAX_VALUE, and a zero
	 * numerator gives NaN, which the cast turns into 0.
	 */
	private static double designWidth = 0.0;
	private static final TextPaint textPaint = new TextPaint();

	/**
	 * Only HORIZONTAL counts. While screenOrientation is still UNKNOWN this returns false, and
	 * loadScreenMetrics then takes the vertical layout.
	 */
	public static boolean isHorizontal() {
		return (screenOrientation == ScreenOrientation.HORIZONTAL);
	}

	/**
	 * Looks at the screen on top of the current Navigator's navigation stack and reports whether
	 * it is a timeline, zap list, full-screen or playback screen.
	 */
	public static boolean isPlaybackOrTimelineScreenActive() {
		try {
			// The casts throw ClassCastException when the current fragment is not a Navigator or
			// the top entry is not a ContentScreen. A null fragment throws NullPointerException at
			// the next call. Both land in the catch below.
			Navigator nav = (Navigator) SingletonBase.getInstance().getCurrentFragment();
			ContentScreen screen = (ContentScreen) nav.getNavigationStack().getTop();

			// A null top entry passes the cast and fails every instanceof test, so the method
			// returns false for it.
			return (
			    screen instanceof TimelineScreen ||
			    screen instanceof ZapListScreen ||
				screen instanceof FullscreenScreen ||
				screen instanceof PlaybackScreen
			);
		}
		catch (Exception e) {
			// Every failure is logged and then treated as meaning that no playback screen is on
			// top.
			ErrorLogger.logException(e);
			return false;
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// FONT MANAGEMENT
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static TypefaceHolder getFontEntry(FontStyle fontStyle) {
		// Returns null when the style has no entry. That happens for every style before
		// loadScreenMetrics fills the map, and always for FontStyle.DEFAULT, which createFontMap
		// leaves out.
		return typefaceByStyle.get(fontStyle);
	}

	/**
	 * Unwraps the TypefaceHolder. A style without an entry gives null, and TextView.setTypeface
	 * takes null as the platform default typeface.
	 */
	public static Typeface getTypeface(FontStyle fontStyle) {
		final TypefaceHolder fontHolder = getFontEntry(fontStyle);
		return (fontHolder != null) ? fontHolder.getTypeface() : null;
	}

	/**
	 * Decides the device type and the layout orientation from the physical diagonal. It must run
	 * before init, because loadScreenMetrics picks its layout from screenOrientation. Example:
	 * 2560×1600 at 320 dpi both ways is 8 by 5 inches, a diagonal of √89 ≈ 9.43, which gives
	 * TABLET and HORIZONTAL. 1080×1920 at 440 dpi is about 2.45 by 4.36 inches, roughly 5.0, which
	 * gives SMARTPHONE and VERTICAL.
	 */
	public static void initOrientation() {
		// Fills the inherited screenWidth, screenHeight and displayMetrics that the lines below
		// read.
		initDisplay(BaseApplication.getInstance());

		ErrorLogger.debug(TAG, "initClientUiCommonOrientation: screenWidth = " + screenWidth + " screenHeight = " + screenHeight);

		// Physical display size in inches
		double width = screenWidth / displayMetrics.xdpi;
		// Dividing pixels by dots per inch gives inches. xdpi and ydpi are floats, so the division
		// is done in floating point even though the pixel counts are ints.
		double height = screenHeight / displayMetrics.ydpi;

		// Calculate diagonal in inches from above dimensions.
		double screenInches = Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2));

		// 6.9 inches is the dividing line; a diagonal of exactly 6.9 already counts as a tablet.
		if (screenInches < 6.9) {
			deviceType = DeviceType.SMARTPHONE;

		} else {
			deviceType = DeviceType.TABLET;
		}

		ErrorLogger.debug(TAG, "Device Type = " + deviceType.name());

		// The orientation follows the device type alone, not the current rotation: a tablet always
		// gets the horizontal layout and a phone always gets the vertical one.
		if (deviceType == DeviceType.TABLET) {
			screenOrientation = ScreenOrientation.HORIZONTAL;

		} else {
			screenOrientation = ScreenOrientation.VERTICAL;
		}
	}

	/**
	 * The entry point to call after initOrientation; all the work is done in loadScreenMetrics.
	 */
	public static void init(Context context) {
		loadScreenMetrics(context);
	}

	/**
	 * Reads the system bar sizes, reloads the typefaces and the menu, settings and screen-type
	 * lists, computes every layout size for the chosen orientation, and decodes the default
	 * bitmaps. The order matters. The layouts measure text through getTypeface, so the font map
	 * must be filled first. The VOD grid tile sizes depend on orientationMap and
	 * ClientFlags.vodLandscape, so those must already hold their final values.
	 */
	public static void loadScreenMetrics(Context context) {
		textPaint.setAntiAlias(true);

		// Starts from the inherited screen metrics. The layout methods then reduce screenHeight by
		// the system bars.
		screenWidth = screenMetrics.widthPixels;
		screenHeight = screenMetrics.heightPixels;

		// Get the system bar dimensions
		Resources resources = context.getResources();
		// getIdentifier returns 0 for a name the platform does not define. The size then falls
		// back to 0 rather than failing.
		int statusBarResId = resources.getIdentifier("status_bar_width", "dimen", "android");
		statusBarWidth = (statusBarResId > 0) ? resources.getDimensionPixelSize(statusBarResId) : 0;

		statusBarResId = resources.getIdentifier("status_bar_height", "dimen", "android");
		statusBarHeight = (statusBarResId > 0) ? resources.getDimensionPixelSize(statusBarResId) : 0;

		// Only query the nav bar if present otherwise return 0
		boolean hasNavBarItem = false;
		// The navigation bar sizes count only when the platform's config_showNavigationBar flag
		// exists and is true. Otherwise both sizes stay 0, even if the dimension resources exist.
		int navBarResId = resources.getIdentifier("config_showNavigationBar", "bool", "android");

		if (navBarResId > 0) {
			hasNavBarItem = resources.getBoolean(navBarResId);
		}

		navBarResId = resources.getIdentifier("navigation_bar_width", "dimen", "android");
		// Both navigation bar sizes share the same test, so a device without the flag reports
		// neither a width nor a height.
		navBarWidth = (hasNavBarItem && navBarResId > 0) ? resources.getDimensionPixelSize(navBarResId) : 0;

		navBarResId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		navBarHeight = (hasNavBarItem && navBarResId > 0) ? resources.getDimensionPixelSize(navBarResId) : 0;

		// Configure typefaces
		typefaceByStyle.clear();
		// The map is cleared first, so a style that a new font map leaves out cannot keep an old
		// typeface.
		typefaceByStyle.putAll(ClientUiCommon.createFontMap());

		// Main menu setup
		menuItems.clear();
		menuItems.addAll(ClientUiCommon.createMainTabs());
		menuSections.clear();
		menuSections.putAll(ClientUiCommon.createTabSections());
		mapFilters.clear();
		// mapFilters is emptied here and is not refilled anywhere in this method.
		settingsItems.clear();
		settingsItems.addAll(ClientUiCommon.createSettingsItems());

		// Screen type lists
		ptSsAllowed.clear();
		ptSsAllowed.addAll(ClientUiCommon.getScreenTypes());
		extraScreenTypes.clear();
		extraScreenTypes.addAll(ClientUiCommon.getExtraScreenTypes());

		// The horizontal layout is used only after initOrientation found a tablet. An UNKNOWN
		// orientation goes to the vertical layout.
		if (isHorizontal()) {
			layoutForLandscape();

		} else {
			layoutForPortrait();
		}

		loadDefaultBitmaps();
	}

	/**
	 * Decodes the placeholder images, the dimmer and the unsubscribed icons. The first four are
	 * looked up by resource name through StreamLoader; the others use their generated R ids.
	 */
	private static void loadDefaultBitmaps() {
		defaultLinearBitmap = ColorUtils.decodeBitmap(
				StreamLoader.getResourceId("default_event_bitmap_linear_landscape", "drawable"), 10, 10);
		// The poster placeholder is the same Bitmap object as the linear default, not a copy, so
		// recycling one of them recycles both.
		posterPlaceholder = defaultLinearBitmap;
		defaultVodBitmap = ColorUtils.decodeBitmap(
				StreamLoader.getResourceId("default_event_bitmap_vod_landscape", "drawable"), 10, 10);
		defaultVodCategoryBitmap = ColorUtils.decodeBitmap(
				StreamLoader.getResourceId("default_event_bitmap_vod_category_landscape", "drawable"), 10, 10);
		defaultVodPortraitBitmap = ColorUtils.decodeBitmap(
				StreamLoader.getResourceId("default_event_bitmap_vod_portrait", "drawable"), 10, 10);
		eventImageDimmer = ColorUtils.decodeBitmap( R.drawable.event_image_dimmer, 10, 10 );
		// With the alternate theme the two icons come from two different drawables. Otherwise
		// unsubscribedIconAlt is the same object as unsubscribedIcon.
		if (ClientFlags.alternateTheme) {
			unsubscribedIcon = ColorUtils.decodeBitmap(R.drawable.icon_unsubscribed_kd_white, 30, 30 );
			unsubscribedIconAlt = ColorUtils.decodeBitmap(R.drawable.icon_unsubscribed_kd, 30, 30 );
		} else {
			unsubscribedIcon = ColorUtils.decodeBitmap(R.drawable.icon_unsubscribed, 30, 30 );
			unsubscribedIconAlt = unsubscribedIcon;
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// MISC COMPONENT MAPPING
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static Map<FontStyle, TypefaceHolder> createFontMap() {
		// Builds a fresh map on each call from font files in the application's assets. Ten of the
		// eleven FontStyle values get an entry; DEFAULT is left out. Typeface.createFromAsset
		// throws when a file cannot be found, so a missing font stops loadScreenMetrics at this
		// step.
		final Map<FontStyle, TypefaceHolder> map = new HashMap<>();
		final AssetManager assets = ClientApplication.getInstance().getAssets();

		map.put(FontStyle.LIGHT, new TypefaceHolder(Typeface.createFromAsset(assets, "fonts/CiscoSansTTLight.ttf")));
		map.put(FontStyle.MEDIUM, new TypefaceHolder(Typeface.createFromAsset(assets, "fonts/CiscoSansTTThin.ttf")));
		map.put(FontStyle.MEDIUM_ITALIC,
				new TypefaceHolder(Typeface.createFromAsset(assets, "fonts/CiscoSansTTThinOblique.ttf")));
		map.put(FontStyle.REGULAR, new TypefaceHolder(Typeface.createFromAsset(assets, "fonts/CiscoSansTTRegular.ttf")));
		map.put(FontStyle.BOLD, new TypefaceHolder(Typeface.createFromAsset(assets, "fonts/CiscoSansTTBold.ttf")));
		map.put(FontStyle.BOLD_ITALIC,
				new TypefaceHolder(Typeface.createFromAsset(assets, "fonts/CiscoSansTTBoldOblique.ttf")));
		map.put(FontStyle.BLACK, new TypefaceHolder(Typeface.createFromAsset(assets, "fonts/CiscoSansTTHeavy.ttf")));
		map.put(FontStyle.BLACK_ITALIC,
				new TypefaceHolder(Typeface.createFromAsset(assets, "fonts/CiscoSansTTHeavyOblique.ttf")));
		map.put(FontStyle.ICONS, new TypefaceHolder(Typeface.createFromAsset(assets, "fonts/KIcons.ttf")));
		// INPUT loads the same file as LIGHT, but as a separate Typeface object.
		map.put(FontStyle.INPUT, new TypefaceHolder(Typeface.createFromAsset(assets, "fonts/CiscoSansTTLight.ttf")));

		return map;
	}

	/**
	 * Returns the six main tabs in list order: TV, library, store, guide, settings and search.
	 */
	public static List<MenuItem> createMainTabs() {
		final List<MenuItem> list = new ArrayList<>();
		list.add(new MenuItem(MainSection.TV));
		list.add(new MenuItem(MainSection.LIBRARY));
		list.add(new MenuItem(MainSection.STORE));
		list.add(new MenuItem(MainSection.GUIDE));
		list.add(new MenuItem(MainSection.SETTINGS));
		list.add(new MenuItem(MainSection.SEARCH));
		return list;
	}

	/**
	 * Gives the default content filters of the tabs that have them: five for TV, six for the
	 * library and two for the store, each in list order. GUIDE, SETTINGS and SEARCH get no entry,
	 * so looking them up returns null rather than an empty list.
	 */
	public static Map<MainSection, List<ContentFilterItem>> createTabSections() {
		final Map<MainSection, List<ContentFilterItem>> map = new HashMap<>();

		List<ContentFilterItem> list = new ArrayList<ContentFilterItem>();
		list.add(new ContentFilterItem(ContentFilterType.TV_FEATURED));
		list.add(new ContentFilterItem(ContentFilterType.TV_FOR_YOU));
		list.add(new ContentFilterItem(ContentFilterType.TV_STORE_FOR_YOU));
		list.add(new ContentFilterItem(ContentFilterType.FAVORITE_CHANNELS));
		list.add(new ContentFilterItem(ContentFilterType.TV_ON_AIR));
		map.put(MainSection.TV, list);

		list = new ArrayList<ContentFilterItem>();
		list.add(new ContentFilterItem(ContentFilterType.LIBRARY_NEXT_TO_SEE_RECORDINGS));
		list.add(new ContentFilterItem(ContentFilterType.LIBRARY_MOVIES_AND_SHOWS_RECORDING));
		list.add(new ContentFilterItem(ContentFilterType.LIBRARY_RENTALS));
		list.add(new ContentFilterItem(ContentFilterType.LIBRARY_SERIES_RECORDINGS));
		list.add(new ContentFilterItem(ContentFilterType.LIBRARY_MANAGE_RECORDINGS));
		list.add(new ContentFilterItem(ContentFilterType.WATCHLIST));
		map.put(MainSection.LIBRARY, list);

		list = new ArrayList<ContentFilterItem>();
		list.add(new ContentFilterItem(ContentFilterType.STORE_FOR_YOU));
		list.add(new ContentFilterItem(ContentFilterType.STORE_VOD_CLASSIFICATIONS));
		map.put(MainSection.STORE, list);

		return map;
	}

	/**
	 * Returns three settings entries: preferences, device management and sign-out, in that order.
	 */
	public static List<SettingsMenuItem> createSettingsItems() {
		final List<SettingsMenuItem> list = new ArrayList<SettingsMenuItem>();
		list.add(new SettingsMenuItem(SettingsMenuType.PREFERENCES));
		list.add(new SettingsMenuItem(SettingsMenuType.DEVICE_MANAGEMENT));
		list.add(new SettingsMenuItem(SettingsMenuType.SIGNOUT));
		return list;
	}

	/**
	 * Arrays.asList gives a fixed-size list backed by the values array. loadScreenMetrics copies
	 * it into its own ArrayList, so the stored list can still be changed.
	 */
	public static List<ScreenType.Entry> getScreenTypes() {
		return Arrays.asList(ScreenType.Entry.values());
	}

	/**
	 * Returns the same full set of entries as getScreenTypes.
	 */
	public static List<ScreenType.Entry> getExtraScreenTypes() {
		return Arrays.asList(ScreenType.Entry.values());
	}

	/**
	 * Default orientation for each content type: TV and DVR are landscape, VOD and shop are
	 * portrait, and the two category types get ORIENTATION_CLASSIFICATION, which none of the
	 * landscape checks treats as landscape.
	 */
	public static Map<ContentType, OrientationMode> createContentOrientationMap() {
		final Map<ContentType, OrientationMode> map = new HashMap<>();

		map.put(ContentType.TV_CONTENT, OrientationMode.ORIENTATION_LANDSCAPE);
		map.put(ContentType.VOD_CONTENT, OrientationMode.ORIENTATION_PORTRAIT);
		map.put(ContentType.SHOP_CONTENT, OrientationMode.ORIENTATION_PORTRAIT);
		map.put(ContentType.DVR_CONTENT, OrientationMode.ORIENTATION_LANDSCAPE);
		map.put(ContentType.VOD_CATEGORY, OrientationMode.ORIENTATION_CLASSIFICATION);
		map.put(ContentType.SHOP_CATEGORY, OrientationMode.ORIENTATION_CLASSIFICATION);

		return map;
	}

	/**
	 * A one-entry map holding NATURAL under ZAPPING_DIRECTION_KEY, for use as zappingDirectionMap.
	 */
	public static Map<String, ZappingDirection> createZappingDirectionMap() {
		final Map<String, ZappingDirection> map = new HashMap<String, ZappingDirection>();

		map.put(ZAPPING_DIRECTION_KEY, ZappingDirection.NATURAL);

		return map;
	}

	/**
	 * True only when the map holds LANDSCAPE for shop content. A missing entry gives null, and so
	 * false.
	 */
	public static boolean isShopContentLandscape() {
		return (orientationMap.get(ContentType.SHOP_CONTENT) == OrientationMode.ORIENTATION_LANDSCAPE);
	}

	/**
	 * Also true whenever ClientFlags.vodLandscape is set, whatever the map says. Both layouts read
	 * this to choose between portrait and landscape VOD grid tiles.
	 */
	public static boolean isVodContentLandscape() {
		return (orientationMap.get(ContentType.VOD_CONTENT) == OrientationMode.ORIENTATION_LANDSCAPE)
				|| ClientFlags.vodLandscape;
	}

	public static boolean isDvrContentLandscape() {
		return (orientationMap.get(ContentType.DVR_CONTENT) == OrientationMode.ORIENTATION_LANDSCAPE);
	}

	public static boolean isTvContentLandscape() {
		return (orientationMap.get(ContentType.TV_CONTENT) == OrientationMode.ORIENTATION_LANDSCAPE);
	}

	/**
	 * False both for REVERSED and when the key has no entry.
	 */
	public static boolean isZappingNatural() {
		return (zappingDirectionMap.get(ZAPPING_DIRECTION_KEY) == ZappingDirection.NATURAL);
	}

	/**
	 * The sizes of the grid guide (horizontal), the column guide (vertical) and the filter menu, scaled
	 * like the others from the design height. Example at a scale of 1.0 on 2560×1600: grid cells of
	 * 540×320 with 12 between them.
	 */
	private static void layoutForGuides() {
		// Heights scale by screen height over design height; eventItemWidth scales by screen width
		// over design width instead. At 1440×2560 in the vertical design the scale is 1.0, cells
		// are 540×320, and the header texts are 24 (20 × 1.2) and 28 (24 × 1.2 = 28.8, truncated).
		final double scale = screenHeight / designHeight;
		itemSpacing = gridUnit;
		eventItemWidth = (int) (screenWidth * 540 / designWidth);
		eventItemHeight = (int) (320 * scale);
		// The sub-header is 60 design pixels, which is 60 at scale 1.0.
		subHeaderHeight = (int) (60 * scale);
		// Both header styles fit the header line, the bold one filling it.
		headerRegularTextSize = (int) (20 * scale * 1.2);
		headerBoldTextSize = (int) (24 * scale * 1.2);
		subtitleTextSize = (int) (26 * scale * 1.2);
		// Measured with the loaded typeface, so the font map must be filled before this runs.
		subtitleLineHeight = TextMeasurer.getLineHeight(subtitleTextSize, getTypeface(subtitleFont));
		timeTextSize = subtitleTextSize;
		timeLabelTextSize = (int) (26 * scale * 1.2);

		// The column guide's sizes take no 1.2 text factor. At scale 1.0 a row is 120, the header
		// 220, icons 64, logos 160×90, and the texts 48, 40 and 36.
		ROW_HEIGHT = (int) (120 * scale);
		// This copies headerBarHeight, and itemSpacing and spacingUnit come from gridUnit, so both
		// layouts call this method only after setting those fields.
		BOTTOM_BAR_HEIGHT = headerBarHeight;
		HOURS_SCROLL_WIDTH = screenWidth;
		// Never below one pixel, whatever dpToPx returns for 1 dp.
		DIVIDER_HEIGHT = Math.max(1, dpToPx(1.0F));
		HEADER_HEIGHT = (int) (220 * scale);
		ICON_SIZE = (int) (64 * scale);
		PADDING_START = (int) (40 * scale);
		PADDING_SMALL = (int) (10 * scale);
		LOGO_WIDTH = (int) (160 * scale);
		LOGO_HEIGHT = (int) (90 * scale);
		TEXT_SIZE_LARGE = (int) (48 * scale);
		TEXT_SIZE_SMALL = (int) (40 * scale);
		TEXT_SIZE_DETAIL = (int) (36 * scale);
		LINE_COLOR = dividerColor;

		// Half the grid unit. gridUnit is even, so the result is exact (12 gives 6).
		spacingUnit = gridUnit / 2;
		filterMenuRowHeight = (int) (100 * scale);
		filterSubMenuRowHeight = (int) (80 * scale);
		// The filter menu's text sizes at scale 1.0 are 38 (32 × 1.2) and 33 (28 × 1.2), in rows
		// of 100 and 80.
		filterMenuTextSize = (int) (32 * scale * 1.2);
		filterSubMenuTextSize = (int) (28 * scale * 1.2);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// LAYOUT METRICS FOR LANDSCAPE MODE
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private static void layoutForLandscape() {
		// The raw display pixels, before any bar is subtracted.
		screenWidthPx = displayMetrics.widthPixels;
		screenHeightPx = displayMetrics.heightPixels;

		// When displaySize is known and the metrics' width is its longer side, the full height is
		// the shorter side and both bars are subtracted. Otherwise the height read earlier is kept
		// and only the status bar is subtracted. Example: displaySize 2560×1600, metrics width
		// 2560, status bar 48 and navigation bar 96 give a fullScreenHeight of 1600 and a
		// screenHeight of 1456.
		if (displaySize != null && Math.max(displaySize.y, displaySize.x) == displayMetrics.widthPixels) {
			fullScreenHeight = Math.min(displaySize.y, displaySize.x);
			screenHeight = fullScreenHeight - statusBarHeight - navBarHeight;

		} else {
			fullScreenHeight = screenHeight;
			screenHeight = fullScreenHeight - statusBarHeight;
		}

		// The design height loses the same bars, so on a 2560×1600 display screenHeight /
		// designHeight is 1.0 (1456 / 1456 in the example above) and the design numbers are used
		// as they stand. The horizontal examples below assume 2560×1600 with no bars: screenWidth
		// 2560, screenHeight 1600, scale 1.0.
		designHeight = 1600 - statusBarHeight - navBarHeight;
		designWidth = 2560.0;

		// In this layout every panel and dialog covers the whole usable screen.
		panelWidth = screenWidth;
		panelHeight = screenHeight;
		sidePanelWidth = screenWidth;
		sidePanelHeight = screenHeight;
		dialogPanelWidth = screenWidth;
		dialogPanelHeight = screenHeight;
		overlayPanelWidth = screenWidth;
		overlayPanelHeight = screenHeight;

		// A third of the usable height, which is 533 at 1600. rowCount is fixed at 2.
		sectionSize = screenHeight / 3;
		rowCount = 2;
		// Scales 12 design pixels and rounds up to an even number. 1600 gives 12. A scale of 0.6
		// gives 7.2, which is truncated to 7 and then raised to 8.
		gridUnit = (int) (screenHeight * 12 / designHeight);
		gridUnit += gridUnit % 2;
		gridGap = gridUnit * 2;
		// Five grid units, 60 at scale 1.0. It becomes tileMargin, the margin on each side of the
		// tile rows.
		int signTabWidth = gridUnit * 5;

		// At scale 1.0 the tile height is 100, the row height 380 and the small height 50.
		tileHeight = (int) (screenHeight * 100 / designHeight);
		tileMargin = signTabWidth;
		rowHeight = (int) (screenHeight * 380 / designHeight);
		smallHeight = (int) (screenHeight * 50 / designHeight);
		tileHeightAlt = tileHeight;
		// Fields with the extra × 1.2 are text sizes. At scale 1.0 this one is 45 × 1.2 = 54.
		tileWidthA = (int) (screenHeight * 45 / designHeight * 1.2);
		tileWidthB = (int) (screenHeight * 35 / designHeight * 1.2);
		tileWidthC = (int) (screenHeight * 45 / designHeight * 1.2);
		tileWidthD = tileWidthC;
		teaserHeight = tileHeight;
		teaserTextSize = (int) (screenHeight * 50 / designHeight * 1.2);
		bannerHeight = tileHeight;
		bannerTextSize = (int) (screenHeight * 45 / designHeight * 1.2);
		teaserColumnWidth = 0;
		teaserRowOffset = 0;

		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		// LAYOUT FOR GRIDS & LISTS
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

		landscapeTileWidth = (int) ((screenWidth - signTabWidth * 2) / 4.5F + 0.5F);
		// 4.5 tiles fit between the two side margins; the width is rounded to nearest and then up
		// to even. (2560 − 120) / 4.5 = 542.2, and adding 0.5 and truncating gives 542, which is
		// already even.
		landscapeTileWidth += landscapeTileWidth % 2;
		// The tile's 16:9 height, rounded: 542 × 0.5625 = 304.9, which gives 305.
		landscapeTileHeight = (int) (0.5625F * landscapeTileWidth + 0.5F);
		portraitTileHeight = (int) (screenHeight / 3.0F);
		// A third of the height, made even (533 becomes 534). The 2:3 poster width follows: 534 ×
		// 2/3 = 356.
		portraitTileHeight += portraitTileHeight % 2;
		portraitTileWidth = (int) (0.6666667F * portraitTileHeight + 0.5F);
		// 1600 / 2.1 = 761.9, rounded to 762 (even), with a 16:9 width of 1355. The large poster
		// keeps that height and takes a 2:3 width of 508.
		largeTileHeight = (int) (screenHeight / 2.1F + 0.5F);
		largeTileHeight += largeTileHeight % 2;
		largeTileWidth = (int) (1.7777778F * largeTileHeight + 0.5F);
		largePosterHeight = largeTileHeight;
		largePosterWidth = (int) (0.6666667F * largePosterHeight + 0.5F);
		gridTileWidth = landscapeTileWidth;
		gridTileHeight = landscapeTileHeight;
		gridPosterWidth = portraitTileWidth;
		gridPosterHeight = portraitTileHeight;
		// Banners keep a 280:208 width ratio to the landscape tile (542 gives 729) and a 2.8:1
		// shape (729 gives a height of 260).
		bannerTileWidth = (int) (landscapeTileWidth * 280.0F / 208.0F);
		bannerTileHeight = (int) (bannerTileWidth / 2.8F);
		// Three category tiles share the width left after rowHeight and three grid units: (2560 −
		// 380 − 36) / 3 = 714, with a height of 255.
		categoryTileWidth = (int) ((screenWidth - rowHeight - gridUnit * 3) / 3.0F);
		categoryTileHeight = (int) (categoryTileWidth / 2.8F);
		// About a sixth of the height, at 16:9, with the width made even. 1600 / 6.2 rounds to
		// 258, and 258 × 16/9 rounds to 459, which is raised to 460.
		channelLogoTileHeight = (int) (screenHeight / 6.2F + 0.5F);
		channelLogoTileWidth = (int) (1.7777778F * channelLogoTileHeight + 0.5F);
		channelLogoTileWidth += channelLogoTileWidth % 2;
		// A twentieth of the large tile's height, so 762 gives 38.
		tileCornerRadius = largeTileHeight / 20;
		// One dp, made even. The progress heights below use the same rounding, so a 2 dp line that
		// converts to an odd pixel count gains one pixel.
		tileBorderWidth = dpToPx(1.0F);
		tileBorderWidth += tileBorderWidth % 2;
		scrollerHeight = gridUnit * 3;
		// Logo boxes are fractions of the tile they sit on: 60% of its width, and 17% (tile logo)
		// or 60% of its height. With 542×305 that is 325 wide and 51 or 183 high.
		tileLogoWidth = (int) (landscapeTileWidth * 0.6);
		tileLogoHeight = (int) (landscapeTileHeight * 0.17);
		tileLogoMaxHeight = tileLogoHeight;
		landscapeLogoWidth = (int) (landscapeTileWidth * 0.6);
		gridLogoWidth = (int) (gridTileWidth * 0.6);
		landscapeLogoHeight = (int) (landscapeTileHeight * 0.6);
		gridLogoHeight = (int) (gridTileHeight * 0.6);
		// The header bar is 150 design pixels high, and the navigation bar takes the same height.
		headerBarHeight = (int) (screenHeight * 150 / designHeight);
		navigationBarHeight = headerBarHeight;
		headerLogoHeight = (int) (screenHeight * 65 / designHeight);
		largeTileHalfWidth = largeTileWidth / 2;
		tileProgressOffset = (int) (screenHeight * 160 / designHeight);
		// In this layout each text's line height equals its text size, and both already include
		// the 1.2 factor: a design size of 28 becomes 33.
		tileLabelTextSize = (int) (screenHeight * 28 / designHeight * 1.2);
		tileLabelLineHeight = tileLabelTextSize;
		headerTextSize = (int) (screenHeight * 28 / designHeight * 1.2);
		headerLineHeight = headerTextSize;
		tileTitleTextSize = (int) (screenHeight * 32 / designHeight * 1.2);
		tileTitleLineHeight = tileTitleTextSize;
		tileLargeTitleTextSize = (int) (screenHeight * 80 / designHeight * 1.2);
		tileLargeTitleLineHeight = tileLargeTitleTextSize;
		tileInfoTextSize = (int) (screenHeight * 28 / designHeight * 1.2);
		tileInfoLineHeight = tileInfoTextSize;
		tileDetailTextSize = (int) (screenHeight * 35 / designHeight * 1.2);
		tileDetailLineHeight = tileDetailTextSize;
		tileIconSize = tileInfoLineHeight;
		tileProgressHeight = dpToPx(2.0F);
		tileProgressHeight += tileProgressHeight % 2;
		progressBarHeight = dpToPx(2.0F);
		progressBarHeight += progressBarHeight % 2;
		headerButtonWidth = (int) (screenWidth * 120 / designWidth);
		headerWideButtonWidth = (int) (screenWidth * 200 / designWidth);
		headerTitleTextSize = (int) (screenHeight * 40 / designHeight * 1.2);
		headerIconSize = (int) (screenHeight * 75 / designHeight);
		headerIconHeight = headerIconSize;
		tileSynopsisTextSize = (int) (screenHeight * 28 / designHeight * 1.2);
		tileSynopsisLineHeight = tileSynopsisTextSize;
		tileSubtitleTextSize = (int) (screenHeight * 36 / designHeight * 1.2);
		tileSubtitleLineHeight = tileSubtitleTextSize;
		tileBadgeTextSize = (int) (screenHeight * 36 / designHeight * 1.2);
		tileBadgeLineHeight = tileBadgeTextSize;
		tileRatingTextSize = (int) (screenHeight * 36 / designHeight * 1.2);
		tileRatingLineHeight = tileRatingTextSize;
		tileChannelTextSize = (int) (screenHeight * 50 / designHeight * 1.2);
		tileChannelLineHeight = tileChannelTextSize;

		// Stacks the parts under the tile image: logo, title line, info line and progress bar,
		// with one grid unit between parts and three at the bottom. With gridUnit 12, logo 51,
		// title 38, info 33 and a progress height of 4, the footer is 210.
		tileFooterHeight = gridUnit + tileLogoHeight + gridUnit + tileTitleTextSize + gridUnit + tileInfoTextSize
				+ gridUnit + tileProgressHeight + gridUnit * 3;
		gridCellWidth = gridTileWidth;
		// A grid cell is the tile image plus that footer. The image height here leaves out the
		// logo row and one grid unit.
		gridCellHeight = gridTileHeight + tileFooterHeight;
		gridCellImageHeight = gridCellHeight - tileLogoHeight - gridUnit;
		eventCellShortHeight = gridTileHeight + gridUnit + tileTitleTextSize + tileInfoTextSize + gridUnit * 3;
		eventCellHeight = gridTileHeight + gridUnit + tileLogoHeight + gridUnit + tileTitleTextSize + gridUnit
				+ tileInfoTextSize + gridUnit * 3;
		// The expanded image is 1.2 tiles high: 305 gives 366, and with the 210 footer the cell is
		// 576.
		expandedImageHeight = (int) (landscapeTileHeight * 1.2);
		expandedCellHeight = expandedImageHeight + tileFooterHeight;
		vodTileWidth = landscapeTileWidth;
		vodTileHeight = landscapeTileHeight + gridUnit + tileLogoHeight + gridUnit + tileTitleTextSize
				+ tileInfoTextSize + gridUnit / 2 + tileProgressHeight + gridUnit
				+ (int) (screenHeight * 90 / designHeight);
		recordingTileHeight = landscapeTileHeight + gridUnit + tileTitleTextSize + gridUnit + tileInfoTextSize
				+ gridUnit + tileProgressHeight + gridUnit * 3;
		vodLandscapeTileHeight = landscapeTileHeight + gridUnit + tileLogoHeight + gridUnit + tileTitleTextSize
				+ tileInfoTextSize + gridUnit / 2 + (int) (screenHeight * 20 / designHeight);
		// VOD tiles are portrait-shaped unless isVodContentLandscape() is true, so orientationMap
		// and ClientFlags.vodLandscape must be settled before the layout runs. Changing them later
		// leaves these sizes as they were.
		vodGridTileWidth = !isVodContentLandscape() ? portraitTileWidth : vodTileWidth;
		vodGridTileHeight = !isVodContentLandscape()
				? portraitTileHeight + gridUnit + tileLogoHeight + gridUnit + tileTitleTextSize + tileInfoTextSize
						+ gridUnit / 2 + (int) (screenHeight * 40 / designHeight)
				: vodLandscapeTileHeight;
		heroTileWidth = largeTileWidth;
		heroTileHeight = largeTileHeight;
		heroPosterWidth = largePosterWidth;
		heroPosterHeight = largePosterHeight;
		// A landscape tile plus a grid unit and one title line: 305 + 12 + 38 = 355.
		channelTileHeight = landscapeTileHeight + gridUnit + tileTitleTextSize;
		channelTileWidth = landscapeTileWidth;
		wideBannerWidth = bannerTileWidth;
		wideBannerHeight = bannerTileHeight;
		posterCellWidth = gridPosterWidth;
		posterCellHeight = gridPosterHeight + tileFooterHeight;
		categoryCellWidth = categoryTileWidth;
		categoryCellHeight = categoryTileHeight + gridUnit * 4;
		portraitDetailHeight = landscapeTileHeight + gridUnit + tileTitleTextSize + tileInfoTextSize + gridUnit / 2
				+ tileProgressHeight + gridUnit + tileSynopsisTextSize * 6;
		// 80% of the width, rounded: 2560 gives 2048.
		portraitPanelWidth = (int) (screenWidth * 0.8F + 0.5F);
		portraitInfoHeight = tileTitleTextSize + tileInfoTextSize + progressBarHeight + gridUnit / 2
				+ progressBarOffset;
		channelLogoWidth = channelLogoTileWidth;
		// Logo tile, half a grid unit, title, info, progress and four grid units, made even: 258 +
		// 6 + 38 + 33 + 4 + 48 = 387, which is raised to 388.
		channelRowHeight = channelLogoTileHeight + gridUnit / 2 + tileTitleTextSize + tileInfoTextSize
				+ tileProgressHeight + gridUnit * 4;
		channelRowHeight += channelRowHeight % 2;
		channelRowHeightAlt = channelRowHeight;
		// The hero row is the channel logo tile plus three grid units above and below it. With a
		// 258 tile and gridUnit 12 that is 330, and the content height comes back to 258.
		heroRowHeight = channelLogoTileHeight + gridUnit * 6;
		heroContentHeight = heroRowHeight - gridUnit * 6;
		heroArrowWidth = (int) (screenWidth * 72 / designWidth);
		heroArrowHeight = (int) (screenWidth * 80 / designWidth);
		heroIconSize = (int) (gridUnit * 2 * 1.2);
		// The hero image leaves room for an icon row and a grid unit above and below. Icons are 28
		// (24 × 1.2, truncated), so the image is 258 − 2 × 40 = 178, centred with a margin of 40,
		// which leaves 12 above the top icon row.
		heroImageHeight = channelLogoTileHeight - (heroIconSize + gridUnit) * 2;
		heroImageOffset = channelLogoTileHeight - heroIconSize;
		heroImageMargin = (channelLogoTileHeight - heroImageHeight) / 2;
		heroTopMargin = heroImageMargin - heroIconSize;
		heroBottomMargin = heroImageMargin - heroIconSize;
		heroTitleTextSize = (int) (screenHeight * 32 / designHeight * 1.2);
		heroTitleLineHeight = heroTitleTextSize;
		heroIconSpacing = heroIconSize;
		// The settings text here is 30 × 1.2 = 36 at scale 1.0, with a line height of the same
		// value.
		settingsTextSize = (int) (screenHeight * 30 / designHeight * 1.2);
		settingsLineHeight = settingsTextSize;
		settingsRowHeight = (int) (screenHeight * 45 / designHeight);
		settingsHeaderTextSize = (int) (screenHeight * 32 / designHeight * 1.2);
		eventTitleTextSize = (int) (screenHeight * 40 / designHeight * 1.2);
		eventTitleLineHeight = eventTitleTextSize;
		// Takes half the tile width, rounded, and then 70% of that, rounded: 542 gives 271.5 × 0.7
		// = 190.05, so 190.
		searchThumbnailWidth = (int) ((landscapeTileWidth * 0.5F + 0.5F) * 0.7F + 0.5F);
		searchFieldHeight = (int) (screenHeight * 100 / designHeight * 1.2);
		searchResultHeight = (int) (screenHeight * 100 / designHeight * 1.2);
		searchResultTitleSize = searchResultHeight;
		searchHintTextSize = (int) (screenHeight * 40 / designHeight * 1.2);
		searchHintLineHeight = searchHintTextSize;
		searchBarHeight = searchFieldHeight;
		searchBarWidth = searchFieldHeight;
		searchResultTextSize = (int) (screenHeight * 45 / designHeight * 1.2);
		searchResultLineHeight = searchResultTextSize;
		// The dock is rowHeight less tileMargin wide (380 − 60 = 320 at scale 1.0).
		// ClientFlags.tallDock makes it as tall as a large tile; otherwise it is 70 design pixels
		// high.
		dockWidth = rowHeight - tileMargin;
		dockContentHeight = ClientFlags.tallDock ? largeTileHeight : (int) (screenHeight * 70 / designHeight);
		dockHeight = dockContentHeight;
		dockTitleTextSize = (int) (screenHeight * 42 / designHeight * 1.2);
		dockTitleLineHeight = dockTitleTextSize;
		dockTitleFont = FontStyle.LIGHT;
		dockSubtitleTextSize = (int) (screenHeight * 30 / designHeight * 1.2);
		dockSubtitleLineHeight = dockSubtitleTextSize;
		dockSubtitleFont = FontStyle.BOLD;
		dockButtonHeight = (int) (screenHeight * 100 / designHeight);
		dockButtonTextSize = (int) (screenHeight * 30 / designHeight * 1.2);

		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		// LAYOUT FOR TV SCREEN
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

		playerHeight = (int) (screenHeight * 0.31F + 0.5F);
		// The player is 31% of the height with a 16:9 width: 1600 × 0.31 = 496, and 496 × 16/9
		// rounds to 882. It starts rowHeight in from the start edge.
		playerWidth = (int) (1.7777778F * playerHeight + 0.5F);
		playerLeftOffset = rowHeight;
		playerHeaderHeight = tileHeight;
		playerFullWidth = playerWidth;
		playerFullHeight = playerHeight;
		playerPosterHeight = playerHeight;
		playerPosterWidth = (int) (0.6666667F * playerPosterHeight + 0.5F);
		playerLogoWidth = (int) (landscapeTileWidth * 0.5F + 0.5F);
		playerThumbnailHeight = (int) (landscapeTileHeight * 0.4F);
		playerThumbnailWidth = (int) (landscapeTileWidth * 0.5F + 0.5F);
		playerIconSize = (int) (landscapeTileHeight * 0.5F + 0.5F);
		playerThumbnailMaxHeight = playerThumbnailHeight;
		playerInfoTextSize = (int) (screenHeight * 50 / designHeight * 1.2);
		playerInfoLineHeight = playerInfoTextSize;
		playerTitleTextSize = (int) (screenHeight * 70 / designHeight * 1.2);
		// Measured from the loaded typeface instead of being set equal to the text size, unlike
		// most line heights in this layout.
		playerTitleLineHeight = TextMeasurer.getLineHeight(playerTitleTextSize, getTypeface(playerTitleFont));
		playerTitleAreaHeight = playerTitleTextSize * 2 + gridUnit * 4;
		playerSubtitleTextSize = (int) (screenHeight * 30 / designHeight * 1.2);
		playerIconSize = (int) (screenHeight * 120 / designHeight * 1.2);
		playerSubtitleLineHeight = TextMeasurer.getLineHeight(playerSubtitleTextSize, getTypeface(playerSubtitleFont));
		playerIconLineHeight = TextMeasurer.getLineHeight(playerIconSize, getTypeface(playerIconFont));
		controlBarHeight = (int) (screenHeight * 70 / designHeight);
		controlButtonSize = (int) (screenHeight * 45 / designHeight);
		controlLabelHeight = controlBarHeight;
		controlLabelTextSize = (int) (screenHeight * 30 / designHeight * 1.2);
		// The unsubscribed label's pixel size is the typeface's line height for a 27-pixel design
		// base. createUnsubscribedTextView applies it as a pixel size.
		unsubscribedBaseSize = (int) (screenHeight * 27 / designHeight);
		unsubscribedTextSize = TextMeasurer.getLineHeight(unsubscribedBaseSize, getTypeface(unsubscribedFont));
		unsubscribedTextWidth = TextMeasurer.measureWidth(
				EventTextFormatter.getString(R.string.DIC_UNSUBSCRIBED).toUpperCase(), getTypeface(unsubscribedFont),
				tileLabelLineHeight);
		controlTitleTextSize = (int) (screenHeight * 30 / designHeight * 1.2);
		controlTitleLineHeight = controlTitleTextSize;
		controlTimeTextSize = (int) (screenHeight * 27 / designHeight * 1.2);
		controlTimeLineHeight = controlTimeTextSize;
		epgTextSize = (int) (screenHeight * 25 / designHeight * 1.2);
		epgLineHeight = epgTextSize;
		epgTimeTextSize = (int) (screenHeight * 23 / designHeight * 1.2);
		epgTimeLineHeight = epgTimeTextSize;
		// In this layout the overlays cover exactly the player.
		overlayWidth = playerWidth;
		overlayHeight = playerHeight;
		overlayButtonSize = controlButtonSize;
		overlayFooterHeight = (int) (screenHeight * 100 / designHeight);
		// The logo strip and the logo are both a fifth of the tile height, rounded: 305 gives 61.
		playerLogoStripHeight = (int) (landscapeTileHeight * 0.2 + 0.5);
		playerLogoHeight = (int) (landscapeTileHeight * 0.2 + 0.5);

		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		// LAYOUT FOR LOGIN SCREEN
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

		loginTextSize = (int) (screenHeight * 40 / designHeight * 1.2);
		loginLineHeight = loginTextSize;
		loginTitleTextSize = (int) (screenHeight * 80 / designHeight * 1.2);
		loginTitleLineHeight = loginTitleTextSize;
		// This size has no 1.2 factor, and its line height comes from the light typeface.
		loginFieldTextSize = (int) (screenHeight * 50 / designHeight);
		loginFieldLineHeight = TextMeasurer.getLineHeight(loginFieldTextSize, getTypeface(loginFieldFont));
		loginButtonHeight = (int) (screenHeight * 70 / designHeight);
		loginButtonTextSize = (int) (screenHeight * 50 / designHeight * 1.2);
		loginIconSize = (int) (screenHeight * 68 / designHeight * 1.2);
		loginLogoWidth = (int) (landscapeTileWidth * 0.5F + 0.5F);
		loginLogoHeight = (int) (landscapeTileHeight * 0.75F + 0.5F);
		loginFieldHeight = (int) (screenHeight * 68 / designHeight);
		loginLabelTextSize = (int) (screenHeight * 50 / designHeight * 1.2);
		loginLabelLineHeight = loginLabelTextSize;
		loginErrorTextSize = (int) (screenHeight * 45 / designHeight * 1.2);
		loginErrorLineHeight = loginErrorTextSize;

		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		// LAYOUT FOR PARENTAL LOCK SCREEN
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

		pinPanelWidth = screenWidth;
		pinSpacing = gridUnit * 2;
		pinImageWidth = (int) (landscapeTileWidth * 0.5F + 0.5F);
		pinImageWidth += pinImageWidth % 2;
		pinFieldHeight = (int) (screenHeight * 70 / designHeight);
		pinTextSize = (int) (screenHeight * 50 / designHeight * 1.2);
		pinLineHeight = pinTextSize;
		// A fifth of the width over two, made even, with a 16:9 height made even: 2560 / 2.5 =
		// 1024 by 576. With spacing 24 and digits of 50, the header below is 576 + 24 + 50 + 24 =
		// 674.
		pinPreviewWidth = (int) (screenWidth / 2.5F);
		pinPreviewWidth += pinPreviewWidth % 2;
		pinPreviewHeight = (int) (0.5625F * pinPreviewWidth + 0.5F);
		pinPreviewHeight += pinPreviewHeight % 2;
		// Based on the EPG text size, which is 30 at scale 1.0, so the message text is 36.
		pinMessageTextSize = (int) (epgTextSize * 1.2);
		pinMessageLineHeight = pinMessageTextSize;
		pinButtonHeight = controlBarHeight;
		pinButtonSize = controlButtonSize;
		pinTitleTextSize = playerTitleTextSize;
		pinTitleLineHeight = pinTitleTextSize;
		pinSubtitleTextSize = (int) (playerSubtitleTextSize * 1.2);
		pinSubtitleLineHeight = (int) (pinSubtitleTextSize * 1.2);
		pinDigitTextSize = (int) (screenHeight * 50 / designHeight);
		pinDigitLineHeight = pinDigitTextSize;
		// Each height builds on the one before it, so these lines must stay in this order: header,
		// then content, then the whole dialog.
		pinHeaderHeight = pinPreviewHeight + pinSpacing + pinDigitTextSize + pinSpacing;
		pinContentHeight = pinHeaderHeight + pinTitleTextSize + gridUnit + pinSubtitleTextSize + pinSpacing * 2;
		pinDialogWidth = pinPreviewWidth;
		// The dialog adds the buttons, one spacing, two message lines with their gaps and one more
		// title line to the content.
		pinDialogHeight = pinContentHeight + pinButtonHeight + pinSpacing + (pinMessageTextSize + gridUnit) * 2
				+ pinTitleTextSize + gridUnit;

		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		// LAYOUT FOR HELP SCREEN
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

		helpTextSize = (int) (screenHeight * 40 / designHeight * 1.2);
		helpLineHeight = helpTextSize;
		helpTitleTextSize = (int) (screenHeight * 50 / designHeight * 1.2);
		helpTitleLineHeight = helpTitleTextSize;
		helpFooterHeight = helpTitleTextSize;

		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		// CONTEXT PANE COMPONENTS
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

		contextPaneSpacing = gridUnit * 3;
		contextPaneIconSize = (int) (screenHeight * 33 / designHeight);
		contextPaneTextSize = (int) (screenHeight * 33 / designHeight * 1.2);
		contextPaneLineHeight = searchResultTextSize;
		// Rows are 1.2 search results high: 120 × 1.2 = 144 at scale 1.0.
		contextPaneRowHeight = (int) (searchResultHeight * 1.2);
		contextPaneRowHeightAlt = contextPaneRowHeight;
		contextPaneHeaderHeight = tileHeight;
		contextPaneHeaderContentHeight = contextPaneHeaderHeight - gridUnit * 2;
		detailImageHeight = contextPaneHeaderHeight;
		// A 16:9 image as tall as the pane header.
		detailImageWidth = (int) (1.7777778F * detailImageHeight + 0.5F);
		detailHeaderHeight = (int) (screenHeight * 130 / designHeight);
		detailPanelWidth = (int) (screenWidth * 0.25F + 0.5F);
		detailTitleTextSize = (int) (screenHeight * 45 / designHeight * 1.2);
		detailSubtitleTextSize = (int) (screenHeight * 50 / designHeight * 1.2);
		// getUsableWidth comes from the base class; the synopsis takes 35% of it, rounded.
		detailSynopsisWidth = (int) (getUsableWidth() * 0.35F + 0.5F);
		detailSynopsisTextSize = (int) (screenHeight * 45 / designHeight * 1.2);
		detailButtonHeight = (int) (screenHeight * 70 / designHeight * 1.2);
		detailButtonTextSize = (int) (screenHeight * 30 / designHeight * 1.2);
		detailRowHeight = (int) (screenHeight * 60 / designHeight);
		detailLabelTextSize = (int) (screenHeight * 45 / designHeight * 1.2);
		detailSpacing = gridUnit * 3;
		detailLeftMargin = tileMargin;
		detailColumnWidth = detailPanelWidth;
		// Columns from the start edge: the tile margin, the detail panel (a quarter of the width,
		// 640), a grid unit, and then the content up to the end margin. At 2560 that leaves 2560 −
		// 700 − 12 − 60 = 1788, starting at 712.
		detailContentWidth = screenWidth - (detailLeftMargin + detailColumnWidth) - gridUnit - tileMargin;
		detailContentOffset = detailLeftMargin + detailColumnWidth + gridUnit;
		episodeInfoTextSize = (int) (screenHeight * 37 / designHeight);
		episodeDetailTextSize = (int) (screenHeight * 32 / designHeight * 1.2);
		episodeDividerHeight = dpToPx(2.0F);
		episodeProgressHeight = dpToPx(2.0F);
		episodeTitleTextSize = (int) (screenHeight * 45 / designHeight * 1.2);
		episodeTextSize = (int) (screenHeight * 35 / designHeight * 1.2);
		episodeContentWidth = detailContentWidth;
		// The integer division comes first: 2560 / 3 = 853, and times 2 gives 1706 rather than
		// 1706.67.
		episodeListWidth = screenWidth / 3 * 2;
		episodeRowHeight = (int) (screenHeight * 90 / designHeight);
		episodeTitleHeight = episodeRowHeight;
		// The episode list's top padding is a title row plus two grid units: 90 + 24 = 114.
		episodeTopPadding = episodeTitleHeight + gridUnit * 2;
		episodeBottomPadding = 0;
		detailThirdWidth = detailContentWidth / 3;
		detailThirdWidthAlt = detailContentWidth / 3;
		detailHeaderTextSize = (int) (screenHeight * 48 / designHeight);
		detailSubheaderTextSize = (int) (screenHeight * 36 / designHeight);
		detailDividerHeight = episodeDividerHeight;
		detailInfoTextSize = episodeTitleTextSize;
		shopPanelWidth = (int) (screenHeight * 330 / designHeight);
		shopRowHeight = (int) (screenHeight * 90 / designHeight);
		shopTextSize = (int) (screenHeight * 45 / designHeight * 1.2);
		shopRowHeightAlt = shopRowHeight;
		shopTextSizeAlt = shopTextSize;

		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		// CONTENT FILTER MODEL LABEL LAYOUT
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

		filterBarHeight = tileHeight;
		filterBarContentHeight = filterBarHeight - gridUnit * 2;
		filterLabelSpacing = (int) (screenHeight * 20 / designHeight);
		// Integer arithmetic keeps the 50:18 ratio to the spacing: 20 × 50 / 18 = 55.
		filterLabelWidth = filterLabelSpacing * 50 / 18;
		filterLabelBorder = dpToPx(2.0F);
		filterLabelBorder += filterLabelBorder % 2;
		filterLabelPadding = filterLabelSpacing * 2;
		// Filter text sizes follow the overlay height, which in this layout is the player height,
		// so overlayHeight must be set before these lines. 496 / 6 rounds to 83.2, and × 1.2 =
		// 99.8 gives 99; the header, from 496 / 5, gives 119.
		filterItemTextSize = (int) ((overlayHeight / 6.0F + 0.5F) * 1.2);
		filterItemLineHeight = filterItemTextSize;
		filterHeaderTextSize = (int) ((overlayHeight / 5.0F + 0.5F) * 1.2);
		filterHeaderLineHeight = filterHeaderTextSize;
		filterTitleTextSize = (int) (screenHeight * 30 / designHeight);
		filterTitleLineHeight = (int) (filterTitleTextSize * 1.2);
		// Uses filterHeaderTextSize, so this line must come after it: 1600 − 1.5 × 119 = 1421.5,
		// which gives 1421.
		pinPanelHeight = (int) (sidePanelHeight - 1.5F * filterHeaderTextSize);
		filterTileMaxWidth = (int) (screenWidth * 0.25F + 0.5F);
		filterPanelOffset = 0;
		filterRowTextSize = (int) (screenHeight * 35 / designHeight * 1.2);
		filterRowSubtextSize = (int) (screenHeight * 25 / designHeight * 1.2);

		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		// CAROUSEL
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

		carouselWidth = (int) (0.33F * getUsableWidth());
		// The carousel is a third of the base class's usable width and three quarters of its
		// usable height.
		carouselHeight = (int) (0.75F * getUsableHeight());
		carouselTextSize = (int) (screenHeight * 35 / designHeight * 1.2);
		carouselLineHeight = carouselTextSize;
		carouselSubtextSize = (int) (screenHeight * 30 / designHeight * 1.2);
		carouselSubtextLineHeight = carouselSubtextSize;
		carouselItemTextSize = carouselTextSize;
		carouselItemLineHeight = (int) (carouselItemTextSize * 1.2);
		carouselItemHeight = carouselItemTextSize;
		channelTileMainHeight = (int) (screenHeight * 180 / designHeight);
		// At scale 1.0 the main tile is 180 high and 90 wide, the logo 135, the list rows 36, and
		// the column gap 21.
		channelTileMainWidth = (int) (channelTileMainHeight * 0.5F + 0.5F);
		channelTileMainLogoWidth = (int) (channelTileMainWidth * 1.5F);
		channelListRowHeight = (int) (channelTileMainWidth / 2.5F);
		channelListColumnGap = (int) (channelListRowHeight * 0.6F);
		profileWidgetWidth = screenWidth / 3;
		widgetWidth = screenWidth / 5;
		widgetSpacing = gridUnit * 5;
		widgetHeaderHeight = (int) (screenHeight * 70 / designHeight);
		widgetHeight = (int) (screenHeight * 210 / designHeight);
		inputHintFont = FontStyle.LIGHT;
		drawerFont = FontStyle.LIGHT;
		widgetTitleHeight = tileHeightAlt;
		inputTextSize = (int) (screenHeight * 40 / designHeight * 1.2);
		// The hint text is two thirds of the input text: 48 / 1.5 = 32.
		inputHintTextSize = (int) (inputTextSize / 1.5);

		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		// DRAWER (PLAYBACK MODE)
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

		drawerHeight = (int) (screenHeight * 100 / designHeight);
		// The drawer starts rowHeight in from the start edge, the same offset as the player.
		drawerTextSize = (int) (screenHeight * 45 / designHeight * 1.2);
		drawerLeftMargin = rowHeight;
		drawerRightMargin = 0;
		drawerSpacing = gridUnit * 5;

		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		// MOSAIC OFFSETS
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

		mosaicTitleTextSize = (int) (tileHeight / 2 * 1.2);
		// tileHeight / 2 and tileHeight / 3 are integer divisions done before the 1.2 factor: a
		// tile of 100 gives 60 and 39.
		mosaicTitleLineHeight = TextMeasurer.getLineHeight(mosaicTitleTextSize, getTypeface(mosaicTitleFont));
		mosaicSubtitleTextSize = (int) (tileHeight / 3 * 1.2);
		mosaicSubtitleLineHeight = TextMeasurer.getLineHeight(mosaicSubtitleTextSize, getTypeface(mosaicTitleFont));
		mosaicInfoTextSize = (int) (tileHeight / 2 * 1.2);
		mosaicInfoLineHeight = TextMeasurer.getLineHeight(mosaicInfoTextSize, getTypeface(mosaicInfoFont));
		mosaicDetailTextSize = (int) (tileHeight / 2 * 1.2);
		mosaicDetailLineHeight = TextMeasurer.getLineHeight(mosaicDetailTextSize, getTypeface(mosaicDetailFont));

		// A raw pixel count that is not scaled with the screen; the vertical layout uses 100.
		notificationAnimationDistance = 150;

		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		// REMINDER LIST SETTINGS
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

		reminderItemFont = FontStyle.REGULAR;
		// The list is 60% of the width, and its maximum height is one and a half times its base
		// height.
		reminderListWidth = (int) (screenWidth * 0.6F);
		reminderListHeight = Math.max((int) (getUsableHeight() * 0.3F),
				tileHeight + gridUnit * 2 + reminderItemTextSize * 3 + gridUnit + reminderButtonHeight + gridUnit);
		reminderListMaxHeight = (int) (reminderListHeight * 1.5F);
		reminderItemTextSize = (int) (screenHeight * 42 / designHeight * 1.2);
		reminderItemLineHeight = TextMeasurer.getLineHeight(reminderItemTextSize, getTypeface(reminderItemFont));
		reminderHeaderTextSize = (int) (screenHeight * 60 / designHeight * 1.2);
		reminderInfoTextSize = (int) (screenHeight * 40 / designHeight * 1.2);
		reminderButtonHeight = (int) (screenHeight * 70 / designHeight);
		reminderSpacing = gridUnit;
		reminderHeaderHeight = (int) (screenHeight * 50 / designHeight);

		// Runs after gridUnit, headerBarHeight and dividerColor are settled, because it copies
		// them.
		layoutForGuides();

		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		// LAYOUT FOR FEATURED SCREEN
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

		featuredTitleTextSize = (int) (screenHeight * 70 / designHeight * 1.2);
		featuredTitleLineHeight = TextMeasurer.getLineHeight(featuredTitleTextSize, getTypeface(featuredTitleFont));
		featuredSubtitleTextSize = (int) (screenHeight * 55 / designHeight * 1.2);
		featuredSubtitleLineHeight = TextMeasurer.getLineHeight(featuredSubtitleTextSize,
				getTypeface(featuredSubtitleFont));
		featuredDetailTextSize = (int) (screenHeight * 70 / designHeight * 1.2);
		featuredDetailLineHeight = TextMeasurer.getLineHeight(featuredDetailTextSize, getTypeface(featuredDetailFont));

		// true selects the horizontal settings arrangement.
		layoutForSettings(true);

		// Popups take two thirds of the usable area in each direction, using integer arithmetic,
		// with padding of an eighth of their width and a fifteenth of their height.
		popupHeight = getUsableHeight() * 2 / 3;
		popupWidth = getUsableWidth() * 2 / 3;
		popupHorizontalPadding = popupWidth / 8;
		popupVerticalPadding = popupHeight / 15;

		notificationHeight = (int) (screenHeight * 150 / designHeight);

		// This order is required: layoutTitles measures the titleTextSize set by
		// layoutForVideoOverlays, and layoutForDialogs reads titleLineHeight and loginLogoWidth.
		layoutForVideoOverlays();
		layoutTitles();
		layoutForDialogs();

		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		// LAYOUT FOR THE ACTION MENU (ActionMenuDetailScreen)
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

		sideMargin = tileMargin;
		// The action menu's margins reuse the tile margin and the grid unit.
		smallMargin = gridUnit;
		// The poster (or the video) sits in the middle, below the header: the information column
		// on its left, the cast on its right.
		videoLeft = (int) (screenWidth * 0.3F);
		videoTop = headerBarHeight;
		videoTopOffset = statusBarHeight;
		// The poster area is 40% of the width at 16:9, which is 1024×576 at 2560 wide. The
		// portrait poster keeps that height at 2:3 and is 576 / 1.5 = 384 wide.
		posterWidthLandscape = (int) (screenWidth * 0.4F);
		posterHeightLandscape = (int) (posterWidthLandscape * 0.5625F + 0.5F);
		posterHeightPortrait = posterHeightLandscape;
		posterWidthPortrait = (int) (posterHeightPortrait / 1.5F + 0.5F);
		// Badges are 40-pixel squares at scale 1.0.
		badgeHeight = (int) (screenHeight * 40 / designHeight);
		badgeWidth = badgeHeight;
		headerRowHeight = (int) (screenHeight * 80 / designHeight);
		bottomRowHeight = badgeHeight;
		iconRowHeight = headerRowHeight;
		titleEndMargin = sideMargin;
		genresHeight = (int) (screenHeight * 70 / designHeight);
		detailsTextSize = (int) (screenHeight * 28 / designHeight * 1.2);
		// The series, info, synopsis, cast and read-more lines share one text size (28 × 1.2 = 33
		// at scale 1.0), but each line height is measured with its own typeface.
		seriesLineHeight = TextMeasurer.getLineHeight(detailsTextSize, getTypeface(detailsFont));
		// The event title above the series line takes two lines.
		detailsHeight = eventTitleLineHeight * 2;
		infoTextSize = detailsTextSize;
		infoLineHeight = TextMeasurer.getLineHeight(infoTextSize, getTypeface(infoFont));
		synopsisTextSize = detailsTextSize;
		synopsisLineHeight = TextMeasurer.getLineHeight(synopsisTextSize, getTypeface(synopsisFont));
		castTextSize = detailsTextSize;
		castLineHeight = TextMeasurer.getLineHeight(castTextSize, getTypeface(castValueFont));
		readMoreTextSize = detailsTextSize;
		readMoreHeight = TextMeasurer.getLineHeight(readMoreTextSize, getTypeface(readMoreFont));
		relatedListHeight = landscapeTileHeight;
		relatedListTitleHeight = headerLineHeight;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// LAYOUT METRICS FOR PORTRAIT MODE
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private static void layoutForPortrait() {
		// The pixel pair is swapped compared with the horizontal layout. The panels below take
		// their width from this value and their height from screenWidth.
		screenWidthPx = displayMetrics.heightPixels;
		screenHeightPx = displayMetrics.widthPixels;

		// When the metrics' width is displaySize's shorter side, the full height is the longer
		// side less both bars; otherwise only the status bar is subtracted. The vertical examples
		// below assume 1440×2560 with no bars: screenWidth 1440, screenHeight 2560, scale 1.0.
		if (displaySize != null && Math.min(displaySize.y, displaySize.x) == displayMetrics.widthPixels) {
			fullScreenHeight = Math.max(displaySize.y, displaySize.x);
			screenHeight = fullScreenHeight - statusBarHeight - navBarHeight;

		} else {
			fullScreenHeight = screenHeight;
			screenHeight = fullScreenHeight - statusBarHeight;
		}

		// A 1440×2560 design, with the height again reduced by the bars.
		designHeight = 2560 - statusBarHeight - navBarHeight;
		designWidth = 1440.0;

		// Panels are sized from the swapped pair. overlayPanelHeight also drives
		// channelLogoTileHeight below.
		panelWidth = screenWidthPx - navBarWidth;
		panelHeight = screenWidth;
		sidePanelWidth = screenWidthPx - navBarWidth;
		sidePanelHeight = screenWidth - statusBarHeight;
		dialogPanelWidth = screenWidthPx - navBarWidth;
		dialogPanelHeight = screenWidth - statusBarHeight;
		overlayPanelWidth = screenWidthPx - navBarWidth;
		overlayPanelHeight = screenWidth - statusBarHeight;

		// A quarter of the height, which is 640 at 2560. The grid gap is three units here, against
		// two in the horizontal layout.
		sectionSize = screenHeight / 4;
		rowCount = 2;
		gridUnit = (int) (screenHeight * 12 / designHeight);
		gridUnit += gridUnit % 2;
		gridGap = gridUnit * 3;

		// At scale 1.0: tile 150, margin 36, small height 84, tileWidthA 86 (72 × 1.2, truncated)
		// and tileWidthC 40.
		tileHeight = (int) (screenHeight * 150 / designHeight);
		tileMargin = (int) (screenHeight * 36 / designHeight);
		rowHeight = 0;
		smallHeight = (int) (screenHeight * 84 / designHeight);
		tileHeightAlt = tileHeight;
		tileWidthA = (int) (screenHeight * 72 / designHeight * 1.2);
		tileWidthB = (int) (screenHeight * 68 / designHeight * 1.2);
		tileWidthC = (int) (screenHeight * 40 / designHeight);
		// scaleByOrientation(8) uses the vertical factor 3.84: 2560 × 30.72 / 2560 = 30.72, which
		// gives 30.
		tileWidthD = scaleByOrientation(8);
		teaserHeight = tileHeight;
		teaserTextSize = (int) (screenHeight * 68 / designHeight * 1.2);
		bannerHeight = tileHeight;
		bannerTextSize = (int) (screenHeight * 72 / designHeight * 1.2);
		// Six columns across the width inside both margins, floored: (1440 − 72) / 6 = 228.
		teaserColumnWidth = (int) Math.floor((screenWidth - tileMargin * 2) / 6.0F);
		// The tile height less tileWidthC and a grid unit: 150 − 52 = 98.
		teaserRowOffset = tileHeight - (tileWidthC + gridUnit);
		teaserRowHeight = tileHeight + gridUnit * 2;
		// The event image is the width over 2.5, rounded: 1440 gives 576.
		eventImageWidth = (int) (screenWidth / 2.5F + 0.5F);
		eventDividerWidth = dpToPx(1.0F);

		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		// LAYOUT FOR GRIDS & LISTS
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

		landscapeTileWidth = (int) ((screenWidth - tileMargin - gridUnit) / 1.74F + 0.5F);
		// 1.74 landscape tiles fit after one margin and a grid unit: (1440 − 36 − 12) / 1.74 =
		// 800, which is even, with a height of 450.
		landscapeTileWidth += landscapeTileWidth % 2;
		landscapeTileHeight = (int) (landscapeTileWidth * 0.5625F + 0.5F);
		// 3.22 poster tiles fit after one margin: 1404 / 3.22 = 436.0, which is even, with a 3:2
		// height of 654.
		portraitTileWidth = (int) ((screenWidth - tileMargin) / 3.22F + 0.5F);
		portraitTileWidth += portraitTileWidth % 2;
		portraitTileHeight = (int) (1.5F * portraitTileWidth + 0.5F);
		// The large tile spans the screen: 1440 × 810.
		largeTileWidth = screenWidth;
		largeTileHeight = (int) (largeTileWidth * 0.5625F + 0.5F);
		largePosterHeight = largeTileHeight;
		largePosterWidth = (int) (0.6666667F * largePosterHeight + 0.5F);
		// Two grid tiles per row between the margins, with two grid units: (1440 − 72 − 24) / 2 =
		// 672 by 378. Posters go four per row: (1440 − 72 − 48) / 4 = 330 by 495.
		gridTileWidth = (int) ((screenWidth - tileMargin * 2 - gridUnit * 2) / 2.0F);
		gridTileHeight = (int) (gridTileWidth * 0.5625F);
		gridPosterWidth = (int) ((screenWidth - tileMargin * 2 - gridUnit * 4) / 4.0F);
		gridPosterHeight = (int) (1.5F * gridPosterWidth);
		// 1440 / 2.29 gives a width of 628, and 628 / 2.26 a height of 277.
		bannerTileWidth = (int) (screenWidth / 2.29F);
		bannerTileHeight = (int) (bannerTileWidth / 2.26F);
		categoryTileWidth = (int) ((screenWidth - tileMargin * 2 - gridUnit * 2) / 2.0F);
		categoryTileHeight = (int) (categoryTileWidth / 2.26F);
		// Based on overlayPanelHeight, the screen width less the status bar; 1440 / 6.2 rounds to
		// 232 when there is no bar. Both fields are set again further down from eventImageWidth.
		channelLogoTileHeight = (int) (overlayPanelHeight / 6.2F + 0.5F);
		channelLogoTileWidth = (int) (1.7777778F * channelLogoTileHeight + 0.5F);
		channelLogoTileWidth += channelLogoTileWidth % 2;
		tileBorderWidth = dpToPx(1.0F);
		tileBorderWidth += tileBorderWidth % 2;
		scrollerHeight = gridUnit * 3;
		tileLogoWidth = (int) (landscapeTileWidth * 0.6);
		tileLogoHeight = (int) (landscapeTileHeight * 0.17);
		tileLogoMaxHeight = tileLogoHeight;
		landscapeLogoWidth = (int) (landscapeTileWidth * 0.6);
		gridLogoWidth = (int) (gridTileWidth * 0.6);
		landscapeLogoHeight = (int) (landscapeTileHeight * 0.6);
		gridLogoHeight = (int) (gridTileHeight * 0.6);
		headerBarHeight = (int) (screenHeight * 198 / designHeight);
		navigationBarHeight = headerBarHeight;
		headerLogoHeight = (int) (screenHeight * 80 / designHeight);
		heroArrowHeight = (int) (screenWidth * 100 / designWidth);
		largeTileHalfWidth = largeTileWidth / 2;
		tileProgressOffset = (int) (screenHeight * 160 / designHeight);
		tileLabelTextSize = (int) (screenHeight * 28 / designHeight * 1.2);
		tileLabelLineHeight = tileLabelTextSize;
		headerTextSize = (int) (screenHeight * 28 / designHeight);
		headerLineHeight = (int) (screenHeight * 50 / designHeight * 1.2);
		tileTitleTextSize = (int) (screenHeight * 63 / designHeight);
		tileTitleLineHeight = (int) (screenHeight * 45 / designHeight * 1.2);
		tileLargeTitleTextSize = (int) (screenHeight * 86 / designHeight);
		tileLargeTitleLineHeight = (int) (screenHeight * 72 / designHeight * 1.2);
		tileInfoTextSize = (int) (screenHeight * 54 / designHeight);
		tileInfoLineHeight = (int) (screenHeight * 45 / designHeight * 1.2);
		tileIconSize = tileInfoLineHeight;
		tileDetailTextSize = (int) (screenHeight * 63 / designHeight);
		tileDetailLineHeight = (int) (screenHeight * 45 / designHeight * 1.2);
		tileProgressHeight = dpToPx(2.0F);
		tileProgressHeight += tileProgressHeight % 2;
		progressBarHeight = dpToPx(2.0F);
		progressBarHeight += progressBarHeight % 2;
		headerButtonWidth = (int) (screenWidth * 132 / designWidth);
		headerWideButtonWidth = (int) (screenWidth * 252 / designWidth);
		headerTitleTextSize = (int) (screenHeight * 50 / designHeight * 1.2);
		headerIconSize = (int) (screenHeight * 100 / designHeight);
		headerIconHeight = (int) (screenHeight * 75 / designHeight);
		tileSynopsisTextSize = (int) (screenHeight * 28 / designHeight * 1.2);
		tileSynopsisLineHeight = tileSynopsisTextSize;
		tileSubtitleTextSize = (int) (screenHeight * 46 / designHeight * 1.2);
		tileSubtitleLineHeight = tileSubtitleTextSize;
		tileBadgeTextSize = (int) (screenHeight * 46 / designHeight * 1.2);
		tileBadgeLineHeight = tileBadgeTextSize;
		tileRatingTextSize = (int) (screenHeight * 46 / designHeight * 1.2);
		tileRatingLineHeight = tileRatingTextSize;
		tileChannelTextSize = (int) (screenHeight * 50 / designHeight * 1.2);
		tileChannelLineHeight = tileChannelTextSize;

		eventCellTitleSize = (int) (screenHeight * 45 / designHeight * 1.2);
		eventCellTitleHeight = tileTitleTextSize;
		// Cell heights stack the grid tile, the title and a second line (the cell title, the info
		// line, or the logo followed by the title and info), with a grid unit between parts and
		// four at the bottom. Example for the short cell: 378 + 12 + 63 + 12 + 54 + 48 = 567.
		eventCellTallHeight = gridTileHeight + gridUnit + tileTitleTextSize + gridUnit + eventCellTitleHeight
				+ gridUnit * 4;
		eventCellShortHeight = gridTileHeight + gridUnit + tileTitleTextSize + gridUnit + tileInfoTextSize
				+ gridUnit * 4;
		eventCellHeight = gridTileHeight + gridUnit + tileLogoHeight + gridUnit + tileTitleTextSize + gridUnit
				+ tileInfoTextSize + gridUnit * 4;
		tileFooterHeight = gridUnit + tileLogoHeight + gridUnit + tileTitleTextSize + gridUnit + tileInfoTextSize
				+ gridUnit + tileProgressHeight + gridUnit * 3;
		expandedImageHeight = (int) (landscapeTileHeight * 1.2);
		expandedCellHeight = expandedImageHeight + tileFooterHeight;
		vodTileWidth = landscapeTileWidth;
		// At scale 1.0: 450 + 12 + 63 + 54 + 6 + 4 + 12 + 82 = 683, with a progress height of 4.
		vodTileHeight = landscapeTileHeight + gridUnit + tileTitleTextSize + tileInfoTextSize + gridUnit / 2
				+ tileProgressHeight + gridUnit + (int) (screenHeight * 82 / designHeight);
		recordingTileHeight = landscapeTileHeight + gridUnit + tileTitleTextSize + gridUnit + tileInfoTextSize
				+ gridUnit * 2 + tileProgressHeight + gridUnit * 3;
		vodLandscapeTileHeight = landscapeTileHeight + gridUnit + tileLogoHeight + gridUnit + tileTitleTextSize
				+ tileInfoTextSize + gridUnit / 2 + (int) (screenHeight * 60 / designHeight);
		gridCellWidth = gridTileWidth;
		gridCellHeight = gridTileHeight + tileFooterHeight;
		gridCellImageHeight = gridCellHeight - tileLogoHeight - gridUnit;
		vodGridTileWidth = !isVodContentLandscape() ? portraitTileWidth : vodTileWidth;
		vodGridTileHeight = !isVodContentLandscape()
				? portraitTileHeight + gridUnit + tileLogoHeight + gridUnit + tileTitleTextSize + tileInfoTextSize
						+ gridUnit / 2 + (int) (screenHeight * 60 / designHeight)
				: vodLandscapeTileHeight;
		heroTileWidth = largeTileWidth;
		heroTileHeight = largeTileHeight;
		heroPosterWidth = largePosterWidth;
		heroPosterHeight = largePosterHeight;
		channelTileHeight = landscapeTileHeight + gridUnit + tileTitleTextSize;
		channelTileWidth = landscapeTileWidth;
		wideBannerWidth = bannerTileWidth;
		wideBannerHeight = bannerTileHeight;
		posterCellWidth = gridPosterWidth;
		posterCellHeight = gridPosterHeight + tileFooterHeight;
		categoryCellWidth = categoryTileWidth;
		categoryCellHeight = categoryTileHeight + gridUnit * 4;
		portraitDetailHeight = landscapeTileHeight + gridUnit + tileTitleTextSize + tileInfoTextSize + gridUnit / 2
				+ tileProgressHeight + gridUnit + tileSynopsisTextSize * 6;
		// A ninth of the large tile height: 810 / 9 = 90.
		tileCornerRadius = largeTileHeight / 9;
		portraitPanelWidth = (int) (panelWidth * 0.8F + 0.5F);
		portraitInfoHeight = tileTitleTextSize + tileInfoTextSize + progressBarHeight + gridUnit / 2
				+ progressBarOffset;
		channelLogoWidth = channelLogoTileWidth;
		channelRowHeight = channelLogoTileHeight + gridUnit / 2 + tileTitleTextSize + tileInfoTextSize
				+ tileProgressHeight + gridUnit * 4;
		channelRowHeight += channelRowHeight % 2;
		heroRowHeight = channelLogoTileHeight;
		channelRowHeightAlt = channelRowHeight;
		// eventImageWidth is 576 here. 150 × 1.8 + 0.6 gives a height of 270, and the hero sizes
		// take half of each (288 and 135).
		eventImageHeight = (int) (tileHeight * 1.8F + 0.6F);
		heroContentHeight = (int) (eventImageWidth * 0.5F + 0.5F);
		heroImageHeight = (int) (eventImageHeight * 0.5F + 0.5F);
		// Hero icons are fractions of tileWidthA (86): an icon of 55, spacing of 60 and a large
		// icon of 64.
		heroIconSize = (int) (tileWidthA * 0.65F);
		heroIconSpacing = (int) (tileWidthA * 0.7F);
		heroIconLargeSize = (int) (tileWidthA * 0.75F);
		// The channel logo tile is recomputed from the event image: 576 − 48 = 528 by 297.
		// channelLogoWidth, channelRowHeight and heroRowHeight were computed above from the
		// earlier values and keep them.
		channelLogoTileWidth = eventImageWidth - gridUnit * 4;
		channelLogoTileHeight = (int) (channelLogoTileWidth / 1.7777778F);
		heroTitleTextSize = (int) (screenHeight * 45 / designHeight * 1.2);
		heroTitleLineHeight = heroTitleTextSize;
		// Badges are the badge text size and line height scaled by 1.2 and rounded.
		channelBadgeWidth = (int) (tileBadgeTextSize * 1.2 + 0.5);
		channelBadgeHeight = (int) (tileBadgeLineHeight * 1.2 + 0.5);
		searchThumbnailWidth = (int) ((landscapeTileWidth * 0.5F + 0.5F) * 0.7F + 0.5F);
		searchFieldHeight = (int) (screenHeight * 100 / designHeight * 1.2);
		searchResultHeight = (int) (screenHeight * 100 / designHeight * 1.2);
		searchResultTitleSize = (int) (screenHeight * 72 / designHeight * 1.2);
		searchHintTextSize = (int) (screenHeight * 40 / designHeight * 1.2);
		searchHintLineHeight = searchHintTextSize;
		searchBarHeight = searchFieldHeight;
		searchBarWidth = searchFieldHeight;
		searchResultTextSize = (int) (screenHeight * 45 / designHeight * 1.2);
		searchResultLineHeight = searchResultTextSize;
		unsubscribedBaseSize = (int) (screenHeight * 60 / designHeight);
		unsubscribedTextSize = TextMeasurer.getLineHeight(unsubscribedBaseSize, getTypeface(unsubscribedFont));
		unsubscribedTextWidth = TextMeasurer.measureWidth(
				EventTextFormatter.getString(R.string.DIC_UNSUBSCRIBED).toUpperCase(), getTypeface(unsubscribedFont),
				tileLabelLineHeight);
		// The dock spans the width. Its height is the content band plus a large tile: 160 + 810 =
		// 970.
		dockWidth = screenWidth;
		dockContentHeight = (int) (screenHeight * 160 / designHeight);
		// dockHeight includes the large tile here, while the horizontal layout sets it equal to
		// the content height.
		dockHeight = dockContentHeight + largeTileHeight;
		dockTitleTextSize = (int) (screenHeight * 100 / designHeight);
		dockTitleLineHeight = (int) (screenHeight * 60 / designHeight * 1.2);
		dockSubtitleTextSize = dockTitleTextSize;
		dockSubtitleLineHeight = (int) (screenHeight * 40 / designHeight * 1.2);
		dockButtonHeight = (int) (screenHeight * 100 / designHeight);
		dockButtonTextSize = (int) (screenHeight * 60 / designHeight * 1.2);
		shopRowHeight = (int) (screenHeight * 130 / designHeight);
		shopTextSize = (int) (screenHeight * 60 / designHeight * 1.2);
		shopRowHeightAlt = shopRowHeight;
		shopTextSizeAlt = shopTextSize;

		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		// LAYOUT FOR TV SCREEN
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

		playerWidth = screenWidth;
		// The player spans the width at 16:9 (1440 × 810), with no left offset and no header.
		playerHeight = (int) (playerWidth * 0.5625F + 0.5F);
		playerLeftOffset = 0;
		playerHeaderHeight = 0;
		playerFullWidth = playerWidth;
		playerFullHeight = playerHeight;
		playerPosterHeight = playerHeight;
		playerPosterWidth = (int) (0.6666667F * playerPosterHeight + 0.5F);
		playerLogoWidth = (int) (landscapeTileWidth * 0.5F + 0.5F);
		playerThumbnailHeight = (int) (landscapeTileHeight * 0.4F + 0.5F);
		playerThumbnailWidth = (int) (landscapeTileWidth * 0.5F + 0.5F);
		playerIconSize = (int) (landscapeTileHeight * 0.4F + 0.5F);
		playerIconLineHeight = playerIconSize;
		playerTitleTextSize = (int) (screenHeight * 160 / designHeight * 1.2);
		// Half the title text size: 160 × 1.2 = 192, so 96. The title area below holds two title
		// sizes plus four grid units, 432.
		playerTitleLineHeight = playerTitleTextSize / 2;
		playerTitleAreaHeight = playerTitleTextSize * 2 + gridUnit * 4;
		playerSubtitleTextSize = (int) (screenHeight * 60 / designHeight * 1.2);
		playerSubtitleLineHeight = playerSubtitleTextSize;
		controlBarHeight = (int) (screenHeight * 120 / designHeight);
		controlButtonSize = (int) (screenHeight * 68 / designHeight);
		controlLabelHeight = controlBarHeight;
		controlLabelTextSize = (int) (screenHeight * 50 / designHeight * 1.2);
		controlTitleTextSize = (int) (screenHeight * 60 / designHeight * 1.2);
		controlTitleLineHeight = controlTitleTextSize;
		controlTimeTextSize = (int) (screenHeight * 60 / designHeight * 1.2);
		controlTimeLineHeight = controlTimeTextSize;
		epgTextSize = (int) (screenHeight * 60 / designHeight * 1.2);
		epgLineHeight = epgTextSize;
		playerThumbnailMaxHeight = playerThumbnailHeight;
		// The logo strip is 100 design pixels here, and the logo height matches it.
		playerLogoStripHeight = (int) (screenHeight * 100 / designHeight);
		playerLogoHeight = playerLogoStripHeight;
		// Overlays sit inside the player at 89% of its width and 93% of its height (1281×753),
		// with a 7% margin of 100.
		overlayWidth = (int) (playerWidth * 0.89F);
		overlayHeight = (int) (playerHeight * 0.93F);
		overlayMargin = (int) (playerWidth * 0.07F);
		overlayButtonSize = controlButtonSize;
		overlayFooterHeight = (int) (screenHeight * 198 / designHeight);

		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		// LAYOUT FOR LOGIN SCREEN
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

		loginTextSize = (int) (screenHeight * 59 / designHeight * 1.2);
		loginLineHeight = loginTextSize;
		loginTitleTextSize = (int) (screenHeight * 80 / designHeight * 1.2);
		loginTitleLineHeight = loginTitleTextSize;
		loginFieldTextSize = (int) (screenHeight * 75 / designHeight * 1.2);
		loginFieldLineHeight = TextMeasurer.getLineHeight(loginFieldTextSize, getTypeface(loginFieldFont));
		// A tile less two grid units: 150 − 24 = 126. The pin and reminder buttons reuse this
		// size.
		loginButtonHeight = tileHeight - gridUnit - gridUnit;
		loginButtonTextSize = (int) (screenHeight * 68 / designHeight);
		loginIconSize = (int) (screenHeight * 80 / designHeight * 1.2);
		loginFieldHeight = (int) (screenHeight * 85 / designHeight);
		loginLogoWidth = (int) (screenWidth * 270 / designWidth);
		loginLogoHeight = (int) (screenHeight * 135 / designHeight);
		loginLabelTextSize = (int) (screenHeight * 50 / designHeight * 1.2);
		loginLabelLineHeight = loginLabelTextSize;
		loginErrorTextSize = (int) (screenHeight * 45 / designHeight * 1.2);
		loginErrorLineHeight = loginErrorTextSize;

		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		// LAYOUT FOR PARENTAL LOCK SCREEN
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

		pinPanelWidth = screenWidth;
		// The side panel height, which is the screen width less the status bar: 1440 with no bar.
		pinPanelHeight = sidePanelHeight;
		pinSpacing = gridUnit * 3;
		pinImageWidth = (int) (landscapeTileWidth * 0.5F + 0.5F);
		pinImageWidth += pinImageWidth % 2;
		pinFieldHeight = (int) (screenHeight * 70 / designHeight);
		pinTextSize = (int) (screenHeight * 50 / designHeight * 1.2);
		pinLineHeight = pinTextSize;
		// In this layout the preview is based on the screen height rather than the width: 2560 /
		// 2.5 = 1024 by 576.
		pinPreviewWidth = (int) (screenHeight / 2.5F);
		pinPreviewWidth += pinPreviewWidth % 2;
		pinPreviewHeight = (int) (pinPreviewWidth * 0.5625F + 0.5F);
		pinPreviewHeight += pinPreviewHeight % 2;
		pinMessageTextSize = epgTextSize;
		pinMessageLineHeight = pinMessageTextSize;
		pinButtonHeight = loginButtonHeight;
		pinButtonSize = loginButtonTextSize;
		// Half the player title size, 96 at scale 1.0.
		pinTitleTextSize = playerTitleTextSize / 2;
		pinTitleLineHeight = pinTitleTextSize;
		pinSubtitleTextSize = playerSubtitleTextSize;
		pinSubtitleLineHeight = pinSubtitleTextSize;
		pinDigitTextSize = (int) (screenHeight * 50 / designHeight * 1.2);
		pinDigitLineHeight = pinDigitTextSize;
		pinHeaderHeight = pinPreviewHeight + pinSpacing + pinDigitTextSize + pinSpacing;
		pinContentHeight = pinHeaderHeight + pinTitleTextSize + gridUnit + pinSubtitleTextSize + pinSpacing * 2;
		pinDialogWidth = pinPreviewWidth;
		// Shorter than the horizontal dialog: content, buttons, one grid unit and two message
		// sizes, without the extra title line.
		pinDialogHeight = pinContentHeight + pinButtonHeight + gridUnit + pinMessageTextSize * 2;

		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		// LAYOUT FOR HELP SCREEN
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

		helpTextSize = (int) (screenHeight * 40 / designHeight * 1.2);
		helpLineHeight = helpTextSize;
		helpTitleTextSize = (int) (screenHeight * 50 / designHeight * 1.2);
		helpTitleLineHeight = helpTitleTextSize;
		helpFooterHeight = helpTitleTextSize;

		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		// CONTEXT PANE COMPONENTS
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

		contextPaneSpacing = gridUnit * 3;
		contextPaneIconSize = (int) (screenHeight * 33 / designHeight);
		contextPaneTextSize = (int) (screenHeight * 33 / designHeight * 1.2);
		contextPaneLineHeight = searchResultTextSize;
		contextPaneRowHeight = searchResultHeight;
		contextPaneRowHeightAlt = contextPaneRowHeight;
		// The tabs reuse tileWidthC and tileWidthD, 40 and 30 at scale 1.0.
		contextPaneTabHeight = tileWidthC;
		contextPaneTabWidth = tileWidthD;
		filterBarHeight = shopRowHeight;
		filterTextSize = (int) (screenHeight * 60 / designHeight * 1.2);
		filterLineHeight = filterTextSize;
		detailHeaderHeight = (int) (screenHeight * 198 / designHeight);
		detailPanelWidth = screenWidth;
		detailTitleTextSize = (int) (screenHeight * 68 / designHeight * 1.2);
		detailSubtitleFont = FontStyle.LIGHT;
		detailSubtitleTextSize = (int) (screenHeight * 63 / designHeight * 1.2);
		// Half the base class's usable width.
		detailSynopsisWidth = getUsableWidth() / 2;
		detailSynopsisTextSize = (int) (screenHeight * 45 / designHeight * 1.2);
		// 99 × 1.2 = 118.8, which gives 118 at scale 1.0.
		detailButtonHeight = (int) (screenHeight * 99 / designHeight * 1.2);
		detailButtonTextSize = (int) (screenHeight * 45 / designHeight * 1.2);
		detailRowHeight = (int) (screenHeight * 90 / designHeight);
		detailLabelTextSize = (int) (screenHeight * 68 / designHeight * 1.2);
		detailSpacing = (int) (screenHeight * 72 / designHeight);
		detailLeftMargin = (int) (screenHeight * 36 / designHeight);
		detailRightMargin = detailLeftMargin;
		detailColumnWidth = detailPanelWidth;
		detailContentOffset = (int) (screenHeight * 36 / designHeight);
		detailContentEndMargin = detailContentOffset;
		// The content spans the width inside 36-pixel margins: 1440 − 72 = 1368, in thirds of 456.
		detailContentWidth = screenWidth - detailContentOffset - detailContentEndMargin;
		castListWidth = screenWidth;
		castListHeight = (int) (screenHeight * 84 / designHeight);
		castListOffset = 0;
		castItemHeight = (int) (screenHeight * 41 / designHeight);
		episodeDividerHeight = (int) (screenHeight * 23 / designHeight);
		episodeProgressHeight = (int) (screenHeight * 14 / designHeight);
		episodeTitleTextSize = (int) (screenHeight * 45 / designHeight * 1.2);
		episodeTextSize = (int) (screenHeight * 45 / designHeight * 1.2);
		// Scaled from a 1170 design size by the height ratio, so it is 1170 at scale 1.0.
		episodeContentWidth = (int) (screenHeight * 1170 / designHeight);
		episodeListWidth = screenWidth;
		episodeTopPadding = gridUnit;
		episodeBottomPadding = gridUnit;
		episodeRowHeight = (int) (screenHeight * 81 / designHeight);
		episodeTitleHeight = (int) (screenHeight * 68 / designHeight);
		episodeSubtitleHeight = (int) (screenHeight * 68 / designHeight);
		episodeImageHeight = (int) (screenHeight * 99 / designHeight);
		episodeInfoTextSize = detailSubtitleTextSize;
		episodeDetailTextSize = detailSynopsisTextSize;
		detailThirdWidth = detailContentWidth / 3;
		detailThirdWidthAlt = detailContentWidth / 3;
		detailHeaderTextSize = (int) (screenHeight * 48 / designHeight);
		detailSubheaderTextSize = (int) (screenHeight * 36 / designHeight);
		detailDividerHeight = episodeDividerHeight;
		detailInfoTextSize = episodeTitleTextSize;
		shopPanelWidth = (int) (screenHeight * 330 / designHeight);

		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		// FILTER MODEL LABEL LAYOUT
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

		filterLabelSpacing = (int) (screenHeight * 20 / designHeight);
		filterLabelWidth = filterLabelSpacing * 50 / 18;
		filterLabelBorder = dpToPx(2.0F);
		filterLabelBorder += filterLabelBorder % 2;
		// 20 × 2.5 rounds to 50, wider than the horizontal layout's 40.
		filterLabelPadding = (int) (filterLabelSpacing * 2.5 + 0.5);
		filterItemTextSize = (int) ((overlayHeight / 6.0F + 0.5F) * 1.2);
		filterItemLineHeight = filterItemTextSize;
		filterHeaderTextSize = (int) ((overlayHeight / 5.0F + 0.5F) * 1.2);
		filterHeaderLineHeight = filterHeaderTextSize;
		filterTitleTextSize = (int) (screenHeight * 54 / designHeight * 1.2);
		filterTitleLineHeight = filterTitleTextSize;
		filterTileMaxWidth = 0;
		// The filter panel starts at 47% of the height: 2560 gives 1203.
		filterPanelOffset = (int) (screenHeight * 0.47F + 0.5F);
		filterRowTextSize = (int) (screenHeight * 70 / designHeight * 1.2);
		filterRowSubtextSize = (int) (screenHeight * 70 / designHeight * 1.2);
		// The settings text is 56 × 1.2 = 67 at scale 1.0.
		settingsTextSize = (int) (screenHeight * 56 / designHeight * 1.2);
		settingsLineHeight = settingsTextSize;
		settingsRowHeight = (int) (screenHeight * 45 / designHeight);
		settingsHeaderTextSize = (int) (screenHeight * 32 / designHeight * 1.2);

		// Reminder list
		reminderTextSize = (int) (screenHeight * 54 / designHeight * 1.2);
		// Two text lines with their gaps. The text is 64 (54 × 1.2), so the row is (64 + 12) × 2 =
		// 152, with a 16:9 image 270 wide.
		reminderRowHeight = (reminderTextSize + gridUnit) * 2;
		reminderImageWidth = (int) (1.7777778F * reminderRowHeight + 0.5F);
		reminderTitleTextSize = (int) (screenHeight * 56 / designHeight * 1.2);

		notificationAnimationDistance = 100;

		// The width inside four margins is 1440 − 144 = 1296, with a 16:9 height of 729 and room
		// to grow to 1093.
		reminderListWidth = screenWidth - tileMargin * 4;
		reminderListHeight = (int) (reminderListWidth * 0.5625F + 0.5F);
		reminderListMaxHeight = (int) (reminderListHeight * 1.5F);
		reminderItemTextSize = (int) (screenHeight * 60 / designHeight * 1.2);
		reminderItemLineHeight = TextMeasurer.getLineHeight(reminderItemTextSize, getTypeface(reminderItemFont));
		// The reminder header, and several carousel and input sizes below, reuse tileWidthA (86 at
		// scale 1.0) instead of having a design number of their own.
		reminderHeaderTextSize = tileWidthA;
		reminderInfoTextSize = (int) (screenHeight * 40 / designHeight * 1.2);
		reminderButtonHeight = tileHeight - gridUnit - gridUnit;
		reminderSpacing = gridUnit * 5;
		reminderButtonWidth = reminderButtonHeight;
		reminderHeaderHeight = tileWidthA;

		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		// CAROUSEL
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

		carouselWidth = getUsableWidth() - tileMargin * 4;
		// The usable height less one tile height and smallHeight.
		carouselHeight = getUsableHeight() - tileHeight - smallHeight;
		carouselTextSize = tileWidthA;
		carouselLineHeight = carouselTextSize;
		carouselSubtextSize = (int) (screenHeight * 50 / designHeight * 1.2);
		carouselSubtextLineHeight = carouselSubtextSize;
		carouselItemTextSize = carouselTextSize + gridUnit;
		carouselItemLineHeight = carouselItemTextSize;
		carouselItemHeight = carouselItemTextSize;
		// Three tiles across the carousel after eight margins. A 1296 carousel gives (1296 − 288)
		// / 3 = 336, then a width of 168, a logo of 252, rows of 67 and a gap of 40.
		channelTileMainHeight = (carouselWidth - tileMargin * 8) / 3;
		channelTileMainWidth = (int) (channelTileMainHeight * 0.5F + 0.5F);
		channelTileMainLogoWidth = (int) (channelTileMainWidth * 1.5F);
		channelListRowHeight = (int) (channelTileMainWidth / 2.5F);
		channelListColumnGap = (int) (channelListRowHeight * 0.6F);
		profileWidgetWidth = carouselWidth;
		widgetWidth = screenHeight / 3;
		widgetSpacing = gridUnit * 10;
		// A carousel line plus four grid units: 86 + 48 = 134.
		widgetHeaderHeight = carouselLineHeight + gridUnit * 4;
		widgetHeight = (int) (screenHeight * 210 / designHeight);
		widgetTitleHeight = tileHeightAlt;
		inputTextSize = tileWidthA;
		// tileWidthA / 1.7 in double arithmetic: 86 gives 50.
		inputHintTextSize = (int) (tileWidthA / 1.7);

		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		// DRAWER (PLAYBACK MODE)
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

		drawerHeight = (int) (screenHeight * 198 / designHeight);
		drawerLeftMargin = (int) (screenHeight * 36 / designHeight);
		drawerRightMargin = (int) (screenHeight * 54 / designHeight);
		drawerTextSize = inputTextSize;
		drawerSpacing = gridUnit * 2;

		mosaicTitleTextSize = (int) (tileHeight / 2 * 1.2);
		mosaicTitleLineHeight = TextMeasurer.getLineHeight(mosaicTitleTextSize, getTypeface(mosaicTitleFont));
		mosaicSubtitleTextSize = (int) (tileHeight / 3 * 1.2);
		mosaicSubtitleLineHeight = TextMeasurer.getLineHeight(mosaicSubtitleTextSize, getTypeface(mosaicTitleFont));
		mosaicInfoTextSize = (int) (tileHeight / 2 * 1.2);
		mosaicInfoLineHeight = TextMeasurer.getLineHeight(mosaicInfoTextSize, getTypeface(mosaicInfoFont));
		mosaicDetailTextSize = (int) (tileHeight / 2 * 1.2);
		mosaicDetailLineHeight = TextMeasurer.getLineHeight(mosaicDetailTextSize, getTypeface(mosaicDetailFont));

		// As in the horizontal layout, this comes after gridUnit and headerBarHeight are set.
		layoutForGuides();

		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		// LAYOUT FOR FEATURED SCREEN
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

		featuredTitleTextSize = (int) (screenHeight * 70 / designHeight * 1.2);
		featuredTitleLineHeight = TextMeasurer.getLineHeight(featuredTitleTextSize, getTypeface(featuredTitleFont));
		featuredSubtitleTextSize = (int) (screenHeight * 55 / designHeight * 1.2);
		featuredSubtitleLineHeight = TextMeasurer.getLineHeight(featuredSubtitleTextSize,
				getTypeface(featuredSubtitleFont));
		featuredDetailTextSize = (int) (screenHeight * 70 / designHeight * 1.2);
		featuredDetailLineHeight = TextMeasurer.getLineHeight(featuredDetailTextSize, getTypeface(featuredDetailFont));

		// false selects the vertical settings arrangement.
		layoutForSettings(false);

		popupHeight = getUsableHeight() * 2 / 3;
		// The popup is nine tenths of the usable width, with a tenth of its own width as side
		// padding.
		popupWidth = getUsableWidth() * 9 / 10;
		popupHorizontalPadding = popupWidth / 10;
		popupVerticalPadding = popupHeight / 15;
		notificationHeight = (int) (screenHeight * 300 / designHeight);

		layoutForVideoOverlays();
		layoutTitles();
		layoutForDialogs();

		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		// LAYOUT FOR THE ACTION MENU (ActionMenuContentScreen)
		//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

		screenMargin = (int) (screenWidth * 48 / designWidth);
		// A 16:9 image across the screen, or a 2:3 poster of its height; the video takes the
		// image's place, with the trick modes over it.
		actionMenuImageWidthLandscape = screenWidth;
		// A 16:9 image across the screen (1440 × 810 at scale 1.0) and a 2:3 poster of the same
		// height, 810 / 1.5 = 540 wide. screenMargin is 48.
		actionMenuImageHeightLandscape = (int) (screenWidth * 0.5625F + 0.5F);
		actionMenuImageHeightPortrait = actionMenuImageHeightLandscape;
		actionMenuImageWidthPortrait = (int) (actionMenuImageHeightPortrait / 1.5F + 0.5F);
		actionMenuVideoLeft = 0;
		actionMenuVideoTop = 0;
		actionMenuVideoWidth = actionMenuImageWidthLandscape;
		actionMenuVideoHeight = actionMenuImageHeightLandscape;
		actionMenuTrickmodesLeft = actionMenuVideoLeft;
		actionMenuTrickmodesWidth = actionMenuVideoWidth;
		actionMenuTrickmodesHeight = actionMenuVideoHeight;
		actionMenuChannelLogoHeight = (int) (screenHeight * 90 / designHeight);
		// A logo height of 90 with a 16:9 width of 160.
		actionMenuChannelLogoWidth = (int) (actionMenuChannelLogoHeight * 1.7777778F + 0.5F);
		actionMenuLogoImageHeight = actionMenuChannelLogoHeight;
		actionMenuIconSpacing = gridUnit;
		// The status icons are 54-pixel squares, with one grid unit between them.
		actionMenuIconHeight = (int) (screenHeight * 54 / designHeight);
		actionMenuIconWidth = actionMenuIconHeight;
		actionMenuStatusIconsHeight = actionMenuIconHeight;
		actionMenuTitleTextSize = (int) (screenHeight * 60 / designHeight * 1.2);
		// Measured with actionMenuTitleFont, the icon typeface, so this height follows the icon
		// font's metrics rather than the text size.
		actionMenuTitleHeight = TextMeasurer.getLineHeight(actionMenuTitleTextSize, getTypeface(actionMenuTitleFont));
		actionMenuEventTitleTextSize = (int) (screenHeight * 70 / designHeight * 1.2);
		actionMenuEventTitleLineHeight = TextMeasurer.getLineHeight(actionMenuEventTitleTextSize, getTypeface(actionMenuEventTitleFont));
		actionMenuDescriptionTextSize = (int) (screenHeight * 40 / designHeight * 1.2);
		actionMenuDescriptionLineHeight = TextMeasurer.getLineHeight(actionMenuDescriptionTextSize, getTypeface(actionMenuDescriptionFont));
		actionMenuMessageTextSize = actionMenuDescriptionTextSize;
		actionMenuCastRowHeight = (int) (screenHeight * 110 / designHeight);
		actionMenuSubtitleTextSize = (int) (screenHeight * 44 / designHeight * 1.2);
		actionMenuSubtitleLineHeight = TextMeasurer.getLineHeight(actionMenuSubtitleTextSize, getTypeface(actionMenuSubtitleFont));
		actionMenuInfoTextSize = actionMenuDescriptionTextSize;
		actionMenuInfoLineHeight = TextMeasurer.getLineHeight(actionMenuInfoTextSize, getTypeface(actionMenuInfoValueFont));
		actionMenuDetailTextSize = actionMenuDescriptionTextSize;
		actionMenuDetailLineHeight = TextMeasurer.getLineHeight(actionMenuDetailTextSize, getTypeface(actionMenuDetailValueFont));
		actionMenuRelatedPadding = gridUnit * 4;
		eventScrollerHeight = (int) (screenHeight * 300 / designHeight);
		// Runs from transparent at the top to the background gradient's end colour at the bottom,
		// which is opaque black by default. A new drawable is created on each layout, so views
		// holding the old one keep it.
		actionMenuImageOverlay = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { Color.TRANSPARENT, backgroundGradient.getEndColor() });
	}

	/**
	 * The timeline and the zap list lie over the full-screen video, which is always landscape, so
	 * their sizes come from the display's longer and shorter side whatever the layout, scaled from
	 * the 2560×1600 landscape design. Example: a 1280×800 display gives a scale of 0.5 and a
	 * spacing of 5.
	 */
	private static void layoutForVideoOverlays() {
		// The longer and the shorter display sides, whatever the layout orientation.
		videoWidth = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
		videoHeight = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
		timelineWidth = videoWidth;
		timelineHeight = videoHeight;
		// Scales against the 1600 landscape design height, not designHeight. A 1440×2560 phone
		// gives 1440 / 1600 = 0.9: spacing 9, titles 72 and a 216×122 poster.
		final double scale = videoHeight / 1600.0;

		// Never below one pixel, however small the display.
		spacing = Math.max(1, (int) (10 * scale));
		statusHeight = (int) (50 * scale);
		statusTextSize = (int) (36 * scale);
		titleTextSize = (int) (80 * scale);
		titleTextHeight = TextMeasurer.getLineHeight(titleTextSize, getTypeface(titleFont));
		airingTimeTextSize = (int) (36 * scale);
		airingTimeHeight = TextMeasurer.getLineHeight(airingTimeTextSize, getTypeface(airingTimeFont));
		infoTextHeight = (int) (40 * scale);
		actionButtonHeight = (int) (80 * scale);
		// The channel logo area is 16:9.
		posterWidth = (int) (240 * scale);
		// Rounds the 16:9 height half up: 216 × 0.5625 = 121.5, plus 0.5, gives 122.
		posterHeight = (int) (posterWidth * 0.5625F + 0.5F);
		posterLabelTextSize = (int) (32 * scale);
		posterLabelHeight = TextMeasurer.getLineHeight(posterLabelTextSize, getTypeface(posterLabelFont));
		favoriteButtonWidth = (int) (80 * scale);
		channelNumberTextSize = (int) (56 * scale);
		channelNumberHeight = TextMeasurer.getLineHeight(channelNumberTextSize, getTypeface(channelNumberFont));
		channelNumberTitleTextSize = (int) (48 * scale);
		channelNumberTitleHeight = TextMeasurer.getLineHeight(channelNumberTitleTextSize, getTypeface(channelNumberFont));
		trickmodesHeight = (int) (120 * scale);
		// A channel slot at scale 0.9 is 216 by 108.
		channelSlotWidth = (int) (240 * scale);
		channelSlotHeight = (int) (120 * scale);
		headerHeight = (int) (160 * scale);
		eventCellWidth = (int) (480 * scale);
		eventActionHeight = (int) (70 * scale);
		// The actions of a timeline cell start under the first line of its title.
		eventActionsTop = gridTileHeight + gridUnit + eventTitleLineHeight + gridUnit;
		emptyLabelMargin = spacing * 4;
		emptyLabelTextSize = (int) (40 * scale);
		slotLabelTextSize = (int) (32 * scale);
		buttonTextSize = (int) (32 * scale);
		subtitlesPopupWidth = (int) (560 * scale);

		// The zap list is one column of channels at the start edge.
		ITEM_WIDTH = (int) (800 * scale);
		// The zap list at scale 0.9: items 720 wide with 126 between them, a start margin of 54,
		// and a default margin of twice the spacing (18).
		ITEM_SPACING = (int) (140 * scale);
		LEFT_MARGIN = (int) (60 * scale);
		DEFAULT_MARGIN = spacing * 2;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ORIENTATION-SPECIFIC METHODS
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * The line height of titles (their size is the video overlays') and the size of messages, in
	 * either orientation.
	 */
	private static void layoutTitles() {
		// Needs the titleTextSize from layoutForVideoOverlays and the loaded title typeface.
		titleLineHeight = TextMeasurer.getLineHeight(titleTextSize, getTypeface(titleFont));
		// Scaled by the layout's design height: 32 × 1.2 = 38 at scale 1.0.
		messageTextSize = (int) (screenHeight * 32 / designHeight * 1.2);
	}

	/**
	 * The option dialog's rows and the logo screen: the logo is as wide as the login logo, centred
	 * on a horizontal screen and in the upper third of a vertical one.
	 */
	private static void layoutForDialogs() {
		// Two grid units, 24 at scale 1.0. The title row is the title line with this margin above
		// and below it.
		defaultMargin = gridUnit * 2;
		dialogTitleHeight = titleLineHeight + defaultMargin * 2;
		buttonHeight = (int) (screenHeight * 110 / designHeight);
		logoWidth = loginLogoWidth;
		// 2 centres the logo in the free height on a horizontal screen, and 3 puts it a third of
		// the way down on a vertical one. An UNKNOWN orientation is treated as vertical here.
		logoTopDivisor = isHorizontal() ? 2 : 3;
		// The background covers the usable height after the bars.
		backgroundHeight = screenHeight;
	}

	/**
	 * Fills the view's background with the colours' main colour.
	 */
	public static void setBackgroundColor(View view, ThemeColors colors) {
		// Uses only the main colour of the ThemeColors; the other colours are ignored here.
		view.setBackgroundColor(colors.getColor());
	}

	/**
	 * Scales a design number by the screen height over the design height, with a factor of 3.84 in
	 * the vertical layout and 2.1 otherwise, UNKNOWN included. Example at scale 1.0: 8 gives 30
	 * vertically (30.72) and 16 horizontally (16.8).
	 */
	public static int scaleByOrientation(int mult) {
		if (isVertical()) {
			return (int) ((screenHeight * (mult * 3.84)) / designHeight);

		} else {
			return (int) ((screenHeight * (mult * 2.1)) / designHeight);
		}
	}

	/**
	 * True only for VERTICAL; UNKNOWN is neither vertical nor horizontal.
	 */
	public static boolean isVertical() {
		return (screenOrientation == ScreenOrientation.VERTICAL);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// HELPER METHODS
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@SuppressWarnings("unused")
	private static Bitmap createGradientBitmap(int w, int h, int c) {
		Bitmap horizExpand = createBitmap(w, h);
		Canvas canvas = new Canvas(horizExpand);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		int colorTransparent = Color.argb(0, Color.red(c), Color.green(c), Color.blue(c));
		int colorOpaque = Color.argb(255, Color.red(c), Color.green(c), Color.blue(c));
		LinearGradient grad = new LinearGradient(0, h / 2, w, h / 2, colorTransparent, colorOpaque, Shader.TileMode.CLAMP);
		paint.setDither(true);
		paint.setShader(grad);
		canvas.drawColor(Color.TRANSPARENT);
		canvas.drawRect(0, 0, w, h, paint);
		return horizExpand;
	}

	/**
	 * Renders a square shadow from a black alpha gradient drawn from each of the four sides,
	 * then stretches it to the requested size as a nine-slice bitmap.
	 */
	@SuppressWarnings("unused")
	private static Bitmap createShadowBitmap(int w, int h)
	{
		int size = Math.min(w, h);

		// Initial alpha array
		float[] alphas = { 0.501961F, 0.470588F, 0.435294F, 0.411765F, 0.388235F, 0.356863F, 0.333333F, 0.313725F,
				0.294118F, 0.270588F, 0.25098F, 0.235294F, 0.215686F, 0.2F, 0.188235F, 0.168627F, 0.156863F,
				0.145098F, 0.133333F, 0.121569F, 0.113725F, 0.101961F, 0.0941176F, 0.0862745F, 0.0784314F,
				0.0705882F, 0.0666667F, 0.0588235F, 0.054902F, 0.0470588F, 0.0431373F, 0.0392157F, 0.0352941F,
				0.0313725F, 0.027451F, 0.0235294F, 0.0235294F, 0.0196078F, 0.0196078F, 0.0156863F, 0.0156863F,
				0.0117647F, 0.0117647F, 0.00784314F, 0.00784314F, 0.00784314F, 0.00784314F, 0.00392157F,
				0.00392157F, 0.00392157F, 0.00392157F, 0.00392157F, 0.00392157F, 0.00392157F, 0.00392157F,
				0.00392157F };

		// Gradient color array
		int[] colors = new int[alphas.length + 1];
		float[] offsets = new float[alphas.length + 1];

		for (int j = 0; j < alphas.length; ++j) {
			colors[j] = Color.argb( (int)(255.0F * alphas[j]), 0, 0, 0 );
			offsets[j] = j * 0.012987F;
		}

		colors[alphas.length] = Color.argb( 0, 0, 0, 0 );
		offsets[alphas.length] = 1.0f;

		LinearGradient grad = new LinearGradient(
				0, 0,
				size, 0,
				colors,
				offsets,
				Shader.TileMode.CLAMP);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setShader(grad);

		Bitmap horizExpand = createBitmap(size, size);
		Canvas canvas = new Canvas(horizExpand);

		canvas.drawColor(Color.argb(255, 0x43, 0x4b, 0x52));

		// Draw the gradient once from each side
		for (int j = 0; j < 4; ++j) {
			canvas.drawRect(0, 0, size, size, paint);
			canvas.rotate(90f, size / 2, size / 2);
		}

		return createNineSliceBitmap(horizExpand, w, h);
	}

	/**
	 * Stretches a square shadow tile to width × height. The four corners are copied at their own
	 * size, h = half the tile's width, and the edges and centre are stretched from one-pixel
	 * strips through the tile's middle. Example: a 100-pixel tile drawn into 300 × 200 gives
	 * 50-pixel corners, a top edge stretched from one column to 200 wide, and a 200 × 100 centre
	 * from a single pixel. Only the width sets h, so the tile is taken to be square.
	 */
	private static Bitmap createNineSliceBitmap(Bitmap plainShadow, int width, int height)
	{
		Bitmap output = createBitmap(width, height);
		Canvas canvas = new Canvas(output);
		Rect srcRect = new Rect();
		Rect dstRect = new Rect();
		int b = plainShadow.getWidth();
		int h = b / 2;

		// top left corner
		srcRect.set(0, 0, h, h);
		dstRect.set(0, 0, h + 0, h + 0);
		canvas.drawBitmap(plainShadow, srcRect, dstRect, null);

		// top right corner
		srcRect.set(h + 1, 0, h * 2, h);
		dstRect.set(width - h, 0, width, h + 0);
		canvas.drawBitmap(plainShadow, srcRect, dstRect, null);

		// bottom right corner
		srcRect.set(h + 1, h + 1, h * 2, h * 2);
		dstRect.set(width - h, height - h, width, height);
		canvas.drawBitmap(plainShadow, srcRect, dstRect, null);

		// bottom left corner
		srcRect.set(0, h + 1, h, h * 2);
		dstRect.set(0, height - h, h + 0, height);
		canvas.drawBitmap(plainShadow, srcRect, dstRect, null);

		// top side
		srcRect.set(h, 0, h + 1, h);
		dstRect.set(h + 0, 0, width - h, h + 0);
		canvas.drawBitmap(plainShadow, srcRect, dstRect, null);

		// right side
		srcRect.set(h + 1, h, h * 2, h + 1);
		dstRect.set(width - h, h + 0, width, height - h);
		canvas.drawBitmap(plainShadow, srcRect, dstRect, null);

		// bottom side
		srcRect.set(h, h + 1, h + 1, h * 2);
		dstRect.set(h + 0, height - h, width - h, height);
		canvas.drawBitmap(plainShadow, srcRect, dstRect, null);

		// left side
		srcRect.set(0, h, h, h + 1);
		dstRect.set(0, h + 0, h + 0, height - h);
		canvas.drawBitmap(plainShadow, srcRect, dstRect, null);

		// center
		srcRect.set(h, h, h + 1, h + 1);
		dstRect.set(h + 0, h + 0, width - h, height - h);
		canvas.drawBitmap(plainShadow, srcRect, dstRect, null);

		return output;
	}

	/**
	 * The settings screen's sizes, scaled like the others from the design height. Horizontally the
	 * menu takes the start of the screen and the pages the rest; vertically each takes the width
	 * between the side margins, and the options of a row go below its title. Twice the side margin
	 * keeps the pages below the navigation bar. Example at a scale of 1.0 on 2560×1600: side
	 * margin 80, menu 716 wide, pages 1604 wide from 876.
	 */
	private static void layoutForSettings(boolean horizontal) {
		// Uses the same scale as the other layouts. In the vertical arrangement at 1440 wide and
		// scale 1.0, the side margin is 100, the menu and the pages are both 1240 wide starting at
		// 100, and items are 150 high.
		final double scale = screenHeight / designHeight;
		// Never below one pixel.
		SPACING = Math.max(1, (int) (10 * scale));
		SIDE_MARGIN = (int) ((horizontal ? 80 : 100) * scale);
		CONTENT_MARGIN_START = SIDE_MARGIN;
		CONTENT_MARGIN_END = SIDE_MARGIN;
		CONTENT_WIDTH = horizontal ? (int) (screenWidth * 0.28F) : screenWidth - SIDE_MARGIN * 2;
		SECTION_MARGIN_START = horizontal ? CONTENT_MARGIN_START + CONTENT_WIDTH + SIDE_MARGIN : SIDE_MARGIN;
		COLUMN_WIDTH = screenWidth - SECTION_MARGIN_START - SIDE_MARGIN;
		ITEM_HEIGHT = (int) ((horizontal ? 110 : 150) * scale);
		ITEM_TEXT_SIZE = (int) ((horizontal ? 44 : 52) * scale);
		ROW_MARGIN_TOP = (int) ((horizontal ? 30 : 40) * scale);
		LABEL_TEXT_SIZE = (int) ((horizontal ? 40 : 48) * scale);
		LABEL_HEIGHT = TextMeasurer.getLineHeight(LABEL_TEXT_SIZE, getTypeface(LABEL_FONT));
		// Horizontally the row title takes 35% of the page column (561 of 1604), beside its
		// options. Vertically it takes the full column.
		LABEL_WIDTH = horizontal ? (int) (COLUMN_WIDTH * 0.35F) : COLUMN_WIDTH;
		DESCRIPTION_TEXT_SIZE = (int) ((horizontal ? 32 : 40) * scale);
		LINK_HEIGHT = TextMeasurer.getLineHeight(DESCRIPTION_TEXT_SIZE, getTypeface(REGULAR_FONT));
		BUTTON_HEIGHT = (int) ((horizontal ? 80 : 110) * scale);
		BUTTON_TEXT_SIZE = (int) ((horizontal ? 36 : 44) * scale);
		BODY_TEXT_SIZE = DESCRIPTION_TEXT_SIZE;
		// The quota value and its bar share the line below the row title.
		VALUE_WIDTH = (int) (COLUMN_WIDTH * 0.3F);
		VALUE_TEXT_SIZE = BUTTON_TEXT_SIZE;
		TEXT_GAP = SPACING;
		// The bar takes what the value leaves: 1604 − 481 = 1123 in the horizontal arrangement.
		BAR_WIDTH = COLUMN_WIDTH - VALUE_WIDTH;
		// Half a label line plus the spacing: a label line of 48 gives 34.
		BAR_GAP = SPACING + LABEL_HEIGHT / 2;
		BAR_RADIUS = (int) (12 * scale);
		SUBTITLES_MARGIN = SPACING;
		SUBTITLES_WIDTH = COLUMN_WIDTH - SUBTITLES_MARGIN * 2;
		SUBTITLES_HEIGHT = BUTTON_HEIGHT;
		SUBTITLES_GAP = SPACING * 2;
		PROFILE_TEXT_SIZE = DESCRIPTION_TEXT_SIZE;
		LOCK_TITLE_TEXT_SIZE = DESCRIPTION_TEXT_SIZE;
		// The lock icon is a square of 64 in the horizontal arrangement and 80 in the vertical
		// one, at scale 1.0.
		LOCK_ICON_WIDTH = (int) ((horizontal ? 64 : 80) * scale);
		LOCK_ICON_HEIGHT = LOCK_ICON_WIDTH;
		LOCK_MARGIN_START = SPACING;
		LOCK_MARGIN_END = SPACING;
		LOCK_ROW_WIDTH = COLUMN_WIDTH;
		// Horizontally the lock icon is at the start of the slider's line, vertically beside the
		// description.
		LOCK_TITLE_WIDTH = horizontal ? COLUMN_WIDTH : COLUMN_WIDTH - LOCK_ICON_WIDTH - LOCK_MARGIN_START - LOCK_MARGIN_END;
		// Horizontally the slider is padded past the lock icon, 64 + 20 = 84 at scale 1.0;
		// vertically the padding is only 20.
		LOCK_PAD_START = horizontal ? LOCK_ICON_WIDTH + SPACING * 2 : SPACING * 2;
		LOCK_PAD_END = SPACING * 2;
		// The slider track is at least one pixel. The thumb has no such floor; it is 32 × scale,
		// truncated.
		SEEK_MIN = Math.max(1, (int) (8 * scale));
		SEEK_MAX = (int) (32 * scale);
	}

	/**
	 * Sets a drawable background: View.setBackground from API 16 (Jelly Bean) on, and the
	 * deprecated setBackgroundDrawable before that.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static void setBackgroundCompat(View view, Drawable background) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(background);

		} else {
			view.setBackgroundDrawable(background);
		}
	}

	/**
	 * Paints a GradientBackground as a flat colour when the start and end colours are equal.
	 * Otherwise it uses a two-colour GradientDrawable, left to right for HORIZONTAL and top to
	 * bottom for any other direction.
	 */
	public static void setBackgroundGradient(View view, GradientBackground grad) {
		int c1 = grad.getStartColor();
		int c2 = grad.getEndColor();

		// Equal colours skip creating a drawable. Both paths replace the view's current
		// background.
		if (c1 == c2) {
			view.setBackgroundColor(c1);

		} else {
			GradientDrawable.Orientation orient = (grad.getDirection() == GradientBackground.Direction.HORIZONTAL)
					? GradientDrawable.Orientation.LEFT_RIGHT
					: GradientDrawable.Orientation.TOP_BOTTOM;

			int[] colorArray = {c1, c2};

			GradientDrawable gradientBg = new GradientDrawable(orient, colorArray);
			setBackgroundCompat(view, gradientBg);
		}
	}

	/**
	 * Black with dimAlpha as its alpha: 0.5 gives 127, and 0.2 gives 51.
	 */
	public static int getDimmerColor() {
		return Color.argb((int) (dimAlpha * 255), 0, 0, 0);
	}

	/**
	 * Builds the single-line unsubscribed label, ellipsized at the end, centred, with the
	 * localised text in upper case. Its pixel size and padding come from unsubscribedTextSize and
	 * gridUnit, so a layout must have run first or both are 0. The text is light on the dark
	 * background only when the alternate theme is on and hasChromecast is true; otherwise it is
	 * dark on light.
	 */
	public static TextView createUnsubscribedTextView(ViewGroup.LayoutParams layout, Context context,
													  Boolean hasChromecast) {
		TextView unobtrusive = new TextView(context);
		unobtrusive.setLayoutParams(layout);
		unobtrusive.setMaxLines(1);
		unobtrusive.setEllipsize(TextUtils.TruncateAt.END);
		unobtrusive.setGravity(Gravity.CENTER);
		unobtrusive.setIncludeFontPadding(false);
		// Relative padding, so in a right-to-left layout the start and end sides swap.
		unobtrusive.setPaddingRelative(gridUnit, gridUnit, gridUnit, gridUnit);
		unobtrusive.setTypeface(getTypeface(unsubscribedFont));
		unobtrusive.setTextSize(TypedValue.COMPLEX_UNIT_PX, unsubscribedTextSize);
		unobtrusive.setText(EventTextFormatter.getString(R.string.DIC_UNSUBSCRIBED).toUpperCase());

		// hasChromecast is unboxed only when ClientFlags.alternateTheme is set, and a null value
		// at that point throws NullPointerException.
		if ( ClientFlags.alternateTheme && hasChromecast) {
			unobtrusive.setTextColor(unsubscribedLightText);
			unobtrusive.setBackgroundColor(unsubscribedDarkBackground);
		} else {
			unobtrusive.setTextColor(unsubscribedDarkText);
			unobtrusive.setBackgroundColor(unsubscribedLightBackground);
		}

		// Start as invisible
		unobtrusive.setVisibility(View.GONE);
		// Returned hidden as GONE, so the view takes no layout space until the caller shows it.
		return unobtrusive;
	}

	/**
	 * Builds the unsubscribed icon view, centred inside its bounds without upscaling and hidden as
	 * GONE. With the alternate theme, hasChromecast picks one of two drawables, the same pair that
	 * loadDefaultBitmaps decodes into unsubscribedIconAlt and unsubscribedIcon. Otherwise one
	 * drawable is used whatever hasChromecast is.
	 */
	public static ImageView createUnsubscribedImageView(ViewGroup.LayoutParams layout, Context context,
														Boolean hasChromecast ) {
		ImageView unobtrusive = new ImageView(context);
		unobtrusive.setLayoutParams(layout);

		// Scale to fit
		unobtrusive.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// Without the alternate theme, hasChromecast is never read, so a null value is harmless on
		// that path.
		if (ClientFlags.alternateTheme) {
			if (hasChromecast) {
				unobtrusive.setImageResource(R.drawable.icon_unsubscribed_kd);
			} else {
				unobtrusive.setImageResource(R.drawable.icon_unsubscribed_kd_white);
			}
		} else {
			unobtrusive.setImageResource(R.drawable.icon_unsubscribed);
		}

		// Start as invisible
		unobtrusive.setVisibility(View.GONE);
		return unobtrusive;
	}

	/**
	 * The value stored in zappingDirectionMap; only NATURAL makes isZappingNatural return true.
	 */
	public static enum ZappingDirection {
		NATURAL, REVERSED
	}

	/**
	 * ORIENTATION_CLASSIFICATION counts as neither landscape nor portrait in the landscape checks.
	 */
	public static enum OrientationMode {
		ORIENTATION_LANDSCAPE, ORIENTATION_PORTRAIT, ORIENTATION_CLASSIFICATION
	}

	/**
	 * The keys of orientationMap, as filled by createContentOrientationMap.
	 */
	public static enum ContentType {
		TV_CONTENT, VOD_CONTENT, DVR_CONTENT, SHOP_CONTENT, SHOP_CATEGORY, VOD_CATEGORY
	}

	/**
	 * DEFAULT has no typeface in createFontMap, so getTypeface returns null for it.
	 */
	public static enum FontStyle {
		LIGHT, MEDIUM, MEDIUM_ITALIC, REGULAR, BOLD, BOLD_ITALIC, BLACK, BLACK_ITALIC, ICONS, INPUT, DEFAULT
	}

	/**
	 * UNKNOWN until initOrientation runs; while it holds, both isHorizontal and isVertical return
	 * false.
	 */
	public static enum ScreenOrientation {
		UNKNOWN, HORIZONTAL, VERTICAL
	}
}
