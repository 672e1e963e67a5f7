/*
 * Static notice screen. initView inflates the layout and looks up the title bar views, which
 * initData and initStyle then fill with texts and the back icon and give a background color.
 */
package com.elvatia.app.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvatia.app.R;

/**
 * 声明: the copyright notice opened from the settings screen.
 */
public class CopyrightNoticeActivity extends EsBaseActivity {

	private RelativeLayout mTitleLayout;
	private ImageView mLeftBtn;
	private TextView mLeftTv, mTitleTv;

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.copyright_notice_layout);
		mTitleLayout = (RelativeLayout)findViewById(R.id.title_layout);
		mLeftBtn = (ImageView)findViewById(R.id.left_btn);
		mLeftTv = (TextView)findViewById(R.id.txt_left);
		mTitleTv = (TextView)findViewById(R.id.title_tv);
	}

	@Override
	protected void initLisitener() {
		// The back arrow and the text beside it are both routed to treatClickEvent(int), which
		// handles them the same way.
		setOnClickListener(R.id.left_btn);
		setOnClickListener(R.id.txt_left);
	}

	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		switch(id){
		case R.id.left_btn:
		case R.id.txt_left:
			AppFinish();
			break;
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Relies on initView having already set mTitleTv and the other view fields.
		mTitleTv.setText(getString(R.string.copyright_notice_title));
		mLeftBtn.setImageResource(R.mipmap.topbar_back);
		mLeftTv.setText(getString(R.string.user_system_settings));
	}

	@Override
	protected void initStyle() {
		mTitleLayout.setBackgroundResource(R.color.live_head_bc);
	}
}
