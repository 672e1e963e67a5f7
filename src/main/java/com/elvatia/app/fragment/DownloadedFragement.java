/*
 * Lists finished downloads and either plays one or toggles its selection. initData reads the done
 * records from the application's dao, wraps them in a MeDownloadEntity for the adapter and reports
 * the count to MeDownloadActivity, so the host must be that activity. ifEdit, set by setModify and
 * cleared by setCancel, decides whether a tap selects or plays. onUpdateData re-queries the count
 * without touching the list.
 */
package com.elvatia.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ProgressBar;

import com.elvatia.app.Adapter.DownloadedAdapter;
import com.elvatia.app.R;
import com.elvatia.app.activity.EsBaseApp;
import com.elvatia.app.activity.MeDownloadActivity;
import com.elvatia.app.data.MeDownloadEntity;
import com.elvatia.app.database.DownLoadEntity;
import com.elvatia.app.mediaplay.VideoViewDemo;
import com.elvatia.app.view.XListView;

import java.util.List;

public class DownloadedFragement extends EsFragement {

    private ProgressBar mProgress;
    private XListView mList;
    public DownloadedAdapter mAdapter;
    public boolean ifEdit=false;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.me_download_list_layout, container, false);
        mProgress = (ProgressBar) v.findViewById(R.id.progress_bar);
        mList = (XListView) v.findViewById(R.id.download_list);
        // Pull-to-refresh and load-more are both off; the list is filled once from local storage.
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

                // In edit mode a tap flips isSelect and redraws so the adapter can show the
                // checked state.
                if (ifEdit) {
                    mAdapter.getItem(position).isSelect = mAdapter.getItem(position).isSelect ? false
                            : true;
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Otherwise the saved file path and title go to the player, with type 1 passed
                    // as is.
                    Intent intent = new Intent(getActivity(),
                            VideoViewDemo.class);
                    intent.putExtra("path", mAdapter.getItem(position).savePath);
                    intent.putExtra("title", mAdapter.getItem(position).title);
                    intent.putExtra("type", 1);
                    startActivity(intent);

                }

            }
        });

    }

    @Override
    protected void initStyle() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The adapter is attached empty first; setData fills it once the query returns.
        mAdapter = new DownloadedAdapter(mAct);
        mList.setAdapter(mAdapter);
        // Only downloads the dao reports as done are shown; an empty result gives no rows and a
        // count of zero for the activity.
        List<DownLoadEntity> list = ((EsBaseApp)mAct.app).dao.queryDownloadDone();
        MeDownloadEntity entity = new MeDownloadEntity();
        entity.data.addAll(list);
        mAdapter.setData(entity);
        ((MeDownloadActivity) getActivity()).updateDownloadedView(list.size());

    }

    /**
     * Both toggles keep the fragment flag and the adapter in step, so tap handling and row drawing
     * agree on edit mode.
     */
    public void setModify(){
        ifEdit=true;
        mAdapter.setModify(ifEdit);
    }
    public void setCancel(){
        ifEdit=false;
        mAdapter.setModify(ifEdit);
    }

    @Override
    public void onSuccess(String content, Object object, String reqType) {

    }

    @Override
    public void onFailure(Throwable error, String content, String reqType) {

    }
    
    /*
     * 返回已完成下载的数量
     */
    public int onUpdateData() {
		// Queries storage afresh on each call, so the count includes downloads finished after
		// initData.
		List<DownLoadEntity> list = ((EsBaseApp) mAct.app).dao.queryDownloadDone();
		return list.size();
	}
}
