package com.cisco.veop.sf_ui.parser;

import com.cisco.veop.client.appcache.LocalizedStrings;
import com.cisco.veop.client.widgets.DialogView;
import com.cisco.veop.client.widgets.NotificationView;
import com.cisco.veop.sf_sdk.BaseApplication;
import com.cisco.veop.sf_ui.utils.TaskScheduler;
import com.vodafone.pearlandroid.R;

import java.util.Arrays;
import java.util.List;

/**
 * The app's task scheduler: the errors, dialogs and alerts the screens show. Dialogs queue at one
 * priority, so one shows at a time; an error comes before them and hides the dialog on screen
 * until it is dismissed. Alerts are notifications shown over everything for their display time.
 */
public class PopupScheduler
        extends TaskScheduler
{
    /**
     * Shows the error whose string array holds its title and message, with a button that
     * dismisses it.
     */
    public Task showError(int errorArrayResId)
    {
        String[] texts = BaseApplication.getInstance().getResources().getStringArray(errorArrayResId);
        return post(PRIORITY_ELEVATED, DELAY_NONE,
                new DialogView.DialogData(texts[0], texts[1],
                        Arrays.asList(LocalizedStrings.getInstance().getString(R.string.DIC_NOTIFICATION_DISMISS)), Arrays.asList(true)),
                new TaskListenerAdapter()
                {
                    @Override
                    public void onTaskUpdated(Task task, Object result)
                    {
                        removeTask(task);
                    }
                });
    }

    /**
     * Shows the dialog whose string array holds its title and message; button i reports
     * results.get(i).
     */
    public Task showDialog(int arrayResId, List<String> buttons, List<Boolean> results, TaskListener listener)
    {
        String[] texts = BaseApplication.getInstance().getResources().getStringArray(arrayResId);
        return showDialog(texts[0], texts[1], buttons, results, listener);
    }

    public Task showDialog(String title, String message, List<String> buttons, List<?> results, TaskListener listener)
    {
        return post(PRIORITY_URGENT, DELAY_NONE, new DialogView.DialogData(title, message, buttons, results), listener);
    }

    public Task showAlert(String title, String description, long displayMillis)
    {
        return post(PRIORITY_CRITICAL, displayMillis, new NotificationView.NotificationData(title, description), null);
    }

    private Task post(int priority, long delayMillis, Object payload, TaskListener listener)
    {
        Task task = createTask(priority, 0, delayMillis, payload, listener);
        addTask(task);
        return task;
    }
}
