package com.lanlaza.player;

/**
 * The caption style applied to the caption renderers: colours are RGB ints, opacities 0 to 255.
 * The defaults are white text at full opacity on a black background, without an edge style or a
 * window.
 */
public class NexPlayerCaptionSettings {
    /** Text size in percent of the renderer's default size. */
    public int mNCaptionFontSize = 100;
    public int mFontColor = 0xFFFFFF;
    public int mCaptionTextOpacity = 255;
    /** Edge style: 0 none, 1 drop shadow, 2 raised, 3 depressed, 4 uniform. */
    public int mNCaptionFontStyle = 0;
    public int mFontShadowColor = 0x000000;
    public int mFontShadowOpacity = 255;
    /** 8 means no background; any other value shows the background. */
    public int mNCaptionBackGround = 0;
    public int mBackGroundColor = 0x000000;
    public int mCaptionBackGroundOpacity = 255;
    public int mWindowColor = 0x000000;
    public int mWindowOpacity = 0;
}
