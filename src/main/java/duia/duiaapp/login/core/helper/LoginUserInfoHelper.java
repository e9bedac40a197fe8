/*
 * Stores the logged-in user as JSON in preferences and answers questions about it. Each getter
 * re-reads and parses the stored JSON through getUserInfo, so nothing is cached and a save or
 * clear is seen by the next call; being logged in just means the token is non-empty. getUserSid
 * refreshes the student number from the back end and writes it into the stored user.
 */
package duia.duiaapp.login.core.helper;

import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.evdanix.tool_core.net.AppApi;
import com.evdanix.tool_core.net.BaseModel;
import com.evdanix.tool_core.net.BaseObserver;
import com.evdanix.tool_core.net.RxSchedulers;
import com.evdanix.tool_core.net.ServiceGenerator;
import com.evdanix.tool_core.net.SidBean;
import com.google.gson.Gson;

import duia.duiaapp.login.core.model.UserInfoEntity;

/** The logged-in user, kept as Gson JSON in SPUtils("login_user") under "user". */
public class LoginUserInfoHelper {
    /**
     * Receives the fresh student number, or on failure the stored one, which may be null.
     */
    public interface SidCallback {
        void onSid(String sid);
    }

    private static final LoginUserInfoHelper INSTANCE = new LoginUserInfoHelper();
    private final Gson gson = new Gson();

    public static LoginUserInfoHelper getInstance() {
        return INSTANCE;
    }

    /** Never null: an empty entity when logged out. */
    public UserInfoEntity getUserInfo() {
        String json = SPUtils.getInstance("login_user").getString("user", "");
        // No entry gives a blank entity with null strings and id 0, so getToken is null and
        // isLogin false.
        return TextUtils.isEmpty(json) ? new UserInfoEntity() : gson.fromJson(json, UserInfoEntity.class);
    }

    public void saveUserInfo(UserInfoEntity user) {
        // Overwrites the whole stored user; null fields are left out of the JSON by Gson's
        // defaults.
        SPUtils.getInstance("login_user").put("user", gson.toJson(user));
    }

    public void clear() {
        SPUtils.getInstance("login_user").remove("user");
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(getToken());
    }

    public String getToken() {
        return getUserInfo().getToken();
    }

    public int getUserId() {
        return getUserInfo().getId();
    }

    public String getUserPic() {
        return getUserInfo().getPicUrl();
    }

    public String getUserName() {
        return getUserInfo().getUsername();
    }

    public String getSid() {
        return getUserInfo().getSid();
    }

    /** Asks the back end for the student number and keeps it; the stored one when the call fails. */
    public void getUserSid(SidCallback cb) {
        ServiceGenerator.INSTANCE.getService(AppApi.class).getSid()
                .compose(RxSchedulers.INSTANCE.<SidBean>compose())
                .subscribe(new BaseObserver<SidBean>() {
                    @Override
                    public void onSuccess(SidBean t) {
                        UserInfoEntity user = getUserInfo();
                        // Saving only while logged in keeps a blank user from being written after
                        // a logout.
                        if (isLogin()) {
                            user.setSid(t.getSid());
                            saveUserInfo(user);
                        }
                        cb.onSid(t.getSid());
                    }

                    @Override
                    public void onException(BaseModel<?> model) {
                        // After the base handling the caller still gets an answer: the stored
                        // number.
                        super.onException(model);
                        cb.onSid(getSid());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        cb.onSid(getSid());
                    }
                });
    }
}
