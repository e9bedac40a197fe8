/*
 * The forget-password screen's side of the presenter; finishPage and onResetSuccess do nothing
 * unless overridden.
 */
package forgetpwd;

import com.evdanix.tool_core.base.BaseView;

public interface ForgetPwdView extends BaseView {
    /** The phone number, digits only. */
    String getPhone();

    void onCodeSent(String phone, int type);

    void onError();

    default void finishPage() {}

    default void onResetSuccess() {}
}
