// Stand-in for the Umeng update SDK's UmengUpdateAgent: the update service is not available here; calls do nothing.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void update(Context context) {
	}
}
