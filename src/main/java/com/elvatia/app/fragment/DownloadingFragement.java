/*
 * Shows downloads still in progress and keeps their rows in step with live progress events. A
 * listener registered on the application in initLisitener and removed in onDestroyView forwards
 * each event to mHandler, which copies the new state and byte counts into the matching adapter
 * row. Once a row reaches DOWNLOAD_DONE it is dropped and one is moved from the downloading to the
 * downloaded count on MeDownloadActivity. A tap on a row's play control goes through the same
 * handler to pause or resume that download and save it through dao. ifEdit switches row taps to
 * selection toggling.
 */
package com.elvatia.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ProgressBar;

import com.apple.utils.FileUtils;
import com.dorvotia.assit.DownLoadInfo;
import com.dorvotia.listener.DownloadListener;
import com.dorvotia.listener.Download_State;
import com.elvatia.app.Adapter.DownloadingAdapter;
import com.elvatia.app.R;
import com.elvatia.app.activity.EsBaseApp;
import com.elvatia.app.activity.MeDownloadActivity;
import com.elvatia.app.database.DownLoadDao;
import com.elvatia.app.database.DownLoadEntity;
import com.elvatia.app.view.XListView;

import java.util.ArrayList;

public class DownloadingFragement extends EsFragement {

	private ProgressBar mProgress;
	private XListView mList;
	public DownloadingAdapter mAdapter;
	public boolean ifEdit = false;
	DownLoadDao dao;
	ArrayList<DownLoadEntity> list;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.me_download_list_layout,
				container, false);
		mProgress = (ProgressBar) v.findViewById(R.id.progress_bar);
		mList = (XListView) v.findViewById(R.id.download_list);
		mList.setPullRefreshEnable(false);
		mList.setPullLoadEnable(false, false);
		return v;
	}

	@Override
	protected void initLisitener() {
		mList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Row taps only matter in edit mode; pausing and resuming go through the lay_play
				// click instead.
				if (ifEdit) {
					mAdapter.getItem(position).isSelect = mAdapter
							.getItem(position).isSelect ? false : true;
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		((EsBaseApp) mAct.app).addDownloadListener(downListener);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The listener added with the view goes with it, so a closed screen gets no more updates.
		((EsBaseApp) mAct.app).removeDownloadListener(downListener);
	}

	@Override
	protected void initStyle() {

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mAdapter = new DownloadingAdapter(mAct, click);
		mList.setAdapter(mAdapter);
		// This dao saves the size of a paused or resumed entry; the initial rows come from the
		// application's dao.
		dao = new DownLoadDao(getActivity());
		// Rows are whatever the application's dao reports as downloading when the data is first
		// loaded.
		mAdapter.setData(((EsBaseApp) mAct.app).dao.queryDownloading());

	}

	public void setModify() {
		ifEdit = true;
		mAdapter.setModify(ifEdit);
	}

	public void setCancel() {
		ifEdit = false;
		mAdapter.setModify(ifEdit);
	}

	@Override
	public void onSuccess(String content, Object object, String reqType) {

	}

	@Override
	public void onFailure(Throwable error, String content, String reqType) {

	}

	private DownListener downListener = new DownListener();

	private class DownListener implements DownloadListener {

		@Override
		public void onUpdateDownloadView(DownLoadInfo info) {
			// Progress events are posted to mHandler so the adapter list is changed on the
			// handler's thread, not the caller's.
			Message msg = new Message();
			msg.what = UpdateView;
			msg.obj = info;
			mHandler.sendMessage(msg);
		}

		@Override
		public void onUpdateDownload(DownLoadInfo ud) {
		}

	}

	/**
	 * Message codes for mHandler: UpdateView carries a DownLoadInfo in obj, PlayView carries the
	 * tapped view in obj and the row position in arg1.
	 */
	final int UpdateView = 100;
	final int PlayView = 200;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UpdateView:
				try {
					DownLoadInfo info = (DownLoadInfo) msg.obj;
					ArrayList<DownLoadEntity> list = mAdapter.getData();
					// cur stays -1 when no row matches, for example for a download not listed
					// here, and then the adapter is left alone.
					int cur = -1;
					for (int i = 0; i < list.size(); i++) {
						// A row matches on either thrid or id, whichever agrees first.
						if (list.get(i).thrid == info.thrid || info.id==list.get(i).id) {
							list.get(i).state = info.state;
							list.get(i).currentBytes = info.currentBytes;
							list.get(i).totalBytes = info.totalBytes;
							list.get(i).m3u8Count = info.m3u8Count;
							list.get(i).curM3u8Index = info.curM3u8Index;
							cur = i;
							break;
						}
					}
					if (cur != -1) {
						//下载完成后从正在下载列表中移除
						if(info.state==Download_State.DOWNLOAD_DONE){
							list.remove(cur);
							//更新Title下的界面数据
							MeDownloadActivity downloadActivity=(MeDownloadActivity)getActivity();						
							// The activity's counters move by one each way instead of being
							// re-queried, then both title views are refreshed.
							downloadActivity.downloading--;
							downloadActivity.downloaded++;
							downloadActivity.updateDownloadingView(downloadActivity.downloading);
							downloadActivity.updateDownloaded();
						}
						// The adapter's own list, already changed in place, is passed back to
						// refresh the rows.
						mAdapter.setData(list);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case PlayView:
				try {
					int postion = msg.arg1;
					View playButton = (View) msg.obj;
					DownLoadInfo info = mAdapter.getItem(postion);
					// A going download is paused and taken off the application's active list; for
					// an m3u8 stream progress goes back to zero and the partial file is deleted,
					// so a resume starts over. Any other state resumes.
					if (info.state == Download_State.DOWNLOAD_GOING) {
						info.state = Download_State.DOWNLOAD_PAUSED;
						((EsBaseApp) mAct.app).deleteDownloadList(info);
						if(info.url.contains(".m3u8")){
							info.currentBytes=0;
							info.curM3u8Index=0;
							FileUtils.delete(info.savePath);
						}
					} else {
						info.state = Download_State.DOWNLOAD_GOING;
						((EsBaseApp) mAct.app).addDownloadInfo(info);
					}
					// State and progress are saved either way, and the control disabled in
					// treatClickEvent is enabled again.
					dao.updateDownSize(info);
					mAdapter.notifyDataSetChanged();
					playButton.setEnabled(true);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}
		}

	};

	@Override
	public void treatClickEvent(View v) {
		super.treatClickEvent(v);
		switch (v.getId()) {
		case R.id.lay_play:
			try {
				if (ifEdit) {

				} else {					
					// The control stays disabled until the handler finishes the pause or resume,
					// so quick repeated taps do not queue two toggles.
					v.setEnabled(false);
					Message msg = new Message();
					msg.what = PlayView;
					// The row position is read from the view's tag as text.
					msg.arg1 = Integer.valueOf(v.getTag().toString());
					msg.obj = v;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		default:
			break;
		}

	};
}
