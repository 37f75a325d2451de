package com.cisco.veop.client.appcache;

import com.cisco.veop.sf_sdk.appserver.json.Purchases;
import com.cisco.veop.sf_sdk.appserver.json.AppServer;
import com.cisco.veop.sf_sdk.client.Analytics;
import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_sdk.log.TaskRunner;

/**
 * The PurchaseController class is used to deal with purchasing events.
 */
public class PurchaseController {
    /** PurchaseController instance */
    private static PurchaseController instance = null;

    /**
     * Returns PurchaseController instance.
     */
    public static synchronized PurchaseController getInstance() {
        // Created lazily on first use. Synchronization makes concurrent callers share one
        // instance.
        if (instance == null) {
            instance = new PurchaseController();
        }

        return instance;
    }

    /**
     * Sets PurchaseController instance.
     * 
     * @param instance PurchaseController instance to be set.
     */
    public static synchronized void setInstance(PurchaseController instance) {
        if (PurchaseController.instance != null) {
            // The previous instance is reset before being replaced.
            PurchaseController.instance.onReset();
        }

        PurchaseController.instance = instance;
    }

    /**
     * Gets the purchase request string for the specified event.
     * 
     * @param event Event to get the purchase request string for.
     * @return purchase request string for the specified event or empty string if the event is null.
     */
    private static String getPurchaseKey(DmEvent event) {
        // A null event gives an empty key. Otherwise the key is the JSON form of the purchase
        // request built from the event's purchase data.
        return (event == null) ? "" : Purchases.toRequest((Purchases.PurchaseList) event.extendedParams.get("EVENT_EXTENDED_PARAMS_PURCHASES")).toJson();
    }

    /** Resets PurchaseController instance */
    protected void onReset() {
    }

    /**
     * Purchases event.
     * 
     * @param event Event to purchase.
     * @param callback Callback interface for event purchase status.
     */
    public void purchase(final DmEvent event, final PurchaseCallback callback) {
        // Note: purchase should be performed in separate thread
        TaskRunner.runOnWorker (new TaskRunner.Task() {
            @Override
            public void execute() {
                // Any failure, including a null event or missing purchase data, is reported
                // through onError instead of escaping the background task.
                try {
                    Purchases.PurchaseList purchases = (Purchases.PurchaseList) event.extendedParams.get("EVENT_EXTENDED_PARAMS_PURCHASES");
                    AppServer.getInstance().purchase(event, Purchases.toRequest(purchases));
                    handlePurchaseResult(event, callback, null);
                } catch (Exception e) {
                    handlePurchaseResult(event, callback, e);
                }
            }
        });
    }

    /**
     * Indicates purchase operation result.
     */
    public interface PurchaseCallback {
        /** Indicates successful purchase operation. */
        public void onSuccess(DmEvent event);

        /**
         * Indicates unsuccessful purchase operation.
         * 
         * @param e Exception indicating what went wrong.
         */
        public void onError(DmEvent event, Exception e);
    }

    /**
     * Handles purchase operation result.
     * 
     * @param event Bought event.
     * @param callback Purchase callback interface implemented by listener.
     * @param exception Error in purchasing.
     */
    private void handlePurchaseResult(final DmEvent event, PurchaseCallback callback, Exception exception) {
        // Runs on the background thread, so both callbacks are invoked there, not on the main
        // thread.
        Analytics.logPurchase(getPurchaseKey(event), event, exception);

        if (exception == null) {
            try {
                // A failed refresh is only logged. The purchase is still reported as successful.
                final DmEvent refreshed = AppServer.getInstance().fetch(null, event);

                TaskRunner.post (new TaskRunner.Task() {
                    @Override
                    public void execute() {
                        // The cache update is posted to the main thread and may run after
                        // onSuccess. onSuccess receives the original event, not the refreshed one.
                        AppCache.getInstance().replaceEventInList(null, event, refreshed);
                    }
                });

            } catch (Exception e) {
                ErrorLogger.logException(e);
            }

            if (callback != null) {
                callback.onSuccess(event);
            }
        } else {
            if (callback != null) {
                callback.onError(event, exception);
            }
        }
    }
}
