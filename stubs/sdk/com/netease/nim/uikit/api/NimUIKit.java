/**
 * Stand-in for the NetEase UIKit's NimUIKit (the real UIKit is not available here): keeps the
 * logged-in account and the P2P session customization, and records started sessions in the
 * recent contacts, read (as the chat screen it opens would read them). The real UIKit opens a
 * chat screen; no chat UI is rebuilt here.
 */
package com.netease.nim.uikit.api;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.api.model.team.TeamDataChangedObserver;
import com.netease.nim.uikit.api.model.team.TeamMemberDataChangedObserver;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NimUIKit {

    private static final TeamChangedObservable teamChangedObservable = new TeamChangedObservable();
    private static String account;
    private static SessionCustomization commonP2PSessionCustomization;

    private NimUIKit() {
    }

    public static void loginSuccess(String account) {
        NimUIKit.account = account;
    }

    public static void logout() {
        account = null;
    }

    public static void setCommonP2PSessionCustomization(SessionCustomization customization) {
        commonP2PSessionCustomization = customization;
    }

    public static void startP2PSession(Context context, String account) {
        record(account, SessionTypeEnum.P2P);
    }

    public static void startTeamSession(Context context, String teamId) {
        record(teamId, SessionTypeEnum.Team);
    }

    public static TeamChangedObservable getTeamChangedObservable() {
        return teamChangedObservable;
    }

    private static void record(String contactId, SessionTypeEnum type) {
        if (!TextUtils.isEmpty(contactId)) {
            NIMClient.getService(MsgService.class).record(contactId, type);
        }
    }

    /** Keeps the team observers; the stand-in has no teams, so they are never called. */
    public static final class TeamChangedObservable {
        private final List<TeamDataChangedObserver> teamObservers = new CopyOnWriteArrayList<>();
        private final List<TeamMemberDataChangedObserver> memberObservers = new CopyOnWriteArrayList<>();

        private TeamChangedObservable() {
        }

        public void registerTeamDataChangedObserver(TeamDataChangedObserver observer, boolean register) {
            if (!register) {
                teamObservers.remove(observer);
            } else if (observer != null && !teamObservers.contains(observer)) {
                teamObservers.add(observer);
            }
        }

        public void registerTeamMemberDataChangedObserver(TeamMemberDataChangedObserver observer, boolean register) {
            if (!register) {
                memberObservers.remove(observer);
            } else if (observer != null && !memberObservers.contains(observer)) {
                memberObservers.add(observer);
            }
        }
    }
}
