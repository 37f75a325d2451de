package com.cisco.veop.sf_ui.utils;

/**
 * What the app shows about the device and the account.
 */
public class DeviceInfoProvider {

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
