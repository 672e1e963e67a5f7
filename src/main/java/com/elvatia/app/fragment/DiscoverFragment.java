/*
 * Discovery screen that first asks the server for tags, builds one tab per tag, and then pages
 * through the selected tag's entries in a pull-to-refresh list. List, tag and trial-account
 * responses come back to this fragment's onSuccess and onFailure. Each follow request instead gets
 * its own FollowCallback tied to one row. index picks the tag for list, follow and detail
 * requests, and entity holds the pages that load-more extends. Login, trial registration and the
 * detail screen feed back to reload the list or update single rows.
 */
package com.elvatia.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.apple.common.HttpCallback;
import com.apple.utils.DeviceInfo;
import com.apple.utils.MySharedPreferencesMgr;
import com.apple.view.listview.IXListViewListener;
import com.elvatia.app.Adapter.DiscoverAdapter;
import com.elvatia.app.R;
import com.elvatia.app.activity.DiscoverDetail;
import com.elvatia.app.activity.LoginActivity;
import com.elvatia.app.common.EsRes;
import com.elvatia.app.common.UserUtil;
import com.elvatia.app.data.DisEntity;
import com.elvatia.app.data.DisTagEntity;
import com.elvatia.app.data.UserEntity;
import com.elvatia.app.data.UserFollowEntity;
import com.elvatia.app.view.XListView;

import java.util.ArrayList;

/**
 * 发现 fragment: tag tabs from the server; the selected tag's entries can be followed or opened.
 */
public class DiscoverFragment extends EsFragement {

    /**
     * Let onActivityResult tell a login result apart from a detail-screen result.
     */
    private static final int REQUEST_LOGIN = 1;
    private static final int REQUEST_DETAIL = 2;

    private LinearLayout mTopLayout;
    private ProgressBar mProgress;
    private XListView mListView;
    private DiscoverAdapter mAdapter;
    /**
     * All pages loaded so far for the current tab; null until page 1 arrives and again after a tab
     * switch.
     */
    private DisEntity entity;

    private ArrayList<ImageView> mIcons;
    private ArrayList<TextView> mTexts;
    private ArrayList<String> mTags;
    /**
     * Pixel text size of an unselected tab, read from the tab layout; the selected tab is drawn 10
     * pixels larger.
     */
    private float defaultSize;
    /**
     * Index of the selected tab in mTags.
     */
    private int index;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.discover_layout, container, false);
        mTopLayout = (LinearLayout) v.findViewById(R.id.top_layout);
        mProgress = (ProgressBar) v.findViewById(R.id.progress_bar);
        mListView = (XListView) v.findViewById(R.id.discover_list);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true, true);
        return v;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mIcons = new ArrayList<ImageView>();
        mTexts = new ArrayList<TextView>();
        mTags = new ArrayList<String>();
        // The follow buttons report to this fragment's click listener.
        mAdapter = new DiscoverAdapter(mAct, click);
        mListView.setAdapter(mAdapter);
        // Entries are not requested here; they are loaded once the tags arrive and addTags selects
        // tab 0.
        getTagData();
    }

    @Override
    protected void initLisitener() {
        mListView.setXListViewListener(xListViewListener);
        mListView.setOnItemClickListener(itemClick);
    }

    @Override
    protected void initStyle() {
    }

    /**
     * One equal-weight tab per tag; mIcons, mTexts and mTags share the index.
     */
    private void addTags(ArrayList<DisTagEntity> list) {
        mTopLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            View view = LayoutInflater.from(mAct).inflate(R.layout.tag_item, null);
            LinearLayout btn = (LinearLayout) view.findViewById(R.id.anchor_btn);
            ImageView icon = (ImageView) view.findViewById(R.id.anchor_icon);
            TextView text = (TextView) view.findViewById(R.id.anchor_text);
            GradientDrawable gd = new GradientDrawable();
            // The tag's server color fills a rounded shape that serves as the tab's selection
            // mark.
            gd.setColor(Color.parseColor(list.get(i).color));
            gd.setCornerRadius(Float.valueOf("15"));
            icon.setImageDrawable(gd);

            text.setText(list.get(i).tag);
            // Each tab overwrites this with the same layout default, read before upTab enlarges
            // any text.
            defaultSize = text.getTextSize();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            // The tab index is stored as the tag, and treatClickEvent reads it back on a tap.
            btn.setTag(i);
            btn.setOnClickListener(click);
            mIcons.add(icon);
            mTexts.add(text);
            mTags.add(list.get(i).tag_slug);
            mTopLayout.addView(view, params);
        }
        // The first tab is selected and loaded as soon as the tabs exist.
        upTab(0);
    }

    /**
     * Marks the selected tab and loads its page 1.
     */
    private void upTab(int index) {
        for (int i = 0; i < mIcons.size(); i++) {
            mIcons.get(i).setVisibility((index == i) ? View.VISIBLE : View.GONE);
            // For example, a 30 px default makes the selected tab 40 px, while the others return
            // to 30 px.
            mTexts.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, (index == i) ? defaultSize + 10 : defaultSize);
            mTexts.get(i).setSelected((index == i));
        }
        // Set before getData, which reads it to choose the tag.
        this.index = index;
        mProgress.setVisibility(View.VISIBLE);
        getData(1);
    }

    @Override
    public void onSuccess(String content, Object object, String reqType) {
        Log.i("HU", "====onSuccess==" + content);
        if (reqType == "/discovery:tags") {
            DisTagEntity tagEntity = (DisTagEntity) object;
            // An error code, a null result or an empty list leaves the tab bar unchanged, and a
            // later pull refresh then asks for the tags again.
            if (tagEntity != null && tagEntity.code == 200 && tagEntity.list != null && tagEntity.list.size() > 0) {
                addTags(tagEntity.list);
            }
        } else if (reqType == "/discovery") {
            mProgress.setVisibility(View.GONE);
            DisEntity newEntity = (DisEntity) object;
            if (newEntity != null && newEntity.code == 200) {
                // Page 1 replaces the list; a later page is appended once and an empty one ends
                // paging.
                if (newEntity.currentPage == 1) {
                    // Page 1 replaces entity, so a refresh drops all earlier pages.
                    entity = newEntity;
                    mAdapter.setData(newEntity.list);
                    mListView.stopRefresh();
                    // For example, totalPage 1 ends paging at once; otherwise the footer stays
                    // ready to load more.
                    if (newEntity.currentPage == newEntity.totalPage) {
                        mListView.stopNoDataMore();
                    } else {
                        mListView.stopLoadMore();
                    }
                }
                // For page 1 this is false, since entity was just set to it. If entity holds page
                // 2, a page-3 reply is appended and entity moves to page 3, while a reply for a
                // page already held is ignored.
                if (entity != null && newEntity.currentPage > entity.currentPage) {
                    if (newEntity.list != null && newEntity.list.size() > 0 && entity.list != null) {
                        entity.list.addAll(newEntity.list);
                        entity.currentPage = newEntity.currentPage;
                        mAdapter.setData(entity.list);
                        mListView.stopLoadMore();
                    } else {
                        mListView.stopNoDataMore();
                    }
                }
            }
        } else if (reqType == "/user/trial:account") {
            UserEntity newEntity = (UserEntity) object;
            if (newEntity != null && newEntity.code == 200) {
                // The trial token replaces any stored token, and later list and follow requests
                // send it.
                MySharedPreferencesMgr.setString("user_token", newEntity.token);
                UserUtil.getInstance().setUser(newEntity);
                // Reloaded so that the follow states belong to the new user.
                getData(1);
            }
        }
    }

    @Override
    public void onFailure(Throwable error, String content, String reqType) {
        Log.i("HU", "post----onFailure==url" + content);
        // Only list and tag failures reset the spinner and the list's header and footer; a failed
        // trial registration changes nothing.
        if (reqType == "/discovery" || reqType == "/discovery:tags") {
            mProgress.setVisibility(View.GONE);
            mListView.stopRefresh();
            mListView.stopLoadMore();
        }
    }

    // 上下拉刷新回调事件
    private IXListViewListener xListViewListener = new IXListViewListener() {
        @Override
        public void onRefresh() {
            // Without tags yet, the tags are asked for again.
            if (mTags.size() > 0) {
                // A refresh always restarts from page 1 of the selected tag.
                getData(1);
            } else {
                getTagData();
            }
        }

        @Override
        public void onLoadMore() {
            // Before any page has loaded there is no page to continue from, so load-more sends
            // nothing.
            if (entity != null) {
                getData(entity.currentPage + 1);
            }
        }

        @Override
        public void onScroll() {
        }
    };

    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The pull-refresh header is the list's first row.
            int pos = position - 1;
            // The range check also drops any row past the adapter's items, such as a footer.
            if (pos < 0 || pos >= mAdapter.getCount()) {
                return;
            }
            DisEntity.DisData data = mAdapter.getItem(pos);
            Intent intent = new Intent(getActivity(), DiscoverDetail.class);
            // Name, id and tag are passed as strings, and the position as an int so that the
            // result can name its row.
            intent.putExtra("title", "" + data.name);
            intent.putExtra("id", "" + data.id);
            intent.putExtra("tag_slug", "" + mTags.get(index));
            intent.putExtra("postion", pos);
            // The detail screen's result comes back to onActivityResult under REQUEST_DETAIL.
            startActivityForResult(intent, REQUEST_DETAIL);
        }
    };

    @Override
    public void treatClickEvent(View v) {
        super.treatClickEvent(v);
        switch (v.getId()) {
            case R.id.anchor_btn:
                // The tab index is the view tag; the list is cleared before the new tab loads.
                entity = null;
                mAdapter.setData(null);
                upTab((Integer) v.getTag());
                break;
            case R.id.follow_btn:
                // The row position is the view tag.
                if (MySharedPreferencesMgr.getString("user_token", "").equals("")) {
                    // An empty stored token means no one is logged in, so the prompt is shown
                    // instead of sending a follow.
                    showLoginDialog();
                } else {
                    follow(mAdapter.getItem((Integer) v.getTag()));
                }
                break;
        }
    }

    private void showLoginDialog() {
        // The negative button opens login and waits for its result, and the positive button
        // creates a trial account in place.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.unlogin_msg))
                .setNegativeButton(getString(R.string.login_title), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivityForResult(intent, REQUEST_LOGIN);
                    }
                })
                .setPositiveButton(getString(R.string.try_title), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getRegistUser();
                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * followState 0 (follow) becomes 1 (following) and 2 (followed) becomes 3 (canceling) until the
     * request answers; rows in 1 or 3 ignore taps.
     */
    private void follow(DisEntity.DisData data) {
        if (data.followState != 0 && data.followState != 2) {
            return;
        }
        // Without a network or an HTTP client, the row keeps its state and no request is sent.
        if (!DeviceInfo.isNetWorkEnable(mAct.getApplicationContext()) || mAct.getAsyncClient() == null) {
            return;
        }
        String reqType;
        initParameter();
        mParams.put("token", MySharedPreferencesMgr.getString("user_token", ""));
        if (data.followState == 0) {
            reqType = "/userfollow/submit";
            // Submit sends the tag and id joined by "_", so tag slug "abc" and id 7 give "abc_7",
            // while remove sends them as separate parameters.
            mParams.put("result", mTags.get(index) + "_" + data.id);
        } else {
            reqType = "/userfollow/remove";
            mParams.put("tag", mTags.get(index));
            mParams.put("id", "" + data.id);
        }
        // Created before the state changes, so it records the settled state to return to.
        FollowCallback callback = new FollowCallback(data);
        // The pending state shows at once, and the callback settles it when the reply arrives.
        data.followState = data.followState == 0 ? 1 : 3;
        mAdapter.notifyDataSetChanged();
        // The row's own callback is posted instead of the fragment, so follows on different rows
        // each update only their own row.
        mAct.getAsyncClient().post(reqType, mAct.getApplicationContext(),
                EsRes.getInstance().getUrl(reqType), mParams, callback);
    }

    /**
     * Answers one follow request for its own row: success sets the row to 2 (submit) or 0
     * (remove); a failure puts the row back and shows the server's message.
     */
    private class FollowCallback implements HttpCallback {
        private DisEntity.DisData data;
        private int lastFollowState;

        FollowCallback(DisEntity.DisData data) {
            this.data = data;
            lastFollowState = data.followState;
        }

        @Override
        public void onSuccess(String content, Object object, String reqType) {
            UserFollowEntity result = (UserFollowEntity) object;
            if (result != null && result.code == 200) {
                data.followState = lastFollowState == 0 ? 2 : 0;
            } else {
                data.followState = lastFollowState;
                if (result != null) {
                    mAct.showToast(result.message);
                }
            }
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(Throwable error, String content, String reqType) {
            // A transport failure reverts the row without a toast, unlike a reply the server
            // rejects.
            data.followState = lastFollowState;
            mAdapter.notifyDataSetChanged();
        }
    }

    private void getTagData() {
        initParameter();
        // The reply reaches this fragment's onSuccess or onFailure under the same request type.
        sendGetRequest("/discovery:tags", mParams);
    }

    private void getData(int page) {
        initParameter();
        // mTags must already hold the selected index, so entries are requested only after the tags
        // have loaded.
        mParams.put("tag", mTags.get(index));
        mParams.put("page", "" + page);
        // With no one logged in, the empty stored token is sent as it is.
        mParams.put("token", MySharedPreferencesMgr.getString("user_token", ""));
        sendGetRequest("/discovery", mParams);
    }

    void getRegistUser() {
        initParameter();
        // Falls back to a fixed value when no push token is stored.
        mParams.put("push_token", MySharedPreferencesMgr.getString("push_token", "user_trial"));
        sendPostRequest("/user/trial:account", mParams);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_LOGIN) {
            // Reloaded after login, as DiscoverDetail does.
            if (mTags.size() > 0) {
                // Only when tags exist, since without them there is no tab to reload.
                mListView.startRefresh();
            }
        } else if (requestCode == REQUEST_DETAIL && data != null) {
            // The detail screen returns the row and its follow state (1 followed, 0 not).
            int postion = data.getIntExtra("postion", -1);
            int follow = data.getIntExtra("follow", -1);
            // The detail screen's 1 maps to followed (2) and its 0 to follow (0), while a missing
            // extra or a stale position leaves the rows unchanged.
            if (follow != -1 && postion > -1 && postion < mAdapter.getCount()) {
                mAdapter.getItem(postion).followState = follow == 1 ? 2 : 0;
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
