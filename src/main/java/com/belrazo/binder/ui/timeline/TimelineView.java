/*
 * Callbacks the timeline screen exposes. Through them it receives lists of user boards to set, add
 * or remove, and single boards to open or to configure. It also receives a leave confirmation to
 * ask for, team categories, a connection status, and requests to open subscriptions or to reload.
 */
package com.belrazo.binder.ui.timeline;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.TeamCategory;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.List;

/**
 * The timeline list the presenter drives.
 */
public interface TimelineView extends BaseView {
    void setListItems(List<UserBoard> list);

    void setBinders(List<UserBoard> users);

    void addBinders(List<UserBoard> items);

    void removeBinders(List<UserBoard> items);

    void showBinder(UserBoard item);

    void showSettings(UserBoard item);

    void confirmLeaveMessage(InviteesVO vo);

    void showCategories(List<TeamCategory> list);

    void showConnectionStatus(int status);

    void openSubscriptionList();

    void reloadData();
}
