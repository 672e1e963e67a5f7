/*
 * Shows a discovery topic's header, with its name, introduction, avatar and follow button, above a
 * paged, pull-to-refresh list of its items. The list is loaded from "/discovery:detail" using the
 * id and tag_slug from the launching intent. Page 1 replaces the cached entity and redraws the
 * header, while later pages are appended to entity.list, and onLoadMore asks for
 * entity.currentPage + 1. The follow button posts a submit or remove request depending on
 * entity.follow, and onSuccess flips that flag and restyles the button. Without a stored token, it
 * first offers a login or a trial account. On leaving, it returns the caller's "postion" and the
 * current follow value.
 */
package com.elvatia.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apple.images.AppImageOptions;
import com.apple.utils.MySharedPreferencesMgr;
import com.apple.view.listview.IXListViewListener;
import com.elvatia.app.Adapter.DisDetailAdapter;
import com.elvatia.app.R;
import com.elvatia.app.common.ImageLoadImpl;
import com.elvatia.app.common.UserUtil;
import com.elvatia.app.data.DisDetailEntity;
import com.elvatia.app.data.UserEntity;
import com.elvatia.app.data.UserFollowEntity;
import com.elvatia.app.view.CircleImageView;
import com.elvatia.app.view.XListView;

public class DiscoverDetail extends EsBaseActivity {

	/**
	 * Header view inflated on its own and handed to the list as its header in initData; the header
	 * widgets below are found inside it.
	 */
	View topView;
	CircleImageView headView;
	TextView  btn_follow;
	ImageView img_follow;
	LinearLayout lay_follow;
	ImageView left_btn;
	TextView txt_intro,txt_name,title_tv,txt_left;
	
	DisDetailAdapter mAdapter;
	XListView list_detail;
	
	/**
	 * Holds page 1's data plus every appended page, and the current follow state that is returned
	 * to the caller.
	 */
	DisDetailEntity entity;
	
	RelativeLayout headLay;
	
	AlertDialog alertDialog;
	
	String id,tag_slug;
	/**
	 * List position received from the caller, passed back unchanged in the result so the caller
	 * can update that row.
	 */
	int postion;
	Context mContext;
	
	@Override
	protected void initView(Bundle savedInstanceState) {
		mContext = this;
		setContentView(R.layout.video_detail_layout);
		headLay = (RelativeLayout)findViewById(R.id.lay_head);
		topView =getLayoutInflater().inflate(R.layout.discover_head_layout, null);
		title_tv = (TextView)findViewById(R.id.title_tv);
		txt_left = (TextView)findViewById(R.id.txt_left);
		left_btn = (ImageView)findViewById(R.id.left_btn);
		list_detail = (XListView)findViewById(R.id.list_detail);
		// Both pull-to-refresh and load-more are on; onRefresh and onLoadMore in xListViewListener
		// answer them.
		list_detail.setPullRefreshEnable(true);
		list_detail.setPullLoadEnable(true, true);
	
		headView = (CircleImageView)topView.findViewById(R.id.user_logo);
		btn_follow = (TextView)topView.findViewById(R.id.btn_follow);
		txt_intro = (TextView)topView.findViewById(R.id.txt_intro);
		txt_name = (TextView)topView.findViewById(R.id.txt_name);
		img_follow = (ImageView)topView.findViewById(R.id.img_follow);
		lay_follow = (LinearLayout)topView.findViewById( R.id.lay_follow);
	}

	@Override
	protected void initLisitener() {
		setOnClickListener(R.id.left_btn);
		setOnClickListener(R.id.txt_left);
		list_detail.setXListViewListener(xListViewListener);
		list_detail.setOnItemClickListener(itemClick);
		lay_follow.setOnClickListener(click);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mAdapter = new DisDetailAdapter(getApplicationContext());
		String title = getIntent( ).getStringExtra("title");
		id = getIntent().getStringExtra("id");
		tag_slug = getIntent().getStringExtra("tag_slug");
		title_tv.setText(title);
		txt_left.setText(R.string.main_quiz);
		left_btn.setBackgroundResource(R.mipmap.topbar_back);
		list_detail.setAdapter(mAdapter, topView);
		headView.setImageResource(R.mipmap.avatar_default);
		// The first page loads as soon as the data is set up; later pages come from the list
		// listener.
		getRequestData(1);
		postion = getIntent().getIntExtra("postion", 0 );
	}
	
	void getRequestData(int page){
		initParameter();
		mParams.put("page",""+page);
		mParams.put("token", MySharedPreferencesMgr.getString("user_token", ""));
		// String concatenation sends a missing extra as the text "null" instead of leaving the
		// parameter out.
		mParams.put("tag_slug", ""+tag_slug);
		mParams.put("id", ""+id);
		sendGetRequest("/discovery:detail", mParams);
	}
	
	@Override
	protected void initStyle() {
		headLay.setBackgroundColor(getResources().getColor(R.color.live_head_bc));
	}
	
	@Override
	public void onSuccess(String content, Object object, String reqType) {
		super.onSuccess(content, object, reqType);
		if(reqType == "/discovery:detail"){
			DisDetailEntity newEntity = (DisDetailEntity)object;
			if(newEntity!=null)
				if(newEntity.code==200){
					// A page above 1 is only merged when page 1 is already cached; otherwise the
					// list is told there is no more data.
					if(newEntity.currentPage>1){
						if(entity!=null&&entity.list!=null){
							entity.list.addAll(newEntity.list);
							entity.currentPage = newEntity.currentPage;
							mAdapter.setData(entity.list);
							// Example: with totalPage 3, page 2 arriving leaves load-more active,
							// and page 3 switches the footer to its no-more-data state.
							if(newEntity.currentPage==newEntity.totalPage)
								list_detail.stopNoDataMore();
							else
								list_detail.stopLoadMore();
						}else{
							list_detail.stopNoDataMore();
						}
						
					}else{
						// Page 1, from the first load or a pull-to-refresh, replaces the cache, so
						// earlier pages are dropped.
						entity = newEntity;
						txt_intro.setText(""+entity.introduction);
						txt_name.setText(""+entity.name);
						
						// The default avatar shows while the real image loads.
						AppImageOptions dispalyOptions= new AppImageOptions().showImageOnLoading(R.mipmap.avatar_default);
						ImageLoadImpl.getInstance(mContext ).displayImage(entity.avatar, headView,dispalyOptions);
						
						// follow 1 means already followed, so the button offers cancel; 0 offers
						// follow.
						if(entity.follow==1){
							lay_follow.setBackgroundResource(R.drawable.discover_unfollow_btn);
							btn_follow.setText(mContext.getString(R.string.cancel));
							img_follow.setImageDrawable(getResources().getDrawable(R.mipmap.follow_minus_white));
						}else{
							lay_follow.setBackgroundResource(R.drawable.discover_follow_btn);
							btn_follow.setText(mContext.getString(R.string.follow));
							img_follow.setImageDrawable(getResources().getDrawable(R.mipmap.follow_add_requesting));
						}
						
						mAdapter.setData(entity.list);
						list_detail.stopRefresh();
						if(newEntity.currentPage==newEntity.totalPage)
							list_detail.stopNoDataMore();
						else
							list_detail.stopLoadMore();
					}
				}
		}else if(reqType == "/userfollow/submit"){
			// A non-200 code restores the enabled button and its follow text, and entity.follow
			// stays 0.
			UserFollowEntity newEntity = (UserFollowEntity)object;
			Log.i("HU", "onSuccess===newEntity="+newEntity.message);	
			if(newEntity.code!=200){
				lay_follow.setEnabled(true);
				btn_follow.setText(mContext.getString(R.string.follow));
			}else
				if(entity!=null){
					entity.follow=1;
					lay_follow.setEnabled(true);
					lay_follow.setBackgroundResource(R.drawable.discover_unfollow_btn);
					btn_follow.setText(mContext.getString(R.string.cancel));
					img_follow.setImageDrawable(getResources().getDrawable(R.mipmap.follow_minus_white));
					
				}
		}else if(reqType == "/userfollow/remove"){
			UserFollowEntity newEntity = (UserFollowEntity)object;
			Log.i("HU", "======code===" +newEntity.message);		
			// Only a 200 reply is handled, so a failed remove leaves the "canceling" text in
			// place.
			if(newEntity.code==200)
				if(entity!=null){
					lay_follow.setEnabled(true);
					entity.follow=0;
					lay_follow.setBackgroundResource(R.drawable.discover_follow_btn);
					btn_follow.setText(mContext.getString(R.string.follow));
					img_follow.setImageDrawable(getResources().getDrawable(R.mipmap.follow_add_requesting));
				}
		}else if(reqType == "/user/trial:account"){
			// A trial account's token is saved as the login token, and page 1 is reloaded so that
			// follow state is fetched for this user.
			UserEntity  newEntity = (UserEntity)object;
			if((newEntity!=null)&&(newEntity.code==200)){
				MySharedPreferencesMgr.setString("user_token", newEntity.token);
				UserUtil.getInstance().setUser(newEntity);
				getRequestData(1);
			}
		}
	}
	
	
	
	/**
	 * Only a failed follow submit restores the button; other failed requests leave the screen as
	 * it is.
	 */
	@Override
	public void onFailure(Throwable error, String content, String reqType) {
		super.onFailure(error, content, reqType);
		if(reqType == "/userfollow/submit"){
			lay_follow.setEnabled(true);
			btn_follow.setText(mContext.getString(R.string.follow));
		}
	}
	
	/**
	 * Asks the server for a trial account; the result arrives in onSuccess under
	 * "/user/trial:account".
	 */
	void getRegistUser(){
		initParameter();
		mParams.put("push_token", MySharedPreferencesMgr.getString("push_token","user_trial"));
		sendPostRequest("/user/trial:account", mParams);
	}
	
	private IXListViewListener xListViewListener = new IXListViewListener() {
		
		@Override
		public void onScroll() {
		}
		
		@Override
		public void onRefresh() {
			getRequestData(1);
		}
		
		// The next page number comes from the cache, so nothing is requested before page 1 has
		// loaded.
		@Override
		public void onLoadMore() {
			if(entity!=null)
				getRequestData(entity.currentPage+1);
		}
	};
	
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Any failure while building the intent, for example a header row index, is caught and
			// only logged.
			try{
			Intent i = new Intent(getApplicationContext(),VideoDetail.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK );
			// the list has two header rows before the adapter items
			i.putExtra("id", ""+mAdapter.getItem(position-2).id);
			startActivity(i);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}; 
	
	/**
	 * Overrides the View-based click handler, forwards the id to the int version in the base
	 * class, then handles the ids registered in initLisitener and lay_follow's listener.
	 */
	@Override
	public void treatClickEvent(View v) {
		super.treatClickEvent(v.getId());
		switch(v.getId()){
		case R.id.left_btn:
		case R.id.txt_left:
			// Same result as the Back key in onKeyDown: the caller gets its position back and,
			// once data has loaded, the follow state.
			Intent in = new Intent();
			in.putExtra("postion", postion);
			if(entity!=null)
				in.putExtra("follow", entity.follow);
			setResult(RESULT_OK, in);
			finish();
			break;
		case R.id.lay_follow:
			// An empty stored token means no login, so a dialog offers to log in or use a trial
			// account.
			String token = MySharedPreferencesMgr.getString("user_token", "");
			if(token.equals("")){
				alertDialog = new AlertDialog.Builder(mContext).setTitle(getString(R.string.unlogin_msg))
				.setNegativeButton(getString(R.string.login_title), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Request code 1 is what onActivityResult checks before refreshing the
						// list.
						Intent mIntent = new Intent(getApplicationContext(),LoginActivity.class);
						startActivityForResult(mIntent, 1);
					}
				}
				).setPositiveButton(getString(R.string.try_title), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Creates a trial account; its onSuccess branch stores the token and
						// reloads page 1.
						getRegistUser();
					}
				})
				.create();
				alertDialog.show();		
			}else if(entity!=null){
				if(entity.follow==0){
					// The button stays disabled while the submit is in flight; onSuccess or
					// onFailure for "/userfollow/submit" enables it again.
					lay_follow.setEnabled(false);
					btn_follow.setText(mContext.getString(R.string.following));
					postFollowSubmit(tag_slug, ""+id);
					
				}else{
					// The remove path does not disable the button.
					btn_follow.setText(mContext.getString(R.string.canceling));
					remove(tag_slug, ""+id);
				}
			}
			break;
		}
	}
	
	
	/**
	 * The followed item is sent as one "result" value made of tag and id; for example, tag "news"
	 * and id "12" give "news_12".
	 */
	private void postFollowSubmit(String tag, String id) {
		initParameter();
		mParams.put("token",MySharedPreferencesMgr.getString("user_token", ""));
		mParams.put("result",tag+"_"+id);
		sendPostRequest("/userfollow/submit", mParams);
	}
	
	/**
	 * Unlike postFollowSubmit, tag and id are sent as separate parameters.
	 */
	private void remove(String tag, String id) {
		initParameter();
		mParams. put("token", MySharedPreferencesMgr.getString("user_token", ""));
		mParams.put("tag",tag);
		mParams.put("id",id);
		sendPostRequest("/userfollow/remove", mParams);
	}
	/**
	 * Back key handling mirrors the back button in treatClickEvent; returning false leaves the
	 * event unconsumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("HU", "onKeyDown===");
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent i = new Intent();
			i.putExtra("postion", postion);
			if(entity!=null)
				i.putExtra("follow", entity.follow);
			setResult(RESULT_OK, i);
			finish();
	
		}
		return false;
	}
	/**
	 * A login started from the follow dialog that returns RESULT_OK triggers a refresh, so follow
	 * state is reloaded with the new token.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1&&resultCode==RESULT_OK)
			list_detail.startRefresh();
	}
	
}
