/*
 * Keeps one shared current UserEntity. It is null until a setter runs, and the no-argument setUser
 * replaces it with a new blank entity.
 */
package com.elvatia.app.common;

import com.elvatia.app.data.UserEntity;

public class UserUtil {

    private static UserUtil instance;


    public static UserUtil getInstance() {

        if (instance == null) {
            instance = new UserUtil();
        }
        return instance;

    }

    private UserEntity user;

    public void setUser() {

        user = new UserEntity();
    }

    public void setUser(UserEntity user) {

        this.user = user;
    }


    public UserEntity getUser() {

        return user;
    }


}
