/*
 * Shows the user's favorites as a paged, pull-to-refresh list fetched from "/userfavorite/list",
 * with a manage mode in which a tap toggles an item's selection and a bottom bar offers select
 * all, invert and delete. initData creates an empty entity and the adapter, then asks for page 1.
 * onSuccess either replaces the held entity (page 1) or appends through the adapter and copies
 * current_page, which load-more then builds on. Edit state lives both in ifEdit and mEntity.ifEdit
 * and reaches the adapter through setModify. A successful delete clears the adapter and reloads
 * from page 1.
 */
package com.elvatia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apple.utils.MySharedPreferencesMgr;
import com.apple.utils.StringUtils;
import com.apple.view.listview.IXListViewListener;
import com.elvatia.app.Adapter.MeFavoriteAdapter;
import com.elvatia.app.R;
import com.elvatia.app.common.EsRes;
import com.elvatia.app.data.FavoriteEntity;
import com.elvatia.app.data.StatusEntity;
import com.elvatia.app.view.XListView;

public class MeFavoriteActivity extends EsBaseActivity {
	
	private TextView mNoData;
	private LinearLayout mBottomLayout;
	
	private RelativeLayout mTitleLayout;
	private ImageView mLeftBtn;
	private TextView mLeftTv,mRightTv,mTitleTv;
	private XListView mList;
	private MeFavoriteAdapter mAdapter;
	private FavoriteEntity mEntity;
	/**
	 * Mirrors mEntity.ifEdit; the item click listener reads it to choose between toggling
	 * selection and opening the video detail.
	 */
	private boolean ifEdit=false;
	private EsRes esRes;
	private ProgressBar mProgress;
	private Context mContext;

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.me_favorite_layout);
		mContext=this;
		mTitleLayout = (RelativeLayout)findViewById(R.id.title_layout);
		mLeftBtn = (ImageView)findViewById(R.id.left_btn);
		mLeftTv=(TextView)findViewById(R.id.txt_left);
		mRightTv=(TextView)findViewById(R.id.txt_right);
		mTitleTv = (TextView)findViewById(R.id.title_tv);
		mBottomLayout = (LinearLayout)findViewById(R.id.bottom_layout);
		mNoData = (TextView)findViewById(R.id.no_data_layout);
		mProgress=(ProgressBar)findViewById(R.id.progress_bar);
		mList = (XListView)findViewById(R.id.favorite_list);
		mList.setPullLoadEnable(true,true);
	}

	@Override
	protected void initLisitener() {
		setOnClickListener(R.id.left_btn);
		setOnClickListener(R.id.txt_left);
		setOnClickListener(R.id.txt_right);
		setOnClickListener(R.id.check_all_btn);
		setOnClickListener(R.id.check_reverse_btn);
		setOnClickListener(R.id.delete_btn);
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapter, View vie,
					int position, long id) {
				// The list position is shifted down by one before indexing datas, so a tap at
				// position 1 reaches datas.get(0).
				if(ifEdit){
					mEntity.datas.get(position-1).isSelect = !mEntity.datas.get(position-1).isSelect;
					mAdapter.notifyDataSetChanged();	
				}else{
					Intent intent=new Intent(mContext,VideoDetail.class);
					intent.putExtra("id",""+mEntity.datas.get(position-1).id);
					startActivity(intent);
				}
			}	
		});
		
		mList.setXListViewListener(new IXListViewListener(){

			@Override
			public void onRefresh() {		
				upData(1);
			}

			@Override
			public void onLoadMore() {		
				// The next page comes from the current_page last stored by onSuccess; after page 2
				// has loaded, this asks for page 3.
				upData(mEntity.current_page+1);
			}

			@Override
			public void onScroll() {			
			}		
		});		
	}

	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		switch(id){
		case R.id.left_btn:
		case R.id.txt_left:
			AppFinish();
			break;
		case R.id.txt_right:		
			// Manage only toggles when at least one favorite is loaded; with an empty list the tap
			// does nothing.
			if(mEntity.datas!=null&&mEntity.datas.size()>0){
				// A visible bottom bar means edit mode is on and this tap leaves it.
				if(mBottomLayout.getVisibility()==View.VISIBLE){
					mRightTv.setText(getString(R.string.title_manage_btn));
					mBottomLayout.setVisibility(View.GONE);	
					mEntity.ifEdit=false;
				}else{
					mRightTv.setText(getString(R.string.cancel));
					mBottomLayout.setVisibility(View.VISIBLE);
					mEntity.ifEdit=true;
				}
				// The field and the entity flag are synced before the adapter receives the entity,
				// so list taps and row rendering agree on the mode.
				ifEdit=mEntity.ifEdit;
				mAdapter.setModify(mEntity);	
			}
			break;
		case R.id.check_all_btn:
			if(mEntity!=null&&mEntity.datas!=null){
				for(int i=0;i<mEntity.datas.size();i++){
					mEntity.datas.get(i).isSelect=true;
				}
				mAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.check_reverse_btn:
			if(mEntity!=null&&mEntity.datas!=null){
				for(int i=0;i<mEntity.datas.size();i++){
					mEntity.datas.get(i).isSelect=!mEntity.datas.get(i).isSelect;
				}
				mAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.delete_btn:
			// Each selected id is prefixed with a comma and substring(1) drops the first one, so
			// ids 5 and 9 give ",5,9" and then "5,9"; an empty string means nothing was selected
			// and only a prompt is shown.
			String ids="";
			if(mEntity!=null&&mEntity.datas!=null){
				for(int i=0;i<mEntity.datas.size();i++){
					if(mEntity.datas.get(i).isSelect){
						ids+=","+mEntity.datas.get(i).id;
					}
				}
			}
			if(StringUtils.isEmpty(ids)){
				showToast(getString(R.string.me_favorite_delete_prompt));
			}else{
				remove(ids.substring(1));
			}  
			break;
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mEntity=new FavoriteEntity();
		esRes=EsRes.getInstance();
		mAdapter=new MeFavoriteAdapter(mContext);
		mList.setAdapter(mAdapter);
		
		mTitleTv.setText(getString(R.string.user_favorite));	
		mLeftBtn.setImageResource(R.mipmap.topbar_back);
		mLeftTv.setText(getString(R.string.main_me));
		mRightTv.setText(getString(R.string.title_manage_btn));	
		mRightTv.setVisibility(View.VISIBLE);
		upData(1);
	}

	@Override
	protected void initStyle() {
		mTitleLayout.setBackgroundResource(R.color.live_head_bc);
	}
	
	@Override
	public void onSuccess(String content, Object obj,String reqType) {
		super.onSuccess(content, obj,reqType);
		// The spinner and both list indicators are stopped for every list response, whether or not
		// its code is 200.
		if(reqType=="/userfavorite/list"){
			mProgress.setVisibility(View.GONE);	
			mList.stopRefresh();
			mList.stopLoadMore();		
			FavoriteEntity entity=(FavoriteEntity)obj;
			if(entity.code==200){
				// With no pages at all, manage mode is left, the bottom bar hidden, the adapter
				// reset with the empty entity and the no-data text shown.
				if(entity.total_page==0){	
					mRightTv.setText(getString(R.string.title_manage_btn));
					mBottomLayout.setVisibility(View.GONE);	
					mEntity=entity;
					mAdapter.setData(entity);
					mEntity.ifEdit=false;
					ifEdit=mEntity.ifEdit;
					mAdapter.setModify(mEntity);
					mNoData.setVisibility(View.VISIBLE);
				}
				if(entity.datas.size()>0){
					mNoData.setVisibility(View.GONE);
					// Page 1 replaces the held entity; later pages keep it and only copy
					// current_page, while their rows are appended through the adapter.
					if(entity.current_page==1){
						mEntity=entity;
						mAdapter.setData(entity);
					}else{
						mEntity.current_page=entity.current_page;
						mAdapter.addData(entity);
					}	
				}	
			}else{
				showToast(entity.message);
			}		
		}else if(reqType=="/userfavorite/remove"){
			StatusEntity entity=(StatusEntity)obj;
			if(entity.code==200){
				// On success the adapter is emptied and page 1 is requested again; the server
				// message is shown in every case.
				mAdapter.clearAll();
				upData(1);
			}
			showToast(entity.message);
		}
	}

	/**
	 * Sends the stored user token (empty string when none is saved) and the page number; the reply
	 * returns to onSuccess under the same path.
	 */
	private void upData(int page){
		initParameter();
		mParams.put("token",MySharedPreferencesMgr.getString("user_token", ""));
		mParams.put("page",""+page);
		sendPostRequest("/userfavorite/list", mParams);
	}
	/**
	 * ids is a comma-separated list of favorite ids.
	 */
	private void remove(String ids){
		initParameter();
		mParams.put("token",MySharedPreferencesMgr.getString("user_token", ""));
		mParams.put("ids",ids);
		sendPostRequest("/userfavorite/remove", mParams);
	}
}
