/*
 * Builds the user tab: a header with avatar and name, plus rows of up to three favorites, four
 * follows, three history items and three finished downloads, each row hidden when it has nothing
 * to show. Views are bound in initView, grouped into per-row arrays in initData, and refilled on
 * every onResume. Remote data comes through a chain of POST requests whose answers arrive in
 * onSuccess: user info (only when no cached user exists) leads to favorites, and favorites lead to
 * follows. History and downloads are read from local storage instead. Each filled favorite, follow
 * or history slot stores its data item as the button's tag, which treatClickEvent reads to open
 * the matching detail screen.
 */
package com.elvatia.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apple.images.AppImageOptions;
import com.apple.utils.MySharedPreferencesMgr;
import com.apple.utils.StringUtils;
import com.elvatia.app.R;
import com.elvatia.app.activity.AccountActivity;
import com.elvatia.app.activity.DiscoverDetail;
import com.elvatia.app.activity.EsBaseApp;
import com.elvatia.app.activity.LoginActivity;
import com.elvatia.app.activity.MainActivity;
import com.elvatia.app.activity.MeDownloadActivity;
import com.elvatia.app.activity.MeFavoriteActivity;
import com.elvatia.app.activity.MeFollowActivity;
import com.elvatia.app.activity.MeHistoryActivity;
import com.elvatia.app.activity.RegisterActivity;
import com.elvatia.app.activity.SystemSettingActivity;
import com.elvatia.app.activity.VideoDetail;
import com.elvatia.app.common.EsRes;
import com.elvatia.app.common.ImageLoadImpl;
import com.elvatia.app.common.UserUtil;
import com.elvatia.app.data.FavoriteEntity;
import com.elvatia.app.data.FollowEntity;
import com.elvatia.app.data.MeHistoryEntity;
import com.elvatia.app.data.UserEntity;
import com.elvatia.app.database.DownLoadEntity;
import com.elvatia.app.database.HistoryDB;
import com.elvatia.app.view.CircleImageView;

import java.util.List;

public class UserFragement extends EsFragement {
	
	/**
	 * Request code for the follow list screen; onActivityResult checks it together with the result
	 * code before updating MainActivity.
	 */
	private final int TO_FOLLOW=0x101;
	
	private RelativeLayout mHeadLayout, mFavoriteBtn, mFollowBtn, mHistoryBtn, mDownloadBtn, mSettingBtn;
	private LinearLayout mFavoriteBtnLeft, mFavoriteBtnCenter, mFavoriteBtnRight, 
							mFollowBtnLeft, mFollowBtnCenterL,mFollowBtnCenterR, mFollowBtnRight, 
							mHistoryBtnLeft, mHistoryBtnCenter, mHistoryBtnRight,
							mDownloadBtnLeft, mDownloadBtnCenter, mDownloadBtnRight,
							mFavoriteLayout, mFollowLayout, mHistoryLayout, mDownloadLayout;
	
	/**
	 * Parallel arrays built in initData: the same index across a row's button, image and text
	 * arrays is one slot, ordered left to right. Favorite, history and download rows have three
	 * slots and the follow row has four; the fill loops use the image array length as the slot
	 * count.
	 */
	private LinearLayout[] mFavoriteBtns, mFollowBtns,mHistoryBtns, mDownloadBtns;
	
	private ImageView mFavoriteImgLeft, mFavoriteImgCenter, mFavoriteImgRight, 
						mFollowImgLeft, mFollowImgCenterL,mFollowImgCenterR,mFollowImgRight, 
						mHistoryImgLeft, mHistoryImgCenter, mHistoryImgRight,
						mDownloadImgLeft, mDownloadImgCenter, mDownloadImgRight;
	
	private ImageView[] mFavoriteImgs, mFollowImgs,mHistoryImgs, mDownloadImgs;
	
	private TextView mFavoriteTvLeft, mFavoriteTvCenter, mFavoriteTvRight, 
						mFollowTvLeft, mFollowTvCenterL,mFollowTvCenterR,mFollowTvRight, 
						mHistoryTvLeft, mHistoryTvCenter, mHistoryTvRight,
						mDownloadTvLeft, mDownloadTvCenter, mDownloadTvRight, mUserName;
	private TextView[] mFavoriteTvs, mFollowTvs,mHistoryTvs, mDownloadTvs;
	
	private CircleImageView mUserIcon;
	
	/**
	 * Current user, taken from UserUtil in onResume or from a successful user info response; it
	 * stays null until one of those supplies it, and the avatar and name click handling depends on
	 * it.
	 */
	private UserEntity mUserEntity;
	
	private EsRes esRes;
	private AppImageOptions options;
	private ImageLoadImpl imgLoad;
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.user_layout, container, false);
		
		// Every view field is bound here each time the view is created; the casts assume the
		// layout uses these view types for these ids.
		mHeadLayout = (RelativeLayout)v.findViewById(R.id.user_head_layout);
		mUserIcon = (CircleImageView)v.findViewById(R.id.user_icon);
		mUserName = (TextView)v.findViewById(R.id.user_name);
		mFavoriteBtn = (RelativeLayout)v.findViewById(R.id.user_favorite_btn);
		mFollowBtn = (RelativeLayout)v.findViewById(R.id.user_follow_btn);
		mHistoryBtn = (RelativeLayout)v.findViewById(R.id.user_history_btn);
		mDownloadBtn = (RelativeLayout)v.findViewById(R.id.user_download_btn);
		mSettingBtn = (RelativeLayout)v.findViewById(R.id.user_settings_btn);
		
		mFavoriteLayout= (LinearLayout)v.findViewById(R.id.user_favorite_layout);
		mFollowLayout= (LinearLayout)v.findViewById(R.id.user_follow_layout);
		mHistoryLayout= (LinearLayout)v.findViewById(R.id.user_history_layout);
		mDownloadLayout= (LinearLayout)v.findViewById(R.id.user_download_layout);
		
		
		mFavoriteBtnLeft = (LinearLayout)v.findViewById(R.id.user_favorite_btn_left);
		mFavoriteBtnCenter = (LinearLayout)v.findViewById(R.id.user_favorite_btn_center);
		mFavoriteBtnRight = (LinearLayout)v.findViewById(R.id.user_favorite_btn_right);
		
		mFavoriteImgLeft = (ImageView)v.findViewById(R.id.user_favorite_icon_left);
		mFavoriteImgCenter = (ImageView)v.findViewById(R.id.user_favorite_icon_center);
		mFavoriteImgRight = (ImageView)v.findViewById(R.id.user_favorite_icon_right);
		
		mFavoriteTvLeft = (TextView)v.findViewById(R.id.user_favorite_text_left);
		mFavoriteTvCenter = (TextView)v.findViewById(R.id.user_favorite_text_center);
		mFavoriteTvRight = (TextView)v.findViewById(R.id.user_favorite_text_right);
		
		mHistoryBtnLeft = (LinearLayout)v.findViewById(R.id.user_history_btn_left);
		mHistoryBtnCenter = (LinearLayout)v.findViewById(R.id.user_history_btn_center);
		mHistoryBtnRight = (LinearLayout)v.findViewById(R.id.user_history_btn_right);
		
		mHistoryImgLeft = (ImageView)v.findViewById(R.id.user_history_icon_left);
		mHistoryImgCenter = (ImageView)v.findViewById(R.id.user_history_icon_center);
		mHistoryImgRight = (ImageView)v.findViewById(R.id.user_history_icon_right);
		
		mHistoryTvLeft = (TextView)v.findViewById(R.id.user_history_text_left);
		mHistoryTvCenter = (TextView)v.findViewById(R.id.user_history_text_center);
		mHistoryTvRight = (TextView)v.findViewById(R.id.user_history_text_right);
		
		mDownloadBtnLeft = (LinearLayout)v.findViewById(R.id.user_download_btn_left);
		mDownloadBtnCenter = (LinearLayout)v.findViewById(R.id.user_download_btn_center);
		mDownloadBtnRight = (LinearLayout)v.findViewById(R.id.user_download_btn_right);
		
		mDownloadImgLeft = (ImageView)v.findViewById(R.id.user_download_icon_left);
		mDownloadImgCenter = (ImageView)v.findViewById(R.id.user_download_icon_center);
		mDownloadImgRight = (ImageView)v.findViewById(R.id.user_download_icon_right);
		
		mDownloadTvLeft = (TextView)v.findViewById(R.id.user_download_text_left);
		mDownloadTvCenter = (TextView)v.findViewById(R.id.user_download_text_center);
		mDownloadTvRight = (TextView)v.findViewById(R.id.user_download_text_right);
		
		mFollowBtnLeft = (LinearLayout)v.findViewById(R.id.user_follow_btn_left);
		mFollowBtnCenterL = (LinearLayout)v.findViewById(R.id.user_follow_btn_center_l);
		mFollowBtnCenterR = (LinearLayout)v.findViewById(R.id.user_follow_btn_center_r);
		mFollowBtnRight = (LinearLayout)v.findViewById(R.id.user_follow_btn_right);
		
		mFollowImgLeft = (ImageView)v.findViewById(R.id.user_follow_icon_left);
		mFollowImgCenterL = (ImageView)v.findViewById(R.id.user_follow_icon_center_l);
		mFollowImgCenterR = (ImageView)v.findViewById(R.id.user_follow_icon_center_r);
		mFollowImgRight = (ImageView)v.findViewById(R.id.user_follow_icon_right);
		
		mFollowTvLeft = (TextView)v.findViewById(R.id.user_follow_text_left);
		mFollowTvCenterL = (TextView)v.findViewById(R.id.user_follow_text_center_l);
		mFollowTvCenterR = (TextView)v.findViewById(R.id.user_follow_text_center_r);
		mFollowTvRight = (TextView)v.findViewById(R.id.user_follow_text_right);
		
		return v;
	}

	@Override
	protected void initStyle() {
		mHeadLayout.setBackgroundResource(R.mipmap.user_head_dota);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// One loader and one options object serve every image this fragment shows, from the avatar
		// to the download covers.
		esRes = EsRes.getInstance();
		options = new AppImageOptions();
		imgLoad = ImageLoadImpl.getInstance(getContext());
		
		// The arrays copy the references the fields hold at this moment, so initView must already
		// have run; otherwise every slot would be null and the fill loops would throw.
		mFavoriteBtns = new LinearLayout[]{mFavoriteBtnLeft, mFavoriteBtnCenter, mFavoriteBtnRight};
		mFavoriteImgs = new ImageView[]{mFavoriteImgLeft, mFavoriteImgCenter, mFavoriteImgRight};
		mFavoriteTvs = new TextView[]{mFavoriteTvLeft, mFavoriteTvCenter, mFavoriteTvRight};
		
		mFollowBtns = new LinearLayout[]{mFollowBtnLeft,mFollowBtnCenterL,mFollowBtnCenterR, mFollowBtnRight};
		mFollowImgs = new ImageView[]{mFollowImgLeft,mFollowImgCenterL,mFollowImgCenterR, mFollowImgRight};
		mFollowTvs = new TextView[]{mFollowTvLeft,mFollowTvCenterL,mFollowTvCenterR, mFollowTvRight};
		
		mHistoryBtns = new LinearLayout[]{mHistoryBtnLeft, mHistoryBtnCenter, mHistoryBtnRight};
		mHistoryImgs = new ImageView[]{mHistoryImgLeft, mHistoryImgCenter, mHistoryImgRight};
		mHistoryTvs = new TextView[]{mHistoryTvLeft, mHistoryTvCenter, mHistoryTvRight};
		
		mDownloadBtns = new LinearLayout[]{mDownloadBtnLeft, mDownloadBtnCenter, mDownloadBtnRight};
		mDownloadImgs = new ImageView[]{mDownloadImgLeft, mDownloadImgCenter, mDownloadImgRight};
		mDownloadTvs = new TextView[]{mDownloadTvLeft, mDownloadTvCenter, mDownloadTvRight};
	}

	@Override
	protected void initLisitener() {
		
		// Registers each clickable id. Ids with no case in treatClickEvent, such as the download
		// slot buttons, reach the default branch and open nothing.
		setOnClickListener(R.id.user_icon);
		setOnClickListener(R.id.user_name);
		setOnClickListener(R.id.user_favorite_btn);
		setOnClickListener(R.id.user_follow_btn);
		setOnClickListener(R.id.user_history_btn);
		setOnClickListener(R.id.user_download_btn);
		setOnClickListener(R.id.user_settings_btn);
		
		setOnClickListener(R.id.user_favorite_btn_left);
		setOnClickListener(R.id.user_favorite_btn_center);
		setOnClickListener(R.id.user_favorite_btn_right);
		
		setOnClickListener(R.id.user_history_btn_left);
		setOnClickListener(R.id.user_history_btn_center);
		setOnClickListener(R.id.user_history_btn_right);
		
		setOnClickListener(R.id.user_download_btn_left);
		setOnClickListener(R.id.user_download_btn_center);
		setOnClickListener(R.id.user_download_btn_right);
		
		setOnClickListener(R.id.user_follow_btn_left);
		setOnClickListener(R.id.user_follow_btn_center_l);
		setOnClickListener(R.id.user_follow_btn_center_r);
		setOnClickListener(R.id.user_follow_btn_right);
		
	}

	@Override
	public void treatClickEvent(View view) {
		super.treatClickEvent(view);
		Intent intent; 
		// Where a case checks the stored token, an empty token opens the login screen instead of
		// the requested one; history, download and settings open without any token check.
		switch (view.getId()) {
		case R.id.user_icon:
		case R.id.user_name:
			
			if(StringUtils.isEmpty(MySharedPreferencesMgr.getString("user_token", "")))
				intent = new Intent(getContext(), LoginActivity.class);
			else{
				// mUserEntity is set in onResume or after the user info request succeeds. If the
				// token exists but that request has not returned yet or has failed, this field is
				// null and the tap opens nothing.
				if(mUserEntity == null)
					break;
				// enable equal to 1 opens the account screen; any other value opens the register
				// screen with type 4 passed as an extra.
				if(mUserEntity.enable==1){
					intent = new Intent(getContext(), AccountActivity.class);
				}else{
					intent = new Intent(getContext(), RegisterActivity.class);
                    intent.putExtra("type", 4);
				}
			}
			startActivity(intent);
			
			break;
			
		case R.id.user_favorite_btn:
			
			if(StringUtils.isEmpty(MySharedPreferencesMgr.getString("user_token", "")))
				intent = new Intent(getContext(), LoginActivity.class);
			else
				intent = new Intent(getContext(), MeFavoriteActivity.class);
			startActivity(intent);
			
			break;
			
		case R.id.user_favorite_btn_left:
		case R.id.user_favorite_btn_center:
		case R.id.user_favorite_btn_right:

			try {
				// The tag is the FavoriteInfo set by the favorite fill loop, or null for a hidden
				// slot, in which case nothing opens. The id is turned into a string by
				// concatenation before it goes into the intent.
				FavoriteEntity.FavoriteInfo favoriteinfo = (FavoriteEntity.FavoriteInfo)view.getTag();
				if(favoriteinfo != null){
					intent = new Intent(mAct, VideoDetail.class);
					intent.putExtra("id", favoriteinfo.id +"");
					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		case R.id.user_follow_btn:
			
			if(StringUtils.isEmpty(MySharedPreferencesMgr.getString("user_token", "")))
				intent = new Intent(getContext(), LoginActivity.class);
			else
				intent = new Intent(getContext(), MeFollowActivity.class);
			// Started for a result so onActivityResult can react when the screen returns; when the
			// token is empty the login screen is started with the same request code.
			startActivityForResult(intent,TO_FOLLOW);
			
			break;
			
		case R.id.user_follow_btn_left:
		case R.id.user_follow_btn_center_l:
		case R.id.user_follow_btn_center_r:
		case R.id.user_follow_btn_right:
			
			// The tag is the FollowInfo stored when the slot was filled. Unlike the favorite and
			// history cases, this one is not wrapped in try/catch. A slot that was never filled
			// has no tag, so the null check skips navigation.
			FollowEntity.FollowInfo followInfo = (FollowEntity.FollowInfo)view.getTag();
			if(followInfo == null)
				break;
			// The detail screen receives the follow's name as its title, plus the follow's id and
			// tag slug.
			intent = new Intent(mAct, DiscoverDetail.class);
			intent.putExtra("title", followInfo.name);
			intent.putExtra("id", followInfo.id);
			intent.putExtra("tag_slug", followInfo.tag);
			startActivity(intent);
			
			
			break;
			
		case R.id.user_history_btn:
			
			intent = new Intent(getContext(), MeHistoryActivity.class);
			startActivity(intent);
			
			break;
			
		case R.id.user_history_btn_left:
		case R.id.user_history_btn_center:
		case R.id.user_history_btn_right:

			try {
				// A slot without a tag gives null here, so reading id throws a
				// NullPointerException that the catch prints, and no screen opens.
				MeHistoryEntity.HistoryData historyData = (MeHistoryEntity.HistoryData)view.getTag();
				intent = new Intent(mAct, VideoDetail.class);
				intent.putExtra("id", historyData.id +"");
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
			
		case R.id.user_download_btn:
			
			intent = new Intent(getContext(), MeDownloadActivity.class);
			startActivity(intent);
			
			break;
			
		case R.id.user_settings_btn:
			
			intent = new Intent(getContext(), SystemSettingActivity.class);
			startActivity(intent);
			
			break;
			
		

		default:
			break;
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The cached user is read first so a repeat visit can render the header without waiting on
		// the network.
		mUserEntity = UserUtil.getInstance().getUser();
		if(!StringUtils.isEmpty(MySharedPreferencesMgr.getString("user_token", ""))){
			
			// No cached user yet: request it; the header and favorites are filled later in
			// onSuccess.
			if(mUserEntity == null){
				
				getUserInfo();
			}else{
				try {
					if(mUserEntity.logo != null && !mUserEntity.logo.trim().equals(null)){
						imgLoad.displayImage(mUserEntity.logo, mUserIcon, options);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Users with enable equal to 1 see their username; everyone else sees the
				// perfect_user_info string.
				mUserName.setText(mUserEntity.enable == 1?mUserEntity.username:getString(R.string.perfect_user_info));
				// Starts the favorites-then-follows request chain using the cached user.
				getFavorite();
			}
		}else{
			// Without a token the header is reset and the favorite and follow rows are hidden,
			// since both need the token; history and downloads still show below.
			mUserIcon.setImageResource(R.mipmap.avatar_default);
			mUserName.setText(R.string.please_longin);
			mFavoriteLayout.setVisibility(View.GONE);
			mFollowLayout.setVisibility(View.GONE);
		}
		
		// Local rows are refreshed on every resume whatever the login state; getHistory also calls
		// getDownload.
		getHistory();
		
	}
	
	@Override
	public void onSuccess(String content, Object object, String reqType) {
		
		// These branch strings must stay identical to the paths sent by getUserInfo, getFavorite
		// and getFollow, or a response matches no branch and is dropped.
		if(reqType=="/user/token:userinfo"){
			
			UserEntity userEntity = (UserEntity)object;
			// Only code 200 updates the field and the shared UserUtil copy that the next onResume
			// reads; any other code leaves the header unchanged and favorites are not requested.
			if(userEntity.code==200){
				mUserEntity = userEntity;
				UserUtil.getInstance().setUser(userEntity);
				
				imgLoad.displayImage(userEntity.logo, mUserIcon, options);
				mUserName.setText(userEntity.enable == 1?userEntity.username:getString(R.string.perfect_user_info));
				getFavorite();
			}
		}else if(reqType=="/userfavorite/me"){
			
			FavoriteEntity entity = (FavoriteEntity)object;
			if(entity.code==200){
				if(entity.datas.size()>0){
					mFavoriteLayout.setVisibility(View.VISIBLE);
					for(int i=0; i<mFavoriteImgs.length; i++){
						// A slot is shown only if an item exists at that index and its id is not
						// empty. Example: 2 favorites in 3 slots shows left and center and hides
						// right. A hidden slot loses its old tag, so tapping its button opens
						// nothing.
						if(entity.datas.size() > i && !StringUtils.isEmpty(entity.datas.get(i).id)){
							mFavoriteImgs[i].setVisibility(View.VISIBLE);
							mFavoriteTvs[i].setVisibility(View.VISIBLE);
							imgLoad.displayImage(entity.datas.get(i).cover, mFavoriteImgs[i], options);
							mFavoriteTvs[i].setText(entity.datas.get(i).name);
							mFavoriteBtns[i].setTag(entity.datas.get(i));
						}else{
							mFavoriteImgs[i].setVisibility(View.GONE);
							mFavoriteTvs[i].setVisibility(View.GONE);
							mFavoriteBtns[i].setTag(null);
						}
					}
				}else{
					mFavoriteLayout.setVisibility(View.GONE);
				}
			}
			// Runs after any favorites response, even a non-200 one, so follows still load; a
			// favorites request that fails goes to onFailure instead, and follows are then never
			// requested.
			getFollow();
		}else if(reqType=="/userfollow/me"){
			
			FollowEntity entity = (FollowEntity)object;
			if(entity.code==200){
				
				if(entity.datas.size()>0){
					mFollowLayout.setVisibility(View.VISIBLE);
					for(int i=0; i<mFollowImgs.length; i++){
						// Same slot rule as favorites, over four slots using each follow's avatar.
						// Example: 5 follows fill all four slots and the fifth is not shown.
						if(entity.datas.size() > i && !StringUtils.isEmpty(entity.datas.get(i).id)){
							mFollowImgs[i].setVisibility(View.VISIBLE);
							mFollowTvs[i].setVisibility(View.VISIBLE);
							imgLoad.displayImage(entity.datas.get(i).avatar, mFollowImgs[i], options);
							mFollowTvs[i].setText(entity.datas.get(i).name);
							mFollowBtns[i].setTag(entity.datas.get(i));
						}else{
							mFollowImgs[i].setVisibility(View.GONE);
							mFollowTvs[i].setVisibility(View.GONE);
						}
					}
				}else{
					mFollowLayout.setVisibility(View.GONE);
				}
			}
		}
		
	}

	/**
	 * Failures are ignored: the header keeps its previous state, and a failed user info or
	 * favorites request ends the chain at that step.
	 */
	@Override
	public void onFailure(Throwable error, String content, String reqType) {
		
	}
	
	/**
	 * Sends the stored token; the response comes back through onSuccess under this same path
	 * string.
	 */
	private void getUserInfo(){
		initParameter();
		mParams.put("token", MySharedPreferencesMgr.getString("user_token", ""));
		
		sendPostRequest("/user/token:userinfo", mParams);
	}
	
	/**
	 * Called from onResume when a cached user exists, or from onSuccess after user info; its
	 * response in turn calls getFollow.
	 */
	private void getFavorite(){
		initParameter();
		mParams.put("token", MySharedPreferencesMgr.getString("user_token", ""));
		
		sendPostRequest("/userfavorite/me", mParams);
	}
	
	/**
	 * Last step of the remote chain; its response fills the follow row and requests nothing
	 * further.
	 */
	private void getFollow(){
		initParameter();
		mParams.put("token", MySharedPreferencesMgr.getString("user_token", ""));
		
		sendPostRequest("/userfollow/me", mParams);
	}
	
	private void getHistory(){
		
		// A new HistoryDB is created on each call and queryAll returns the stored records; only
		// the first three can be shown.
		HistoryDB historyDB = new HistoryDB(mAct);
		MeHistoryEntity entity = historyDB.queryAll();
		if(entity!= null && entity.datas != null && entity.datas.size() > 0){
			mHistoryLayout.setVisibility(View.VISIBLE);
			for(int i=0; i<mHistoryImgs.length; i++){
				// A slot needs an entry at that index with a non-empty title. Example: a single
				// history entry shows the left slot and hides center and right.
				if(i < entity.datas.size() && !StringUtils.isEmpty(entity.datas.get(i).title)){
					mHistoryTvs[i].setVisibility(View.VISIBLE);
					mHistoryImgs[i].setVisibility(View.VISIBLE);
					imgLoad.displayImage(entity.datas.get(i).logo, mHistoryImgs[i], options);
					mHistoryTvs[i].setText(entity.datas.get(i).title);
					mHistoryBtns[i].setTag(entity.datas.get(i));
				}else{
					mHistoryTvs[i].setVisibility(View.GONE);
					mHistoryImgs[i].setVisibility(View.GONE);
				}
			}
		}else{
			mHistoryLayout.setVisibility(View.GONE);
		}
		
		getDownload();
	}
	
	private void getDownload(){
		// Finished downloads come from the dao on the application object, which must be an
		// EsBaseApp for this cast to succeed.
		List<DownLoadEntity> list = ((EsBaseApp)mAct.app).dao.queryDownloadDone();
		if(list!=null && list.size() > 0){
			mDownloadLayout.setVisibility(View.VISIBLE);
			for(int i=0; i<mDownloadImgs.length; i++){
				// Unlike the other rows, this loop sets no tag on the download slot buttons.
				if(i < list.size() && !StringUtils.isEmpty(list.get(i).title)){
					mDownloadImgs[i].setVisibility(View.VISIBLE);
					mDownloadTvs[i].setVisibility(View.VISIBLE);
					
					imgLoad.displayImage(list.get(i).cover, mDownloadImgs[i], options);
					mDownloadTvs[i].setText(list.get(i).title);
				}else{
					mDownloadImgs[i].setVisibility(View.GONE);
					mDownloadTvs[i].setVisibility(View.GONE);
				}
			}
			
		}else{
			mDownloadLayout.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		switch (requestCode) {
		case TO_FOLLOW:
			// Result code 0x10101 from the follow screen makes the host add a follow; other result
			// codes do nothing. The cast requires this fragment to be hosted by MainActivity.
			if(resultCode==0x10101){
				((MainActivity)getActivity()).addFollow();
			}
			break;
	}
}
}
