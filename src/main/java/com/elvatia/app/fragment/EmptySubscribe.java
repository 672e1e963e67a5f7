/*
 * Offers a grid of recommended accounts to follow, lets the user pick several and submits the
 * picks. initData requests the first page of recommendations, and onSuccess routes each response
 * by request type: it fills the grid, returns to the parent VideoFragement's subscription view
 * after a successful submit or when a logged-in user already follows something, or stores a trial
 * account token. Picks live in map, keyed tag_id, and both the grid click handler and the adapter
 * read it so checkmarks and the count label agree. Without a stored token the follow button first
 * offers login or a trial account.
 */
package com.elvatia.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.apple.adapter.BaseListAdapter;
import com.apple.images.AppImageOptions;
import com.apple.utils.MySharedPreferencesMgr;
import com.gc.materialdesign.views.ButtonRectangle;
import com.elvatia.app.R;
import com.elvatia.app.activity.LoginActivity;
import com.elvatia.app.common.ImageLoadImpl;
import com.elvatia.app.common.UserUtil;
import com.elvatia.app.data.EmptySubEntity;
import com.elvatia.app.data.SubEntity;
import com.elvatia.app.data.UserEntity;
import com.elvatia.app.data.UserFollowEntity;
import com.elvatia.app.dialog.LoginDialog;
import com.elvatia.app.view.CircleImageView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EmptySubscribe extends EsFragement {

    GridView mGridView;
    MyGridAdapter gridAdapter;
    EmptySubEntity entity;
    LoginDialog dialog;

    ButtonRectangle btn_follow;
    ButtonRectangle lay_empty_follow;
    /**
     * Picked items keyed as tag + "_" + id; only the keys are used, and every value put is 0.
     */
    HashMap<String, Integer> map;
    TextView txt_select;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.emptysub_layout, container, false);
        mGridView = (GridView) v.findViewById(R.id.grid_sub);
        txt_select = (TextView) v.findViewById(R.id.txt_select);
        btn_follow = (ButtonRectangle) v.findViewById(R.id.btn_follow);
        lay_empty_follow = (ButtonRectangle) v.findViewById(R.id.lay_empty_follow);
        // lay_empty_follow is white in both its enabled and disabled colours and starts disabled.
        lay_empty_follow.setBackgroundColor(getResources().getColor(R.color.white));
        lay_empty_follow.disabledBackgroundColor(getResources().getColor(R.color.white));
        lay_empty_follow.setEnabled(false);
        btn_follow.setBackgroundColor(getResources().getColor(R.color.video_tab_down));
        return v;
    }

    @Override
    protected void initLisitener() {
        mGridView.setOnItemClickListener(gridItemCLick);
        setOnClickListener(R.id.btn_follow);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        gridAdapter = new MyGridAdapter(mAct);
        mGridView.setAdapter(gridAdapter);
        map = new HashMap<String, Integer>();
        // The request is asynchronous, so the count label shows the empty map's 0 before any
        // response.
        getFollowData(1);
        txt_select.setText("" + map.keySet().size());
    }

    void getFollowData(int page) {
        initParameter();
        // initParameter rebuilds mParams each call, so only the base fields and this page are
        // sent.
        mParams.put("page", "" + page);
        sendGetRequest("/video:recommendFollow", mParams);
    }

    @Override
    public void onSuccess(String content, Object object, String reqType) {
        // The recommendation reply replaces entity only when it carries a list, so a page without
        // one keeps the previous batch on screen.
        if (reqType == "/video:recommendFollow") {
            EmptySubEntity reFollow = (EmptySubEntity) object;
            if (reFollow.code == 200 && reFollow != null) {
                if (reFollow.list != null) {
                    entity = reFollow;
                    gridAdapter.setData(entity.list);
                }
            }
        }
        if (reqType == "/userfollow/submit") {
            UserFollowEntity reFollow = (UserFollowEntity) object;
            if (reFollow.code == 200) {
                try{
                    // The parent is cast to VideoFragement; any other parent, or none, throws and
                    // is caught below, and backSubFragement is skipped while the parent is being
                    // removed.
                    VideoFragement fragement = (VideoFragement) getParentFragment();
                    if (!fragement.isRemoving())
                        fragement.backSubFragement();
                }catch(Exception e){
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getActivity(), reFollow.message, Toast.LENGTH_SHORT).show();
            }
        }
        if (reqType == "/user/trial:account") {
            UserEntity newEntity = (UserEntity) object;
            if (newEntity != null && newEntity.code == 200) {
                // The trial token is stored under the same key the submit and login checks read,
                // and becomes the current user.
                MySharedPreferencesMgr.setString("user_token", newEntity.token);
                UserUtil.getInstance().setUser(newEntity);
                btn_follow.setEnabled(true);
            }
        }
        if (reqType == "/video:userfollow:list") {
            SubEntity newEntity = (SubEntity) object;
            if (newEntity != null && newEntity.code == 200) {
                // user_follow 1 means the logged-in account already follows something, so this
                // view is closed; otherwise the user can submit picks.
                if (newEntity.user_follow == 1){
                    VideoFragement fragement = (VideoFragement) getParentFragment();
                    fragement.backSubFragement();
                }else
                    btn_follow.setEnabled(true);
            }
        }
    }

    @Override
    public void onFailure(Throwable error, String content, String reqType) {
        // Only a failed submit re-enables the button that treatClickEvent disabled.
        if (reqType == "/userfollow/submit") {
            btn_follow.setEnabled(true);
        }
    }

    @Override
    protected void initStyle() {

    }

    AdapterView.OnItemClickListener gridItemCLick = new AdapterView.OnItemClickListener() {
        // Position 7 is the change-batch cell only while a batch is loaded and currentPage is not
        // 3; tapping it asks for the next page.
        public void onItemClick(AdapterView<?> parent, final View view,
                                int position, long id) {
            // 第 8 格是"换一批"
            if (position == 7 && entity != null && entity.list.size() > 0 && entity.currentPage != 3) {
                // On page 2, for example, this requests page 3, and on page 3 the cell at position
                // 7 is handled as an ordinary item.
                getFollowData(entity.currentPage + 1);
            } else {
                // The checkmark is looked up in the tapped cell so it can be flipped directly
                // without redrawing the grid.
                ImageView img_select = (ImageView) view.findViewById(R.id.img_select);

                if (entity != null && entity.list.size() > 0) {
                    // Grid positions map onto list indexes, shifted by one after the extra
                    // change-batch cell at position 7.
                    EmptySubEntity item = entity.list.get(position > 7 ? position - 1 : position);
                    // A tap adds the tag_id key if absent and removes it if present.
                    if (map.get(item.tag + "_" + item.id) != null) {
                        map.remove(item.tag + "_" + item.id);
                    } else {
                        map.put(item.tag + "_" + item.id, 0);
                    }
                }

                // The label shows how many distinct items are picked.
                txt_select.setText("" + map.keySet().size());
                img_select.setVisibility((img_select.getVisibility() == View.VISIBLE ? View.GONE
                        : View.VISIBLE));
            }
        }
    };


    @Override
    public void treatClickEvent(View v) {
        super.treatClickEvent(v);
        switch (v.getId()) {
            case R.id.btn_follow:
                // The follow button does nothing while no item is picked.
                int size = map.entrySet().size();
                if (size > 0) {
                    String userToken = MySharedPreferencesMgr.getString(
                            "user_token", "");
                    // An empty stored token counts as not logged in; the dialog offers
                    // LoginActivity with request code 1, which onActivityResult checks, or a trial
                    // account.
                    if (userToken.equals("")) {
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.unlogin_msg))
                                .setNegativeButton(getString(R.string.login_title),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(getActivity(),
                                                        LoginActivity.class);
                                                getActivity().startActivityForResult(intent, 1);
                                            }
                                        })

                                .setPositiveButton(getString(R.string.try_title), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getRegistUser();
                                    }
                                })

                                .create();
                        alertDialog.show();
                    } else {
                        // Disabled until the submit reply arrives, so one tap sends one submit.
                        btn_follow.setEnabled(false);
                        postSubmitFollow();
                    }
                }
                break;

            default:
                break;
        }
    }

    private void postSubmitFollow() {
        initParameter();
        mParams.put("token", MySharedPreferencesMgr.getString("user_token", ""));
        StringBuilder builder = new StringBuilder();
        // Keys are joined with commas and no trailing comma; picks a_1 and b_2 give "a_1,b_2", in
        // HashMap iteration order.
        Iterator iter = map.entrySet().iterator();
        int size = map.entrySet().size();
        int i = 0;
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Object key = entry.getKey();
            builder.append(key);
            if (i != size - 1) {
                builder.append(",");
            }
            i++;
        }
        mParams.put("result", builder);
        sendPostRequest("/userfollow/submit", mParams);
    }

    /**
     * Asks for a trial account, sending the stored push token or user_trial when none is stored.
     */
    void getRegistUser() {
        initParameter();
        mParams.put("push_token",
                MySharedPreferencesMgr.getString("push_token", "user_trial"));
        sendPostRequest("/user/trial:account", mParams);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("HU", "onActivityResult==emptysub==" + requestCode);
        // After a login returns OK with a token, the user's followed list is fetched; its reply
        // decides whether to leave this view.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String userToken = MySharedPreferencesMgr.getString(
                    "user_token", "");
            if (!userToken.equals("")) {
                getFollowedData(1);
            }
        }
    }

    void getFollowedData(int page) {
        initParameter();
        mParams.put("page", "" + page);
        mParams.put("token", MySharedPreferencesMgr.getString("user_token", ""));
        sendPostRequest("/video:userfollow:list", mParams);
    }

    class MyGridAdapter extends BaseListAdapter<EmptySubEntity> {

        public MyGridAdapter(Context context) {
            super(context);
            // options is already built here, since field initialisers run before the constructor
            // body; avatars show the default image while loading.
            options.showImageOnLoading(R.mipmap.avatar_default);
        }

        AppImageOptions options = new AppImageOptions();

        /**
         * One extra cell is added for change-batch once there are 7 or more items, except at
         * exactly 8: 5 items give 5 cells, 7 give 8, 8 give 8, 10 give 11.
         */
        public int getCount() {
            if (mListData == null || mListData.size() == 0) {
                return 0;
            } else {
                return (mListData.size() < 7) ? mListData.size()
                        : (mListData.size() == 8 ? 8 : mListData.size() + 1);
            }
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // Each cell is inflated fresh without reusing convertView, so nothing is left over
            // from a recycled cell.
            View view = mInflater.inflate(R.layout.empty_subscribe_item, null);
            CircleImageView item_icon = (CircleImageView) view.findViewById(R.id.image_subscri);
            ImageView img_select = (ImageView) view.findViewById(R.id.img_select);
            TextView item_title = (TextView) view.findViewById(R.id.item_title);
            ImageView img_update = (ImageView) view.findViewById(R.id.img_update);

            // Same test as the click listener, so the change-batch cell is drawn at the position
            // the listener treats as the batch button.
            if (position == 7 && entity != null && entity.list.size() > 0 && entity.currentPage != 3) {
                item_icon.setVisibility(View.GONE);
                img_update.setVisibility(View.VISIBLE);
                item_title.setText(getResources().getString(R.string.changebatch));
                item_title.setTextColor(getResources().getColor(R.color.live_name));
            } else {

                // Cells after the extra change-batch cell show the item one index back.
                EmptySubEntity entity = getItem(position > 7 ? position - 1 : position);
                item_title.setText(entity.name);
                item_icon.setVisibility(View.VISIBLE);
                img_update.setVisibility(View.GONE);

                // The checkmark is drawn from map, so picks survive scrolling and reappear when
                // the same tag_id shows up in another batch.
                if (map.get(entity.tag + "_" + entity.id) != null) {
                    img_select.setVisibility(View.VISIBLE);
                } else {
                    img_select.setVisibility(View.GONE);
                }
                ImageLoadImpl.getInstance(getContext()).displayImage(entity.logo, item_icon, options);
                item_title.setTextColor(getResources().getColor(R.color.dota_black_text));
            }
            return view;
        }
    }

}
