/*
 * Maps server request paths to full URLs and to the entity objects that parse their responses, for
 * the BaseHttpRes request code. One lazily created instance holds the path strings. Each path also
 * serves as the request type: getUrl prepends EsBaseApp.BASE_URL to it, and getPaser switches on
 * the same string to build a new parser entity. A new endpoint needs its path declared here and,
 * for its response to be parsed, a matching case in getPaser.
 */
package com.elvatia.app.common;

import com.apple.common.BaseEntity;
import com.apple.common.BaseHttpRes;
import com.elvatia.app.activity.EsBaseApp;
import com.elvatia.app.data.DisDetailEntity;
import com.elvatia.app.data.DisEntity;
import com.elvatia.app.data.DisTagEntity;
import com.elvatia.app.data.EmptySubEntity;
import com.elvatia.app.data.FavoriteEntity;
import com.elvatia.app.data.FollowEntity;
import com.elvatia.app.data.ForgetSmsEntity;
import com.elvatia.app.data.InitEntity;
import com.elvatia.app.data.LiveEntity;
import com.elvatia.app.data.MobileBindEntity;
import com.elvatia.app.data.NewsEntity;
import com.elvatia.app.data.ResetLogoEntity;
import com.elvatia.app.data.SearchEntity;
import com.elvatia.app.data.SearchMoreEntity;
import com.elvatia.app.data.StatusEntity;
import com.elvatia.app.data.SubEntity;
import com.elvatia.app.data.ThirdBindEntity;
import com.elvatia.app.data.UserEntity;
import com.elvatia.app.data.UserFollowEntity;
import com.elvatia.app.data.VideoDetailEntity;
import com.elvatia.app.data.WechatEntity;
import com.elvatia.app.data.WechatInfoEntity;
import com.elvatia.app.data.WeiboEntity;

/**
 * 请求UrlPaser
 */
public class EsRes extends BaseHttpRes {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static EsRes instance;

    private EsRes() {

    }

    public static EsRes getInstance() {
        if (instance == null) {
            instance = new EsRes();
        }
        return instance;
    }

    /**
     * These fields are final and initialized with literals, which makes them constant expressions
     * that getPaser can use as case labels. They must stay final with literal values, and no two
     * may be equal, or the switch will not compile.
     */
    public final String REQ_POST_LOGIN = "/user/login";//登录
    public final String REQ_GET_SCHEDULE = "/schedule";//直播列表
    public final String REQ_GET_LOGIN_OUT = "/user/logout";//登出
    public final String REQ_POST_SMS_SEND = "/user/sms:send";//手机验证码
    public final String REQ_POST_SMS_CHECK = "/user/sms:check";//手机校验
    public final String REQ_POST_MOBILE_REGISTER = "/user/mobile:register";//手机注册
    public final String REQ_POST_THIRD_REGISTER = "/user/third:register";//第三方注册
    public final String REQ_POST_THIRD_CHECK = "/user/third:check";//第三方校验
    public final String REQ_POST_THIRD_BIND = "/user/third:bind";//第三方绑定
    public final String REQ_POST_THIRD_UNBIND = "/user/third:unbind";//第三方解绑
    public final String REQ_POST_MOBILE_BIND = "/user/mobile:bind";//第三方绑定手机
    public final String REQ_POST_MOBILE_MODIFY = "/user/mobile:modify:bind";//第三方绑定手机-变更手机
    public final String REQ_POST_RESET_SMS_SEND = "/user/reset:sms:send";//重置修改密码手机短信
    public final String REQ_POST_RESET_SMS_CHECK = "/user/reset:sms:check";//重置修改密码校验短信
    public final String REQ_POST_RESET_PWD = "/user/reset:password";//重置密码
    public final String REQ_POST_RESET_LOGO = "/user/reset:logo";//重置头像
    public final String REQ_POST_FORGET_SMS = "/user/forget:password:sms";//忘记密码手机短信

    public final String REQ_POST_FORGET_PWD = "/user/forget:password";//忘记密码
    public final String REQ_POST_USER_INFO = "/user/token:userinfo";//获取用户信息
    public final String REQ_POST_FOLLOW_SUBMIT = "/userfollow/submit";//关注主播
    public final String REQ_POST_FOLLOW_LIST = "/userfollow/list";//关注列表
    public final String REQ_POST_FOLLOW_REMOVE = "/userfollow/remove";//取消关注主播
    public final String REQ_POST_FOLLOW_ME = "/userfollow/me";//我的关注
    public final String REQ_POST_FAVORITE_SUBMIT = "/userfavorite/submit";//新增视频喜欢
    public final String REQ_POST_FAVORITE_LIST = "/userfavorite/list";//视频喜欢用户列表
    public final String REQ_POST_FAVORITE_REMOVE = "/userfavorite/remove";//取消视频喜欢
    public final String REQ_POST_FAVORITE_ME = "/userfavorite/me";//我的喜欢视频列表
    public final String REQ_GET_DISCOVERY_SEARCH = "/discovery:search";//搜索视频
    public final String REQ_POST_THIRD_PERFECT = "/user/trial:third:perfect";//直接登录后完善第三方信息
    public final String REQ_POST_MOBILE_PERFECT = "/user/trial:mobile:perfect";//直接登录后完善绑定手机信息
    /**
     * These three hold absolute third-party URLs, not paths relative to BASE_URL; getPaser still
     * keys their parsers by the same strings.
     */
    public final String WX_GET_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token"; //微信登录获取token
    public final String WX_GET_INFO = "https://api.weixin.qq.com/sns/userinfo";//微信登录获取个人信息

    public final String SINA_GET_INFO = "https://api.weibo.com/2/users/show.json";//微博登录获取个人信息

    //*******************************************************************************
    public final String REQ_GET_SEARCH_MORE = "/discovery:searchMore";//查看更多
    public final String REQ_GET_DISCOVERY_TAG = "/discovery:tags";//发现模块 標簽
    public final String REQ_GET_DISCOVERY = "/discovery";//发现模块 按標簽查詢
    public final String REQ_GET_INIT = "/app:init";//APP启动初始化

    public final String REQ_GET_VIDEO_LIST = "/video:list";//视频列表
    public final String REQ_GET_VIDEO_USERFOLLOW = "/video:userfollow:list";//已关注主播视频列表
    public final String REQ_POST_USER_TRIAL = "/user/trial:account";//体验账号
    public final String REQ_GET_RECOMMEND_FOLLOW = "/video:recommendFollow";//系统推荐主播
    public final String REQ_GET_DISCOVERY_DETAIL = "/discovery:detail";//发现模块 详情
    public final String REQ_POST_VIDEO_DETAIL = "/video:detail";//视频详情


    /**
     * Builds the request address by plain concatenation, e.g. REQ_GET_INIT gives BASE_URL +
     * "/app:init", so the base URL must not end with a slash if doubled slashes are to be avoided.
     */
    @Override
    public String getUrl(String reqType) {
        return EsBaseApp.BASE_URL + reqType;
    }

    /**
     * Places divide_value in front of the full URL: with divide_value "x" and REQ_GET_INIT the
     * result is "x" + BASE_URL + "/app:init". A null reqType throws NullPointerException at the
     * String switch.
     */
    @Override
    public String getUrl(String reqType, String divide_value) {

        switch (reqType) {

        }

        return divide_value + getUrl(reqType);
    }

    /**
     * Substitutes value1 into a format pattern, e.g. "/a/%s" with "7" gives "/a/7". Extra
     * arguments are ignored when the pattern has no specifier, and a pattern with two specifiers
     * throws MissingFormatArgumentException.
     */
    public static String getFormatUrl(String url, String value1) {

        return String.format(url, value1);

    }

    /**
     * Maps a request path to a fresh entity that parses its response. Several paths share one
     * type. Any reqType not listed returns null, so callers must handle null.
     */
    @Override
    public BaseEntity getPaser(String reqType) {

        BaseEntity paser = null;

        // A null reqType throws NullPointerException here, because Java's switch on a String calls
        // hashCode on it.
        switch (reqType) {

            // UserEntity parses login and trial-account responses. The same type also serves
            // mobile and third-party registration, third-party check, user info and both perfect
            // endpoints.
            case REQ_POST_LOGIN:
            case REQ_POST_USER_TRIAL:
                paser = new UserEntity();
                break;
            case REQ_GET_SCHEDULE:
                paser = new LiveEntity();
                break;
            // StatusEntity is shared by logout, the SMS send and check steps, third-party unbind,
            // the reset and forget-password steps, and favorite submit and remove.
            case REQ_GET_LOGIN_OUT:
            case REQ_POST_SMS_SEND:
            case REQ_POST_SMS_CHECK:
                paser = new StatusEntity();
                break;
            case REQ_POST_MOBILE_REGISTER:
            case REQ_POST_THIRD_REGISTER:
            case REQ_POST_THIRD_CHECK:
                paser = new UserEntity();
                break;
            case REQ_POST_THIRD_BIND:
                paser = new ThirdBindEntity();
                break;
            case REQ_POST_THIRD_UNBIND:
                paser = new StatusEntity();
                break;
            case REQ_POST_MOBILE_BIND:
            case REQ_POST_MOBILE_MODIFY:
                paser = new MobileBindEntity();
                break;
            case REQ_POST_RESET_SMS_SEND:
            case REQ_POST_RESET_SMS_CHECK:
            case REQ_POST_RESET_PWD:
            case REQ_POST_FORGET_PWD:
                paser = new StatusEntity();
                break;
            case REQ_POST_RESET_LOGO:
                paser = new ResetLogoEntity();
                break;
            case REQ_GET_DISCOVERY_TAG:
                paser = new DisTagEntity();
                break;
            case REQ_GET_DISCOVERY:
                paser = new DisEntity();
                break;
            case REQ_POST_FORGET_SMS:
                paser = new ForgetSmsEntity();
                break;
            case REQ_GET_INIT:
                paser = new InitEntity();
                break;
            case REQ_POST_USER_INFO:
                paser = new UserEntity();
                break;
            case REQ_POST_FOLLOW_SUBMIT:
            case REQ_POST_FOLLOW_REMOVE:
                paser = new UserFollowEntity();
                break;
            case REQ_POST_FOLLOW_ME:
            case REQ_POST_FOLLOW_LIST:
                paser = new FollowEntity();
                break;
            case REQ_POST_FAVORITE_LIST:
            case REQ_POST_FAVORITE_ME:
                paser = new FavoriteEntity();
                break;
            case REQ_POST_FAVORITE_SUBMIT:
            case REQ_POST_FAVORITE_REMOVE:
                paser = new StatusEntity();
                break;
            case REQ_GET_VIDEO_LIST:
                paser = new NewsEntity();
                break;
            case REQ_GET_VIDEO_USERFOLLOW:
                paser = new SubEntity();
                break;
            case REQ_GET_DISCOVERY_SEARCH:
                paser = new SearchEntity();
                break;
            // The WeChat token and user-info responses each have their own entity, matched by the
            // full URL string.
            case WX_GET_TOKEN:
                paser = new WechatEntity();
                break;
            case WX_GET_INFO:
                paser = new WechatInfoEntity();
                break;
            case REQ_GET_RECOMMEND_FOLLOW:
                paser = new EmptySubEntity();
                break;
            case REQ_POST_THIRD_PERFECT:
            case REQ_POST_MOBILE_PERFECT:
                paser = new UserEntity();
                break;
            case REQ_GET_DISCOVERY_DETAIL:
                paser = new DisDetailEntity();
                break;
            case REQ_GET_SEARCH_MORE:
                paser = new SearchMoreEntity();
                break;
            case REQ_POST_VIDEO_DETAIL:
                paser = new VideoDetailEntity();
                break;
            // The Weibo user-info response is matched by its absolute URL, like the WeChat cases.
            case SINA_GET_INFO:
                paser = new WeiboEntity();
                break;

        }
        return paser;
    }


}
