/*
 * Hosts four bottom tabs, each backed by a fragment placed in the lay_head container, and keeps
 * the tab icons and labels in step with the tab that is shown. initView binds the views,
 * initLisitener registers the four tab layouts, and initData shows the first tab. Clicks then come
 * back through treatClickEvent, which creates a fresh fragment, marks its tab and swaps it in. The
 * current fragment is kept in one field so activity results can be forwarded to it. A second back
 * press in quick succession exits, and closeDownload pauses running downloads through the
 * application's DAO.
 */
package com.elvatia.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.apple.utils.FileUtils;
import com.dorvotia.listener.Download_State;
import com.umeng.update.UmengUpdateAgent;
import com.elvatia.app.R;
import com.elvatia.app.database.DownLoadEntity;
import com.elvatia.app.fragment.DiscoverFragment;
import com.elvatia.app.fragment.EsFragement;
import com.elvatia.app.fragment.LiveFragement;
import com.elvatia.app.fragment.UserFragement;
import com.elvatia.app.fragment.VideoFragement;

import java.util.ArrayList;

public class MainActivity extends EsBaseActivity {
    private ImageView homeIcon, communityIcon, quizIcon, meIcon;
    private TextView homeTv, communityTv, quizTv, meTv;

    public ImageView user_red;
    /**
     * Holds the most recently shown tab fragment. It is replaced on every tab click and by
     * addFollow, and onActivityResult forwards results to it.
     */
    private EsFragement fragment;
    /**
     * Time in ms of the last back press that showed the exit toast; 0 means no press yet.
     */
    long lastQuit = 0;

    Handler mHandler;

    @Override
    protected void initStyle() {
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // 切换内容
    private void replaceContent(Fragment fragment) {

        // Each call replaces whatever sits in lay_head and pushes a back-stack entry, so every tab
        // switch adds one entry, even a switch to the tab already shown.
        try {

            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.lay_head, fragment);
            //将此次替换对象添加到压入栈,在按返回键的时候会回到上次替换的内容界面，这样按返回键就不会回到相同的对象了
            ft.addToBackStack(null);
            // commitAllowingStateLoss lets the swap go through after the activity's state has been
            // saved, where a plain commit would throw. Any other exception is printed and the old
            // content stays.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A second back press within 2000 ms of the first finishes the activity. With a first
        // press at 10000, a press at 11500 exits, while a press at 12500 only shows the toast
        // again and restarts the timer at 12500.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            // lastQuit is 0 only before the first press. Afterwards it holds the time of the
            // latest toast, since nothing in this class resets it.
            if (lastQuit == 0) {
                lastQuit = System.currentTimeMillis();
                Toast.makeText(this, getString(R.string.exit_msg), Toast.LENGTH_SHORT)
                        .show();

            }else {
                if (System.currentTimeMillis() - lastQuit > 2000) {
                    Toast.makeText(this, getString(R.string.exit_msg), Toast.LENGTH_SHORT)
                            .show();
                    lastQuit = System.currentTimeMillis();
                } else {
                    // Notifications posted through JPush are cleared before finishing; a failure
                    // there is printed and does not stop the exit.
                    try {
                        JPushInterface.clearAllNotifications(getApplicationContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    finish();
                }

            }
        }

        // Returns false for every key, back included, and never calls super.onKeyDown.
        return false;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // Starts on tab 1 with LiveFragement. onUpdateTabStatue uses the tab views that initView
        // assigned, so initView has to run before this.
        fragment = new LiveFragement();
        JPushInterface.getRegistrationID(getApplicationContext());
        if (fragment != null) {
            replaceContent(fragment);
            onUpdateTabStatue(1);
        }

        UmengUpdateAgent.update(this);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void initLisitener() {

        // These are the same four ids that treatClickEvent switches on below.
        setOnClickListener(R.id.layout_home);
        setOnClickListener(R.id.layout_community);
        setOnClickListener(R.id.layout_quiz);
        setOnClickListener(R.id.layout_me);

    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        setContentView(R.layout.activity_main);

        user_red = (ImageView) findViewById(R.id.user_red);

        homeIcon = (ImageView) findViewById(R.id.image_home);
        communityIcon = (ImageView) findViewById(R.id.image_community);
        quizIcon = (ImageView) findViewById(R.id.image_quiz);
        meIcon = (ImageView) findViewById(R.id.image_me);

        homeTv = (TextView) findViewById(R.id.txt_foot_home);
        communityTv = (TextView) findViewById(R.id.txt_foot_community);
        quizTv = (TextView) findViewById(R.id.txt_foot_quiz);
        meTv = (TextView) findViewById(R.id.txt_foot_me);
    }

    @Override
    public void treatClickEvent(View v) {
        super.treatClickEvent(v);

        // Tab ids map to positions 1 to 4: home to LiveFragement, community to VideoFragement,
        // quiz to DiscoverFragment, me to UserFragement. Each click builds a new instance, so a
        // tab's earlier fragment is not reused. Other ids reach default and do nothing here.
        switch (v.getId()) {
            case R.id.layout_home:
                fragment = new LiveFragement();
                JPushInterface.getRegistrationID(getApplicationContext());
                if (fragment != null) {
                    onUpdateTabStatue(1);
                    replaceContent(fragment);
                }
                break;

            case R.id.layout_community:
                fragment = new VideoFragement();
                JPushInterface.getRegistrationID(getApplicationContext());
                if (fragment != null) {
                    onUpdateTabStatue(2);
                    replaceContent(fragment);
                }
                break;

            case R.id.layout_quiz:
                fragment = new DiscoverFragment();
                if (fragment != null) {
                    onUpdateTabStatue(3);
                    replaceContent(fragment);
                }
                break;

            case R.id.layout_me:
                fragment = new UserFragement();
                if (fragment != null) {
                    onUpdateTabStatue(4);
                    replaceContent(fragment);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Selects exactly one icon and label pair for positions 1 to 4 and clears the other three. Any
     * other value leaves all eight views as they were. For example, 3 selects only quizIcon and
     * quizTv.
     */
    private void onUpdateTabStatue(int tabPosition){

        switch (tabPosition) {
            case 1:

                homeIcon.setSelected(true);
                communityIcon.setSelected(false);
                quizIcon.setSelected(false);
                meIcon.setSelected(false);

                homeTv.setSelected(true);
                communityTv.setSelected(false);
                quizTv.setSelected(false);
                meTv.setSelected(false);

                break;

            case 2:

                homeIcon.setSelected(false);
                communityIcon.setSelected(true);
                quizIcon.setSelected(false);
                meIcon.setSelected(false);

                homeTv.setSelected(false);
                communityTv.setSelected(true);
                quizTv.setSelected(false);
                meTv.setSelected(false);

                break;

            case 3:

                homeIcon.setSelected(false);
                communityIcon.setSelected(false);
                quizIcon.setSelected(true);
                meIcon.setSelected(false);

                homeTv.setSelected(false);
                communityTv.setSelected(false);
                quizTv.setSelected(true);
                meTv.setSelected(false);

                break;

            case 4:

                homeIcon.setSelected(false);
                communityIcon.setSelected(false);
                quizIcon.setSelected(false);
                meIcon.setSelected(true);

                homeTv.setSelected(false);
                communityTv.setSelected(false);
                quizTv.setSelected(false);
                meTv.setSelected(true);

                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onFailure(Throwable error, String content, String reqType) {
        super.onFailure(error, content, reqType);
    }

    @Override
    public void onSuccess(String content, Object object, String reqType) {
        super.onSuccess(content, object, reqType);
    }

    /**
     * Jumps to the quiz tab, position 3, with a new DiscoverFragment; this is the same path as
     * tapping layout_quiz, but it is public so other code can trigger it.
     */
    public void addFollow() {
        fragment = new DiscoverFragment();
        if (fragment != null) {
            onUpdateTabStatue(3);
            replaceContent(fragment);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the fragment held in the field receives the result, and only after the activity's
        // own handling.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        Log.i("HU", "MainActivity=xxxxxxd===" + resultCode);
    }

    /**
     * Walks the DAO's downloading records. For each one in DOWNLOAD_GOING it marks the record
     * DOWNLOAD_PAUSED, removes it from the application's download list and passes it to
     * updateDownSize; records in any other state are left alone.
     */
    public void closeDownload() {
        try {
            EsBaseApp esApp = (EsBaseApp) app;

            ArrayList<DownLoadEntity> list;
            list = esApp.dao.queryDownloading();
            for (int i = 0; i < list.size(); i++) {

                DownLoadEntity info = list.get(i);
                if (info.state == Download_State.DOWNLOAD_GOING) {
                    info.state = Download_State.DOWNLOAD_PAUSED;
                    esApp.deleteDownloadList(info);
                    // For .m3u8 URLs the byte count and segment index are zeroed and the partial
                    // file at savePath is deleted, so the stored progress for that download starts
                    // from zero.
                    if (info.url.contains(".m3u8")) {
                        info.currentBytes = 0;
                        info.curM3u8Index = 0;
                        FileUtils.delete(info.savePath);
                    }
                    esApp.dao.updateDownSize(info);
                }
            }
        } catch (Exception e) {
            // Any exception, including a failed cast of app to EsBaseApp, ends the loop; it is
            // printed, and records already handled stay changed.
            e.printStackTrace();
        }
    }
}
