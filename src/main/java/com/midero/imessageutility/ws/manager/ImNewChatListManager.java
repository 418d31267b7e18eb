/*
 * Loads the list of buddies with new messages and fetches fresh user info for any whose locally
 * stored profile is out of date. Both results are relayed to one listener on the main thread. The
 * shared instance keeps one lazily created, reused model per request, plus a main-looper Handler,
 * and getInstance replaces the listener each time. A buddy-list success first compares each
 * entry's profile version against the local database and requests info for the stale ones. It then
 * signals success without passing the list, and the user info results arrive later through their
 * own relay.
 */
package com.midero.imessageutility.ws.manager;

import android.os.Handler;
import android.os.Looper;

import com.midero.imessageutility.database.ImDBManager;
import com.midero.imessageutility.define.ImLibConfig;
import com.midero.imessageutility.ws.define.ImDefine;
import com.midero.imessageutility.ws.model.ImGetNewMsgBuddyModel;
import com.midero.imessageutility.ws.model.ImGetUsersInfoModel;
import com.midero.imessageutility.ws.model.entities.ImNewMsgBuddyEntity;
import com.midero.imessageutility.ws.model.entities.ImUsersInfoEntity;

import java.util.ArrayList;

public class ImNewChatListManager {
    private static ImNewChatListManager m_Instance;
    private static Handler m_handler;

    private NewChatListListener m_Listener = null;
    private ImGetNewMsgBuddyModel m_GetNewMsgBuddy = null;
    private ImGetUsersInfoModel m_GetUsersInfo = null;

    ImGetNewMsgBuddyModel.GetNewMsgBuddyCallBack m_GetNewMsgBuddyCallBack = new ImGetNewMsgBuddyModel.GetNewMsgBuddyCallBack() {
        // Service errors and SDK errors from the buddy fetch both go through sendError, so the
        // listener sees them the same way.
        @Override
        public void onGetNewMsgBuddyError(String strError, String strDesc) {
            sendError(strError, strDesc);
        }

        @Override
        public void onGetNewMsgBuddySuccess(String strCode, String strMsg, final ArrayList<ImNewMsgBuddyEntity> mNewMsgBuddyList) {
            // This database check and the follow-up request run on the thread the model calls back
            // on, before anything is posted to the main thread.
            ArrayList<ImUsersInfoEntity> needUpdateList = checkUserProfileVersionByLastMessage(mNewMsgBuddyList);
            // For example, three buddies of which one has a stale profile yield a one-element list
            // and one user info request. An empty or null buddy list yields none.
            if (needUpdateList.size() > 0) {
                // A user info request still pending from an earlier buddy refresh is cancelled
                // before the new one is made.
                getUsersInfoModel().cancelRequest();
                getUsersInfoModel().requestUsersInfo(needUpdateList, ImDefine.USER_INFO_HAVE_IMAGE);
            }
            // Success is posted even when a user info request has just started, so the listener
            // hears of it before those results arrive. The buddy list itself is not passed on.
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    if (m_Listener != null) {
                        m_Listener.onGetNewMsgBuddySuccess();
                    }
                }
            });
        }

        @Override
        public void onAuthorizeFailed(final String strError, final String strDesc) {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    if (m_Listener != null) {
                        m_Listener.onAuthorizeFailed(strError, strDesc);
                    }
                }
            });
        }

        @Override
        public void onSdkError(final String strError, final String strDesc) {
            sendError(strError, strDesc);
        }
    };

    ImGetUsersInfoModel.GetUsersInfoCallBack m_GetUsersInfoCallBack = new ImGetUsersInfoModel.GetUsersInfoCallBack() {
        @Override
        public void onGetUsersInfoError(final String strError, final String strDesc) {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    if (m_Listener != null) {
                        m_Listener.onGetUserInfoError(strError, strDesc);
                    }
                }
            });
        }

        @Override
        public void onGetUsersInfoSuccess(String strCode, String strMsg, final ArrayList<ImUsersInfoEntity> alUsersInfoList) {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    if (m_Listener != null) {
                        m_Listener.onGetUserInfoSuccess(alUsersInfoList);
                    }
                }
            });
        }

        @Override
        public void onAuthorizeFailed(final String strError, final String strDesc) {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    if (m_Listener != null) {
                        m_Listener.onAuthorizeFailed(strError, strDesc);
                    }
                }
            });
        }

        @Override
        public void onSdkError(final String strError, final String strDesc) {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    if (m_Listener != null) {
                        m_Listener.onGetUserInfoError(strError, strDesc);
                    }
                }
            });
        }
    };

    /**
     * Builds the list of users whose stored profile needs refreshing. A non-null entity from
     * checkUserProfileVersion, given the buddy's SayPhone and ProfileVer, marks one such user.
     */
    private ArrayList<ImUsersInfoEntity> checkUserProfileVersionByLastMessage(ArrayList<ImNewMsgBuddyEntity> mNewMsgBuddyList) {
        ArrayList<ImUsersInfoEntity> needUpdateArray = new ArrayList<>();
        // A null buddy list returns an empty list, which the caller treats as nothing to update.
        if (mNewMsgBuddyList == null) {
            return needUpdateArray;
        }
        for (ImNewMsgBuddyEntity item : mNewMsgBuddyList) {
            ImUsersInfoEntity usersInfo = ImDBManager.getApi(ImLibConfig.getContext()).checkUserProfileVersion(item.SayPhone, item.ProfileVer);
            if (usersInfo != null) {
                needUpdateArray.add(usersInfo);
            }
        }
        return needUpdateArray;
    }

    public static ImNewChatListManager getInstance(NewChatListListener listener) {
        if (m_Instance == null) {
            m_Instance = new ImNewChatListManager();
        }
        if (m_handler == null) {
            m_handler = new Handler(Looper.getMainLooper());
        }
        m_Instance.setManagerCallBack(listener);
        return m_Instance;
    }

    private void setManagerCallBack(NewChatListListener listener) {
        this.m_Listener = listener;
    }

    private ImGetNewMsgBuddyModel getNewMsgBuddyModel() {
        if (m_GetNewMsgBuddy == null) {
            m_GetNewMsgBuddy = new ImGetNewMsgBuddyModel(m_GetNewMsgBuddyCallBack);
        }
        // The callback is reassigned on each access so the reused model reports to this manager's
        // relay.
        m_GetNewMsgBuddy.setCallBack(m_GetNewMsgBuddyCallBack);
        return m_GetNewMsgBuddy;
    }

    private ImGetUsersInfoModel getUsersInfoModel() {
        if (m_GetUsersInfo == null) {
            m_GetUsersInfo = new ImGetUsersInfoModel(m_GetUsersInfoCallBack);
        }
        m_GetUsersInfo.setCallBack(m_GetUsersInfoCallBack);
        return m_GetUsersInfo;
    }

    /**
     * Shared by both buddy error paths. It posts to the main thread and checks the listener only
     * when the Runnable runs.
     */
    private void sendError(final String strError, final String strDesc) {
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                if (m_Listener != null) {
                    m_Listener.onGetNewMsgBuddyError(strError, strDesc);
                }
            }
        });
    }

    public void sendGetNewMsgBuddy() {
        // A null group-type filter is passed, and any request still pending on the shared model is
        // cancelled first.
        getNewMsgBuddyModel().cancelRequest();
        getNewMsgBuddyModel().requestNewMsgBuddy(null);
    }

    public void sendGetNewMsgBuddyByGroupType(ArrayList<String> arrayGroupType) {
        getNewMsgBuddyModel().cancelRequest();
        // Same as sendGetNewMsgBuddy, but with the caller's group types as the filter.
        getNewMsgBuddyModel().requestNewMsgBuddy(arrayGroupType);
    }

    public interface NewChatListListener {

        void onGetNewMsgBuddyError(String strError, String strDesc);

        void onGetNewMsgBuddySuccess();

        void onGetUserInfoError(String strError, String strDesc);

        void onGetUserInfoSuccess(ArrayList<ImUsersInfoEntity> alUsersInfoList);

        void onAuthorizeFailed(String strError, String strDesc);
    }
}
