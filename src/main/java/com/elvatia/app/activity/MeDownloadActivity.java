/*
 * Shows the user's downloads as two lists, finished and in progress, each in its own fragment
 * inside download_list_layout, plus a storage bar for the device. A pair of buttons decides which
 * list is active, and the manage, select-all, invert and delete actions all read
 * mDownLoadedBtn.isSelected() to pick their target. initData places the downloaded list with a
 * back-stack replace. Later switches hide one fragment and add or show the other, so both
 * instances live on. Manage mode swaps the storage bar for a bottom action bar and puts the active
 * list into selection. Deletions remove records through the application's DAO and files from disk,
 * then refresh the counts on the two buttons.
 */
package com.elvatia.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apple.utils.FileUtils;
import com.elvatia.app.R;
import com.elvatia.app.common.SpaceUtil;
import com.elvatia.app.data.MeDownloadEntity;
import com.elvatia.app.database.DownLoadEntity;
import com.elvatia.app.fragment.DownloadedFragement;
import com.elvatia.app.fragment.DownloadingFragement;

import java.util.ArrayList;
import java.util.List;

public class MeDownloadActivity extends EsBaseActivity {

        private RelativeLayout mTitleLayout;
        private Context mContext;
        private ImageView mLeftBtn;
        private TextView mLeftTv, mTitleTv, mRightTv, mDownLoadedBtn, mDownloadingBtn;
        private LinearLayout mBottomLayout;
        /**
         * Counts shown on the two buttons; they are loaded from the DAO in initData and reset from
         * the remaining items after a delete.
         */
        public int downloaded, downloading;
        private DownloadedFragement mDownloadedFragement;
        private DownloadingFragement mDownloadingFragement;

        private boolean isModify = false;

        private RelativeLayout mSpaceLayout;
        private TextView mSpaceTv;
        private ProgressBar mSpaceBar;

        @Override
        protected void initView(Bundle savedInstanceState) {
            setContentView(R.layout.me_download_layout);
            mContext = this;

            mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
            mLeftBtn = (ImageView) findViewById(R.id.left_btn);

            mLeftTv = (TextView) findViewById(R.id.txt_left);
            mRightTv = (TextView) findViewById(R.id.txt_right);
            mTitleTv = (TextView) findViewById(R.id.title_tv);

            mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
            mDownLoadedBtn = (TextView) findViewById(R.id.download_ed_btn);
            mDownloadingBtn = (TextView) findViewById(R.id.download_ing_btn);

            mSpaceLayout = (RelativeLayout) findViewById(R.id.phone_space_layout);
            mSpaceTv = (TextView) findViewById(R.id.phone_space_text);
            mSpaceBar = (ProgressBar) findViewById(R.id.phone_space_progress);
        }

        // The action bar gives way to the storage bar and the list being managed leaves selection mode.
        private void leaveSelection() {
            // Acts only while the action bar is shown, so the list-switch buttons can call it
            // whether or not manage mode is on.
            if (mBottomLayout.getVisibility() == View.VISIBLE) {
                mBottomLayout.setVisibility(View.GONE);
                mSpaceLayout.setVisibility(View.VISIBLE);
                if (mDownLoadedBtn.isSelected()) {
                    mDownloadedFragement.setCancel();
                } else {
                    mDownloadingFragement.setCancel();
                }
            }
        }

        // 切换内容
        private void replaceContent(Fragment fragment) {
            // Called only from initData, to place the downloaded list. A plain commit throws if
            // the state has already been saved; that exception is caught and printed.
            try {
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.download_list_layout, fragment);
                //将此次替换对象添加到压入栈,在按返回键的时候会回到上次替换的内容界面，这样按返回键就不会回到相同的对象了
                ft.addToBackStack(null);
                ft.commit();
            } catch (Exception  e) {
                e.printStackTrace();
            }

        }

        /**
         * Hides from when it is non-null, then either adds to for the first time or shows it
         * again, so neither fragment is recreated. On the first download_ing_btn press, from is
         * the downloaded list and to is a new downloading list, so the first is hidden and the
         * second added. Pressing download_ed_btn before that passes a null from: nothing is hidden
         * and the already-added downloaded list is shown. When from and to are the same object, no
         * transaction is committed.
         */
        public void switchContent(Fragment from, Fragment to) {
            if (from != to) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                if (from != null) {
                    transaction.hide(from);
                }
                if (!to.isAdded()) { // 先判断是否被add过
                    transaction.add(R.id.download_list_layout, to).commit();
                } else {
                    transaction.show(to).commit();
                }
            }
        }

        @Override
        protected void initLisitener() {
            // The back arrow and the left text both finish the screen; the rest are the list
            // switches, the manage toggle and the three action-bar buttons.
            setOnClickListener(R.id.left_btn);
            setOnClickListener(R.id.txt_left);
            setOnClickListener(R.id.txt_right);
            setOnClickListener(R.id.download_ed_btn);
            setOnClickListener(R.id.download_ing_btn);
            setOnClickListener(R.id.check_all_btn);
            setOnClickListener(R.id.check_reverse_btn);
            setOnClickListener(R.id.delete_btn);

        }

        @Override
        public void treatClickEvent(int viewId) {
            super.treatClickEvent(viewId);
            switch (viewId) {

                case R.id.left_btn:
                case R.id.txt_left:
                    AppFinish();
                    break;

                case R.id.txt_right:

                    // Manage toggles only when the active list has items; with 0, nothing changes,
                    // not even the label. The else branch needs mDownloadingFragement, which
                    // exists because download_ing_btn is the only path that deselects
                    // mDownLoadedBtn, and it creates that fragment first.
                    int length = 0;
                    if(mDownLoadedBtn.isSelected()){
                        length = mDownloadedFragement.mAdapter.getCount();

                    }else {
                        length = mDownloadingFragement.mAdapter.getCount();
                    }
                    if(length > 0) {
                        // Leaving puts the label back to manage and calls leaveSelection. Entering
                        // sets the label to cancel, shows the action bar in place of the storage
                        // bar and puts the active fragment into selection with setModify.
                        if (mBottomLayout.getVisibility() == View.VISIBLE) {
                            mRightTv.setText(getString(R.string.title_manage_btn));
                            leaveSelection();
                        } else {
                            mRightTv.setText(getString(R.string.cancel));
                            mBottomLayout.setVisibility(View.VISIBLE);
                            mSpaceLayout.setVisibility(View.GONE);
                            if (mDownLoadedBtn.isSelected()) {
                                mDownloadedFragement.setModify();
                            } else {
                                mDownloadingFragement.setModify();
                            }
                        }

                        isModify = !isModify;
                    }
                    break;

                case R.id.download_ed_btn:

                    // Switching lists leaves manage mode.
                    isModify = false;
                    mRightTv.setText(getString(R.string.title_manage_btn));

                    // leaveSelection runs before the selection flags change, so it cancels the
                    // list that was in manage mode, not the one being switched to.
                    leaveSelection();

                    mDownLoadedBtn.setSelected(true);
                    mDownloadingBtn.setSelected(false);

                    if (mDownloadedFragement == null) {
                        mDownloadedFragement = new DownloadedFragement();
                    }

                    if (mDownloadedFragement != null) {
                        switchContent(mDownloadingFragement, mDownloadedFragement);
                    }

                    break;
                case R.id.download_ing_btn:

                    isModify = false;
                    mRightTv.setText(getString(R.string.title_manage_btn));

                    // Called before the flags flip, for the same reason as in the download_ed_btn
                    // case.
                    leaveSelection();

                    mDownLoadedBtn.setSelected(false);
                    mDownloadingBtn.setSelected(true);

                    if (mDownloadingFragement == null) {
                        mDownloadingFragement = new DownloadingFragement();
                    }

                    if (mDownloadingFragement != null) {
                        switchContent(mDownloadedFragement, mDownloadingFragement);
                    }

                    break;

                case R.id.check_all_btn:

                    // Marks every item of the active list, then notifyDataSetChanged redraws the
                    // rows; items already marked stay marked.
                    if (mDownLoadedBtn.isSelected()) {
                        for (int i = 0; i < mDownloadedFragement.mAdapter.getCount(); i++) {
                            mDownloadedFragement.mAdapter.getItem(i).isSelect = true;
                        }
                        mDownloadedFragement.mAdapter.notifyDataSetChanged();
                    } else {
                        for (int i = 0; i < mDownloadingFragement.mAdapter.getCount(); i++) {
                            mDownloadingFragement.mAdapter.getItem(i).isSelect = true;
                        }
                        mDownloadingFragement.mAdapter.notifyDataSetChanged();
                    }
                    break;

                case R.id.check_reverse_btn:
                    // Flips each item's mark: with 5 items of which 2 are marked, the other 3 end
                    // up marked and the 2 cleared.
                    if (mDownLoadedBtn.isSelected()) {
                        for (int i = 0; i < mDownloadedFragement.mAdapter.getCount(); i++) {
                            mDownloadedFragement.mAdapter.getItem(i).isSelect = !mDownloadedFragement.mAdapter.getItem(i).isSelect;
                        }
                        mDownloadedFragement.mAdapter.notifyDataSetChanged();
                    } else {
                        for (int i = 0; i < mDownloadingFragement.mAdapter.getCount(); i++) {
                            mDownloadingFragement.mAdapter.getItem(i).isSelect = !mDownloadingFragement.mAdapter.getItem(i).isSelect;
                        }
                        mDownloadingFragement.mAdapter.notifyDataSetChanged();
                    }
                    break;

                case R.id.delete_btn:

                    // Delete splits the active list in one pass. Unmarked entries go to remaining;
                    // marked ones are removed from the DAO and their file at savePath is deleted.
                    // For example, 5 entries with 2 marked leave 3, and the button then reads 3.
                    // Manage mode stays on afterwards.
                    ArrayList<DownLoadEntity> remaining = new ArrayList<>();
                    DownLoadEntity entity;

                    if (mDownLoadedBtn.isSelected()) {
                        MeDownloadEntity mEntity = mDownloadedFragement.mAdapter.mEntity;

                        // Iterates the adapter's own MeDownloadEntity list and only afterwards
                        // clears and refills that same list with remaining, so the index loop
                        // never sees entries shift under it.
                        for (int i = 0; i < mEntity.data.size(); i++) {
                            entity = mEntity.data.get(i);
                            if(!entity.isSelect) {
                                remaining.add(entity);
                            }else {
                                ((EsBaseApp)app).dao.delete(entity);
                                FileUtils.delete(entity.savePath);
                            }
                        }

                        mEntity.data.clear();
                        mEntity.data.addAll(remaining);
                        mDownloadedFragement.mAdapter.setData(mEntity);
                        downloaded = remaining.size();

                        updateDownloadedView(mEntity.data.size());
                    } else {
                        // In-progress entries are also dropped from the application's download
                        // list through deleteDownloadList, on top of the DAO record and the file.
                        for (int i = 0; i < mDownloadingFragement.mAdapter.getCount(); i++) {
                            entity = mDownloadingFragement.mAdapter.getItem(i);
                            if(!entity.isSelect) {
                                remaining.add(entity);
                            }else {
                                ((EsBaseApp)app).dao.delete(entity);
                                ((EsBaseApp)app).deleteDownloadList(entity);
                                FileUtils.delete(entity.savePath);
                            }
                        }
                        // The adapter gets the new remaining list here, whereas the downloaded
                        // branch refills and passes back its existing entity.
                        mDownloadingFragement.mAdapter.setData(remaining);

                        downloading = remaining.size();
                        updateDownloadingView(remaining.size());
                    }

                    break;

                default:
                    break;
            }
        }

        @Override
        protected void initData(Bundle savedInstanceState) {

            // Start state: the downloaded list is active and placed through replaceContent, both
            // counts are read from the DAO and shown, then the storage bar is filled. This uses
            // the views bound in initView, so initView must run first.
            mTitleTv.setText(getString(R.string.user_download));

            mLeftBtn.setImageResource(R.mipmap.topbar_back);
            mLeftTv.setText(getString(R.string.main_me));
            mRightTv.setText(getString(R.string.title_manage_btn));
            mRightTv.setVisibility(View.VISIBLE);

            mDownLoadedBtn.setSelected(true);

            mDownloadedFragement = new DownloadedFragement();
            if (mDownloadedFragement != null) {
                replaceContent(mDownloadedFragement);
            }

            // Counts come from the sizes of the DAO queries, not from the fragments' adapters.
            downloaded = ((EsBaseApp)app).dao.queryDownloadDone().size();
            downloading = ((EsBaseApp)app).dao.queryDownloading().size();


            updateDownloadingView(downloading);
            updateDownloadedView(downloaded);

            setSpaceDate();
        }

        @Override
        protected void initStyle() {

            mTitleLayout.setBackgroundResource(R.color.live_head_bc);
        }

        public void updateDownloadingView(int downNum){

            // The count is passed in as a string to fill the download_ing format.
            mDownloadingBtn.setText(String.format(getString(R.string.download_ing), ""+downNum));
        }

        /**
         * Shows the count returned by the downloaded fragment's onUpdateData. It needs
         * mDownloadedFragement, which initData creates.
         */
        public void downloadCompleted(){
            int num = mDownloadedFragement.onUpdateData();
            mDownLoadedBtn.setText(String.format(getString(R.string.download_ed), "" + num));
        }

        public void updateDownloadedView(int downNum){

            mDownLoadedBtn.setText(String.format(getString(R.string.download_ed), ""+downNum));
        }

        /**
         * Rebuilds the downloaded list from the DAO's finished records into a new
         * MeDownloadEntity, gives it to the adapter and shows its size. It does nothing before the
         * fragment exists.
         */
        public void updateDownloaded() {
            if (mDownloadedFragement != null) {
                List<DownLoadEntity> list = ((EsBaseApp) app).dao.queryDownloadDone();
                MeDownloadEntity entity = new MeDownloadEntity();
                entity.data.addAll(list);

                mDownloadedFragement.mAdapter.setData(entity);
                mDownLoadedBtn.setText(String.format(getString(R.string.download_ed), "" + list.size()));
            }
        }

        /**
         * Both sizes are divided by 1000 before the int cast so large totals fit the ProgressBar's
         * int range, and progress is the used part. For example, totals of 64,000,000,000 and
         * 16,000,000,000 become max 64,000,000 and progress 48,000,000, a bar at 75%.
         */
        private void setSpaceDate(){
            // 剩余空间/总空间
            int allSize = (int) (SpaceUtil.getAllSize() / 1000);
            int avaiSize = (int) (SpaceUtil.getAvaiSize() / 1000);

            mSpaceBar.setMax(allSize);
            mSpaceBar.setProgress(allSize - avaiSize);

            // The phone_space string carries $ for the total and @ for the free space. Both are
            // filled with the undivided values formatted by SpaceUtil.
            String tempSize = getString(R.string.phone_space);
            tempSize = tempSize.replace("$", SpaceUtil.formatFileSize(SpaceUtil.getAllSize(), false));
            tempSize = tempSize.replace("@", SpaceUtil.formatFileSize(SpaceUtil.getAvaiSize(), false));

            mSpaceTv.setText(tempSize);

        }
    }
