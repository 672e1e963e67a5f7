package com.elvatia.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apple.images.AppImageOptions;
import com.apple.utils.FileUtils;
import com.apple.utils.MySharedPreferencesMgr;
import com.apple.utils.StringUtils;
import com.dorvotia.listener.Download_State;
import com.umeng.fb.FeedbackAgent;
import com.elvatia.app.Adapter.GameTypeAdapter;
import com.elvatia.app.R;
import com.elvatia.app.common.EsRes;
import com.elvatia.app.common.ImageLoadImpl;
import com.elvatia.app.common.UserUtil;
import com.elvatia.app.data.StatusEntity;
import com.elvatia.app.database.DownLoadEntity;

import java.util.ArrayList;

/**
 * 设置界面
 * */
public class SystemSettingActivity extends EsBaseActivity {

	private RelativeLayout mTitleLayout, mGameBtn, mCacheBtn, mScoreBtn,
			mFeedbackBtn, mStateBtn, mSignOut;
	private ImageView mLeftBtn, mGameIcon, mPushBtn, mNetworkBtn;
	private TextView mLeftTv, mTitleTv, mGameTv, mCacheTv, mVersionTv;

	private Context mContext;
	/**
	 * The position of the selected game in mApp.keys. It is recomputed from preferences each time
	 * the dialog opens, changed by choice clicks, and read by the confirm button.
	 */
	private int index = 0;
	private EsRes esRes;

	@Override
	protected void initView(Bundle bundle) {
		setContentView(R.layout.system_setting_layout);
		mContext = this;

		mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		mLeftBtn = (ImageView) findViewById(R.id.left_btn);
		mLeftTv = (TextView) findViewById(R.id.txt_left);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mGameBtn = (RelativeLayout) findViewById(R.id.game_type_btn);
		mCacheBtn = (RelativeLayout) findViewById(R.id.setting_cache_btn);
		mScoreBtn = (RelativeLayout) findViewById(R.id.setting_score_btn);
		mFeedbackBtn = (RelativeLayout) findViewById(R.id.setting_feedback_btn);
		mStateBtn = (RelativeLayout) findViewById(R.id.setting_state_btn);
		mSignOut = (RelativeLayout) findViewById(R.id.account_sign_out_btn);
		mGameIcon = (ImageView) findViewById(R.id.game_type_icon);
		mPushBtn = (ImageView) findViewById(R.id.setting_push_btn);
		mNetworkBtn = (ImageView) findViewById(R.id.setting_network_btn);
		mGameTv = (TextView) findViewById(R.id.game_type_text);
		mCacheTv = (TextView) findViewById(R.id.setting_cache_text);
		mVersionTv = (TextView) findViewById(R.id.setting_version_text);
	}

	@Override
	protected void initLisitener() {
		this.setOnClickListener(R.id.left_btn);
		this.setOnClickListener(R.id.txt_left);
		this.setOnClickListener(R.id.game_type_btn);
		this.setOnClickListener(R.id.setting_push_btn);
		this.setOnClickListener(R.id.setting_network_btn);
		this.setOnClickListener(R.id.setting_cache_btn);
		this.setOnClickListener(R.id.setting_score_btn);
		this.setOnClickListener(R.id.setting_feedback_btn);
		this.setOnClickListener(R.id.setting_state_btn);
		this.setOnClickListener(R.id.account_sign_out_btn);
	}

	/**
	 * Every stored download in the GOING state is switched to PAUSED, removed through
	 * deleteDownloadList, and saved with updateDownSize. For ".m3u8" URLs, the byte count and
	 * segment index are also reset to 0 and the saved file is deleted, so those downloads start
	 * over later. An exception ends the loop, so any entries after the failing one are left
	 * untouched.
	 */
	public void closeDownload() {
		try {

			ArrayList<DownLoadEntity> downloadList = ((EsBaseApp) app).dao
					.queryDownloading();
			for (int i = 0; i < downloadList.size(); i++) {
				DownLoadEntity info = downloadList.get(i);
				// 正在下载的任务改为暂停状态
				if (info.state == Download_State.DOWNLOAD_GOING) {
					info.state = Download_State.DOWNLOAD_PAUSED;

					((EsBaseApp) app).deleteDownloadList(info);
					if (info.url.contains(".m3u8")) {
						info.currentBytes = 0;
						info.curM3u8Index = 0;
						FileUtils.delete(info.savePath);
					}
					((EsBaseApp) app).dao.updateDownSize(info);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		switch (id) {
		case R.id.left_btn:
		case R.id.txt_left:
			AppFinish();
			break;

		case R.id.game_type_btn:
			// Finds the saved game's position, defaulting to "dota2". With duplicate keys the last
			// match wins. With no match, index keeps its previous value, which starts at 0.
			for (int i = 0; i < mApp.keys.size(); i++) {
				if (mApp.keys.get(i).equals(
						MySharedPreferencesMgr.getString("app_type", "dota2"))) {
					index = i;
				}
			}

			final GameTypeAdapter gameAdapter = new GameTypeAdapter(mContext,
					index, mApp.games, mApp.keys);
			AlertDialog dialog = new AlertDialog.Builder(mContext)
					.setTitle(R.string.change_game_type)
					.setSingleChoiceItems(gameAdapter, index,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// A choice only moves the radio button and index. Nothing is
									// saved until confirm.
									gameAdapter.setRadio(which);
									index = which;
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Downloads are paused before the new key is saved, and the
									// icon is refreshed afterwards from the saved key.
									closeDownload();
									MySharedPreferencesMgr.setString(
											"app_type", mApp.keys.get(index));
									setGameIcon();
								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			dialog.show();
			break;

		case R.id.setting_push_btn:
			mPushBtn.setSelected(mPushBtn.isSelected() ? false : true);
			break;

		case R.id.setting_network_btn:
			mNetworkBtn.setSelected(mNetworkBtn.isSelected() ? false : true);
			// The network choice is stored under "open_2g_3g", which initData reads back with a
			// default of true.
			MySharedPreferencesMgr.setBoolean("open_2g_3g",
					mNetworkBtn.isSelected());
			break;

		case R.id.setting_cache_btn:
			ImageLoadImpl.getInstance(mContext).clearImages();
			// The label is set straight to "0.00M" instead of measuring the cache again.
			mCacheTv.setText("0.00M");
			break;

		case R.id.setting_score_btn:
			try {
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse("market://details?id="
						+ getPackageName()));
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				showToast("您没有安装应用市场");
			}
			break;

		case R.id.setting_feedback_btn:
			FeedbackAgent agent = new FeedbackAgent(mContext);
			agent.startFeedbackActivity();
			break;

		case R.id.setting_state_btn:
			Intent intent = new Intent(mContext, CopyrightNoticeActivity.class);
			startActivity(intent);
			break;

		case R.id.account_sign_out_btn:
        	// The confirm text is on the negative button, so that button calls loginOut, and the
        	// cancel text is on the positive button.
        	Dialog alertDialog = new AlertDialog.Builder(mContext)
		            .setTitle(getString(R.string.login_out_prompt))
		            .setNegativeButton(getString(R.string.confirm),
		            new DialogInterface.OnClickListener(){
				        @Override	
				        public void onClick(DialogInterface dialog,int which){
				        	loginOut();
				       	}
				     }).setPositiveButton(getString(R.string.cancel),
				    	new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog,int which) {
				        }
				    }).create();
			alertDialog.show();
			break;

		default:
			break;
		}
	}

	@Override
	protected void initData(Bundle bundle) {
		esRes = EsRes.getInstance();
		mTitleTv.setText(getString(R.string.user_system_settings));
		mLeftBtn.setImageResource(R.mipmap.topbar_back);
		mLeftTv.setText(getString(R.string.main_me));
		// Shows the current image cache size, formatted by FileUtils.
		mCacheTv.setText(FileUtils.FormetFileSize(ImageLoadImpl
				.getInstance(mContext).getImageSize()));
		mVersionTv.setText("v" + app.getVerName());
		mNetworkBtn.setSelected(MySharedPreferencesMgr.getBoolean(
				"open_2g_3g", true));

		// The sign-out row is made visible only when a user token is stored.
		if (!StringUtils
				.isEmpty(MySharedPreferencesMgr.getString("user_token", ""))) {
			mSignOut.setVisibility(View.VISIBLE);
		}

		setGameIcon();
	}

	@Override
	protected void initStyle() {
		mTitleLayout.setBackgroundResource(R.color.live_head_bc);
	}

	@Override
	public void onSuccess(String content, Object object, String reqType) {
		super.onSuccess(content, object, reqType);
		// On code 200, the token is emptied, the user state is reset and the screen closes. The
		// server's message is shown whether or not the logout succeeded.
		if (reqType == "/user/logout") {
			StatusEntity entity = (StatusEntity) object;
			if (entity.code == 200) {
				MySharedPreferencesMgr.setString("user_token", "");
				UserUtil.getInstance().setUser();
				finish();
			}

			showToast(entity.message);
		}
	}

	private void loginOut() {
		initParameter();

		// The stored token is sent so the server can end that session.
		mParams.put("token", MySharedPreferencesMgr.getString("user_token", ""));

		sendGetRequest("/user/logout", mParams);
	}

	/**
	 * 设置游戏图标
	 */
	private void setGameIcon() {
		// mApp.games is looked up by the saved "app_type" key. When it is null, the icon and name
		// are left as they are.
		if (mApp.games != null) {
			ImageLoadImpl.getInstance(mContext).displayImage(
					mApp.games.get(
							MySharedPreferencesMgr.getString("app_type",
									"dota2")).logo, mGameIcon,
					new AppImageOptions());
			mGameTv.setText(mApp.games.get(
					MySharedPreferencesMgr.getString("app_type", "dota2"))
					.game);
		}
	}
}
