/*
 * Keeps one process-wide manager that queues Task runnables on a ThreadPool and fans their
 * progress out to registered listeners. Callers start or pause downloads by DownLoadInfo, matched
 * on thrid, and each Task reports back through updateDownloadList from its own thread. The static
 * lock mDownloadLock guards singleton creation, taskList and mListeners, so listener callbacks run
 * while it is held. Task reads the static mInst and mcontext, which only the constructor sets.
 */
package com.dorvotia.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import com.dorvotia.assit.DownLoadInfo;
import com.dorvotia.listener.DownloadListener;
import com.dorvotia.listener.Download_State;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class DownloadManager {
    private final String downPreName = "down_pre" ;
    /**
     * Volatile, so the double-checked test in getInstance sees a fully built manager.
     */
    public static volatile DownloadManager mInst = null;
    /**
     * Static so Task threads and onCheckDown can reach it without an instance.
     */
    public static Context mcontext = null ;
    private static Object mDownloadLock = new Object();
    /**存放文件下载信息 **/
    private LinkedList<DownLoadInfo> mDownloadList = new LinkedList<DownLoadInfo>();
    /**存放需要中断的下载地址**/
    private Vector<String> mInteruptVector = new Vector<String>();
    /**存放观察者**/
    public List<DownloadListener> mListeners = new ArrayList<DownloadListener>();
    /**
     * A task stays here until addDownloadList replaces it by thrid; deleteDownloadList only
     * pauses, so addDownloadInfo can queue the same task again.
     */
    LinkedList<Task> taskList = new LinkedList<Task>();
    private  ThreadPool pool = null ;



    /**
     * Double-checked lazy creation: only the first caller's Context is kept, and later arguments
     * are ignored.
     */
    public static DownloadManager getInstance(Context c) {
        if (mInst == null) {
            synchronized (mDownloadLock) {
                if (mInst == null) {
                    mInst = new DownloadManager(c);
                }
            }
        }
        return mInst;
    }

    /**
     * Opens the down_pre preferences that onCheckDown reads.
     */
    private DownloadManager(Context c) {
        pool=new ThreadPool("下载", 10, 1000L);
        mcontext = c;
        SharedPreferencesMgr.init(mcontext, downPreName);
    }

    /**
     * 执行wifi网络下载
     */
    public static boolean onCheckDown() {
        // True only when the wifi-only setting is on and the active network is mobile.
        return (SharedPreferencesMgr.getBoolean(Contants.is_wifi_down, false)&&NetworkUtils.checkNetworkStatue(mcontext)==ConnectivityManager.TYPE_MOBILE);
    }
    /**
     * Marks a URL once; a duplicate is not added.
     */
    public void interuptApkDownload(String fileUrl){
        if(!mInteruptVector.contains(fileUrl))
            mInteruptVector.add(fileUrl);
    }
    public void stopFileDowload(String fileUrl){
        synchronized (mDownloadLock) {
        }
    }

    /**
     * One-shot: a true answer clears the mark, so a second call for the same URL returns false
     * until interuptApkDownload marks it again.
     */
    public boolean willInterupt(String fileUrl){
        boolean val =  mInteruptVector.contains(fileUrl);
        if(val){
            mInteruptVector.remove(fileUrl);
        }
        return val;
    }

    /**
     * 当启动下载时新添加一个，或者下载过程中状态发生变化时调用
     */
    public void updateDownloadList(DownLoadInfo info) {
        // Both loops run on the caller's thread with the lock held, and Task calls this from its
        // download threads, so a listener that blocks stalls every other manager call.
        synchronized (mDownloadLock) {
            // 通知视图更新数据
            for (int j = 0; j < mListeners.size(); j++) {
                mListeners.get(j).onUpdateDownload(info);
            }

            for (int j = 0; j < mListeners.size(); j++) {
                mListeners.get(j).onUpdateDownloadView(info);
            }
        }
    }
   
   /**
    *批量添加下载
    */
    public void addDownloadList(List<DownLoadInfo>list) {
        // Every existing task is pulled from the pool first; an old task with the same thrid as a
        // new one is paused and dropped from taskList, so lookups by thrid find the new task.
        synchronized (mDownloadLock) {
            for(int i=0;i<taskList.size();i++){
                pool.removeTask(taskList.get(i));
            }
            // Within one list, a later entry with the same thrid pauses the earlier one and
            // replaces it in taskList.
            for(int i = 0 ;i <list.size();i++){
        	 Task task = new Task(list.get(i));
        	  for(int j = taskList.size() - 1; j >= 0; j--){
        	    if(taskList.get(j).info.thrid == task.info.thrid){
        	      // Setting PAUSED makes a running Task leave its read loop, because the loop
        	      // checks state after each read.
        	      taskList.remove(j).info.state = Download_State.DOWNLOAD_PAUSED;
        	    }
        	  }
        	  task.info.state = Download_State.DOWNLOAD_GOING;
        	  taskList.add(task);
        	  pool.addTask(task);
            }
        }
    }
    
    /**
     * 新增下载数据<br />
     * 没有相同 thrid 的任务时，新建任务并加入线程池.<br />
     * 已有相同 thrid 的任务时，重新加入线程池.<br />
     * 状态都设置为 DOWNLOAD_GOING.<br />
     */
    public void addDownloadInfo(DownLoadInfo info) {
        synchronized (mDownloadLock) {
        	int number = -1 ;
        	for(int i = 0 ;i <taskList.size();i++){
        		Task task = taskList.get(i);
        		if(task.info.thrid == info.thrid){
        			number = i;
        			break;
        		}
        	}
        	if(number == -1){
        		Task task = new Task(info);
          	    task.info.state = Download_State.DOWNLOAD_GOING;
          	    taskList.add(task);
          	    pool.addTask(task);
        	}else{
        		// The passed info is not stored here; the existing task keeps its own info, and
        		// that object's currentBytes sets the Range it resumes from.
        		taskList.get(number).info.state = Download_State.DOWNLOAD_GOING;
        		pool.addTask(taskList.get(number));
        	}

        }
    }

    /**
     * 删除下载数据<br />
     * 找到 thrid 相同的任务，状态设置为 DOWNLOAD_PAUSED，并从线程池移除.<br />
     */
    public void deleteDownloadList(DownLoadInfo  info) {
        synchronized (mDownloadLock) {
        	int delPos = -1;
        	for(int i = 0 ; i < taskList.size();i++){
        		Task task =  taskList.get(i);
        		// Matches on thrid, the download's key; id keeps its default of 0 in infos that
        		// were never stored.
        		if(task.info.thrid==info.thrid){
        			delPos = i ;
                    // PAUSED ends the Task's read loop; the task stays in taskList, so
                    // addDownloadInfo can queue it again.
                    task.info.state = Download_State.DOWNLOAD_PAUSED ;
        			break;
        		}
        	}
        	try {
                if(delPos!=-1)
                pool.removeTask( taskList.get(delPos));
                Log.i("HU", "====info.url==="+"delPos-==="+delPos);
            }catch (Exception e){
                e.printStackTrace() ;
            }
        }
    }

    /*
     * 注册下载侦听
     *
     * @param listener 监听器
     */
    public void addDownloadListener(DownloadListener listener) {
    	
    	// Null is ignored; a listener added twice is notified twice.
    	synchronized (mDownloadLock) {
    		   if (listener != null) {
    	           mListeners.add(listener);
    	        }
    	   }
       
    }

    /*
     * 注销下载侦听
     */
    public void removeDownloadListener(DownloadListener listener) {
    	// Removes one occurrence, as List.remove(Object) does.
    	synchronized (mDownloadLock) {
    		mListeners.remove(listener);
    	}
    }
}
