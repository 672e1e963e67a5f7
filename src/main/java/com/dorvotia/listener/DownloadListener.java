/*
 * Observer callbacks; updateDownloadList calls onUpdateDownload on every listener before any
 * onUpdateDownloadView.
 */
package com.dorvotia.listener;

import com.dorvotia.assit.DownLoadInfo;

public interface DownloadListener {  
	public void onUpdateDownload(DownLoadInfo info);

	public void onUpdateDownloadView(DownLoadInfo info);     
}
