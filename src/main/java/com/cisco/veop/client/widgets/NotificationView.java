package com.cisco.veop.client.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cisco.veop.sf_ui.utils.TaskScheduler;

/**
 * The view of a notification task: a banner at the top of the screen with a title and a message.
 * It goes when its task runs out, or when it is tapped.
 */
public class NotificationView extends LinearLayout
{
    /**
     * The payload of a notification task.
     */
    public static class NotificationData
    {
        public final String title;
        public final String message;

        public NotificationData(String title, String message)
        {
            this.title = title;
            this.message = message;
        }
    }

    public NotificationView(Context context, final TaskScheduler.Task task)
    {
        super(context);

        NotificationData data = (NotificationData) task.payload;
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        setLayoutParams(params);
        setOrientation(VERTICAL);
        setPadding(margin, margin, margin, margin);
        setBackgroundColor(0xE6202020);

        addView(createText(context, data.title, 18));
        addView(createText(context, data.message, 14));

        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                task.cancel();
            }
        });
    }

    /**
     * Called once the view is gone: a late tap does nothing.
     */
    public void release()
    {
        setOnClickListener(null);
    }

    private static TextView createText(Context context, String text, int sizeSp)
    {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        return view;
    }
}
