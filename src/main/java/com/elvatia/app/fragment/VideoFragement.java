/*
 * Video page fragment with three header tabs, each swapping a child fragment inside the lay_head
 * container. initData selects tab 1 and shows a subscription child: EmptySubscribe when the stored
 * "user_token" is empty, otherwise SubscribeFragement. The other two tabs create NewsFragement
 * instances with arguments 0 and 1 on first use and reuse them afterwards. The field type records
 * the current tab, and backSubFragement and showEmptySubscribe only swap the child while type is
 * 1. Clicks are routed through treatClickEvent, and a successful trial-user POST stores the
 * returned token before switching to EmptySubscribe.
 */
package com.elvatia.app.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.apple.utils.MySharedPreferencesMgr;
import com.apple.view.listview.IXListViewListener;
import com.elvatia.app.R;
import com.elvatia.app.activity.SearchActivity;
import com.elvatia.app.common.EsRes;
import com.elvatia.app.common.UserUtil;
import com.elvatia.app.data.UserEntity;

/***
 * 描述：视频页面
 */
public class VideoFragement extends EsFragement {
	/** 是否是我的订阅 */
	public boolean isFirst = false;
	/** 订阅按钮 */
	Button subscribe_head;
	/** 最新视频按钮 */
	Button news_head;
	/** 热门视频按钮 */
	Button recommend_head;
	/** 订阅页面 */
	EsFragement fragment;
	/** 弹出框 */
	Dialog alertDialog;
	/** 最新视频列表 */
	NewsFragement mNewsFragement;
	/** 热门视频列表 */
	NewsFragement remmFragement;
	/** 当前选项 */
	int type = 1;

	/**
	 * Resets to tab 1 and hides the news and hot children if they exist, then adds or shows the
	 * subscription child. The child is chosen only when fragment is null, so an instance created
	 * earlier is kept whatever the token holds now.
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {
		type = 1;
		onUpdateTabStatue(type);
		if (remmFragement != null)
			hideFragment(remmFragement);
		if (mNewsFragement != null)
			hideFragment(mNewsFragement);

		// A missing token reads as the empty default, which selects EmptySubscribe.
		if (MySharedPreferencesMgr.getString("user_token", "").equals("")) {
			if (fragment == null)
				fragment = new EmptySubscribe();
		} else {
			if (fragment == null) {
				fragment = new SubscribeFragement();
			}
		}
		// showFragment adds the child on first use and only reveals it when it is already
		// attached.
		if (fragment != null)
			showFragment(fragment);

	}

	@Override
	protected void initLisitener() {
		// Clicks on these four ids are delivered to treatClickEvent.
		setOnClickListener(R.id.subscribe_head);
		setOnClickListener(R.id.news_head);
		setOnClickListener(R.id.recommend_head);
		setOnClickListener(R.id.search_btn);

	}

	@Override
	protected void initStyle() {

	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.video_layout, container, false);

		// onUpdateTabStatue toggles the selected state of these three buttons, so they must be
		// assigned before it runs.
		subscribe_head = (Button) v.findViewById(R.id.subscribe_head);
		news_head = (Button) v.findViewById(R.id.news_head);
		recommend_head = (Button) v.findViewById(R.id.recommend_head);
		return v;
	}

	private IXListViewListener xListViewListener = new IXListViewListener() {

		/** 下拉刷新 **/
		@Override
		public void onRefresh() {

		}

		/** 加载更多 **/
		@Override
		public void onLoadMore() {

		}

		@Override
		public void onScroll() {

		}
	};
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}
	};

	/**
	 * reqType is matched with ==, so only the identical String object from EsRes matches, not an
	 * equal copy. On code 200 the token is persisted, the user is cached, and EmptySubscribe
	 * replaces the child if tab 1 is current.
	 */
	@Override
	public void onSuccess(String content, Object object, String reqType) {
		if (reqType == EsRes.getInstance().REQ_POST_USER_TRIAL) {
			UserEntity newEntity = (UserEntity) object;

			if (newEntity != null) {
				if (newEntity.code == 200) {
					MySharedPreferencesMgr.setString("user_token",
							newEntity.token);
					UserUtil.getInstance().setUser(newEntity);
					showEmptySubscribe();
				}
			}
		}
	}

	@Override
	public void onFailure(Throwable error, String content, String reqType) {
		Log.i("", "onFailure==status.getStatusCode()=" + content);
	}

	/***
	 * 更新标题
	 * 
	 * @param tabPosition
	 */
	private void onUpdateTabStatue(int tabPosition) {
		// Positions 1 to 3 select exactly one button. Any other value leaves all three buttons
		// unchanged.
		switch (tabPosition) {
		case 1: {
			subscribe_head.setSelected(true);
			news_head.setSelected(false);
			recommend_head.setSelected(false);

			break;
		}

		case 2: {
			subscribe_head.setSelected(false);
			news_head.setSelected(true);
			recommend_head.setSelected(false);

			break;
		}

		case 3: {
			subscribe_head.setSelected(false);
			news_head.setSelected(false);
			recommend_head.setSelected(true);

			break;
		}

		default:
			break;

		}
	}

	@Override
	public void treatClickEvent(View v) {
		super.treatClickEvent(v);
		switch (v.getId()) {
		case R.id.search_btn: {
			Intent intent = new Intent(mAct, SearchActivity.class);
			startActivity(intent);
			break;
		}
		
			// Chooses the subscription child the same way initData does, but installs it with
			// replaceContent, which also pushes the transaction onto the back stack.
			case R.id.subscribe_head: {
				type = 1;
				onUpdateTabStatue(type);

				if (MySharedPreferencesMgr.getString("user_token", "")
						.equals("")) {
					if (fragment == null)
						fragment = new EmptySubscribe();
				} else {
					if (fragment == null) {
						fragment = new SubscribeFragement();
					}
				}
				if (fragment != null)
					replaceContent(fragment);
				break;
			}

			case R.id.news_head: {
				type = 2;
				onUpdateTabStatue(type);

				// The news list is created once with argument 0 and reused on later clicks.
				if (mNewsFragement == null) {
					mNewsFragement = new NewsFragement(0);
				}
				if (mNewsFragement != null)
					replaceContent(mNewsFragement);
				break;
			}

			case R.id.recommend_head: {
				onUpdateTabStatue(3);

				// The hot list is created once with argument 1. Setting type to 3 makes
				// backSubFragement and showEmptySubscribe leave the child alone.
				if (remmFragement == null) {
					remmFragement = new NewsFragement(1);
				}
				if (remmFragement != null)
					replaceContent(remmFragement);
				type = 3;
				break;
			}

		default:
			break;
		}

	}

	/** 显示主页面 **/
	private void replaceContent(Fragment fragment) {
		// replace removes whatever child currently sits in lay_head. commitAllowingStateLoss lets
		// the swap run after state has been saved. Any exception is printed and the swap is
		// dropped.
		try {
			FragmentTransaction transaction = getChildFragmentManager()
					.beginTransaction();
			transaction.replace(R.id.lay_head, fragment);
			transaction.addToBackStack(null);
			// 提交
			transaction.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*** 通知更新列表 */
	public void backSubFragement() {
		// Always sets isFirst. Only on tab 1 does it also install a fresh SubscribeFragement,
		// discarding the previous instance.
		isFirst = true;
		if (type == 1) {

			fragment = new SubscribeFragement();
			if (fragment != null)
				replaceContent(fragment);
		}
	}

	/**
	 * Posts the stored "push_token", or "user_trial" when none is stored, as REQ_POST_USER_TRIAL.
	 * The reply arrives in onSuccess or onFailure.
	 */
	void getRegistUser() {

		initParameter();
		mParams.put("push_token",
				MySharedPreferencesMgr.getString("push_token", "user_trial"));

		sendPostRequest(EsRes.getInstance().REQ_POST_USER_TRIAL, mParams);
	}

	/*** 显示fragment */
	public void showFragment(Fragment to) {
		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();

		// isAdded decides between attaching the fragment and just revealing it, so the same
		// instance is never added twice.
		if (!to.isAdded()) {
			transaction.add(R.id.lay_head, to).commit();
		} else {

			transaction.show(to).commit();

		}

	}

	/*** 隐藏fragment */
	public void hideFragment(Fragment to) {
		// hide keeps the fragment attached, so showFragment can reveal it again later.
		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();
		transaction.hide(to).commit();
	}

	public void showEmptySubscribe() {
		// Works like backSubFragement but installs a new EmptySubscribe, and does nothing unless
		// the subscription tab is current.
		if (type == 1) {

			fragment = new EmptySubscribe();
			if (fragment != null)
				replaceContent(fragment);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("", "onActivityResult==video==" + requestCode);
		// Results are forwarded only to the subscription child; the news lists never receive them.
		if (fragment != null)
			fragment.onActivityResult(requestCode, resultCode, data);
	}

}
