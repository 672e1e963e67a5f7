/*
 * A splash screen that sends an "/app:init" request when it starts. On a 200 response, it stores
 * the tag map, the games and the keys in static fields of EsBaseApp. One second later, it opens
 * the game-choice screen if no "app_type" is saved, or the main screen otherwise, and then
 * finishes.
 */
package com.elvatia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.apple.utils.MySharedPreferencesMgr;
import com.apple.utils.StringUtils;
import com.elvatia.app.R;
import com.elvatia.app.data.InitEntity;

/**
 * 引导页
 * */
public class StartActivity extends EsBaseActivity {

    private Context mContext;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void initView(Bundle bundle) {
        mContext = this;
        setContentView(R.layout.activity_start);
    }

    @Override
    protected void initLisitener() {

    }

    @Override
    protected void initData(Bundle bundle) {
        getInit();

    }

    @Override
    protected void initStyle() {

    }

    @Override
    public void onSuccess(String content, Object object, String reqType) {
        super.onSuccess(content, object, reqType);
        if (reqType.equals("/app:init")) {
            InitEntity entity = (InitEntity) object;
            if (entity.code == 200) {
                // These are kept in static fields so they outlive this activity, which finishes
                // right after.
                EsBaseApp.tagMap = entity.tagMap;
                EsBaseApp.games = entity.games;
                EsBaseApp.keys = entity.keys;

                toNextActivity();
            }

        }
    }

    private void toNextActivity() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The user may have left with back during the wait.
                if (isFinishing())
                    return;
                Intent intent;
                // An empty saved "app_type" means no game has been chosen yet, so the user is sent
                // to pick one.
                if (StringUtils.isEmpty(MySharedPreferencesMgr
                        .getString("app_type", ""))) {
                    intent = new Intent(mContext, ChoiceGameActivity.class);
                } else {
                    intent = new Intent(mContext, MainActivity.class);
                }
                startActivity(intent);
                // Finishing removes the splash from the back stack, so back does not return to it.
                finish();
            }
        }, 1000);
    }

    void getInit() {
        initParameter();
        sendGetRequest("/app:init", mParams);
    }
}
