package app.constants;

import account.AccountBase;
import account.AccountInfo;
import app.accountinfo.AccountInfoResult;
import message.MessageData;
import app.push.PushMessage;
import app.send.SendMessageResult;
import users.UsersResponse;

/**
 * Callbacks for the instant messaging requests. ImClient delivers them through a handler on the
 * main looper, so each runs on the main thread. The numbers in the comments match the message
 * codes that handler dispatches on.
 */
public interface ImListener {

    /**
     * 1000.Login Success
     *
     * @param result The result object.
     */
    void onLoginResult(AccountBase result);

    /**
     * 2000.Login Error
     *
     * @param iErrorCode   Error code, return from server.
     * @param sErrorMessage Error message, return from server.
     */
    void onLoginError(String iErrorCode, String sErrorMessage);

    /**
     * 1003 Logout Success
     */
    void onLogoutSuccess();

    /**
     * 2003Logout Error
     *
     * @param iErrorCode   Error code, return from server.
     * @param sErrorMessage Error message, return from server.
     */

    void onLogoutError(String iErrorCode, String sErrorMessage);

    /**
     * 1004 Validate Success
     *
     * @param result The result object.
     */

    void onValidateResult(AccountInfo result);

    /**
     * 2004 Validate Error
     *
     * @param iErrorCode   Error code, return from server.
     * @param sErrorMessage Error message, return from server.
     */

    void onValidateError(String iErrorCode, String sErrorMessage);

    /**
     * 1002Send Message Success
     *
     * @param result The result object.
     */

    void onSendMessageResult(SendMessageResult result);

    /**
     * 2002Send Message Error
     *
     * @param postValue The result object.
     */

    void onSendMessageError(SendMessageResult postValue);

    /**
     * 1005Get messages success
     *
     * @param result The result object.
     */

    void onGetMessagesResult(MessageData result);

    /**
     * 2005 Get messages error
     *
     * @param iErrorCode   Error code, return from server.
     * @param sErrorMessage Error message, return from server.
     * @param nextToken     The next message token.
     */

      void onGetMessagesError(String iErrorCode, String sErrorMessage, String nextToken);
      /** 1006 */
      void onGetGroupResult(PushMessage newPushID);

    /** 1007 */
    void onUserInfoUpdated(UsersResponse result);
      /** 2007 */
      void onUserInfoError(String iErrorCode, String sErrorMessage);

      /** 1008 */
      void onGetAccountInfoResult(AccountInfoResult result);
      /** 1009 */
      void onGetGroupInfoResult(PushMessage newPushID);
      /** 1010 */
      void onSetSessionResult(AccountInfoResult result);

}
