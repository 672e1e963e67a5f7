// Stand-in for the Umeng feedback SDK's FeedbackAgent: the feedback service is not available here; calls do nothing.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {
	public FeedbackAgent(Context context) {
	}

	public void startFeedbackActivity() {
	}
}
