/*
 * Pages through the search results for one keyword and one result type, both taken from the intent
 * extras "key" and "type". upData sends a "/discovery:searchMore" request for a page number.
 * onSuccess replaces the list for page 1 and appends later pages that have rows, recording the
 * last appended page in mEntity. onLoadMore reads that record to ask for the next page. Each row
 * view carries its MoreItem as its tag, and treatClickEvent reads that tag to open the matching
 * detail screen.
 */
package com.elvatia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apple.view.listview.IXListViewListener;
import com.elvatia.app.Adapter.SearchMoreAdapter;
import com.elvatia.app.R;
import com.elvatia.app.common.EsRes;
import com.elvatia.app.data.SearchMoreEntity;
import com.elvatia.app.view.XListView;

/**
 * 搜索结果（更多）
 * */
public class SearchMoreActivity extends EsBaseActivity {

	private RelativeLayout mTitleLayout;
	private ImageView mLeftBtn;
	private TextView mLeftTv;
	private TextView mTitleTv;

	private ProgressBar mProgress;
	private XListView mList;

	/**
	 * Both values are read in initData and sent with every page request.
	 */
	String key, type;
	private Context mContext;
	private EsRes esRes;
	private SearchMoreAdapter mAdapter;

	/**
	 * Holds the page-1 response. Later pages only advance its current_page, and their rows go to
	 * the adapter.
	 */
	private SearchMoreEntity mEntity;

	@Override
	protected void initView(Bundle bundle) {
		setContentView(R.layout.search_more_layout);
		mContext = this;

		mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		mLeftBtn = (ImageView) findViewById(R.id.left_btn);
		mLeftTv = (TextView) findViewById(R.id.txt_left);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mProgress = (ProgressBar) findViewById(R.id.progress_bar);
		mList = (XListView) findViewById(R.id.favorite_list);

		// Load-more is enabled here, and onLoadMore drives the paging.
		mList.setPullLoadEnable(true, true);
	}

	@Override
	protected void initLisitener() {
		this.setOnClickListener(R.id.left_btn);
		this.setOnClickListener(R.id.txt_left);

		mList.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh asks for page 1 again, which onSuccess treats as a replacement
				// rather than an append.
				upData(1);
			}

			@Override
			public void onLoadMore() {
				// `mEntity` is only set once a page-1 response arrives; until then page 1 is asked
				// for. It continues from the last page that was appended.
				upData(mEntity == null ? 1 : mEntity.current_page + 1);
			}

			@Override
			public void onScroll() {
			}
		});
	}

	@Override
	public void treatClickEvent(View view) {
		super.treatClickEvent(view);
		switch (view.getId()) {
		case R.id.left_btn:
		case R.id.txt_left:
			AppFinish();
			break;

		// A hero row opens DiscoverDetail, using this screen's type as the tag slug.
		case R.id.search_hero_layout:
			SearchMoreEntity.MoreItem heroItem = (SearchMoreEntity.MoreItem) view.getTag();

			Intent intent = new Intent(SearchMoreActivity.this, DiscoverDetail.class);
			intent.putExtra("title", heroItem.name);
			intent.putExtra("id", ""+heroItem.id);
			intent.putExtra("tag_slug", type);
			startActivity(intent);
			break;

		// Both item buttons open VideoDetail with the item's id.
		case R.id.item_left_btn:
		case R.id.item_right_btn:
			SearchMoreEntity.MoreItem videoItem = (SearchMoreEntity.MoreItem) view.getTag();

			intent = new Intent(SearchMoreActivity.this, VideoDetail.class);
			intent.putExtra("id", ""+videoItem.id);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	protected void initData(Bundle bundle) {
		key = getIntent().getStringExtra("key");
		type = getIntent().getStringExtra("type");

		esRes = EsRes.getInstance();
		// The adapter receives the result type, as the page requests do.
		mAdapter = new SearchMoreAdapter(mContext, click, type);
		mList.setAdapter(mAdapter);
		
		mTitleTv.setText(getHeadText(type));
		mLeftBtn.setImageResource(R.mipmap.topbar_back);
		mLeftTv.setText(getString(R.string.search_txt));
		
		// Loads the first page as soon as the screen is set up.
		upData(1);
	}

	@Override
	protected void initStyle() {
		mTitleLayout.setBackgroundResource(R.color.live_head_bc);
	}

	/**
	 * Maps a known result type to its localized title. Any other value is returned unchanged, so
	 * "league" would be shown as "league".
	 */
	private String getHeadText(String key) {
		switch (key) {
			case "commentator":
				key = getString(R.string.follow_top_anchor);
				break;
			case "video":
				key = getString(R.string.main_community);
				break;
			case "team":
				key = getString(R.string.follow_top_corps);
				break;
			case "hero":
				key = getString(R.string.follow_top_hero);
				break;
			case "player":
				key = getString(R.string.follow_top_killer);
				break;
			case "event":
				key = getString(R.string.follow_top_event);
				break;
		}
		return key;
	}

	@Override
	public void onSuccess(String content, Object object, String reqType) {
		super.onSuccess(content, object, reqType);
		// Both indicators are stopped, because this response may answer either a refresh or a
		// load-more.
		if (reqType == "/discovery:searchMore") {
			mProgress.setVisibility(View.GONE);
			mList.stopLoadMore();
			mList.stopRefresh();
			SearchMoreEntity entity = (SearchMoreEntity) object;
			if (entity.code == 200) {
				// Page 1 replaces the list. A later page with rows is appended and becomes the
				// last page. For example, after page 3 is appended, current_page is 3 and the next
				// load-more asks for page 4. If page 4 comes back empty, current_page stays at 3,
				// so the next load-more asks for page 4 again.
				if (entity.current_page == 1) {
					mEntity = entity;
					mAdapter.setData(entity);
				}else if(entity.datas.size() > 0){
					mEntity.current_page = entity.current_page;
					mAdapter.addData(entity);
				}
			} else {
				showToast(entity.message);
			}
		}
	}

	private void upData(int page) {
		initParameter();

		mParams.put("key", key);
		mParams.put("type", type);
		// The page number is sent as a string, for example 2 becomes "2".
		mParams.put("page", page + "");

		sendGetRequest("/discovery:searchMore", mParams);
	}
}
