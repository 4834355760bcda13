/*
 * Stand-in for com.bugtags.library.BugtagsOptions of the Bugtags crash-reporting SDK, which no
 * package registry serves. The builder keeps none of the options CalvibexApplication sets: the
 * Bugtags stand-in reads none.
 */
package com.bugtags.library;

public class BugtagsOptions {

	public static class Builder {
		private final BugtagsOptions options = new BugtagsOptions();

		public Builder trackingLocation(boolean track) {
			return this;
		}

		public Builder trackingCrashLog(boolean track) {
			return this;
		}

		public Builder trackingConsoleLog(boolean track) {
			return this;
		}

		public Builder trackingUserSteps(boolean track) {
			return this;
		}

		public Builder versionName(String name) {
			return this;
		}

		public Builder versionCode(int code) {
			return this;
		}

		public BugtagsOptions build() {
			return options;
		}
	}
}
