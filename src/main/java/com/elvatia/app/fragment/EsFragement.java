/*
 * Base for fragments that talk to the server. initParameter resets mParams to the fields every
 * request carries, and the two send methods resolve the request type to a URL through EsRes and
 * hand the request to the activity's async client with this fragment as the response handler.
 * Nothing is sent when the network is off or the activity has no client.
 */
package com.elvatia.app.fragment;

import com.apple.activity.BaseFragment;
import com.apple.utils.DeviceInfo;
import com.apple.utils.MySharedPreferencesMgr;
import com.loopj.android.http.RequestParams;
import com.elvatia.app.activity.EsBaseActivity;
import com.elvatia.app.common.EsRes;

public abstract class EsFragement extends BaseFragment {
    @Override
    public void initParameter() {
        // Call before adding request-specific fields, since any earlier params are discarded.
        mParams = new RequestParams();
        EsBaseActivity activity = (EsBaseActivity) getActivity();
        mParams.put("os", "2");
        mParams.put("device_id", mAct.mDeviceId);
        mParams.put("version", mAct.app.getVerName());
        mParams.put("game", MySharedPreferencesMgr
                .getString("app_type", ""));

    }

    public void sendGetRequest(String reqType, RequestParams params) {
        if (DeviceInfo.isNetWorkEnable(mAct.getApplicationContext())) {
            if (mAct.getAsyncClient() != null) {
                mAct.getAsyncClient().get(reqType, mAct.getApplicationContext(),
                        EsRes.getInstance().getUrl(reqType), params, this);
            }
        }
    }
    public void sendPostRequest(String reqType, RequestParams params) {
        if (DeviceInfo.isNetWorkEnable(mAct.getApplicationContext())) {
            if (mAct.getAsyncClient() != null) {
                mAct.getAsyncClient().post(reqType, mAct.getApplicationContext(),
                        EsRes.getInstance().getUrl(reqType), params, this);
            }
        }
    }
}
