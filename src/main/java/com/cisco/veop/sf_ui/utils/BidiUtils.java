/*
 * Derives the layout direction from the locale and applies it to Android views, rectangles,
 * canvases and strings. Every method calls isRtl, which initializes LocaleDirection before reading
 * it, so callers need no setup step. In left-to-right locales most helpers leave their input
 * unchanged or return left-based values.
 */
package com.cisco.veop.sf_ui.utils;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.veop.sf_sdk.log.LocaleDirection;

public class BidiUtils
    {
	/** Whether the current locale is written right-to-left. */
    public static boolean isRtl()
        {
    	// Initialization comes before the read so that the first call from any helper sees a ready
    	// direction.
    	LocaleDirection.ensureInitialized();
        return LocaleDirection.isRightToLeft();
        }

    /** Set the layout and text direction of the given view group according to the locale. */
    public static void mirrorLayout( ViewGroup viewGroup )
        {
			// Layout and text direction are both set so that child placement and text rendering
			// follow the same locale.
			viewGroup.setLayoutDirection( isRtl() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR );
			viewGroup.setTextDirection( isRtl() ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR );
        }

    /**
     * Reflects the rectangle horizontally inside a span of the given width, only in RTL and only
     * for a non-null, non-empty rectangle. For example, with width 100, left 10 and rect width 20,
     * the new left is 70 and right is 90. Size and top are unchanged.
     */
    public static void offsetMirrored( Rect rect , int width )
        {
        if ( ( rect != null ) && ( !rect.isEmpty() ) && ( isRtl() ) )
            {
            rect.offsetTo( width - rect.left - rect.width() , rect.top );
            }
        }

    public static void mirrorCanvas( Canvas canvas , int centerX )
        {
        if ( isRtl() )
            {
            // Scaling x by -1 about centerX flips only drawing issued after this call.
            canvas.scale( -1 , 1 , centerX , 0 );
            }
        }

    /** Mirror the view if it's drawn in RTL mode */
    public static void mirrorView( View view , int width )
        {
        // The pivot at width / 2 uses integer division, so width 101 pivots at 50. In LTR nothing
        // is reset, so an earlier scale stays.
        if( isRtl() ) {
			view.setScaleX(-1);
			view.setPivotX(width / 2);
	    }
        }
    
    /**
     * Null or empty input returns an empty string. In RTL the text is enclosed between RLE_MARK
     * and PDF_MARK as an embedded right-to-left run. In LTR it is returned unchanged.
     */
    public static String wrapRtlEmbed(String input) {
        String retVal = "";
        if(TextUtils.isEmpty(input)) {
            return retVal;
        }
        
        if(BidiUtils.isRtl()) {
            retVal = RLE_MARK + input + PDF_MARK;
        } else {
            retVal = input;
        }
        
        return retVal;
    }
    
    /**
     * The LRE_MARK/PDF_MARK pair keeps left-to-right text in its own order inside RTL text.
     */
    public static String wrapLtrEmbed(String input) {
        String retVal = "";
        if(TextUtils.isEmpty(input)) {
            return retVal;
        }
        
        if(BidiUtils.isRtl()) {
            retVal = LRE_MARK + input + PDF_MARK;
        } else {
            retVal = input;
        }
        
        return retVal;
    }
    
    public static int getStart(Rect rect) {
        if(isRtl()) {
            return rect.right;
        }
        
        return rect.left;
    }
    
    public static int getEnd(Rect rect) {
        if(isRtl()) {
            return rect.left;
        }
        
        return rect.right;
    }
    
    /**
     * Moves offset inward from the start edge. For a rect from 10 to 110 with offset 5, the result
     * is 15 in LTR and 105 in RTL.
     */
    public static int getOffsetStart(Rect rect, int offset) {
        int retVal = getStart(rect);
        if(isRtl()) {
            return retVal - offset;
        }
        
        return retVal + offset;
    }


    private static final char LRE_MARK = 0x202A;

    private static final char RLE_MARK = 0x202B;

    private static final char PDF_MARK = 0x202C;

    private static final char LRM_MARK = 0x200E;

    private static final char RLM_MARK = 0x200F;
    
    }
