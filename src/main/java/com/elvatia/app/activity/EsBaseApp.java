/*
 * Sets up process-wide services at app start: an HTTP client, shared preferences under
 * "esportsapps", a download DAO, the image loader, JPush and a binding to DownloadService. The
 * binder is kept in the static mBinder once onServiceConnected fires. The add, delete and listener
 * methods forward to it, and try to bind first while it is still null. Binding completes
 * asynchronously, so InitListener polls every second on mHandler until mBinder exists. It then
 * registers a DownListener that writes each progress update to the DAO.
 */
package com.elvatia.app.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.apple.activity.BaseApplication;
import com.apple.common.BaseHttpRes;
import com.apple.http.impl.AsyncHttpClientImpl;
import com.apple.utils.MySharedPreferencesMgr;
import com.dorvotia.assit.DownLoadInfo;
import com.dorvotia.listener.DownloadListener;
import com.dorvotia.service.DownloadService;
import com.elvatia.app.common.EsRes;
import com.elvatia.app.common.ImageLoadImpl;
import com.elvatia.app.data.InitEntity;
import com.elvatia.app.database.DownLoadDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EsBaseApp extends BaseApplication{

		public static HashMap<String, InitEntity.GameType> games;
		
		public static ArrayList<String> keys;
		
		public static HashMap<String, String> tagMap;
		
	  public static String BASE_URL = "http://api.sample.example/v1";
	  
    public AsyncHttpClientImpl    asyncImpl;

	  private static final int CWJ_HEAP_SIZE = 8388608;
	    
	    final int updateData = 1;
	    
	    /**
	     * Created in onCreate on the main thread; InitListener reposts itself through it.
	     */
	    Handler mHandler;
	    
	    /**
	     * The single polling Runnable; run() removes and reposts this same instance, so retries
	     * never stack up extra copies.
	     */
	    InitListener listener;
	    
	    public DownLoadDao dao;
	    
	    // Handles no messages yet
	    private Handler mHandlerData = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	                default:
	                    return;
	            }
	        }
	    };
	    
	    @Override
	    public void onCreate(){
	    	super.onCreate();
	    	
	    	mHandler=new Handler();//这里要记着一定要在oncreate实例化Handler();
	    	
	    	// The bind is only started here; the connection arrives later, which is why the
	    	// download listener is attached by polling rather than right away.
	    	bindService(getApplicationContext());
	    	
	        asyncImpl = AsyncHttpClientImpl.getHupuHttpClient();
	        MySharedPreferencesMgr.init(this, "esportsapps");
	        dao = new DownLoadDao(getApplicationContext());
		    ImageLoadImpl.getInstance(getApplicationContext()).initImagesHelper();
        	listener=new InitListener();
	        // First poll after 1000 ms; InitListener keeps retrying at the same interval.
	        mHandler.postDelayed(listener, 1000);
	        
	        initPush();
	    }

		@Override
		protected BaseHttpRes initBaseHttpRes() {
			return EsRes.getInstance();
		}
		
		 private void initPush(){
		        JPushInterface.setDebugMode(true);
		    	JPushInterface.init(getApplicationContext());
		    }
		 
		 /**
		  * Static and assigned only in onServiceConnected, so it is null until the service
		  * connects and is shared by every caller in the process.
		  */
		 public static DownloadService.DownloadBinder mBinder = null;
		 
		 
		 /**
		  * A null binder triggers bindService, but the binder is only set later in
		  * onServiceConnected. So a call made before the connection is not passed on to the
		  * service.
		  */
		 public void addDownloadListener(DownloadListener myListener){
			 Log.i("ZYN", "DownloadInterface addDownloadListener!-->"+mBinder);
			    if (null == mBinder) {
			    	bindService(getApplicationContext());
			    }
			    if (null != mBinder) {
			        mBinder.addDownloadListener(myListener);
			    }
		}

		 /**
		  * No bind attempt here; with no binder there is nothing registered to remove.
		  */
		 public void removeDownloadListener(DownloadListener myListener){
			    if (null != mBinder) {
			        mBinder.removeDownloadListener(myListener);
			    }
		}
		 
		 public void addDownloadInfo(DownLoadInfo info){
			 Log.i("ZYN", "DownloadInterface addDownloadList!-->"+mBinder);
			    if (null == mBinder) {
			    	bindService(getApplicationContext());
			    }
			    if (null != mBinder) {
			        mBinder.addDownloadInfo(info);
			    }
		}

		 public void addDownloadList(List<DownLoadInfo> list){
			 Log.i("ZYN", "DownloadInterface addDownloadList!-->"+mBinder);
			    if (null == mBinder) {
			    	bindService(getApplicationContext());
			    }
			    if (null != mBinder) {
			        mBinder.addDownloadList(list);
			    }
		}
		 
		 
		 
		 public void deleteDownloadList(DownLoadInfo info){
			 Log.i("ZYN", "DownloadInterface deleteDownloadList!-->"+mBinder);
			    if (null == mBinder) {
			    	bindService(getApplicationContext());
			    }
			    if (null != mBinder) {
			        mBinder.deleteDownloadList(info);
			    }
		}
		 
		 /**
		  * Static so it can be called with any Context; stopping the service leaves mBinder and
		  * mConn as they are.
		  */
		 public static void stopDownService(Context context){
		    	Intent it = new Intent(context,DownloadService.class);
		        context.stopService(it);
		    }
		 
		 public ServiceConnection mConn;
		    private void bindService(Context context){
		        // mConn also works as the already-bound flag: once set it stays set, so later
		        // calls return here even after the service has disconnected.
		        if (mConn != null)
		            return;

		        try {
		        	mConn = new ServiceConnection() {

		                @Override
		                public void onServiceConnected(ComponentName name, IBinder service) {
		                    try {
		                        // The cast expects the in-process DownloadBinder; if it fails, the
		                        // exception is swallowed and mBinder keeps its previous value.
		                        mBinder = (DownloadService.DownloadBinder) service;
		                        if(mBinder == null){
		                        	Log.i("ZYN", "null is binder");
		                        }else{
		                        	Log.i("ZYN", "bind succeed!");
		                        }
		                       
		                    } catch (Exception e) {
		                    }
		                }

		                @Override
		                public void onServiceDisconnected(ComponentName name) {
		                	// Only logs; mBinder keeps its last value.
		                	Log.v("ZYN", "service disconnect...");
		                }
		            };
		            context.bindService(new Intent(context, DownloadService.class), mConn,
		                    Context.BIND_AUTO_CREATE);
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		    }
		    
		 /**
		  * Registered once by InitListener; it stores byte counts through dao.updateDownSize on
		  * every progress callback and ignores view updates.
		  */
		 private class DownListener implements DownloadListener{

				@Override
				public void onUpdateDownload(DownLoadInfo info) {
					Log.i("ZYN", "onUpdateDownload==info.id=="+info.id+"===cutotal=="+info.currentBytes);
					dao.updateDownSize(info);
				}
				
				@Override
				public void onUpdateDownloadView(DownLoadInfo info) {
					
				}
			 
		 }
		
	class InitListener  implements Runnable {
	    	
	    	public void run() {
	    		// Example: the service connects at 1.5 s. The run at 1 s sees null and reposts,
	    		// and the run at 2 s finds the binder and adds the DownListener.
	    		if(mBinder != null){//Service初始化并绑定后去掉自己
	                mHandler.removeCallbacks(listener);
	                
	                addDownloadListener(new DownListener());
	                
	            }else{
	                //尚未完成初始化，继续延迟
	                mHandler.postDelayed(listener,1000);
	            }
			}
	    } 
	
	
}
