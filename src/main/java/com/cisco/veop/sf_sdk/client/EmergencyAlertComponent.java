package com.cisco.veop.sf_sdk.client;

import com.cisco.veop.sf_sdk.log.AlertComponentBase;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_sdk.log.TaskRunner;
import com.cisco.veop.sf_ui.parser.PopupScheduler;
import com.cisco.veop.sf_ui.utils.TaskScheduler;

public class EmergencyAlertComponent extends AlertComponentBase {

  private static final String LOG_TAG = "ClientComponentManager";

  @Override
  protected void showEmergencyAlert(final String title, final String description, final long displayMilliseconds) {
    // The alert is shown from a TaskRunner task, not on the caller's thread.
    TaskRunner.post(new TaskRunner.Task() {

      @Override
      public void execute() {
        ErrorLogger.debug(LOG_TAG, "showEmergencyAlert: title: " + title);

        // This assumes the scheduler instance is a PopupScheduler. Otherwise the cast throws inside
        // the task and no alert is shown.
        final PopupScheduler alertScreen = (PopupScheduler) TaskScheduler.getInstance();
        alertScreen.showAlert(title, description, displayMilliseconds);
      }
    });
  }

}
