package com.cisco.veop.sf_sdk.appserver.json;

import android.text.TextUtils;

import com.cisco.veop.sf_sdk.appserver.json.ServerDirectory.ServerInfo;
import com.cisco.veop.sf_sdk.vgdrm.VGDrmManager;
import com.cisco.veop.sf_sdk.vgdrm.VGDrmManager.SessionStateListener;
import com.cisco.veop.sf_sdk.log.ComponentBase;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_sdk.log.TaskRunner;
import com.cisco.veop.sf_sdk.log.TaskRunner.Task;
import com.cisco.veop.sf_sdk.network.ConnectivityManager;
import com.cisco.veop.sf_sdk.network.ConnectivityManager.ConnectionState;
import com.cisco.veop.sf_sdk.network.ConnectivityManager.ConnectivityListener;
import com.cisco.veop.sf_sdk.network.ConnectivityManager.NetworkType;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

/**
 * Keeps the VGDrm secure session to the home base open while on Wi-Fi, retrying on a timer, and
 * tells listeners when proximity validity changes.
 */
public class ProximityMonitor extends ComponentBase
{
	private static final String TAG = "VGDrmRefAppServerProximityUtils";	
	
    //==============================================
    
    private static final int MAX_CONNECT_RETRIES = 20;          // amount of connection attempts
    private static final int DEFAULT_PORT = 49152;              // default port to connect to proximity server
    private static final long RETRY_INTERVAL_MS = 10000;        // time interval between connection attempts

    //==============================================
	
	private static ProximityMonitor instance = null;

	/**
	 * The previous instance is released before it is replaced.
	 */
	public static void setInstance(ProximityMonitor value) {
		if (instance != null) {
			instance.release();
		}
		instance = value;
	}

	public static ProximityMonitor getInstance() {
		return instance;
	}
	
    public interface ProximityListener {
        void onValidityChanged(boolean isProximityValid);
    }
    
	/**
	 * Guarded by this monitor.
	 */
	protected boolean proximityValid = false;
	private boolean homeBaseFound = false;
	protected int port = 0;
	protected String host = "";
    protected Timer retryTimer = null;
    /**
     * Weak keys: a listener referenced only here can be collected, so callers must keep their own
     * reference. Values are unused.
     */
    protected final Map<ProximityListener, Object> listeners = new WeakHashMap<ProximityListener, Object>();
    
    protected final ConnectivityListener connectivityListener = new ConnectivityListener() {
    	@Override public void onConnectionStateChanged(ConnectionState state) {
    		ProximityMonitor.this.onConnectionStateChanged(state);
    	}
    };
    
    protected final SessionStateListener proximityListener = new SessionStateListener() {
    	
    	@Override
    	public void onSessionStateChanged(final boolean stateChanged, final boolean stateValid) {
    		// Session callbacks are handled through TaskRunner rather than on the reporting
    		// thread.
    		TaskRunner.post(new Task() {
    			@Override
    			public void execute() {
    				ProximityMonitor.this.onProximityChanged(stateValid);
    			}
    		}); 
    	}
    };
    
    //------------------------------------------
    // listener management

    public void addListener(ProximityListener listener) {
    	synchronized (listeners) {
    		listeners.put(listener, null);
    	}
    }

    public void removeListener(ProximityListener listener) {
    	synchronized (listeners) {
    		listeners.remove(listener);
    	}
    }
    
    /**
     * refresh home base information
     */
    public void refreshHomeBaseState() {
    	// Cached. isHomeBaseFound reports the last refresh, not the current server list.
    	homeBaseFound = (findHomeBase() != null);
    }
	
    public boolean isHomeBaseFound() {
		return homeBaseFound;
	}

	/**
	 * look for homeBase within the json servers 
	 */
	public ServerInfo findHomeBase() {
    	// Any failure while reading servers is logged and counted as no home base.
    	try {
        	AppServerManager manager = AppServerManager.getInstance();
        	for (ServerInfo facility : manager.getServers()) {
             	if (facility.getCapabilities().contains("homeBase")) {
             		return facility;
            	}
            }
		} catch (Exception ex) {
			ErrorLogger.logException(ex);
		}
    	return (ServerInfo)null;
	}
	
	//-----------------------------------
	// basic accessor methods
	
    /**
     * checks whether the VGDRM client connected to the server, and if it is within valid proximity of the server.
     */
	public boolean isProximityValid() {
		synchronized (this) {
			return proximityValid;
		}
	}
	
	//-----------------------------------
	// proximity checking is always supported at this point
	
	public boolean isSupported() {
		return true;
	}
	
	//-----------------------------------
	// proximity checking logic
	
	@Override
	protected void start() {
		ErrorLogger.verbose(TAG, "start");
		
		synchronized (this) {
			ConnectivityManager.getInstance().addListener(connectivityListener);
			// Off Wi-Fi nothing is started here; a later connectivity change starts the retries.
			if (isWifiConnected()) {
				VGDrmManager.getInstance().addListener(proximityListener);
				startConnectRetry();
		    }
		}
	}

	@Override
	protected void restart() {
		start();
	}

	@Override
	protected void pause() {
		stop();
	}
	
	@Override
	protected void stop() {
		ErrorLogger.verbose(TAG, "stop");
		
		synchronized (this) {	
			// Captured before clearing, so listeners are told of the loss only if proximity had
			// been valid.
			boolean valid = proximityValid;
			proximityValid = false;
	        ConnectivityManager.getInstance().removeListener(connectivityListener);
	        VGDrmManager.getInstance().removeListener(proximityListener);
	        stopConnectRetry();
	    	VGDrmManager.getInstance().closeSecureSession();

	        // notify on this thread before returning: the callers (shutdown, pauseComponent) hold
	        // this monitor, so a worker notifying a listener that needs it would never finish
	        if (valid) {
	        	notifyListeners(false);
	        }
		}
	}
	
	/**
	 * handle connection changes events:<br/><br/>
	 * 
	 * if the connection is WIFI and proximity is not valid:<br/>
	 * start retrying to open the secure session while the component is running<br/><br/>
	 * 
	 * otherwise:<br/>
	 * closes the secure session
	 */
	protected void onConnectionStateChanged(ConnectionState state) {
		synchronized (this) {
			if (isWifiConnected() && !proximityValid) {
				// we connected on a WiFi network
				if (started && !paused) {
					// the component is running, so we try to open a secure session
					VGDrmManager.getInstance().addListener(proximityListener);
					startConnectRetry();
				}
			} else {
				// we are not on a WiFi network, or proximity is already valid
				VGDrmManager.getInstance().removeListener(proximityListener);
				stopConnectRetry();
		    	VGDrmManager.getInstance().closeSecureSession();
		    	if (proximityValid) {
		    		proximityValid = false;
		    		notifyListeners(false);
		    	}
			}
		}
	}
	
	/**
	 * handle secure session life cycle:<br/><br/>
	 * 
	 * if proximity became invalid while on wifi, we start retry (while the component is running)<br/><br/>
	 * 
	 * otherwise we stop retry<br/><br/>
	 * 
	 * listeners are notified on every change
	 */
	protected void onProximityChanged(boolean isValid) {
		synchronized (this) {
			// Only real transitions change state and notify listeners; repeated reports of the
			// same state are ignored.
			if (proximityValid != isValid) {
				proximityValid = isValid;
				if (isWifiConnected() && !proximityValid) {
					// we are on a WiFi network and proximity is not valid
					if (started && !paused) {
						// the component is running, so we try to open a secure session
						startConnectRetry();
					}
				} else {
					stopConnectRetry();
				}
		
				notifyListeners(proximityValid);
			}
		}
	}

	protected boolean isWifiConnected() {
		ConnectivityManager cm = ConnectivityManager.getInstance();
		// The active connection is only read once the state is CONNECTED.
		return (cm.getConnectionState() == ConnectionState.CONNECTED && 
				cm.getActiveConnection().getNetworkType() == NetworkType.WIFI);			
    }

	protected void stopConnectRetry() {
		ErrorLogger.verbose(TAG, "stopConnectRetry");

		synchronized (this) {
			if (retryTimer != null) {
		    	retryTimer.cancel();
		    	// A cancelled Timer cannot be reused, so each start creates a new one.
		    	retryTimer.purge();
			}
	    	retryTimer = null;
		}
    }

	protected void startConnectRetry() {
		ErrorLogger.verbose(TAG, "startConnectRetry");
		
		synchronized (this) {
			// Cancels any earlier timer so only one retry loop runs, with a fresh retry budget.
			stopConnectRetry();
	    	
			final Timer timer = new Timer();
			TimerTask retryTask = new TimerTask() {
				// First run is immediate, then one per interval. With defaults, up to 20 open
				// attempts at 0, 10, … 190 s, and the run at 200 s stops the timer.
				private int retries = getRetryCount();
	
				@Override
				public void run() {
	                // An array so the callback can write it. Only a result delivered before
	                // reportSessionState returns is seen by this run.
	                final boolean[] reportComplete = { false };
					VGDrmManager.getInstance().reportSessionState(new SessionStateListener() {

						@Override
						public void onSessionStateChanged(boolean stateChanged, boolean stateValid) {
							reportComplete[0] = stateValid;
							if (!reportComplete[0]) {
								VGDrmManager.getInstance().closeSecureSession();
							}
						}
					});
	                
	                if (!reportComplete[0] && retries > 0) {
	                    String newHost = getHomeBaseAddress();
	                    int newPort = ProximityMonitor.this.getPort();
	                    // Without an address or port no session is opened, but a retry is still
	                    // used up.
	                    if (!TextUtils.isEmpty(newHost) && newPort > 0)
	                    {
	                        synchronized (ProximityMonitor.this) {
		                        // secondary sanity that timer was not cancelled
		                        // during or right before starting
		                        if (retryTimer == timer) {
		                            host = newHost;
		                            port = newPort;
		                            VGDrmManager.getInstance().openSecureSession(host, port);
		                        }
							} 	
	                    }
	                 
	                    retries--;            
	                }
	                else
	                {
	                    synchronized (ProximityMonitor.this) {
	                        if (retryTimer == timer) {
	                            stopConnectRetry();
	                        }
	                    }
	                }
				}
	        };		
	    	// Set before scheduling, because each run compares its timer against this field.
	    	retryTimer = timer;
	    	retryTimer.schedule(retryTask, 0, getRetryIntervalMs());
	    }	
    }
	
	/**
	 * Subclasses may override these hooks to change the retry budget, interval and port.
	 */
	protected int getRetryCount() {
		return MAX_CONNECT_RETRIES;
	}
	
	protected long getRetryIntervalMs() {
		return RETRY_INTERVAL_MS;
	}
	
	protected String getHomeBaseAddress() {
		String rval = null;
		ServerInfo homeBase = findHomeBase();
		if (homeBase != null) {
			rval = homeBase.address;
		}
		return rval;
	}
	
	protected int getPort() {
		return DEFAULT_PORT;
	}
	
    //==========================================
    // Listener notification

    protected void notifyListeners(final boolean isValid) {
        ErrorLogger.verbose(TAG, "notifyProximityChangedListeners: isProximityValid: " + isValid);
        // A snapshot, so listeners run outside the listeners lock and may add or remove themselves
        // while being notified.
        Map<ProximityListener, Object> notifiedSet = new WeakHashMap<ProximityListener, Object>();
        synchronized (listeners) {
        	notifiedSet.putAll(listeners);
        }
        for (ProximityListener listener : notifiedSet.keySet()) {
        	listener.onValidityChanged(isValid);
        }
    }
}
