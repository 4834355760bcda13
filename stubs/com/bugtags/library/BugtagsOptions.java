/*
 * Stand-in for com.bugtags.library.BugtagsOptions of the Bugtags crash-reporting SDK, which no
 * package registry serves. Holds the options CalvibexApplication builds; nothing reads them but
 * the Bugtags stand-in.
 */
package com.bugtags.library;

public class BugtagsOptions {

	boolean trackingLocation;
	boolean trackingCrashLog;
	boolean trackingConsoleLog;
	boolean trackingUserSteps;
	String versionName;
	int versionCode;

	public static class Builder {
		private final BugtagsOptions options = new BugtagsOptions();

		public Builder trackingLocation(boolean track) {
			options.trackingLocation = track;
			return this;
		}

		public Builder trackingCrashLog(boolean track) {
			options.trackingCrashLog = track;
			return this;
		}

		public Builder trackingConsoleLog(boolean track) {
			options.trackingConsoleLog = track;
			return this;
		}

		public Builder trackingUserSteps(boolean track) {
			options.trackingUserSteps = track;
			return this;
		}

		public Builder versionName(String name) {
			options.versionName = name;
			return this;
		}

		public Builder versionCode(int code) {
			options.versionCode = code;
			return this;
		}

		public BugtagsOptions build() {
			return options;
		}
	}
}
