package com.cisco.veop.sf_sdk.appserver.json;

/**
 * The account's recording quota at the back end.
 */
public final class QuotaInfo {

	private QuotaInfo() {
	}

	/** The answer of the quota request: how much of the quota is used, out of how much. */
	public static final class Data {

		private final long	used;
		private final long	total;

		public Data(final long used, final long total) {
			this.used = used;
			this.total = total;
		}

		/** Returns the used share of the quota in percent (0 when there is no quota). */
		public int getValue() {
			return (total > 0) ? (int) Math.min(100L, used * 100L / total) : 0;
		}
	}
}
