/*
 * Bound service whose binder forwards listener registration and download additions and deletions
 * to the shared DownloadManager. The manager is fetched in onCreate. A single binder is created
 * with the service and returned to every client.
 */
package com.dorvotia.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dorvotia.assit.DownLoadInfo;
import com.dorvotia.listener.DownloadListener;

import java.util.List;

/**
 * Same-process download service; it creates the DownloadManager (which also opens the
 * "down_pre" preferences) and hands the binder's calls on to it.
 */
public class DownloadService extends Service {
    private final DownloadBinder mBinder = new DownloadBinder();
    private DownloadManager mManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before onBind can hand out the binder, so any binder call finds the manager in
        // place.
        mManager = DownloadManager.getInstance(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Each method passes its argument to mManager unchanged, with no checks of its own.
     */
    public class DownloadBinder extends Binder {

        public void addDownloadListener(DownloadListener listener) {
            mManager.addDownloadListener(listener);
        }

        public void removeDownloadListener(DownloadListener listener) {
            mManager.removeDownloadListener(listener);
        }

        public void addDownloadInfo(DownLoadInfo info) {
            mManager.addDownloadInfo(info);
        }

        public void addDownloadList(List<DownLoadInfo> list) {
            mManager.addDownloadList(list);
        }

        public void deleteDownloadList(DownLoadInfo info) {
            mManager.deleteDownloadList(info);
        }
    }
}
