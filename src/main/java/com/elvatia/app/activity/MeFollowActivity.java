/*
 * Lists what the user follows, grouped into tag tabs. initData first requests the tags; on success
 * addTags builds one tab per tag and records its icon, label and slug in three lists at the same
 * index, then upTab(0) selects the first tab and loads page 1 of "/userfollow/list" for its slug.
 * The index field holds the selected tab and is reused by refresh, load-more, removal and the
 * detail intent. Item taps open the detail screen for a result, which can drop an unfollowed row,
 * and a row's menu button removes a follow through "/userfollow/remove".
 */
package com.elvatia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apple.utils.MySharedPreferencesMgr;
import com.apple.view.listview.IXListViewListener;
import com.elvatia.app.Adapter.MeFollowAdapter;
import com.elvatia.app.R;
import com.elvatia.app.common.EsRes;
import com.elvatia.app.data.DisTagEntity;
import com.elvatia.app.data.FollowEntity;
import com.elvatia.app.data.UserFollowEntity;
import com.elvatia.app.view.XListView;

import java.util.ArrayList;

public class MeFollowActivity extends EsBaseActivity {
	
	/**
	 * Result code sent back through setResult when the right title button is tapped, just before
	 * the screen finishes.
	 */
	public static final int ADD_FOLLOW = 0x010101;

	private RelativeLayout mTitleLayout;
	private ImageView mLeftBtn,mRightBtn;
	private TextView mLeftTv,mTitleTv,mNoData;
	private XListView mList;
	private MeFollowAdapter mAdapter;
	private FollowEntity mEntity;
	private FollowEntity.FollowInfo mInfo;
	private LinearLayout mTopLayout;
	
	/**
	 * mIcons, mTexts and mTags are parallel: entry i of each belongs to tab i.
	 */
	private ArrayList<ImageView> mIcons;
	private ArrayList<TextView> mTexts;
	private ArrayList<String> mTags;
	private EsRes esRes;
	private ProgressBar mProgress;
	/**
	 * Pixel text size of the last inflated tab label; upTab uses it as the base size for every
	 * tab.
	 */
	private float defaultSize;
	/**
	 * Index of the selected tab into the three parallel lists.
	 */
	private int index;
	private Context mContext;

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.me_follow_layout);
		mContext=this;
		mTitleLayout = (RelativeLayout)findViewById(R.id.title_layout);
		mLeftBtn = (ImageView)findViewById(R.id.left_btn);
		mTitleTv = (TextView)findViewById(R.id.title_tv);
		mLeftTv=(TextView)findViewById(R.id.txt_left);
		mRightBtn  = (ImageView)findViewById(R.id.right_btn);
		mNoData = (TextView)findViewById(R.id.no_data_layout);
		mTopLayout = (LinearLayout)findViewById(R.id.top_layout);
		mProgress=(ProgressBar)findViewById(R.id.progress_bar);
		mList = (XListView)findViewById(R.id.favorite_list);
		mList.setPullLoadEnable(true,true);
	}

	@Override
	protected void initLisitener() {
		setOnClickListener(R.id.left_btn);
		setOnClickListener(R.id.txt_left);
		setOnClickListener(R.id.right_btn);
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try{
					Intent intent=new Intent(getApplicationContext(),DiscoverDetail.class);
					// The slug of the selected tab goes along so the detail screen knows the
					// group; position is shifted by one, so list position 3 reads datas.get(2).
					intent.putExtra("tag_slug",""+mTags.get(index));
					intent.putExtra("title",""+mEntity.datas.get(position-1).name);
					intent.putExtra("id",""+mEntity.datas.get(position-1).id);
					// The key is spelled "postion" and onActivityResult reads the same key, so
					// both must stay in step; the value stored is already the datas index.
					intent.putExtra("postion", position-1);
					startActivityForResult(intent,2);
				}catch(Exception e){
					e.printStackTrace();
				}		
			}
			
	});
		
		mList.setXListViewListener(new IXListViewListener(){

			@Override
			public void onRefresh() {		
				// Before the tags arrive, or when there are none, there is no list to reload.
				if(mTags.size()>0)
					upData(1,mTags.get(index));
				else
					mList.stopRefresh();
			}

			@Override
			public void onLoadMore() {		
				// Load-more reuses the selected tab's slug and asks for the page after the last
				// one stored, e.g. page 2 after page 1.
				upData(mEntity.current_page+1,mTags.get(index));
			}

			@Override
			public void onScroll() {			
			}
			
		});
	}

	@Override
	public void treatClickEvent(View view) {
		super.treatClickEvent(view);
		switch(view.getId()){
		case R.id.left_btn:
		case R.id.txt_left:
			AppFinish();
			break;
		case R.id.right_btn:	
			Intent intent=new Intent(mContext,MainActivity.class);
			setResult(ADD_FOLLOW, intent);
			finish();
			break;
		// The menu view's tag carries the row's FollowInfo; it is kept in mInfo so the remove
		// response can drop that same object from the list.
		case R.id.ll_menu:
			mInfo = (FollowEntity.FollowInfo)view.getTag();
			remove(mInfo.id);
			break;
		// The tab's tag is the Integer index set in addTags; the adapter is emptied first so the
		// old tab's rows are not shown while the new tab loads.
		case R.id.anchor_btn:
			try{
				mAdapter.removeAll();
				upTab((Integer)view.getTag());
			}catch(Exception e){
				e.printStackTrace();
			}	
			break;
		}
	}
	/**
	 * Only the chosen tab shows its icon and gets the selected state and a label 10 px larger,
	 * e.g. 40 px against 30 px for the rest. The index field is set before the request so later
	 * refresh, load-more and removal use the new tab.
	 */
	private void upTab(int index) {
		for(int i=0;i<mIcons.size();i++){
			mIcons.get(i).setVisibility((index==i)?View.VISIBLE:View.GONE);
			mTexts.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX,(index==i)?defaultSize+10:defaultSize);
			mTexts.get(i).setSelected((index==i));
		}
		this.index=index;
		mProgress.setVisibility(View.VISIBLE);
		upData(1,mTags.get(index));
	}

	@Override
	protected void initData(Bundle savedInstanceState) {		
		mTitleTv.setText(getString(R.string.user_following));	
		
		mLeftBtn.setImageResource(R.mipmap.topbar_back);
		mLeftTv.setText(getString(R.string.main_me));
		mRightBtn.setImageResource(R.mipmap.topbar_add);
		
		mIcons=new ArrayList<ImageView>();
		mTexts=new ArrayList<TextView>();
		mTags = new ArrayList<String>();
		mEntity=new FollowEntity();
		esRes=EsRes.getInstance();
		mAdapter=new MeFollowAdapter(mContext,click);
		mList.setAdapter(mAdapter);
		
		getTagData();
	}

	@Override
	protected void initStyle() {
		mTitleLayout.setBackgroundResource(R.color.live_head_bc);
	}
	
	/**
	 * Each tag's color must be a string Color.parseColor accepts, such as "#RRGGBB", or it throws
	 * IllegalArgumentException.
	 */
	private void addTags(ArrayList<DisTagEntity> list){
		mTopLayout.removeAllViews();
		for(int i=0;i<list.size();i++){
			View view=LayoutInflater.from(mContext).inflate(R.layout.tag_item,null);
			LinearLayout btn=(LinearLayout)view.findViewById(R.id.anchor_btn);
			ImageView icon=(ImageView)view.findViewById(R.id.anchor_icon);
			TextView text=(TextView)view.findViewById(R.id.anchor_text);
			GradientDrawable gd = new GradientDrawable();
			gd.setColor(Color.parseColor(list.get(i).color));
			gd.setCornerRadius(Float.valueOf("15"));
			icon.setImageDrawable(gd);
			
			text.setText(list.get(i).tag);			
			defaultSize=text.getTextSize();
			// Every tab gets weight 1, so the top layout divides its space among the tabs equally.
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
			params.weight=1;
			// The tab position stored here is what the anchor_btn case reads back as the index to
			// select.
			btn.setTag(i);
			btn.setOnClickListener(click);
			mIcons.add(icon);
			mTexts.add(text);
			mTags.add(list.get(i).tag_slug);
			mTopLayout.addView(view,params);
		}
		upTab(0);
	}
	
	@Override
	public void onSuccess(String content, Object obj,String reqType) {
		super.onSuccess(content, obj,reqType);
		if(reqType=="/userfollow/list"){
			mProgress.setVisibility(View.GONE);		
			mList.stopRefresh();
			mList.stopLoadMore();
			FollowEntity entity=(FollowEntity)obj;
			if(entity.code==200){
				// An empty result shows the no-data text and resets the adapter with the empty
				// list.
				if(entity.total_page==0){
					mNoData.setVisibility(View.VISIBLE);
					mEntity=entity;
					mAdapter.setData(entity.datas);
				}
				if(entity.datas.size()>0){
					mNoData.setVisibility(View.GONE);
					// Page 1 replaces the held entity; later pages keep it, copy only
					// current_page, and append rows through the adapter.
					if(entity.current_page==1){
						mEntity=entity;
						mAdapter.setData(entity.datas);
					}else{
						mEntity.current_page=entity.current_page;
						mAdapter.addData(entity.datas);
					}
				}
			}else{
				showToast(entity.message);
			}
		}else if(reqType=="/userfollow/remove"){
			UserFollowEntity entity =(UserFollowEntity)obj;
			if(entity.code==200){
				// Removes the FollowInfo remembered when the menu was tapped, so the row
				// disappears without reloading the page.
				mEntity.datas.remove(mInfo);
				mAdapter.notifyDataSetChanged();	
			}
			showToast(entity.message);
		}else if(reqType=="/discovery:tags"){
			DisTagEntity tagEntity=(DisTagEntity)obj;
			if(tagEntity.code==200){
				// Tabs are built only when at least one tag comes back; with none, no list request
				// is sent and pull-to-refresh just stops.
				if(tagEntity.list.size()>0){
					addTags(tagEntity.list);
				}
			}
		}
	}

	private void getTagData(){
		initParameter();
		mParams.put("game","data2");
		sendGetRequest("/discovery:tags",mParams);
	}
	
	private void upData(int page,String type){
		initParameter();
		mParams.put("token",MySharedPreferencesMgr.getString("user_token", ""));	
		mParams.put("tag",type);
		mParams.put("page",""+page);
		sendPostRequest("/userfollow/list", mParams);
	}
	
	/**
	 * The selected tab's slug is sent with the id, so the removal applies within the tab currently
	 * shown.
	 */
	private void remove(String id){
		initParameter();
		mParams.put("token",MySharedPreferencesMgr.getString("user_token", ""));
		mParams.put("tag",mTags.get(index));
		mParams.put("id",id);
		sendPostRequest("/userfollow/remove", mParams);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 详情页取消关注后，从列表中移除对应项
		if(requestCode == 2 && resultCode == RESULT_OK && data != null){
			try{
				int follow =data.getIntExtra("follow", -1);
				int position =data.getIntExtra("postion", -1);
				// Only an unfollow (follow 0) with a valid index removes a row; the default -1
				// from a missing extra leaves the list untouched.
				if(follow==0&&position>-1){
					mEntity.datas.remove(position);
					mAdapter.setData(mEntity.datas);
				}		
			}catch(Exception e){
				e.printStackTrace();
			}	
		}
	}
}
