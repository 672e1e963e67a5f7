/*
 * Shows the signed-in user's account screen. From it the user can change the avatar, reset the
 * password, bind or change a mobile number, and bind or unbind QQ, Weibo and WeChat accounts. The
 * base activity runs initView, initLisitener, initData and initStyle, sends taps to
 * treatClickEvent, and hands every network reply to onSuccess keyed by the request URL. The cached
 * user from UserUtil is reloaded into mEntity on each onResume, and each successful bind, unbind,
 * logo or profile reply writes the changed user back through setUser. A new avatar goes from the
 * picker or camera through onActivityResult, an optional crop step and a temp PNG file, then
 * resetLogo uploads it.
 */
package com.elvatia.app.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apple.images.AppImageOptions;
import com.apple.utils.MySharedPreferencesMgr;
import com.apple.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.elvatia.app.R;
import com.elvatia.app.common.EsRes;
import com.elvatia.app.common.ImageLoadImpl;
import com.elvatia.app.common.UserUtil;
import com.elvatia.app.data.ResetLogoEntity;
import com.elvatia.app.data.StatusEntity;
import com.elvatia.app.data.ThirdBindEntity;
import com.elvatia.app.data.UserEntity;
import com.elvatia.app.data.WeiboEntity;
import com.elvatia.app.utils.CropUtil;
import com.elvatia.app.utils.FileNameGenerator;
import com.elvatia.app.view.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 账户管理 页面
 */
public class AccountActivity extends EsBaseActivity {
    /**
     * Set to this activity in initView and used for intents, dialogs, image loading and the SDK
     * objects.
     */
    private Context mContext;
    private EsRes esRes;// 网络访问地址

    private RelativeLayout mTitleLayout, mHeadBtn, mPwdBtn, mPhoneBtn, mQqBtn, mWbBtn, mWxBtn;
    private ImageView mLeftBtn; // 返回按钮
    private TextView mTitleTv, mLeftTv, mNameTv, mPhoneTv, mQqTv, mWbTv, mWxTv;
    private CircleImageView mHeadIcon;
    private IWXAPI wxApi;
    private Tencent mTencent;
    private Oauth2AccessToken mAccessToken;
    /**
     * Created by wbAuth; while it is non-null, every activity result is passed to it so the Weibo
     * sign-in can finish.
     */
    private SsoHandler mSsoHandler;

    /**
     * Local copy of the cached user, refreshed in upUserInfo. treatClickEvent reads its mobile and
     * third-party id fields to choose between bind and unbind, so it must be loaded before a row
     * tap is handled.
     */
    private UserEntity mEntity;

    private UserUtil userUtil;
    /**
     * Filled by BaseUiListener from the QQ login reply and later sent with qqId in thirdBind.
     */
    private String qqToken;
    /**
     * Saved when Weibo authorization succeeds, then paired with the profile id from the users/show
     * reply in onSuccess to bind the account.
     */
    private String weiboToken;
    private String qqId;
    private String qqLogo;
    /**
     * Records which service the pending unbind request targets, because onSuccess reads the unbind
     * reply as a StatusEntity and takes no service from it. It is set just before thirdUnbind is
     * called.
     */
    private int unbind_type;

    /**
     * Request codes for startActivityForResult, which onActivityResult branches on. The value 1 is
     * shared with WRITE_EXTERNAL_STORAGE_REQUEST_CODE, but permission results arrive through
     * onRequestPermissionsResult instead.
     */
    private final int PHOTO_REQUEST_CAMERA = 1;
	// 拍照
    private final int PHOTO_REQUEST_FILE = 2;
	// 从文件中选择
    private final int PHOTO_REQUEST_CUT = 5;
	// 剪切

    private final String PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * The last temp PNG built from a picked or cropped image; resetLogo attaches it to the upload.
     */
    private File file;

    /**
     * Tags passed to unBind and kept in unbind_type, which choose whose id and name fields are
     * cleared after an unbind succeeds.
     */
    private final int TYPE_MOBILE = 0x10;
    private final int TYPE_QQ = 0x11;
    private final int TYPE_SINA = 0x12;
    private final int TYPE_WECHAT = 0x13;

    /**
     * Service names sent in bind and unbind requests, and compared with the service field of a
     * bind reply to pick which fields to update.
     */
    private final String BIND_QQ = "QZone";
    private final String BIND_SINA = "SinaWeibo";
    private final String BIND_WECHAT = "Wechat";
    /**
     * Image location shared between steps: the picked content URI, or the camera output file.
     * ConverSion also passes it as the crop output, so the cropped result is read back from this
     * same URI.
     */
    private Uri mUri;

    final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1;


    /**
     * Inflates the layout and caches each view reference; initData and initStyle use these fields,
     * so this must run before them.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.account_layout);
        mContext = this;

        mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        mLeftBtn = (ImageView) findViewById(R.id.left_btn);
        mLeftTv = (TextView) findViewById(R.id.txt_left);
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mHeadBtn = (RelativeLayout) findViewById(R.id.account_head_btn);
        mPwdBtn = (RelativeLayout) findViewById(R.id.account_pwd_btn);
        mPhoneBtn = (RelativeLayout) findViewById(R.id.account_phone_btn);
        mQqBtn = (RelativeLayout) findViewById(R.id.account_qq_btn);
        mWbBtn = (RelativeLayout) findViewById(R.id.account_weibo_btn);
        mWxBtn = (RelativeLayout) findViewById(R.id.account_weixin_btn);
        mHeadIcon = (CircleImageView) findViewById(R.id.account_head_icon);
        mNameTv = (TextView) findViewById(R.id.account_name_text);
        mPhoneTv = (TextView) findViewById(R.id.account_phone_text);
        mQqTv = (TextView) findViewById(R.id.account_qq_text);
        mWbTv = (TextView) findViewById(R.id.account_weibo_text);
        mWxTv = (TextView) findViewById(R.id.account_weixin_text);
    }

    /**
     * Registers taps on the back arrow, the back text and each account row; the base class
     * delivers them to treatClickEvent by view id.
     */
    @Override
    protected void initLisitener() {
        setOnClickListener(R.id.left_btn);
        setOnClickListener(R.id.txt_left);
        setOnClickListener(R.id.account_head_btn);
        setOnClickListener(R.id.account_pwd_btn);
        setOnClickListener(R.id.account_phone_btn);
        setOnClickListener(R.id.account_qq_btn);
        setOnClickListener(R.id.account_weibo_btn);
        setOnClickListener(R.id.account_weixin_btn);
    }

    /**
     * Each third-party row works as a toggle: a non-empty stored id for that service opens the
     * unbind dialog, otherwise that service's authorization flow starts. The mobile row opens
     * mobile binding when no mobile is stored, and the change dialog otherwise.
     */
    @Override
    public void treatClickEvent(int id) {
        super.treatClickEvent(id);
        switch (id) {
            case R.id.account_head_btn:
                camera();
                break;
            case R.id.account_pwd_btn:
                Intent intent = new Intent(mContext, RegisterActivity.class);
                intent.putExtra("type", RegisterActivity.RESET_PWD);
                // Request code 0x1010 lets onActivityResult spot the return from the password
                // screen and log out when that screen reports a changed password.
                startActivityForResult(intent, 0x1010);
                break;
            case R.id.account_phone_btn:
                // Reads mEntity, which upUserInfo loads in onResume before any tap can arrive.
                if (StringUtils.isEmpty(mEntity.mobile)) {
                    Intent in = new Intent(mContext, RegisterActivity.class);
                    in.putExtra("type", RegisterActivity.BIND_MOBILE);
                    startActivity(in);
                } else {
                    modifyBind();// 修改手机绑定
                }
                break;

            case R.id.account_qq_btn:
                if (!StringUtils.isEmpty(mEntity.qZone_id))
                    unBind(TYPE_QQ);
                else
                    qqAuth();
                break;
            case R.id.account_weibo_btn:
                if (!StringUtils.isEmpty(mEntity.sina_weibo_id))
                    unBind(TYPE_SINA);
                else
                    wbAuth();
                break;
            case R.id.account_weixin_btn:
                if (!StringUtils.isEmpty(mEntity.wechat_id))
                    unBind(TYPE_WECHAT);
                else
                    wxAuth();
                break;
            case R.id.left_btn:
            case R.id.txt_left:
                AppFinish();
                break;

            default:
                break;
        }
    }

    /**
     * Sets the title texts and fetches the singletons, then asks the server for a fresh profile.
     * The reply is handled in onSuccess, which caches it and redraws the screen.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        mTitleTv.setText(getString(R.string.account_title));
        mLeftBtn.setImageResource(R.mipmap.topbar_back);
        mLeftTv.setText(getString(R.string.main_me));
        esRes = EsRes.getInstance();
        userUtil = UserUtil.getInstance();

        getUserInfo();
    }

    /**
     * Redraws from the cached user each time the screen comes back, so changes made on the mobile
     * binding screens show up without a new request.
     */
    @Override
    protected void onResume() {
        super.onResume();
        upUserInfo();
    }

    @Override
    protected void initStyle() {
        mTitleLayout.setBackgroundResource(R.color.live_head_bc);
    }

    /**
     * Copies the cached user into mEntity and fills the views. A row whose id or mobile is empty
     * keeps the text it already has, so an empty field never blanks a label.
     */
    private void upUserInfo() {
        mEntity = userUtil.getUser();

        AppImageOptions options = new AppImageOptions();
        ImageLoadImpl imgLoad = ImageLoadImpl.getInstance(mContext);
        if (mEntity != null && mEntity.logo != null)
            imgLoad.displayImage(mEntity.logo, mHeadIcon, options);

        if (mEntity != null) {
            mNameTv.setText(mEntity.username);
            if (!StringUtils.isEmpty(mEntity.mobile)) {
                mPhoneTv.setText(mEntity.mobile);
            }

            if (!StringUtils.isEmpty(mEntity.qZone_id)) {
                mQqTv.setText(mEntity.qZone_name);
            }
            if (!StringUtils.isEmpty(mEntity.sina_weibo_id)) {
                mWbTv.setText(mEntity.sina_weibo_name);
            }
            if (!StringUtils.isEmpty(mEntity.wechat_id)) {
                mWxTv.setText(mEntity.wechat_name);
            }
        }
    }

    /**
     * Picks a branch by the URL string the request was sent with, and each branch casts data to
     * the entity type that request produces. A reply counts as successful only with code 200, but
     * for bind, unbind, logo and logout the server message is shown as a toast either way.
     */
    @Override
    public void onSuccess(String content, Object data, String url) {
        super.onSuccess(content, data, url);
        if (url == "/user/third:bind") {
            ThirdBindEntity entity = (ThirdBindEntity) data;
            if (entity.code == 200) {
                // The reply's service field picks which id and name pair takes the returned open
                // id and nickname. For example, a reply with service "QZone" fills qZone_id and
                // qZone_name, saves the user and relabels the QQ row.
                if (BIND_QQ.equals(entity.service)) {
                    mEntity.qZone_id = entity.open_id;
                    mEntity.qZone_name = entity.nickname;
                    userUtil.setUser(mEntity);

                    mQqTv.setText(entity.nickname);
                } else if (BIND_SINA.equals(entity.service)) {
                    mEntity.sina_weibo_id = entity.open_id;
                    mEntity.sina_weibo_name = entity.nickname;
                    userUtil.setUser(mEntity);

                    mWbTv.setText(entity.nickname);
                } else if (BIND_WECHAT.equals(entity.service)) {
                    mEntity.wechat_id = entity.open_id;
                    mEntity.wechat_name = entity.nickname;
                    userUtil.setUser(mEntity);

                    mWxTv.setText(entity.nickname);
                }
            }
            showToast(entity.message);
        } else if (url == "/user/third:unbind") {
            StatusEntity entity = (StatusEntity) data;
            if (entity.code == 200) {
                // unbind_type, set in unBind's dialog before the request, tells which service to
                // clear. Clearing the id to an empty string makes the next tap on that row start
                // authorization again, and the label goes back to the binding prompt.
                switch (unbind_type) {
                    case TYPE_QQ:
                        mEntity.qZone_id = "";
                        mEntity.qZone_name = "";
                        mQqTv.setText(R.string.account_binding);
                        break;
                    case TYPE_SINA:
                        mEntity.sina_weibo_id = "";
                        mEntity.sina_weibo_name = "";
                        mWbTv.setText(R.string.account_binding);
                        break;
                    case TYPE_WECHAT:
                        mEntity.wechat_id = "";
                        mEntity.wechat_name = "";
                        mWxTv.setText(R.string.account_binding);
                        break;
                }

                userUtil.setUser(mEntity);
            }
            showToast(entity.message);
        } else if (url == "/user/reset:logo") {
            ResetLogoEntity entity = (ResetLogoEntity) data;
            if (entity.code == 200) {

                // The returned logo URL is written into the cached user, the user is saved, and
                // then the image loader shows it.
                UserEntity userEntity = UserUtil.getInstance().getUser();
                userEntity.logo = entity.logo;
                UserUtil.getInstance().setUser(userEntity);
                AppImageOptions options = new AppImageOptions();
                ImageLoadImpl imgLoad = ImageLoadImpl.getInstance(mContext);
                imgLoad.displayImage(mEntity.logo, mHeadIcon, options);
            }

            showToast(entity.message);

        } else if (url == "https://api.weibo.com/2/users/show.json") {
            // Ends the Weibo profile lookup sent from AuthListener. The profile id and name are
            // combined with the saved weiboToken to bind the account on the app server.
            WeiboEntity entity = (WeiboEntity) data;
            thirdBind(entity.id, weiboToken, BIND_SINA, entity.username);
        } else if (url == "/user/logout") {
            StatusEntity entity = (StatusEntity) data;
            if (entity.code == 200) {
                // The stored token is set to empty and the cached user reset before the login
                // screen opens, and this screen finishes so the back button cannot return to it.
                MySharedPreferencesMgr.setString("user_token", "");
                UserUtil.getInstance().setUser();

                Intent intent = new Intent(mContext, LoginActivity.class);
                startActivity(intent);
                finish();
            }
            showToast(entity.message);
        } else if (url == "/user/token:userinfo") {
            // A fresh profile replaces the cache, and upUserInfo redraws the views from it.
            UserEntity entity = (UserEntity) data;
            if (entity.code == 200) {
                UserUtil.getInstance().setUser(entity);
                upUserInfo();
            }

        }

    }

    /**
     * 获取 个人信息
     */
    private void getUserInfo() {
        // Each request builder here starts with initParameter before filling mParams, and adds the
        // stored user token, or an empty string if none is saved.
        initParameter();
        mParams.put("token", MySharedPreferencesMgr.getString("user_token", ""));

        sendPostRequest("/user/token:userinfo", mParams);
    }

    /**
     * 注销
     */
    private void loginOut() {
        // Sent as a GET; the reply clears the session in onSuccess.
        initParameter();
        mParams.put("token", MySharedPreferencesMgr.getString("user_token", ""));

        sendGetRequest("/user/logout", mParams);
    }

    /**
     * 第三方绑定
     */
    private void thirdBind(String open_id, String token, String service, String nick_name) {
        // Sends the service's open id, access token, service name and nickname together with the
        // user token. The reply is applied in onSuccess by its service field.
        initParameter();
        mParams.put("open_id", open_id);
        mParams.put("access_token", token);
        mParams.put("service", service);
        mParams.put("nickname", nick_name);
        mParams.put("token", MySharedPreferencesMgr.getString("user_token", ""));
        sendPostRequest("/user/third:bind", mParams);
    }

    /**
     * 第三方解绑
     */
    private void thirdUnbind(String open_id, String service) {
        // Only the open id and service name identify the binding to remove; the reply is matched
        // to a service through unbind_type.
        initParameter();
        mParams.put("open_id", open_id);
        mParams.put("service", service);
        mParams.put("token", MySharedPreferencesMgr.getString("user_token", ""));
        sendPostRequest("/user/third:unbind", mParams);
    }

    /**
     * 重置个人头像
     */
    private void resetLogo() {
        // Attaches the temp image file as a multipart field, typed by
        // FileNameGenerator.getMIMEType. If the file is not found the error is only logged, and
        // the request still goes out carrying just the token.
        initParameter();
        mParams.put("token", MySharedPreferencesMgr.getString("user_token", ""));
        try {
            mParams.put("logo", file, FileNameGenerator.getMIMEType(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        sendPostRequest("/user/reset:logo", mParams);
    }

    /**
     * 解除绑定
     */
    private void unBind(final int type) {
        // Offers unbind or cancel, and only the first item sends a request. It sets unbind_type
        // before the request so the reply can be matched to the right service.
        final CharSequence[] items = {getString(R.string.unbind_text), getString(R.string.cancel)};
        AlertDialog dlg = new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    switch (type) {
                        case TYPE_QQ:
                            unbind_type = TYPE_QQ;
                            thirdUnbind(mEntity.qZone_id, BIND_QQ);
                            break;
                        case TYPE_SINA:
                            unbind_type = TYPE_SINA;
                            thirdUnbind(mEntity.sina_weibo_id, BIND_SINA);
                            break;
                        case TYPE_WECHAT:
                            unbind_type = TYPE_WECHAT;
                            thirdUnbind(mEntity.wechat_id, BIND_WECHAT);
                            break;
                    }

                }
            }
        }).create();
        dlg.show();
    }

    private void modifyBind() {
        // Choosing the first item opens the registration screen in mobile-change mode; cancel or
        // dismissing the dialog does nothing.
        final CharSequence[] items = {getString(R.string.modify_bind_mobile), getString(R.string.cancel)};
        AlertDialog dlg = new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    Intent intent = new Intent(mContext, RegisterActivity.class);
                    intent.putExtra("type", RegisterActivity.MODIFY_MOBILE);
                    startActivity(intent);
                }
            }
        }).create();
        dlg.show();
    }

    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
                // Permission Denied
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }

    /**
     * 修改头像
     */
    private String file_path = "";
    private int crop = 180;

    /**
     * Asks for storage write permission if it is missing, but shows the source dialog at once
     * without waiting for the answer. Album starts a gallery pick that returns under
     * PHOTO_REQUEST_FILE. Camera tells the capture app to write temp_photo.jpg into the image
     * loader's disk cache directory, the same path that onActivityResult rebuilds for
     * PHOTO_REQUEST_CAMERA.
     */
    private void camera() {
        if (AccountActivity.this.checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            AccountActivity.this.requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        }

        final CharSequence[] items = {getString(R.string.account_album), getString(R.string.account_photo),
                getString(R.string.cancel)};
        AlertDialog dlg = new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                switch (item) {
                    case 0:
                        Intent fintent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        fintent.setType("image/*");
                        startActivityForResult(fintent, PHOTO_REQUEST_FILE);
                        break;
                    case 1:
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(ImageLoader.getInstance().getDiskCache()
                                .getDirectory().getPath(), PHOTO_FILE_NAME)));
                        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);

                        break;
                }
            }
        }).create();
        dlg.show();
    }

    /**
	 * 图片转化
	 * 
	 * @param uri
	 */
    private void ConverSion(Uri uri) {
        // Starts the system crop action at a 1:1 aspect, scaled to 200 by 200 pixels. The JPEG is
        // written to mUri instead of being returned in the intent, which is why the
        // PHOTO_REQUEST_CUT branch reads its result back from mUri.
        Intent intent = new Intent("com.android.camera.action.CROP");

        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 返回格式
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("output", mUri);
        intent.putExtra("return-data", false);

        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * 检查设备是否存在SDCard的工具方法
     */
    private boolean hasSdcard() {
        // True only when the external storage state is MEDIA_MOUNTED; read-only or missing storage
        // counts as no card.
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each result is first passed to the Weibo and QQ handlers when they exist, because their
     * sign-in screens report back here. Then the photo request codes are handled, and a return
     * from the password screen with the changed-password code logs out.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        if (mTencent != null)
            mTencent.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PHOTO_REQUEST_FILE) {// 选择本地文件
            if (data != null) {
                // A picked image skips the crop step. It is decoded at full size, shown in the
                // avatar view, saved as a PNG temp file and uploaded at once.
                mUri = data.getData();
                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), mUri);
                    Log.i("HU", "=======bitmap11==" + bitmap);
                    if (bitmap != null)
                        mHeadIcon.setImageBitmap(bitmap);
                    // The temp file name is FileNameGenerator.generator applied to the current
                    // milliseconds plus a fixed suffix, with .png appended.
                    file = CropUtil.makeTempFile(this, // 脚手架创建文件
                            bitmap,
                            FileNameGenerator.generator(System.currentTimeMillis() + "cuplive") + ".png");
                    file_path = file.getAbsolutePath();
                    resetLogo();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        } else if (requestCode == PHOTO_REQUEST_CAMERA) {// 打开相机
            // A cancelled camera, or no mounted storage, starts no crop step.
            if (resultCode == RESULT_OK && hasSdcard()) {
                // This path must match the EXTRA_OUTPUT given in camera, or the crop step would
                // open a different file.
                File tempFile = new File(ImageLoader.getInstance().getDiskCache().getDirectory().getPath(), PHOTO_FILE_NAME);
                mUri = Uri.fromFile(tempFile);

                ConverSion(Uri.fromFile(tempFile));
            }
        } else if (requestCode == PHOTO_REQUEST_CUT && resultCode == RESULT_OK) {// 图片切割完成
            try {
                // The cropped JPEG is read back from mUri, where ConverSion told the crop activity
                // to write it. It is then shown, saved as a PNG temp file and uploaded. Any
                // exception along the way is logged and skips the upload.
                InputStream in = getContentResolver().openInputStream(mUri);
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                if (bitmap != null)
                    mHeadIcon.setImageBitmap(bitmap);

                file = CropUtil.makeTempFile(this, // 脚手架创建文件
                        bitmap,
                        FileNameGenerator.generator(System.currentTimeMillis() + "cuplive") + ".png");
                file_path = file.getAbsolutePath();
                resetLogo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 修改密码后返回则注销
        if (requestCode == 0x1010 && resultCode == AccountPwdActivity.MODIFY_PWD) {
            loginOut();
        }
    }

    // 第三方登陆模块 start
	/*
	 * 微信登陆
	 */
    private void wxAuth() {
        // Registers the app with the WeChat API, then sends an authorization request for the
        // snsapi_userinfo scope with a fixed state string.
        regToWx();

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "elvatia_app";
        wxApi.sendReq(req);
    }

    private void regToWx() {
        // Creates the API object and registers the app id again each time authorization starts.
        wxApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

    }

    /**
     * QQ授权登陆
     */
    private void qqAuth() {
        // A new instance is made on each tap. A session that is still valid is logged out first so
        // the user always goes through a fresh login, and the login result reaches BaseUiListener.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
        if (!mTencent.isSessionValid()) {
            mTencent.login(this, "all", new BaseUiListener());
        } else {
            mTencent.logout(this);
            mTencent.login(this, "all", new BaseUiListener());

        }
    }

    /**
     * 微博 授权 登陆
     */
    private void wbAuth() {
        // Builds the authorization info from the app key, redirect URL and requested scopes. The
        // handler is kept in mSsoHandler so onActivityResult can pass it the login result.
        AuthInfo mWeiboAuth = new AuthInfo(mContext, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mSsoHandler = new SsoHandler(this, mWeiboAuth);
        mSsoHandler.authorize(new AuthListener()); // 授权

    }

    /**
     * When the parsed token is valid, keeps it and asks the Weibo users/show API for the profile
     * of that uid; the reply reaches onSuccess, which starts the bind.
     */
    class AuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                weiboToken = mAccessToken.getToken();
                initParameter();
                mParams.put("access_token", mAccessToken.getToken());
                mParams.put("uid", mAccessToken.getUid());
                sendGetRequest("https://api.weibo.com/2/users/show.json", "https://api.weibo.com/2/users/show.json", mParams,
                        getAsyncClient(), "");
            } else {
                values.getString("code");
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Receives the QQ profile fetched after login. It binds with the open id and token that
     * BaseUiListener stored, plus the nickname from the profile.
     */
    private class BasedUiListener implements IUiListener {

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object response) {
            JSONObject json = (JSONObject) response;
            try {
                qqLogo = json.optString("figureurl_qq_1");
                thirdBind(qqId, qqToken, BIND_QQ, json.optString("nickname"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Parses the QQ login reply and sets its token, expiry and open id on the Tencent instance so
     * UserInfo can authenticate. It then requests the profile, which BasedUiListener handles. If
     * access_token, expires_in or openid is missing, getString throws and the error is only
     * logged, so no bind happens.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object response) {
            JSONObject object;
            try {
                object = new JSONObject(response.toString());
                if (object != null) {
                    // optString gives an empty string when openid is absent, but the getString
                    // call for the same key below throws in that case, so qqId is used only when
                    // all the keys are present.
                    qqId = object.optString("openid");
                    qqToken = object.getString("access_token");
                    String expires_in = object.getString("expires_in");
                    String openId = object.getString("openid");

                    mTencent.setAccessToken(qqToken, expires_in);
                    mTencent.setOpenId(openId);

                    UserInfo info = new UserInfo(mContext, mTencent.getQQToken());
                    info.getUserInfo(new BasedUiListener());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    // 第三方登陆模块 end

}
