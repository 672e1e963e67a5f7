/*
 * Shows a paged list of videos from the user's follows, requested by POST from
 * "/video:userfollow:list" with the page and the stored user token. initData attaches the adapter
 * and asks for page 1, and the pull gestures request page 1 again or the next page. onSuccess
 * replaces the list on page 1 and appends later pages to the entity field. When the response
 * reports user_follow as 0, it asks the parent VideoFragement to show its empty-subscription view
 * and leaves the list as it is. Tapping a row opens VideoDetail for that video's id.
 */
package com.elvatia.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.apple.utils.MySharedPreferencesMgr;
import com.apple.view.listview.IXListViewListener;
import com.elvatia.app.Adapter.SubscribeAdapter;
import com.elvatia.app.R;
import com.elvatia.app.activity.VideoDetail;
import com.elvatia.app.data.SubEntity;
import com.elvatia.app.view.XListView;

/**
 * 订阅 fragment
 *
 */
public class SubscribeFragement extends EsFragement {

    SubscribeAdapter subAdapter;
    XListView mListView;
    /**
     * Last page-1 response with later pages appended. It stays null until one arrives, and
     * onLoadMore needs it to be set.
     */
    SubEntity entity;

    @Override
    protected void initData(Bundle savedInstanceState) {
        subAdapter = new SubscribeAdapter(mAct);
        mListView.setAdapter(subAdapter);
        getFollowData(1);
    }

    @Override
    protected void initLisitener() {
        mListView.setXListViewListener(xListViewListener);
        // Row taps go to itemClick rather than treatClickEvent.
        mListView.setOnItemClickListener(itemClick);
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
        if (reqType == "/video:userfollow:list") {
            SubEntity newEntity = (SubEntity) object;
            if (newEntity != null && newEntity.code == 200) {
                // A user_follow of 0 means the parent fragment must be a VideoFragement. The list
                // is not touched in this case.
                if (newEntity.user_follow == 0) {
                    ((VideoFragement) getParentFragment()).showEmptySubscribe();
                } else {
                    // Page 1 replaces the entity and the rows. When currentPage equals totalPage,
                    // the footer shows there is no more data.
                    if (newEntity.currentPage == 1) {
                        entity = newEntity;
                        subAdapter.setData(newEntity.list);
                        mListView.stopRefresh();
                        if (newEntity.currentPage == newEntity.totalPage) {
                            mListView.stopNoDataMore();
                        } else {
                            mListView.stopLoadMore();
                        }
                    }
                    // A later page is appended only when its number is above the stored one. An
                    // empty or missing list ends paging.
                    if (newEntity.currentPage > entity.currentPage) {
                        if (newEntity != null && newEntity.list != null && newEntity.list.size() > 0) {
                            entity.list.addAll(newEntity.list);
                            entity.currentPage = newEntity.currentPage;
                            subAdapter.setData(entity.list);
                            mListView.stopLoadMore();
                        } else {
                            mListView.stopNoDataMore();
                        }
                    }

                }

            }
        }
    }

    @Override
    public void onFailure(Throwable error,String content, String reqType) {

    }

    @Override
    protected void initStyle() {

    }

    // 上下拉刷新回调事件
    private IXListViewListener xListViewListener = new IXListViewListener() {
        @Override
        public void onRefresh() {
            getFollowData(1);
        }

        @Override
        public void onLoadMore() {
            if (entity != null) {
                // Requests the page after the last one stored. For example, currentPage 1 requests
                // page 2.
                getFollowData(entity.currentPage + 1);
            }
        }

        @Override
        public void onScroll() {
        }
    };

    @Override
    public void treatClickEvent(View v) {
        super.treatClickEvent(v);
        v.getId();
    }

    void getFollowData(int page) {
        initParameter();
        mParams.put("page", "" + page);
        mParams.put("token", MySharedPreferencesMgr.getString("user_token",""));
        // The page and token are sent as a POST, not a GET.
        sendPostRequest("/video:userfollow:list", mParams);
    }

    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // For example, position 1 maps to adapter item 0. Any exception, such as one from
                // an index out of range, is caught and printed, and no screen opens.
                Intent intent = new Intent(getActivity(), VideoDetail.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // position is offset by one for the list header
                intent.putExtra("id", "" + subAdapter.getItem(position - 1).video_id);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

}
