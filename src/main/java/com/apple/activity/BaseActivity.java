package com.apple.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.apple.common.BaseHttpClient;
import com.apple.common.HttpCallback;
import com.apple.http.impl.AsyncHttpClientImpl;
import com.apple.utils.DeviceInfo;
import com.loopj.android.http.RequestParams;

/** 
 * Activity基类
 */
public abstract class BaseActivity extends Activity implements HttpCallback {

	/** 
	 * 所属的Application
	 */
	public BaseApplication app;

	/** 
	 * 设备ID
	 */
	public String mDeviceId;

	/** 
	 * 请求参数
	 */
	protected RequestParams mParams;

	/** 
	 * 点击监听
	 */
	public Click click;

	/** 
	 * 应用已进入后台
	 */
	protected boolean bBackGround;

	/** 
	 * 创建视图
	 */
	protected abstract void initView(Bundle savedInstanceState);
	/** 
	 * 事件监听
	 */
	protected abstract void initLisitener();
	/** 
	 * 初始化数据
	 */
	protected abstract void initData(Bundle savedInstanceState);
	/** 
	 * 样式
	 */
	protected abstract void initStyle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener and parameters exist before the hooks run, since initLisitener and
		// initData use them.
		click = new Click();
		mParams = new RequestParams();
		// The cast requires the manifest's application class to extend BaseApplication. mDeviceId
		// is read from it once, at creation.
		app = (BaseApplication) getApplication();
		mDeviceId = app.mDeviceId;
		// initView sets the content view, so it runs first.
		initView(savedInstanceState);
		initLisitener();
		initData(savedInstanceState);
		initStyle();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The app counts as backgrounded only when no process of this package reports foreground
		// importance. bBackGround is set here and never cleared in this class.
		if (!app.isAppOnForeground()) {
			bBackGround = true;
			app.onBackground();
		}
	}

	/** 
	 * 将点击事件转发给treatClickEvent
	 */
	public class Click implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Both overloads run on every click, id first, as in BaseFragment.FragmentClick.
			treatClickEvent(v.getId());
			treatClickEvent(v);
		}
	}

	/** 
	 * 初始化请求参数，每次请求从空的参数开始
	 */
	protected void initParameter() {
		mParams = new RequestParams();
	}

	/** 
	 * 设置页面监听
	 * @param resId 
	 */
	public void setOnClickListener(int resId) {
		// click is normally created in onCreate; this covers a call made before it.
		if (click == null) {
			click = new Click();
		}
		// Throws NullPointerException when resId is not in the current content view, so this must
		// be called after initView.
		findViewById(resId).setOnClickListener(click);
	}

	/**
	 * 处理事件
	 * @param v 
	 */
	public void treatClickEvent(View v) {}

	/** 
	 * 处理点击事件
	 * @param id 
	 */
	public void treatClickEvent(int id) {}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public AsyncHttpClientImpl getAsyncClient() {
		return AsyncHttpClientImpl.getHupuHttpClient();
	}

	/** 
	 * Get请求，url为完整地址
	 * @param reqType
	 * @param url
	 * @param params
	 * @param httpClient 
	 * @param extra 未使用
	 */
	public void sendGetRequest(String reqType, String url, RequestParams params, BaseHttpClient httpClient, String extra) {
		// With no network, or a null client, the request is dropped silently and no callback is
		// made.
		if (DeviceInfo.isNetWorkEnable(getApplicationContext())) {
			if (httpClient != null) {
				httpClient.get(reqType, getApplicationContext(), url, params, this);
			}
		}
	}

	@Override
	public void onSuccess(String content, Object entity, String eventId) {}

	@Override
	public void onFailure(Throwable error, String content, String eventId) {}
}
