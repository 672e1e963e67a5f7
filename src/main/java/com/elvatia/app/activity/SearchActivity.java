/*
 * A search screen that sends the typed keyword to the server and lists the grouped results in a
 * pinned list. The keyboard search action, or the hardware search key, starts search(), which
 * sends a GET request to "/discovery:search". The response comes back through onSuccess, which
 * fills SearchAdapter or shows the no-data view. The adapter calls back into ItemClick and
 * MoreClick to open a detail screen or the paged SearchMoreActivity, passing the edit box's
 * current text. The views found in initView are used by initLisitener and initData, so initView
 * has to run first.
 */
package com.elvatia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.apple.view.listview.IXListViewListener;
import com.elvatia.app.Adapter.SearchAdapter;
import com.elvatia.app.R;
import com.elvatia.app.common.EsRes;
import com.elvatia.app.data.SearchEntity;
import com.elvatia.app.view.PinnedXListView;

/**
 * 搜索界面
 * */
public class SearchActivity extends EsBaseActivity implements SearchAdapter.SearchClick {

	private ImageView mEmptyBtn;
	private TextView mCancelBtn, mNoData;
	private EditText mSearchEt;
	private ProgressBar mProgress;
	private PinnedXListView mList;

	private Context mContext;
	private EsRes esRes;
	private SearchAdapter mAdapter;

	@Override
	protected void initView(Bundle bundle) {
		setContentView(R.layout.search_layout);
		mContext = this;

		mSearchEt = (EditText) findViewById(R.id.search_edit);
		mEmptyBtn = (ImageView) findViewById(R.id.search_empty);
		mCancelBtn = (TextView) findViewById(R.id.cancel);
		mList = (PinnedXListView) findViewById(R.id.search_list);
		mNoData = (TextView) findViewById(R.id.no_data_layout);
		mProgress = (ProgressBar) findViewById(R.id.progress_bar);

		// Both list gestures are switched off, so results normally arrive only through the
		// keyboard search action.
		mList.setPullRefreshEnable(false);
		mList.setPullLoadEnable(false, false);
	}

	@Override
	protected void initLisitener() {
		this.setOnClickListener(R.id.search_empty);
		this.setOnClickListener(R.id.cancel);

		mSearchEt.setFocusableInTouchMode(true);
		mSearchEt.requestFocus();

		// The keyboard request is posted 500 ms later, so it runs after the focused edit box is
		// laid out in its window.
		mSearchEt.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mSearchEt
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mSearchEt, 0);
			}
		}, 500);

		mSearchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear button tracks the box's length. Typing "a" shows it, and deleting back
				// to empty hides it.
				if (s.length() > 0) {
					mEmptyBtn.setVisibility(View.VISIBLE);
				} else {
					mEmptyBtn.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// IME actions may deliver a null KeyEvent, which is why the key-code test checks
				// event first. Returning true consumes the action, and false leaves any other
				// action to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
					// The spinner is hidden again in onSuccess when the search response arrives.
					// Empty text is still sent as the key.
					mProgress.setVisibility(View.VISIBLE);
					search(mSearchEt.getText().toString());

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindow().getDecorView()
							.getWindowToken(), 0);
					return true;
				}
				return false;
			}
		});

		mList.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				// A refresh repeats the search with whatever the edit box holds now.
				search(mSearchEt.getText().toString());
			}

			@Override
			public void onLoadMore() {
			}

			@Override
			public void onScroll() {
			}
		});
	}

	@Override
	public void treatClickEvent(int id) {
		super.treatClickEvent(id);
		switch (id) {
		case R.id.search_empty:
			// Setting empty text fires onTextChanged with length 0, which hides the clear button.
			mSearchEt.setText("");
			break;

		case R.id.cancel:
			AppFinish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void initData(Bundle bundle) {
		esRes = EsRes.getInstance();
		// The activity itself is passed as the SearchClick callback, so row taps come back to
		// ItemClick and MoreClick.
		mAdapter = new SearchAdapter(mContext, this);
		mList.setAdapter(mAdapter);

	}

	@Override
	protected void initStyle() {}

	@Override
	public void onSuccess(String content, Object object, String reqType) {
		super.onSuccess(content, object, reqType);
		// The spinner and the refresh indicator are stopped before the code is checked, so they
		// also stop when the server reports an error.
		if (reqType == "/discovery:search") {
			mProgress.setVisibility(View.GONE);
			mList.stopRefresh();
			SearchEntity entity = (SearchEntity) object;
			if (entity.code == 200) {

				if (entity.datas.size() > 0) {
					// The keyword is read from the edit box at the moment the response arrives,
					// and it is set before the data.
					mAdapter.setKey(mSearchEt.getText().toString());
					mAdapter.setData(entity);

					mNoData.setVisibility(View.GONE);
				} else {
					// An empty result clears the previous rows and shows the no-data view.
					mAdapter.setData(entity);
					mNoData.setVisibility(View.VISIBLE);
				}

			} else {
				// When the code is not 200, the server's message is shown and the list keeps its
				// previous rows.
				showToast(entity.message);
			}
		}
	}

	/**
	 * The request path string is also the reqType that onSuccess matches to recognise this
	 * response.
	 */
	private void search(String key) {
		initParameter();

		mParams.put("key", key);

		sendGetRequest("/discovery:search", mParams);
	}

	@Override
	public void ItemClick(String tagSlug, SearchEntity.Item item) {
		// A "video" tag opens VideoDetail with only the id. Every other tag opens DiscoverDetail
		// with title, id and tag slug. The id becomes a string by concatenation, so 42 is sent as
		// "42".
		if("video".equals(tagSlug)){
			Intent intent = new Intent(SearchActivity.this, VideoDetail.class);
			intent.putExtra("id", ""+item.id);
			startActivity(intent);
		}else{
			Intent intent = new Intent(SearchActivity.this, DiscoverDetail.class);
			intent.putExtra("title", item.name);
			intent.putExtra("id", ""+item.id);
			intent.putExtra("tag_slug", tagSlug);
			startActivity(intent);
		}
	}

	@Override
	public void MoreClick(String tagSlug) {
		// The key is the edit box's text at tap time. If the user edited the box after searching,
		// the more screen searches the new text.
		Intent intent = new Intent(SearchActivity.this, SearchMoreActivity.class);
		intent.putExtra("key", mSearchEt.getText().toString());
		intent.putExtra("type", tagSlug);
		startActivity(intent);
	}
}
