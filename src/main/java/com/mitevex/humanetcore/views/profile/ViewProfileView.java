/*
 * Declares the profile screen callback that receives a UserInfo to display.
 */
package com.mitevex.humanetcore.views.profile;

import com.mitevex.humanetcore.model.UserInfo;
import com.mitevex.humanetcore.views.BaseView;

public interface ViewProfileView extends BaseView {
    void showUser(UserInfo user);
}
