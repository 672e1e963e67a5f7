package com.elvatia.app.common;

public class ThirdUtil {

    /**
     * Holds the third-party identity (QQ, Weibo, WeChat) between authorization and registration
     * for the whole process.
     */
    private static ThirdUtil instance;

    public static ThirdUtil getInstance() {

        // Created on first use and kept for the life of the process. Fields stay set until they
        // are overwritten.
        if (instance == null) {
            instance = new ThirdUtil();
        }
        return instance;

    }

    /**
     * The fields are public and can also be set through the setters below, which only assign.
     */
    public String openId;

    public String accessToken;

    /**
     * "QZone", "SinaWeibo" or "Wechat".
     */
    public String service;

    public String nickName;

    public String logo;

    public void setOpenId(String openId) {

        this.openId = openId;
    }

    public void setAccessToken(String accessToken) {

        this.accessToken = accessToken;
    }

    public void setService(String service) {

        this.service = service;
    }

    public void setNickName(String nickName) {

        this.nickName = nickName;
    }

    public void setLogo(String logo) {

        this.logo = logo;
    }

}
