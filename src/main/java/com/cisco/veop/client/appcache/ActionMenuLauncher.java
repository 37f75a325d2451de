package com.cisco.veop.client.appcache;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cisco.veop.client.appcache.branding.Branding;
import com.cisco.veop.sf_sdk.log.ImageLoader;
import com.cisco.veop.sf_sdk.log.TaskRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Applies an event's branding to a screen: the branding's text colour to the screen's themed views,
 * and its logo and background image, which it loads and hands to the screen under the keys
 * "IMAGE_ID_LOGO" and "IMAGE_ID_BACKGROUND".
 */
public final class ActionMenuLauncher
{
    /**
     * The screens that take a branding.
     */
    public enum Target
    {
        ACTION_MENU
    }

    /**
     * The parts of a screen that take the branding: its text views, and the receiver of its images.
     */
    public abstract static class ThemedViews
    {
        public final List<TextView> views = new ArrayList<TextView>();

        /**
         * Receives the branding's images on the main thread (a missing image has no entry); the
         * exception is the last failed load, or null.
         */
        protected abstract void onImagesLoaded(Map<String, Bitmap> images, Exception exception);
    }

    private ActionMenuLauncher()
    {
    }

    public static void applyColors(View screen, Target target, Branding branding, final ThemedViews themedViews)
    {
        for (TextView view : themedViews.views)
        {
            view.setTextColor(branding.textColor);
        }

        final Map<String, String> urls = new HashMap<String, String>();
        if (!TextUtils.isEmpty(branding.logo))
        {
            urls.put("IMAGE_ID_LOGO", branding.logo);
        }
        if (!TextUtils.isEmpty(branding.image))
        {
            urls.put("IMAGE_ID_BACKGROUND", branding.image);
        }
        if (urls.isEmpty())
        {
            return;
        }

        // Each answer is counted on the loader's threads; the last one hands over the images.
        final Map<String, Bitmap> images = new HashMap<String, Bitmap>();
        final Exception[] failure = new Exception[1];
        for (final Map.Entry<String, String> url : new HashMap<String, String>(urls).entrySet())
        {
            ImageLoader.getInstance().load(screen, url.getValue(), 0, 0, new ImageLoader.ImageCallback()
            {
                @Override
                public void onImageLoaded(Object target, String loadedUrl, Bitmap bitmap)
                {
                    done(bitmap, null);
                }

                @Override
                public void onImageFailed(Object target, String loadedUrl, Exception error)
                {
                    done(null, error);
                }

                private void done(Bitmap bitmap, Exception error)
                {
                    synchronized (images)
                    {
                        if (bitmap != null)
                        {
                            images.put(url.getKey(), bitmap);
                        }
                        else
                        {
                            failure[0] = error;
                        }
                        urls.remove(url.getKey());
                        if (!urls.isEmpty())
                        {
                            return;
                        }
                    }
                    TaskRunner.post(new TaskRunner.Task()
                    {
                        @Override
                        public void execute()
                        {
                            themedViews.onImagesLoaded(images, failure[0]);
                        }
                    });
                }
            });
        }
    }
}
