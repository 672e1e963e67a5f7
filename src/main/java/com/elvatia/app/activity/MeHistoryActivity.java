/*
 * Shows the viewing history kept locally in HistoryDB as a plain list, and opening a row starts
 * the video detail screen with that item's id. The history is queried again on every onResume, so
 * returning from the detail screen reloads it, while the right title button deletes every stored
 * row and switches to the no-data view.
 */
package com.elvatia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvatia.app.Adapter.MeHistoryAdapter;
import com.elvatia.app.R;
import com.elvatia.app.data.MeHistoryEntity;
import com.elvatia.app.database.HistoryDB;

public class MeHistoryActivity extends EsBaseActivity {
	
	private TextView mNoData, mTitleTv,mLeftTv,mRightTv;
	private RelativeLayout mTitleLayout;
	private ListView mList;
	private HistoryDB db;
	private Context mContext;
	private MeHistoryAdapter mAdapter;
	private MeHistoryEntity entity;
	private ImageView mLeftBtn;

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.me_history_layout);
		mContext=this;
		mTitleLayout = (RelativeLayout)findViewById(R.id.title_layout);
		mLeftBtn = (ImageView)findViewById(R.id.left_btn);
		mLeftTv=(TextView)findViewById(R.id.txt_left);
		mRightTv=(TextView)findViewById(R.id.txt_right);
		mTitleTv = (TextView)findViewById(R.id.title_tv);	
		mNoData = (TextView)findViewById(R.id.no_data_layout);
		mList = (ListView)findViewById(R.id.favorite_list);
	}

	@Override
	protected void initLisitener() {
		setOnClickListener(R.id.left_btn);
		setOnClickListener(R.id.txt_left);
		setOnClickListener(R.id.txt_right);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				Intent intent=new Intent(mContext, VideoDetail.class);
		    	// A plain ListView is used here, so pos indexes datas directly with no shift.
		    	intent.putExtra("id", ""+entity.datas.get(pos).id);
				startActivity(intent);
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
			// Only the database is cleared here; the list is hidden and the no-data text shown,
			// and the next onResume reads the now empty table.
			db.deleteAll();
			mList.setVisibility(View.GONE);
			mNoData.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		db=new HistoryDB(mContext);
		mTitleTv.setText(getString(R.string.user_history));		
		mLeftBtn.setImageResource(R.mipmap.topbar_back);
		mLeftTv.setText(getString(R.string.main_me));	
		mRightTv.setText(getString(R.string.history_clean));	
		mRightTv.setVisibility(View.VISIBLE);
		mAdapter=new MeHistoryAdapter(mContext);
		mList.setAdapter(mAdapter);
	}
	@Override
	protected void onResume() {
		super.onResume();
		//查询所有	
		entity=db.queryAll();
		if(entity!=null&&entity.datas!=null&&entity.datas.size()>0){
			mAdapter.setData(entity.datas);
			mList.setVisibility(View.VISIBLE);
			mNoData.setVisibility(View.GONE);
		}else{
			mNoData.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initStyle() {
		mTitleLayout.setBackgroundResource(R.color.live_head_bc);
	}
}
