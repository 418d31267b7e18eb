/*
 * Fetches chat messages, user info and extended profile data from the web service and relays each
 * result to one listener on the main thread. The single shared instance owns one model per request
 * type, each created on first use and reused, and a main-looper Handler. Every getInstance call
 * swaps in the given listener. SDK errors are folded into the error method of their request,
 * authorization failures from all three requests converge on onAuthorizeFailed, and success
 * results are passed on without the code and message strings.
 */
package com.midero.imessageutility.ws.manager;

import android.os.Handler;
import android.os.Looper;

import com.midero.imessageutility.ws.define.ImDefine;
import com.midero.imessageutility.ws.model.ImGetMsgModel;
import com.midero.imessageutility.ws.model.ImGetProfileExModel;
import com.midero.imessageutility.ws.model.ImGetUsersInfoModel;
import com.midero.imessageutility.ws.model.entities.ImMsgEntity;
import com.midero.imessageutility.ws.model.entities.ImProfileExEntity;
import com.midero.imessageutility.ws.model.entities.ImUsersInfoEntity;

import java.util.ArrayList;

public class ImMessageTalkManager {
    private static ImMessageTalkManager m_Instance;
    private static Handler m_handler;

    private MessageTalkListener m_Listener = null;
    private ImGetMsgModel m_GetMsg = null;
    private ImGetUsersInfoModel m_GetUsersInfo = null;
    private ImGetProfileExModel m_GetProfileEx = null;

    /**
     * Relay for message fetches. Like the others, it posts every report to the main thread and
     * reads m_Listener only when the Runnable runs, so the listener current at delivery receives
     * it.
     */
    ImGetMsgModel.GetMsgCallBack m_GetMsgCallBack = new ImGetMsgModel.GetMsgCallBack() {
        @Override
        public void onGetMsgError(final String strError, final String strDesc) {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    if (m_Listener != null) {
                        m_Listener.onGetMsgError(strError, strDesc);
                    }
                }
            });
        }

        @Override
        public void onGetMsgSuccess(String strCode, String strMsg, final ArrayList<ImMsgEntity> alMsgList, final int iDir) {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    if (m_Listener != null) {
                        m_Listener.onGetMsgSuccess(alMsgList, iDir);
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
                        m_Listener.onGetMsgError(strError, strDesc);
                    }
                }
            });
        }
    };

    /**
     * Relay for user info lookups. Both of its error paths end in onGetUserInfoError.
     */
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
     * Relay for extended profile fetches. Its success passes a single entity rather than a list.
     */
    ImGetProfileExModel.GetProfileExCallBack m_GetProfileExCallBack = new ImGetProfileExModel.GetProfileExCallBack() {
        @Override
        public void onGetProfileExError(final String strError, final String strDesc) {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    if (m_Listener != null) {
                        // Profile errors go to onGetProfileExError.
                        m_Listener.onGetProfileExError(strError, strDesc);
                    }
                }
            });
        }

        @Override
        public void onGetProfileExSuccess(String strCode, String strMsg, final ImProfileExEntity mProfileEx) {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    if (m_Listener != null) {
                        m_Listener.onGetProfileExSuccess(mProfileEx);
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
                        // SDK errors from the profile fetch are reported as profile errors.
                        m_Listener.onGetProfileExError(strError, strDesc);
                    }
                }
            });
        }
    };

    /**
     * Passing a different listener redirects the reports of requests already in flight, because
     * the relays read the field when they deliver.
     */
    public static ImMessageTalkManager getInstance(MessageTalkListener listener) {
        if (m_Instance == null) {
            m_Instance = new ImMessageTalkManager();
        }
        if (m_handler == null) {
            m_handler = new Handler(Looper.getMainLooper());
        }
        m_Instance.setManagerCallBack(listener);
        return m_Instance;
    }

    private void setManagerCallBack(MessageTalkListener listener) {
        this.m_Listener = listener;
    }

    private ImGetMsgModel getMsgModel() {
        if (m_GetMsg == null) {
            m_GetMsg = new ImGetMsgModel(m_GetMsgCallBack);
        }
        // Reapplied on every access, not only in the constructor, so the model reports to this
        // relay before each request is made.
        m_GetMsg.setCallBack(m_GetMsgCallBack);
        return m_GetMsg;
    }

    private ImGetUsersInfoModel getUsersInfoModel() {
        if (m_GetUsersInfo == null) {
            m_GetUsersInfo = new ImGetUsersInfoModel(m_GetUsersInfoCallBack);
        }
        m_GetUsersInfo.setCallBack(m_GetUsersInfoCallBack);
        return m_GetUsersInfo;
    }

    private ImGetProfileExModel getProfileExModel() {
        if (m_GetProfileEx == null) {
            m_GetProfileEx = new ImGetProfileExModel(m_GetProfileExCallBack);
        }
        m_GetProfileEx.setCallBack(m_GetProfileExCallBack);
        return m_GetProfileEx;
    }

    public void sendGetMsg(String strAccount, int iChatId, int iDir, int iMaxCount) {
        // No pending request is cancelled here, unlike the send methods of the other managers. The
        // model receives account, chat id, direction and maximum count as given.
        getMsgModel().requestMessages(strAccount, iChatId, iDir, iMaxCount);
    }

    public void sendGetUsersInfo(String strAccount) {
        // The user info request takes a list, so one entity with only Account filled is wrapped in
        // a one-element list. USER_INFO_HAVE_IMAGE is passed as the second argument.
        ImUsersInfoEntity usersInfoEntity = new ImUsersInfoEntity();
        usersInfoEntity.Account = strAccount;
        ArrayList<ImUsersInfoEntity> usersInfo = new ArrayList<>();
        usersInfo.add(usersInfoEntity);
        getUsersInfoModel().requestUsersInfo(usersInfo, ImDefine.USER_INFO_HAVE_IMAGE);
    }

    public void sendGetProfileEx(String strAccount) {
        // Like sendGetMsg, this does not cancel an earlier profile request on the shared model.
        getProfileExModel().requestProfileEx(strAccount);
    }

    /**
     * Implemented by the caller. Every method is invoked on the main thread through the shared
     * Handler.
     */
    public interface MessageTalkListener {

        void onGetMsgError(String strError, String strDesc);

        void onGetMsgSuccess(ArrayList<ImMsgEntity> mMsgList, int iNextSn);

        void onGetUserInfoError(String strError, String strDesc);

        void onGetUserInfoSuccess(ArrayList<ImUsersInfoEntity> alUsersInfoList);

        void onGetProfileExError(String strError, String strDesc);

        void onGetProfileExSuccess(ImProfileExEntity mProfileEx);

        void onAuthorizeFailed(String strError, String strDesc);
    }
}
