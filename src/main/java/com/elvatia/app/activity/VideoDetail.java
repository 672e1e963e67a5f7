/*
 * Shows one video's detail screen. It requests the detail for the "id" extra, then fills a header
 * view and a list of related items below it. The header holds the cover, title, duration, tags,
 * intro, and the favorite and download controls. Server replies arrive in onSuccess and are routed
 * by request path; taps are routed by view id in treatClickEvent, which opens tag or related-video
 * screens, plays the video, toggles the favorite or queues a download. videoEntity holds the last
 * successful detail and is read by the click branches and the favorite replies; a login or trial
 * account leads to the detail being fetched again.
 */
package com.elvatia.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.apple.adapter.BaseListAdapter;
import com.apple.images.AppImageOptions;
import com.apple.utils.DeviceInfo;
import com.apple.utils.MySharedPreferencesMgr;
import com.apple.view.listview.IXListViewListener;
import com.dorvotia.listener.Download_State;
import com.elvatia.app.Adapter.NewsAdapter;
import com.elvatia.app.R;
import com.elvatia.app.common.ImageLoadImpl;
import com.elvatia.app.common.UserUtil;
import com.elvatia.app.data.MeHistoryEntity;
import com.elvatia.app.data.StatusEntity;
import com.elvatia.app.data.UserEntity;
import com.elvatia.app.data.VideoDetailEntity;
import com.elvatia.app.database.DownLoadDao;
import com.elvatia.app.database.DownLoadEntity;
import com.elvatia.app.database.HistoryDB;
import com.elvatia.app.mediaplay.VideoViewDemo;
import com.elvatia.app.view.SourcePanel;
import com.elvatia.app.view.XListView;

public class VideoDetail extends EsBaseActivity {
	MyGridAdapter mGridAdapter;
	XListView list_detail;
	View topView;
	ImageView img_logo, img_favorite;
	SourcePanel grid_detail;
	TextView txt_time,title_tv, detaile_title, txt_intro, txt_favorite, txt_download,
			txt_comm, txt_left;
	ImageView image_download, left_btn;
	/**
	 * Stays null until the first detail reply with code 200 arrives; the play and favorite
	 * branches check it before use.
	 */
	VideoDetailEntity videoEntity;
	RelativeLayout headLay, lay_tab;
	NewsAdapter subAdapter;
	Context mContext;
	/**
	 * Read once from the launching intent and reused by pull-to-refresh and after a trial account
	 * is created.
	 */
	String id;
	/**
	 * Created after the first detail request is sent; it is only written by insertDB, which runs
	 * from a play tap after the detail has loaded.
	 */
	HistoryDB mHistoryDB;

	@Override
	protected void initView(Bundle savedInstanceState) {
		mContext=this;
		setContentView(R.layout.video_detail_layout);
		headLay = (RelativeLayout) findViewById(R.id.lay_head);
		// Inflated with no parent because it becomes the list header at setAdapter(subAdapter,
		// topView), so its child views must be looked up through topView, not the activity.
		topView = getLayoutInflater().inflate(R.layout.video_detail_top, null);
		title_tv=(TextView) findViewById(R.id.title_tv);
		txt_left=(TextView) findViewById(R.id.txt_left);
		left_btn = (ImageView) findViewById(R.id.left_btn);
		list_detail = (XListView) findViewById(R.id.list_detail);
		img_logo = (ImageView) topView.findViewById(R.id.img_logo);
		grid_detail = (SourcePanel) topView.findViewById(R.id.grid_detail);
		txt_time=(TextView) topView.findViewById(R.id.txt_time);
		detaile_title = (TextView) topView.findViewById(R.id.detaile_title);
		img_favorite = (ImageView) topView.findViewById(R.id.img_favorite);
		txt_favorite = (TextView) topView.findViewById(R.id.txt_favorite);
		txt_intro = (TextView) topView.findViewById(R.id.txt_intro);
		txt_comm = (TextView) topView.findViewById(R.id.txt_comm);
		image_download = (ImageView) topView.findViewById(R.id.img_download);
		txt_download = (TextView) topView.findViewById(R.id.txt_download);
		lay_tab = (RelativeLayout) topView.findViewById(R.id.lay_tab);
		list_detail.setPullRefreshEnable(true);
		grid_detail.setVerticalScrollBarEnabled(false);
		// Load-more stays off; onLoadMore below is empty and only pull-to-refresh reloads the
		// detail.
		list_detail.setPullLoadEnable(false, false);
		// The download controls start disabled and are enabled in onSuccess only when a download
		// can actually be started.
		image_download.setEnabled(false);
		txt_download.setEnabled(false);
	}

	@Override
	protected void initLisitener() {
		setOnClickListener(R.id.left_btn);
		setOnClickListener(R.id.txt_left);
		// The favorite, cover and download controls share the same click listener that both
		// adapters receive. As a result, header taps, tag taps and related-row taps all reach the
		// switch in treatClickEvent.
		txt_favorite.setOnClickListener(click);
		img_favorite.setOnClickListener(click);
		list_detail.setXListViewListener(xListViewListener);
		img_logo.setOnClickListener(click);
		image_download.setOnClickListener(click);
		txt_download.setOnClickListener(click);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		txt_left.setText(R.string.main_community);
		title_tv.setVisibility(View.GONE);
		left_btn.setBackgroundResource(R.mipmap.topbar_back);
		mGridAdapter = new MyGridAdapter(getApplicationContext());
		grid_detail.setAdapter(mGridAdapter);
		// Rows of the related list report taps through this same listener, using the lay_left and
		// lay_right ids handled in treatClickEvent.
		subAdapter = new NewsAdapter(getApplicationContext(), click);
		list_detail.setAdapter(subAdapter, topView);
		id = getIntent().getStringExtra("id");
		getRequestData(id);
		mHistoryDB = new HistoryDB(mContext);
	}

	@Override
	public void onSuccess(String str, Object object, String reqType) {
		super.onSuccess(str, object, reqType);
		// Only a reply with code 200 updates the screen; any other code leaves the old content and
		// does not stop the refresh indicator.
		if (reqType.equals("/video:detail")) {
			VideoDetailEntity entity = (VideoDetailEntity) object;
			if (entity.code == 200) {
				videoEntity = entity;
				list_detail.stopRefresh();
				lay_tab.setVisibility(View.VISIBLE);
				mGridAdapter.setData(entity.tag_info);
				subAdapter.setData(entity.list);
				// The header title is trimmed, while title_tv gets the raw title; title_tv was
				// hidden in initData anyway.
				detaile_title.setText(entity.title.trim().toString());
				txt_time.setText(entity.duration);
				title_tv.setText(entity.title);
				txt_favorite.setEnabled(true);
				img_favorite.setEnabled(true);
				Log.i("HU", "entity.tag_info===" + (entity.tag_info == null ? 0 : entity.tag_info.size()));
				ImageLoadImpl.getInstance(mContext).displayImage(entity.cover,
						img_logo, new AppImageOptions());
				// The tag panel is hidden when tag_info is null or empty, so an empty panel never
				// takes space.
				grid_detail
						.setVisibility(entity.tag_info == null
								|| entity.tag_info.size() == 0 ? View.GONE
								: View.VISIBLE);
				txt_intro
						.setVisibility(entity.introduction == null
								|| entity.introduction.trim().equals("") ? View.GONE
								: View.VISIBLE);
				if (entity.user_favorite == 1) {
					img_favorite.setImageResource(R.mipmap.favorite_full);
					txt_favorite.setText(getString(R.string.favorited));
				} else {
					txt_favorite.setText(getString(R.string.favorite));
					img_favorite
							.setImageResource(R.mipmap.video_detail_favorite);
				}
				// A null or blank download URL hides both download controls; otherwise the local
				// download record decides the label and whether the controls become tappable.
				if (entity.download_url == null
						|| entity.download_url.trim().equals("")) {
					image_download.setVisibility(View.GONE);
					txt_download.setVisibility(View.GONE);
				} else {
					image_download.setVisibility(View.VISIBLE);
					txt_download.setVisibility(View.VISIBLE);
					DownLoadDao dao = new DownLoadDao(getApplicationContext());
					int state = dao.getDownloadStatue(entity.id);
					// download state: 4 finished, 1 downloading
					if (state != -1) {
						// A finished or running download keeps the controls disabled from
						// initView. Example: state DOWNLOAD_DONE shows download_none and leaves
						// the controls untappable. Any other recorded state behaves like having no
						// record.
						if (state == Download_State.DOWNLOAD_DONE) {
							txt_download
									.setText(getString(R.string.download_none));
							image_download
									.setBackgroundResource(R.mipmap.video_detail_download);
						} else if (state == Download_State.DOWNLOAD_GOING) {
							txt_download
									.setText(getString(R.string.download_going));
							image_download
									.setBackgroundResource(R.mipmap.video_detail_download);
						} else {
							image_download.setEnabled(true);
							txt_download.setEnabled(true);
							txt_download.setText(getString(R.string.download));
							image_download
									.setBackgroundResource(R.mipmap.video_detail_download);
						}
					} else {
						image_download.setEnabled(true);
						txt_download.setEnabled(true);
						txt_download.setText(getString(R.string.download));
						image_download
								.setBackgroundResource(R.mipmap.video_detail_download);
					}
				}
				txt_intro.setText("" + entity.introduction);
				// The comment header only shows when the related list has items.
				txt_comm.setVisibility(entity.list.size() == 0 ? View.GONE
						: View.VISIBLE);
			}
		}
		// Reply to the trial-account request made from the favorite dialog: it stores the new
		// token and user, then updates the favorite display.
		if (reqType == "/user/trial:account") {
			UserEntity newEntity = (UserEntity) object;
			if (newEntity != null && newEntity.code == 200) {
				MySharedPreferencesMgr.setString("user_token", newEntity.token);
				UserUtil.getInstance().setUser(newEntity);
				txt_favorite.setEnabled(true);
				img_favorite.setEnabled(true);
				// Toggles the cached favorite flag, the same way a tap on the favorite control
				// would when logged in.
				// Before the detail has loaded there is no cached flag to toggle.
				if (videoEntity != null && videoEntity.user_favorite == 1) {
					videoEntity.user_favorite = 0;
				} else if (videoEntity != null) {
					videoEntity.user_favorite = 1;
				}
				if (videoEntity != null && videoEntity.user_favorite == 1) {
					img_favorite.setImageResource(R.mipmap.favorite_full);
					txt_favorite.setText(getString(R.string.favorited));
				} else {
					txt_favorite.setText(getString(R.string.favorite));
					img_favorite
							.setImageResource(R.mipmap.video_detail_favorite);
				}
				// Fetches the detail again with the new token, so the server's user_favorite value
				// replaces the locally toggled one.
				getRequestData(id);
			}
		}
		// Codes 200 and 407 both end in the favorited state, and 407 also shows the server's
		// message. Any other code only shows the message, so the controls disabled at the tap stay
		// disabled.
		if (reqType == "/userfavorite/submit") {
			StatusEntity newEntity = (StatusEntity) object;
			if (newEntity != null && newEntity.code == 200) {
				txt_favorite.setEnabled(true);
				img_favorite.setEnabled(true);
				videoEntity.user_favorite = 1;
				img_favorite.setImageResource(R.mipmap.favorite_full);
				txt_favorite.setText(getString(R.string.favorited));
			} else if (newEntity != null && newEntity.code == 407) {
				txt_favorite.setEnabled(true);
				img_favorite.setEnabled(true);
				videoEntity.user_favorite = 1;
				img_favorite.setImageResource(R.mipmap.favorite_full);
				txt_favorite.setText(getString(R.string.favorited));
				Toast.makeText(getApplicationContext(), newEntity.message,
						Toast.LENGTH_SHORT).show();
			} else if (newEntity != null) {
				Toast.makeText(getApplicationContext(), newEntity.message,
						Toast.LENGTH_SHORT).show();
			}
		}
		// Mirrors the submit handling: 200 and 406 both end in the unfavorited state, and 406 also
		// shows the server message.
		if (reqType == "/userfavorite/remove") {
			StatusEntity newEntity = (StatusEntity) object;
			if (newEntity != null && newEntity.code == 200) {
				txt_favorite.setEnabled(true);
				img_favorite.setEnabled(true);
				videoEntity.user_favorite = 0;
				txt_favorite.setText(getString(R.string.favorite));
				img_favorite.setImageResource(R.mipmap.video_detail_favorite);
			} else if (newEntity != null && newEntity.code == 406) {
				txt_favorite.setEnabled(true);
				img_favorite.setEnabled(true);
				videoEntity.user_favorite = 0;
				txt_favorite.setText(getString(R.string.favorite));
				img_favorite.setImageResource(R.mipmap.video_detail_favorite);
				Toast.makeText(getApplicationContext(), newEntity.message,
						Toast.LENGTH_SHORT).show();
			} else if (newEntity != null) {
				Toast.makeText(getApplicationContext(), newEntity.message,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void treatClickEvent(View v) {
		// The parent handler receives the view's id, not the view itself.
		super.treatClickEvent(v.getId());
		switch (v.getId()) {
		case R.id.txt_tag:
			// The tag is the position string set by MyGridAdapter.getView, so it indexes
			// videoEntity.tag_info directly.
			int pos = Integer.valueOf(v.getTag().toString());
			if (videoEntity != null && videoEntity.tag_info.get(pos) != null) {
				VideoDetailEntity.TagInfo info = videoEntity.tag_info.get(pos);
				Intent intent = new Intent(getApplicationContext(),
						DiscoverDetail.class);
				// NEW_TASK is set because the intent is built from the application context;
				// CLEAR_TOP reuses an existing DiscoverDetail on the back stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("title", "" + info.name);
				intent.putExtra("id", "" + info.id);
				intent.putExtra("tag_slug", "" + info.tag);
				startActivity(intent);
			}
			break;
		case R.id.left_btn:
		case R.id.txt_left:
			finish();
			break;
		case R.id.lay_left:
			try {
				// Each related-list row shows two items, so the left cell is item row*2 and the
				// right cell is row*2+1. Example: row 3 opens item 6 on the left and item 7 on the
				// right. A bad tag or index is caught and only printed.
				int row = Integer.valueOf(v.getTag().toString());
				Intent intent = new Intent(getApplicationContext(),
						VideoDetail.class);
				// Opens another instance of this screen for the related video; CLEAR_TOP removes
				// any screens above an existing one.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("id", "" + subAdapter.getItem(row * 2).id);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.lay_right:
			try {
				int row = Integer.valueOf(v.getTag().toString());
				Intent intent = new Intent(getApplicationContext(),
						VideoDetail.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("id",
						"" + subAdapter.getItem(row * 2 + 1).id);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case R.id.img_logo:
			if (videoEntity != null) {
				// on mobile data, ask before playing unless the user allowed it
				if(!DeviceInfo.isWifi(mContext)&&!MySharedPreferencesMgr.getBoolean("open_2g_3g", true)){
					alertDialog = new AlertDialog.Builder(mContext)
	                .setTitle(getString(R.string.play_video_2g))
	                .setNegativeButton(getString(R.string.continue_btn),
	                        new DialogInterface.OnClickListener() {
	                            @Override
	                            public void onClick(DialogInterface dialog, int which) {
									// play status: 1 in-app player, 2 web page, otherwise external viewer
									if (videoEntity.play_status == 1) {
										Intent intent = new Intent(
												getApplicationContext(),
												VideoViewDemo.class);
										intent.putExtra("title",
												videoEntity.title);
										DownLoadDao dao = new DownLoadDao(
												getApplicationContext());
										int state = dao
												.getDownloadStatue(videoEntity.id);
										// A finished local download plays from its stored path
										// with type 1; otherwise the player streams play_url with
										// type 0.
										if (state != -1
												&& state == Download_State.DOWNLOAD_DONE) {
											dao = new DownLoadDao(
													getApplicationContext());
											intent.putExtra("type", 1);
											intent.putExtra("path",
													dao.getDownloadPath(videoEntity.id));
										} else {
											intent.putExtra("type", 0);
											intent.putExtra("path",
													videoEntity.play_url);
										}
										startActivity(intent);
									} else if (videoEntity.play_status == 2) {
										Intent intent = new Intent(
												getApplicationContext(),
												WebActivity.class);
										intent.putExtra("path",
												videoEntity.play_url);
										intent.putExtra("title",
												videoEntity.title);
										startActivity(intent);
									} else {
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_VIEW);
										Uri content_url = Uri
												.parse(videoEntity.play_url);
										intent.setData(content_url);
										startActivity(intent);
									}
									// Watch history is recorded only when the user chooses
									// continue; cancel records nothing.
									insertDB();
	                            }
	                        })
	                .setPositiveButton(getString(R.string.cancel),
	                        new DialogInterface.OnClickListener() {
	                            @Override
	                            public void onClick(DialogInterface dialog, int which) {
	                            	
	                            }
	                        }).create();
					alertDialog.show();
				}else{
				// Same three play modes as the dialog branch, run at once because no prompt is
				// needed.
				if (videoEntity.play_status == 1) {
					Intent intent = new Intent(getApplicationContext(),
							VideoViewDemo.class);
					intent.putExtra("title", videoEntity.title);
					DownLoadDao dao = new DownLoadDao(getApplicationContext());
					int state = dao.getDownloadStatue(videoEntity.id);
					if (state != -1 && state == Download_State.DOWNLOAD_DONE) {
						dao = new DownLoadDao(getApplicationContext());
						intent.putExtra("type", 1);
						intent.putExtra("path",
								dao.getDownloadPath(videoEntity.id));
					} else {
						intent.putExtra("type", 0);
						intent.putExtra("path", videoEntity.play_url);
					}
					startActivity(intent);
				} else if (videoEntity.play_status == 2) {
					Intent intent = new Intent(getApplicationContext(),
							WebActivity.class);
					intent.putExtra("path", videoEntity.play_url);
					intent.putExtra("title", videoEntity.title);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(videoEntity.play_url);
					intent.setData(content_url);
					startActivity(intent);
				}
				insertDB();
				}
			}

			break;
		case R.id.img_favorite:
		case R.id.txt_favorite:
			// An empty stored token means no login. The dialog offers a login screen, started with
			// request code 1 and answered in onActivityResult, or a trial account via
			// getRegistUser.
			if (MySharedPreferencesMgr.getString("user_token", "").equals("")) {
				alertDialog = new AlertDialog.Builder(mContext)
                .setTitle(getString(R.string.unlogin_msg))
                .setNegativeButton(getString(R.string.login_title),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            	Intent intent = new Intent(getApplicationContext(),
            							LoginActivity.class);
            					startActivityForResult(intent, 1);
                            }
                        })
                .setPositiveButton(getString(R.string.try_title),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            	getRegistUser();
                            }
                        }).create();
				alertDialog.show();
			} else {
				if (videoEntity != null) {
					// Both controls are disabled until the favorite reply arrives, so repeated
					// taps cannot send overlapping requests.
					txt_favorite.setEnabled(false);
					img_favorite.setEnabled(false);
					// The cached flag picks the request: 1 removes the favorite, anything else
					// submits it.
					if (videoEntity.user_favorite == 1) {
						postFavoriteRemove("" + videoEntity.id);
					} else {
						postFavoriteSubmit("" + videoEntity.id);
					}

				}

			}

			break;
		case R.id.img_download:
		case R.id.txt_download:
			if (videoEntity.download_url != null&&!videoEntity.download_url.trim().equals("")) {
				// on mobile data, ask before downloading unless the user allowed it
				if(!DeviceInfo.isWifi(mContext)&&!MySharedPreferencesMgr.getBoolean("open_2g_3g", true)){
					alertDialog = new AlertDialog.Builder(mContext)
	                .setTitle(getString(R.string.download_video_2g))
	                .setNegativeButton(getString(R.string.continue_btn),
	                        new DialogInterface.OnClickListener() {
	                            @Override
	                            public void onClick(DialogInterface dialog, int which) {
	                            	DownLoadDao dao = new DownLoadDao(
											getApplicationContext());
									int state = dao.getDownloadStatue(videoEntity.id);
									// No record (-1): build a new entry in STATE_NORMAL and store
									// it, then read back its database id before giving it to the
									// app-wide download list.
									if (state == -1) {
										DownLoadEntity data = new DownLoadEntity();
										data.videoTime = videoEntity.duration;
										data.title = videoEntity.title;
										data.isSelect = false;
										data.url = videoEntity.download_url;
										data.cover = videoEntity.cover;
										data.thrid = videoEntity.id;
										data.state = Download_State.STATE_NORMAL;
										dao.insertDownload(data);
										Toast.makeText(getApplicationContext(),
												"开始下载", Toast.LENGTH_SHORT)
												.show();
										data.id = dao
												.getDownloadId(videoEntity.id);
										((EsBaseApp) app).addDownloadInfo(data);
										txt_download
												.setText(getString(R.string.download_going));
									} else if (state == Download_State.DOWNLOAD_DONE) {
										txt_download
												.setText(getString(R.string.download_none));
									} else if (state == Download_State.DOWNLOAD_GOING) {
										txt_download
												.setText(getString(R.string.download_going));
									} else {
										txt_download
												.setText(getString(R.string.download_going));
										DownLoadEntity entity = dao
												.getDownloadEntity(videoEntity.id);
										Toast.makeText(getApplicationContext(),
												"开始下载", Toast.LENGTH_SHORT)
												.show();
										if (entity != null) {
											((EsBaseApp) app)
													.addDownloadInfo(entity);
										}
									}
	                            }
	                        })
	                .setPositiveButton(getString(R.string.cancel),
	                        new DialogInterface.OnClickListener() {
	                            @Override
	                            public void onClick(DialogInterface dialog, int which) {
	                            	
	                            }
	                        }).create();
				alertDialog.show();
				}else{
				DownLoadDao dao = new DownLoadDao(getApplicationContext());
				int state = dao.getDownloadStatue(videoEntity.id);
				// Same state handling as the dialog branch, run directly when no prompt is needed.
				if (state == -1) {
					DownLoadEntity data = new DownLoadEntity();
					data.videoTime = videoEntity.duration;
					data.title = videoEntity.title;
					data.isSelect = false;
					data.url = videoEntity.download_url;
					data.cover = videoEntity.cover;
					data.thrid = videoEntity.id;
					data.state = Download_State.STATE_NORMAL;
					dao.insertDownload(data);
					Toast.makeText(getApplicationContext(), "开始下载",
							Toast.LENGTH_SHORT).show();
					// The inserted row's id is read back so the app-level download list holds the
					// stored id, not an unset one.
					data.id = dao.getDownloadId(videoEntity.id);
					((EsBaseApp) app).addDownloadInfo(data);
					txt_download.setText(getString(R.string.download_going));
				} else if (state == Download_State.DOWNLOAD_DONE) {
					txt_download.setText(getString(R.string.download_none));
				} else if (state == Download_State.DOWNLOAD_GOING) {
					txt_download.setText(getString(R.string.download_going));
				} else {
					txt_download.setText(getString(R.string.download_going));
					DownLoadEntity entity = dao
							.getDownloadEntity(videoEntity.id);
					Toast.makeText(getApplicationContext(), "开始下载",
							Toast.LENGTH_SHORT).show();
					if (entity != null) {
						((EsBaseApp) app).addDownloadInfo(entity);
					}
				}}
			}
			break;
		}
	}
	/**
	 * Holds the most recently built dialog; each prompt replaces the previous reference.
	 */
	Dialog alertDialog;
	@Override
	protected void initStyle() {
		headLay.setBackgroundColor(getResources().getColor(
				R.color.live_head_bc));
	}

	/**
	 * Builds one tappable label per tag. Each view is inflated fresh instead of reusing
	 * convertView, and it is tagged with its position as a string for treatClickEvent to parse.
	 */
	@SuppressWarnings("deprecation")
	class MyGridAdapter extends BaseListAdapter<VideoDetailEntity.TagInfo> {
		public MyGridAdapter(Context context) {
			super(context);
		}

		AppImageOptions options = new AppImageOptions();

		@Override
		public int getCount() {
			return super.getCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = mInflater.inflate(R.layout.detail_tag_item, null);
			TextView item_title = (TextView) convertView
					.findViewById(R.id.txt_tag);

			item_title
					.setText(getItem(position).name);
			item_title.setTag(position + "");
			item_title.setOnClickListener(click);
			return convertView;
		}

	}

	/**
	 * Pull-to-refresh reloads the same detail by the stored id; onLoadMore is empty because
	 * load-more is disabled in initView.
	 */
	private IXListViewListener xListViewListener = new IXListViewListener() {
		@Override
		public void onRefresh() {
			getRequestData(id);
		}

		@Override
		public void onLoadMore() {

		}

		@Override
		public void onScroll() {
		}
	};

	/**
	 * Sends the stored token, or an empty string when not logged in, so the reply can carry
	 * user_favorite for this user. A missing id extra is sent as the text "null".
	 */
	void getRequestData(String id) {
		initParameter();
		mParams.put("token", MySharedPreferencesMgr.getString("user_token", ""));
		mParams.put("id", "" + id);
		Log.i("HU", "=======id===getRequestData====" + id);
		sendPostRequest("/video:detail", mParams);
	}

	/**
	 * Asks for a trial account and sends the stored push token, falling back to "user_trial" when
	 * none is saved.
	 */
	void getRegistUser() {
		initParameter();
		mParams.put("push_token", MySharedPreferencesMgr.getString("push_token",
				"user_trial"));
		sendPostRequest("/user/trial:account", mParams);
	}

	void postFavoriteSubmit(String id) {
		initParameter();
		mParams.put("token", MySharedPreferencesMgr.getString("user_token", ""));
		mParams.put("id", "" + id);
		sendPostRequest("/userfavorite/submit", mParams);
	}

	/**
	 * Unlike the submit request, this one sends the video id under the key "ids".
	 */
	void postFavoriteRemove(String id) {
		initParameter();
		mParams.put("token", MySharedPreferencesMgr.getString("user_token", ""));
		mParams.put("ids", "" + id);
		sendPostRequest("/userfavorite/remove", mParams);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("HU", "onActivityResult==videdetail==" + requestCode);
		// Request code 1 matches the login screen started from the favorite dialog; a successful
		// login triggers a refresh that refetches the detail with the new token.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			list_detail.startRefresh();
		}
	}
	
	/**
	 * Copies id, title, duration and cover from videoEntity into a history row; callers reach it
	 * only after checking that videoEntity is not null.
	 */
	private void insertDB() {
		MeHistoryEntity entity = new MeHistoryEntity();
		MeHistoryEntity.HistoryData info = entity.new HistoryData();
		info.id = videoEntity.id;
		info.title = videoEntity.title;
		info.length = videoEntity.duration;
		info.logo = videoEntity.cover;
		mHistoryDB.insert(info);
	}
}
