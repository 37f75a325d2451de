package com.cisco.veop.sf_ui.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.cisco.veop.sf_sdk.BaseApplication;
import com.cisco.veop.sf_sdk.appserver.json.AppServer;
import com.cisco.veop.sf_sdk.log.ErrorLogger;

import java.io.IOException;

/**
 * What the app shows about the device and the account.
 */
public class DeviceInfoProvider {

	/** The device's id, the account's id at the back end and the app's version; each may be null. */
	public static class DeviceInfo {
		private final String deviceId;
		private final String accountId;
		private final String appVersion;

		private DeviceInfo(String deviceId, String accountId, String appVersion) {
			this.deviceId = deviceId;
			this.accountId = accountId;
			this.appVersion = appVersion;
		}

		public String getDeviceId() {
			return deviceId;
		}

		public String getAccountId() {
			return accountId;
		}

		public String getAppVersion() {
			return appVersion;
		}
	}

	private static volatile DeviceInfo deviceInfo = null;

	/** The information as last loaded; null until it is. */
	public static DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	/** Loads the information on the calling worker thread; when the back end cannot be reached, what was loaded before stays. */
	public static void load() {
		final Context context = BaseApplication.getInstance();
		try {
			final String accountId = AppServer.getInstance().fetchAccount().path("accountId").asText(null);
			String appVersion = null;
			try {
				appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				ErrorLogger.logException(e);
			}
			deviceInfo = new DeviceInfo(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), accountId, appVersion);
		} catch (IOException e) {
			ErrorLogger.logException(e);
		}
	}

	/** The account's recording quota as the settings show it. */
	public static class DiskQuota {
		private int usedPercent = 0;

		/** Takes the back end's answer: the used share of the quota in percent. */
		public void setData(int usedPercent) {
			this.usedPercent = usedPercent;
		}

		public int getUsedPercent() {
			return usedPercent;
		}
	}
}
