/*
 * Plain holder whose openid and nickname go into the login request's JSON; a null field leaves its
 * key out, because JSONObject.put drops null values.
 */
package com.velritec.bean;

/**
 * The channel account that FGSDKApi.login sends to the game server.
 */
public class LoginBean {

    private String openid;
    private String nickname;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
