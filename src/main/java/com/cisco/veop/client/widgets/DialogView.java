package com.cisco.veop.client.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cisco.veop.sf_ui.utils.TaskScheduler;

import java.util.List;

/**
 * The view of a dialog task: a title, a message and a row of buttons over a dimmed screen. A
 * button reports its result to the task's listener, which decides whether the dialog goes.
 */
public class DialogView extends RelativeLayout
{
    /**
     * The payload of a dialog task. results.get(i) is what button i reports.
     */
    public static class DialogData
    {
        public final String title;
        public final String message;
        public final List<String> buttons;
        public final List<?> results;

        public DialogData(String title, String message, List<String> buttons, List<?> results)
        {
            this.title = title;
            this.message = message;
            this.buttons = buttons;
            this.results = results;
        }
    }

    private final TaskScheduler.Task task;
    private final LinearLayout buttonRow;

    public DialogView(Context context, final TaskScheduler.Task task)
    {
        super(context);

        this.task = task;
        final DialogData data = (DialogData) task.payload;
        int margin = dpToPx(16);

        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(0xB3000000);
        // Touches stop here, so the screen below cannot be used while the dialog is up.
        setClickable(true);

        LinearLayout panel = new LinearLayout(context);
        RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(dpToPx(320), LayoutParams.WRAP_CONTENT);
        panelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        panel.setLayoutParams(panelParams);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(margin, margin, margin, margin);
        panel.setBackgroundColor(0xFF202020);
        addView(panel);

        panel.addView(createText(context, data.title, 20));
        panel.addView(createText(context, data.message, 16));

        buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setGravity(Gravity.CENTER);
        buttonRow.setPadding(0, margin, 0, 0);
        panel.addView(buttonRow);

        for (int i = 0; i < data.buttons.size(); i++)
        {
            final Object result = data.results.get(i);

            Button button = new Button(context);
            button.setText(data.buttons.get(i));
            button.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (task.listener != null)
                    {
                        task.listener.onTaskUpdated(task, result);
                    }
                }
            });
            buttonRow.addView(button);
        }
    }

    /**
     * A dialog with a time limit does not run out while the app is away.
     */
    public void pauseContent()
    {
        task.pause();
    }

    public void resumeContent()
    {
        task.resume();
    }

    /**
     * Called once the view is gone: its buttons report nothing more.
     */
    public void release()
    {
        for (int i = 0; i < buttonRow.getChildCount(); i++)
        {
            buttonRow.getChildAt(i).setOnClickListener(null);
        }
    }

    private TextView createText(Context context, String text, int sizeSp)
    {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private int dpToPx(int dp)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
