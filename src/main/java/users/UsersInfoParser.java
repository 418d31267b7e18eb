/*
 * Turns a JSON response into a UsersResponse. A null response gives a default carrying the app id
 * as code and an unknown-error message. Otherwise fillBase copies the shared fields, the message
 * becomes the server error text (joined with the reason when one is present), and the "Users"
 * array is parsed into SingleUsersInfo entries.
 */
package users;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.util.ArrayList;

import melreRen.tools.StringCloudMessage.response.UsersInfo.SingleUsersInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import app.constants.ImUtils;

import app.base.BaseAccountHelper;

public class UsersInfoParser extends BaseAccountHelper {

	/**
	 * 建立預設的資訊
	 */
	public static UsersResponse createDefault( Context context ) {
		final UsersResponse empty = new UsersResponse();

		empty.setCode(ImUtils.APP_ID);
		empty.setMessage(ImUtils.getUnknownErrorText(context));

		return empty;
	}

	/**
	 * 由 JSON 建立使用者資訊回應，JSON 為 null 時回傳預設資訊
	 */
	public static UsersResponse fromJson(JSONObject response, Context context) {
		if( null == response ) {
			return createDefault(context);
		}

		final String server = ImUtils.getServerErrorText(context);

		UsersResponse responseInfo = new UsersResponse();
		// 以 BaseAccountHelper 的靜態方法填入共用欄位
		fillBase( response, responseInfo );


		String remind = responseInfo.getReason();
		if( false == TextUtils.isEmpty( remind ) )  {
			// Joined with a full-width comma: server text "A" and reason "B" give "A，B".
			remind = String.format("%s，%s", server, remind );
		} else {

			remind = server;
		}

		responseInfo.setMessage( remind );

		// parsing 使用者資訊
		responseInfo.users = parseUsers( response.optJSONArray("Users") );

		return responseInfo;
	}

	/**
	 * 解析使用者資訊陣列，略過非物件的元素
	 */
	private static ArrayList<SingleUsersInfo> parseUsers( JSONArray jsonArray ) {
		ArrayList<SingleUsersInfo> ret = new ArrayList<>();

		if( null != jsonArray ) {
			final int length = jsonArray.length();
			for (int i = 0; i < length; i++) {

				final SingleUsersInfo single = new SingleUsersInfo();

				JSONObject element = jsonArray.optJSONObject(i);
				// Non-object elements are skipped, so the list can be shorter than the array.
				if( null != element ) {

					// Missing "Account", "Nickname" or "ImgBase64" come back as empty strings, and
					// a missing "ProfileVer" as 0.
					single.m_strAccount = element.optString("Account");

					single.m_strNickname = element.optString("Nickname");

					String strBase64 = element.optString("ImgBase64");
					// An empty image string leaves m_byImgBase64 unset; malformed Base64 makes
					// Base64.decode throw IllegalArgumentException.
					if( !TextUtils.isEmpty( strBase64 ) ) {
						single.m_byImgBase64 = Base64.decode(strBase64, Base64.DEFAULT);
					}

					single.m_iProfileVer = element.optInt("ProfileVer");
					ret.add( single );
				}

			}
		}

		return ret;
	}
}
