/*
 * Shows a paged match schedule for the chosen game and lets the user switch games, open search or
 * open one entry's detail screen. initView inflates the header and list, initData attaches the
 * adapter and asks for page 1 one second later, and initLisitener wires the pull gestures and the
 * two header buttons. Every page is fetched by getRequestData from "/schedule". onSuccess either
 * replaces the list with page 1 or appends a later page to the entity field. The chosen game is
 * kept under "app_type" in shared preferences: the header icon reads it and the picker dialog
 * writes it and then reloads page 1.
 */
package com.elvatia.app.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apple.images.AppImageOptions;
import com.apple.utils.MySharedPreferencesMgr;
import com.apple.view.listview.IXListViewListener;
import com.elvatia.app.Adapter.GalleryAdapter;
import com.elvatia.app.Adapter.GameTypeAdapter;
import com.elvatia.app.Adapter.LiveAdapter;
import com.elvatia.app.R;
import com.elvatia.app.activity.EsBaseApp;
import com.elvatia.app.activity.LiveDetail;
import com.elvatia.app.activity.MainActivity;
import com.elvatia.app.activity.SearchActivity;
import com.elvatia.app.common.ImageLoadImpl;
import com.elvatia.app.data.LiveEntity;
import com.elvatia.app.view.MyGallery;
import com.elvatia.app.view.PinnedXListView;

/**
 * 直播 fragment
 *
 */
public class LiveFragement extends EsFragement {

    LiveAdapter mLiveAdapter;
    PinnedXListView mListView;
    /**
     * Holds the last page-1 response, and later pages are appended into its datas. It stays null
     * until the first page-1 response with code 200 arrives, so onLoadMore sends nothing before
     * then.
     */
    LiveEntity entity;
    private ProgressBar mProgress;

    ImageView left_btn, right_btn;
    TextView title_tv;
    RelativeLayout head_layout;

    @Override
    protected void initData(Bundle savedInstanceState) {
        mLiveAdapter = new LiveAdapter(mAct, click);
        mListView.setAdapter(mLiveAdapter);
        // The first request runs one second after initData, posted through a Handler made on the
        // calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getRequestData(1);
            }
        }, 1000);

    }

    @Override
    protected void initLisitener() {
        mListView.setXListViewListener(xListViewListener);
        setOnClickListener(R.id.right_btn);
        setOnClickListener(R.id.game_iocn);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.live_layout, container, false);
        mListView = (PinnedXListView) v.findViewById(R.id.list_live);
        left_btn = (ImageView) v.findViewById(R.id.game_iocn);
        title_tv = (TextView) v.findViewById(R.id.title_tv);
        right_btn = (ImageView) v.findViewById(R.id.right_btn);
        head_layout = (RelativeLayout) v.findViewById(R.id.lay_head);
        mProgress = (ProgressBar) v.findViewById(R.id.progress_bar);
        // Pull-down refresh and pull-up load-more are turned on here, and the listener set in
        // initLisitener receives both gestures.
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true, true);
        return v;
    }


    @Override
    public void onSuccess(String content,Object object, String reqType) {
        Log.i("ZYN", "onSuccess===onSuccess==content" + content);
        // Only the schedule request is handled. A null response or a code other than 200 leaves
        // the list as it was.
        if (reqType == "/schedule") {
            mProgress.setVisibility(View.GONE);
            LiveEntity newEntity = (LiveEntity) object;
            if (newEntity != null && newEntity.code == 200) {
                // Page 1 replaces both entity and the adapter data. When currentPage equals
                // totalPage (for example 1 of 1), the footer shows that there is no more data;
                // otherwise load-more stays available.
                if (newEntity.currentPage == 1) {
                    entity = newEntity;
                    mLiveAdapter.setData(newEntity.datas);
                    mListView.stopRefresh();
                    if (entity.currentPage == entity.totalPage) {
                        mListView.stopNoDataMore();
                    } else {
                        mListView.stopLoadMore();
                    }
                }
                // A later page is appended only when its number is above the stored one. For
                // example, stored 2 and response 3 appends and stores 3, while a second response
                // for page 3 is dropped. After a page-1 response, entity is that same object, so
                // this test is false and nothing is added twice.
                if (newEntity.currentPage > entity.currentPage) {
                    if (newEntity != null && newEntity.datas != null) {
                        // A later page with no rows ends paging instead of advancing currentPage.
                        if (newEntity.datas.size() > 0) {
                            entity.datas.addAll(newEntity.datas);
                            entity.currentPage = newEntity.currentPage;
                            mLiveAdapter.setData(entity.datas);
                            mListView.stopLoadMore();
                        } else {
                            mListView.stopNoDataMore();
                        }
                    } else {
                        mListView.stopNoDataMore();
                    }
                }

            }
        }
    }

    @Override
    public void onFailure(Throwable error,String content, String reqType) {
        Log.i("ZYN", "onFailure===onFailure==content" + content);
        // A failed first load, refresh, load-more or game switch stops its indicators.
        mProgress.setVisibility(View.GONE);
        // Both indicators are stopped, because the failed request could have been a refresh or a
        // load-more.
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    @Override
    protected void initStyle() {
        // Styles the shared header for this screen: background color, search icon on the right,
        // app name as the title, and the current game's logo on the left.
        head_layout.setBackgroundColor(getResources().getColor(R.color.live_head_bc));
        right_btn.setBackgroundResource(R.mipmap.topbar_search);
        title_tv.setText(getString(R.string.app_name));
        setGameIcon();
    }

    // 上下拉刷新回调事件
    private IXListViewListener xListViewListener = new IXListViewListener() {
        // Pulling down always reloads from page 1, which replaces the whole list in onSuccess.
        @Override
        public void onRefresh() {
            getRequestData(1);
        }

        @Override
        public void onLoadMore() {
            if (entity != null) {
                // Asks for the page after the last one stored. For example, currentPage 2 requests
                // page 3.
                getRequestData(entity.currentPage + 1);
            }
        }

        @Override
        public void onScroll() {

        }
    };

    void getRequestData(int page) {
        initParameter();
        // The page number is sent as a string parameter on top of the parameters set up by
        // initParameter.
        mParams.put("page", "" + page);
        sendGetRequest("/schedule", mParams);
    }

    private void setGameIcon() {
        // The stored "app_type" (default "dota2") is looked up as a key in EsBaseApp.games, and
        // that game's logo is loaded into the left header icon. Nothing is shown while games is
        // null.
        if (EsBaseApp.games != null) {
            ImageLoadImpl.getInstance(mAct).displayImage(
                    EsBaseApp.games.get(MySharedPreferencesMgr.getString("app_type", "dota2")).logo, left_btn, new AppImageOptions());
        }
    }

    @Override
    public void treatClickEvent(View v) {
        super.treatClickEvent(v);
        switch (v.getId()) {
            case R.id.game_iocn:
                getChoiceDialog();
                break;
            case R.id.right_btn:
                Intent intent = new Intent(mAct, SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.item_layout:
                // Views with id item_layout carry their LiveEntity.LiveData in the tag, which is
                // handed to LiveDetail under the extra "entity".
                LiveEntity.LiveData data = (LiveEntity.LiveData) v.getTag();
                intent = new Intent(getActivity(), LiveDetail.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("entity", data);
                startActivity(intent);
                break;
        }
    }

    /**
     * Position of the current game's key in EsBaseApp.keys, used as the gallery's starting
     * selection. If no key matches, it keeps its previous value, which starts at 0.
     */
    private int index = 0;

    private void getChoiceDialog() {
        // For example, keys ["a", "dota2", "c"] with stored "dota2" set index to 1.
        for (int i = 0; i < EsBaseApp.keys.size(); i++) {
            if (EsBaseApp.keys.get(i).equals(MySharedPreferencesMgr.getString("app_type", "dota2"))) {
                index = i;
            }
        }
        new GameTypeAdapter(mAct, index, EsBaseApp.games, EsBaseApp.keys);

        final AlertDialog dialog;
        dialog = new AlertDialog.Builder(mAct).create();
        // The dialog is shown first so its window exists. Its attributes are then set to the full
        // display height and width and applied through setContentView below.
        dialog.show();
        Display display = mAct.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.height = display.getHeight();
        params.width = display.getWidth();

        View view = LayoutInflater.from(mAct).inflate(R.layout.choice_game_layout, null);
        final MyGallery gallery = (MyGallery) view.findViewById(R.id.cover_flow);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.i("HU", "onItemSelected====arg2=" + position);
                // Only the selected item's label is shown and every other child's label is hidden.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    // Each gallery child is expected to contain a choice_game_item_text TextView.
                    TextView tv = (TextView) parent.getChildAt(i).findViewById(R.id.choice_game_item_text);
                    if (parent.getChildAt(i) != view) {
                        tv.setVisibility(View.INVISIBLE);
                    } else {
                        tv.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // 设置属性
        gallery.setFadingEdgeLength(0);
        Button submit = (Button) view.findViewById(R.id.choice_game_btn);
        // The gallery lists the same keys and games used for the index scan, so
        // setSelection(index) starts on the current game.
        gallery.setAdapter(new GalleryAdapter(mAct, EsBaseApp.keys, EsBaseApp.games));
        gallery.setSelection(index);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transform);
        dialog.getWindow().setContentView(view, params);
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).closeDownload();
                // Stores the selected game's slug under "app_type". setGameIcon later looks that
                // value up as a key of EsBaseApp.games.
                MySharedPreferencesMgr.setString("app_type", EsBaseApp.games.get(EsBaseApp.keys.get(gallery.getSelectedItemPosition())).slug);
                setGameIcon();
                // The progress bar stays visible until onSuccess or onFailure for the new page-1
                // request hides it.
                mProgress.setVisibility(View.VISIBLE);
                getRequestData(1);
                dialog.dismiss();
            }
        });

    }

}
