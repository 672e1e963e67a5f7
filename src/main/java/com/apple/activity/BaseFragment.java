/*
 * Supplies an abstract Fragment base that ties lifecycle, click handling, analytics and HTTP
 * helpers together for subclass screens. onAttach prepares the request parameters, the host
 * BaseActivity reference and a shared click listener. onCreateView hands off to initView, and
 * onActivityCreated then runs initData, initLisitener and initStyle in that order. Views
 * registered through setOnClickListener send clicks to both treatClickEvent overloads. The GET and
 * POST helpers pass the fragment itself as the HttpCallback, and onResume/onPause report to
 * MobclickAgent.
 */
package com.apple.activity;

import android.app.Activity;
import android.os.Bundle;
import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.apple.common.BaseHttpClient;
import com.apple.common.HttpCallback;
import com.apple.utils.DeviceInfo;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

/** 
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment implements HttpCallback{
	/** 
	 * 所属的BaseActivity
	 */
	protected BaseActivity mAct;

	/** 
	 * Fragment初始化
	 */
	protected abstract void  initData(Bundle savedInstanceState);
	/** 
	 *  Fragment事件监听
	 */
	protected abstract void initLisitener();
	/** 
	 *  Fragment样式
	 */
	protected abstract void initStyle();
	
	/** 
	 * 关闭当前界面
	 */
	protected boolean bQuit;
	
	/**
	 * Set to true only in onActivityCreated, and only when bQuit is already true.
	 */
	public boolean bBlank;	
	
	/** 
	 * 点击监听
	 */
	public FragmentClick click;
	
	/** 
	 * 请求参数
	 */
	protected RequestParams mParams;
	
	/** 
	 * Fragment附加到Activity
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept across re-attach, so parameters a subclass has added survive.
		if (mParams == null) {
			mParams = new RequestParams();
		}
		// With any other host, mAct stays null and getDeviceId throws a NullPointerException.
		if (activity instanceof BaseActivity) {
			mAct = (BaseActivity) activity;
		}
		
	    click = new FragmentClick();
	}
	
	/** 
	 * 将点击事件转发给treatClickEvent
	 */
	public class FragmentClick implements View.OnClickListener{

		/** 
		 * 点击监听方法
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		public void onClick(View v) {
			// Both overloads run, id first, so a subclass may override whichever it needs.
			treatClickEvent(v.getId());
			treatClickEvent(v);
		}
		
	}
	
	/** 
	 * 获取设备ID
	 * @return 
	 */
	public String getDeviceId() {
		return mAct.app.mDeviceId;
	}
	
	/** 
	 * 创建Fragment视图
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return initView(inflater, container, savedInstanceState);
	}
	
	/** 
	 * 统计
	 * @param key 
	 */
	public void sendUmeng(String key) {
		MobclickAgent.onEvent(mAct, key);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (bQuit) {
			bBlank = true;
		}
		// The view from onCreateView already exists here, so these hooks can call
		// setOnClickListener, which needs getView().
		initData(savedInstanceState);
		initLisitener();
		initStyle();
	}
    
    /** 
     * 初始化请求参数
     */
    public void initParameter() {}
    
    /** 
     * 设置页面监听
     * @param resId 
     */
	public void setOnClickListener(int resId) {
		if (click == null) {
			click = new FragmentClick();
		}
		// Throws if resId is not in this fragment's view.
		getView().findViewById(resId).setOnClickListener(click);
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
    
    public void entry() {}
	
    /** 
     * 创建视图
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return 
     */
    protected abstract View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState);
    
	/** 
	 * 处理Fragment可见
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
	}

	/** 
	 * 处理Fragment不可见
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}
	
    /** 
     * Get请求
     * @param reqType
     * @param url
     * @param params
     * @param httpClient 
     */
	public void sendGetRequest(String reqType  , String url, RequestParams params, BaseHttpClient httpClient) {
		// When offline or with a null client, the request is dropped silently and no callback
		// method is called.
		if (DeviceInfo.isNetWorkEnable(getActivity().getApplicationContext())) {
			if (httpClient != null) {
				httpClient.get(reqType,getActivity().getApplicationContext(), url, params, this);
			}
		}
	}
	
	/** 
	 * POST请求
	 * @param reqType
	 * @param url
	 * @param params
	 * @param httpClient 
	 */
	public void sendPostRequest(String reqType , String url, RequestParams params, BaseHttpClient httpClient) {
		if (DeviceInfo.isNetWorkEnable(getActivity().getApplicationContext())) {
			if (httpClient != null) {
				httpClient.post(reqType,getActivity().getApplicationContext(), url, params, this);
			}
		}
    }
}
