/*
 * A Serializable user bean filled by Gson, both from back-end answers and from the stored JSON,
 * and sent in intents as the "userInfo" extra; a new one has null strings and id 0, which
 * LoginUserInfoHelper returns when logged out.
 */
package duia.duiaapp.login.core.model;

import java.io.Serializable;

/** The logged-in user as the back end sends it. */
public class UserInfoEntity implements Serializable {
    private int id;
    private String mobile;
    private String username;
    private String picUrl;
    /**
     * A non-empty token is what counts as logged in.
     */
    private String token;
    private String sid;

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getMobile() { return mobile; }

    public void setMobile(String mobile) { this.mobile = mobile; }

    public String getUsername() { return username; }

    public void setUsername(String username) { this.username = username; }

    public String getPicUrl() { return picUrl; }

    public void setPicUrl(String picUrl) { this.picUrl = picUrl; }

    public String getToken() { return token; }

    public void setToken(String token) { this.token = token; }

    public String getSid() { return sid; }

    public void setSid(String sid) { this.sid = sid; }
}
