package com.cisco.veop.client.widgets;

import android.content.Context;
import android.widget.RelativeLayout;

import com.cisco.veop.client.screens.OptionDialog;
import com.cisco.veop.sf_ui.utils.DocumentStore.MessageContent;
import com.cisco.veop.sf_ui.utils.TaskScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * The view of a dialog task: the {@link OptionDialog} with the task's title, message and buttons
 * over a dimmed screen. A button reports its result to the task's listener, which decides whether
 * the dialog goes.
 */
public class DialogView extends OptionDialog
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
    private boolean released = false;

    public DialogView(Context context, final TaskScheduler.Task task)
    {
        super(context);

        this.task = task;
        final DialogData data = (DialogData) task.payload;

        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Touches stop here, so the screen below cannot be used while the dialog is up.
        setClickable(true);

        showOptions(context, data.title, new MessageContent(0, data.message), data.buttons, new ArrayList<Object>(data.results), new OptionSelectListener()
        {
            @Override
            public void onSelected(MessageContent replyKey, Object selectedOption)
            {
                if (!released && (task.listener != null))
                {
                    task.listener.onTaskUpdated(task, selectedOption);
                }
            }
        });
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
        released = true;
    }
}
