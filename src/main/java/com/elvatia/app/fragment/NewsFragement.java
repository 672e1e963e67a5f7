/*
 * Shows a paged video list of one kind, "latest" or "recommend", chosen by Type. initData restores
 * Type from the arguments, attaches the adapter and requests page 1 at once. The pull gestures
 * request page 1 again or the next page through getVideoData, which sends page, type and the
 * stored user token to "/video:list". onSuccess replaces the list on page 1 and appends later
 * pages to the entity field. Each row shows two videos, and the left and right taps open
 * VideoDetail for one of them.
 */
package com.elvatia.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.apple.utils.MySharedPreferencesMgr;
import com.apple.view.listview.IXListViewListener;
import com.elvatia.app.Adapter.NewsAdapter;
import com.elvatia.app.R;
import com.elvatia.app.activity.VideoDetail;
import com.elvatia.app.data.NewsEntity;
import com.elvatia.app.view.XListView;

/**
 * 新闻 fragment
 *
 */
public class NewsFragement extends EsFragement {

    NewsAdapter newsAdapter;
    XListView mListView;
    /**
     * Last page-1 response with later pages appended. It is null until the first page-1 response
     * arrives, and onLoadMore does nothing while it is null.
     */
    NewsEntity entity;
    /**
     * 0 selects "latest" and any other value selects "recommend". It keeps the default 0 when the
     * fragment has no arguments.
     */
    int Type;

    public NewsFragement() {
    }

    /**
     * Type 0 requests the "latest" list and any other value requests "recommend". When the system
     * recreates a fragment it uses the no-argument constructor, so Type is also kept in the
     * arguments, which the system hands back, and read from there in initData.
     */
    public NewsFragement(int type) {
        Type = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getArguments() != null)
            Type = getArguments().getInt("type");
        newsAdapter = new NewsAdapter(mAct, click);
        mListView.setAdapter(newsAdapter);
        getVideoData(1);
    }

    @Override
    protected void initLisitener() {
        mListView.setXListViewListener(xListViewListener);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.subscribe_layout, container, false);
        mListView = (XListView) v.findViewById(R.id.list_sub);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true, true);
        return v;
    }

    @Override
    public void onSuccess(String content, Object object, String reqType) {
        Log.i("HU", "====onSuccess==" + content);
        if (reqType == "/video:list") {
            NewsEntity newEntity = (NewsEntity) object;
            if (newEntity != null && newEntity.code == 200) {
                // Page 1 replaces the entity and the adapter rows. The footer shows there is no
                // more data when currentPage equals totalPage.
                if (newEntity.currentPage == 1) {
                    entity = newEntity;
                    newsAdapter.setData(newEntity.list);
                    mListView.stopRefresh();
                    if (newEntity.currentPage == newEntity.totalPage) {
                        mListView.stopNoDataMore();
                    } else {
                        mListView.stopLoadMore();
                    }
                }
                // Later pages append only when their number is above the stored one. For example,
                // stored 1 and response 2 appends and stores 2. An empty or missing list ends
                // paging.
                if (newEntity.currentPage > entity.currentPage) {
                    if (newEntity != null && newEntity.list != null && newEntity.list.size() > 0) {
                        entity.list.addAll(newEntity.list);
                        entity.currentPage = newEntity.currentPage;
                        newsAdapter.setData(entity.list);
                        mListView.stopLoadMore();
                    } else {
                        mListView.stopNoDataMore();
                    }
                }
            }
        }
    }

    @Override
    public void onFailure(Throwable error,String content, String reqType) {
        Log.i("HU", "post----onFailure==url" + content);
        // A failed refresh or load-more stops its indicator, so the list can be pulled again.
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    @Override
    protected void initStyle() {

    }

    // 上下拉刷新回调事件
    private IXListViewListener xListViewListener = new IXListViewListener() {
        @Override
        public void onRefresh() {
            // Refresh always restarts from page 1.
            getVideoData(1);
        }

        @Override
        public void onLoadMore() {
            if (entity != null) {
                getVideoData(entity.currentPage + 1);
            }
        }

        @Override
        public void onScroll() {
        }
    };

    @Override
    public void treatClickEvent(View v) {
        super.treatClickEvent(v);
        int pos;
        Intent intent;
        switch (v.getId()) {
            // The tag holds the row number, and each row covers two items: the left one is pos * 2
            // and the right one is pos * 2 + 1. For example, row 3 opens item 6 or 7. A missing
            // tag, a non-numeric tag or an index out of range is caught and printed, and no screen
            // opens.
            case R.id.lay_left:
                try {
                    pos = Integer.valueOf(v.getTag().toString());
                    intent = new Intent(getActivity(), VideoDetail.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("id", "" + newsAdapter.getItem(pos * 2).id);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.lay_right:
                try {
                    pos = Integer.valueOf(v.getTag().toString());
                    intent = new Intent(getActivity(), VideoDetail.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("id", "" + newsAdapter.getItem(pos * 2 + 1).id);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    void getVideoData(int page) {
        initParameter();
        mParams.put("page", "" + page);
        // The token comes from the "user_token" preference and falls back to an empty string.
        mParams.put("type", Type == 0 ? "latest" : "recommend");
        mParams.put("token", MySharedPreferencesMgr.getString("user_token",""));
        sendGetRequest("/video:list", mParams);
    }
}
