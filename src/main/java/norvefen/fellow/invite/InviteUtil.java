/*
 * Sends one invite-related request to the company server, using the cID, token and base URL stored
 * in SessionData. id selects the endpoint: 0 requests an SMS invite code and 2 sends email, both
 * passing mobile as "users"; 1 reports SMS failures, passing mobile as "hphones". The response
 * text is parsed into a JSONObject. The result is null when id is not 0 to 2 or when any step
 * throws, because the exception is caught and only its stack trace is printed.
 */
package norvefen.fellow.invite;

import android.content.Context;

import norvefen.data.NetData;
import norvefen.data.SessionData;
import norvefen.util.ServerConnector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InviteUtil {

	public static JSONObject Connector_JSON(Context context, String mobile, String smsList, String ok, String http, int id) {

		JSONObject jsonResult = null;
		try {
			SessionData mSession = new SessionData(context);

			final String token = mSession.getToken();
			final String mCompanyID = mSession.getCompanyID();
			final String companyURL = mSession.getCompanyURL();

			List<Object> params = new ArrayList<Object>();

			String server_res;
			switch(id) {
				case 0:
					// 서버에서 휴대폰접속 코드를 로딩하는 부분
					ServerConnector.addParameter(params, "cID", mCompanyID);
					ServerConnector.addParameter(params, "token", token);
					ServerConnector.addParameter(params, "users", mobile);
					server_res = ServerConnector.sendMultipart(companyURL + NetData.GET_INVITE_SMS_CODE, params);
					jsonResult = new JSONObject(server_res);
					break;
				case 1:
					// 휴대폰 번호 목록을 서버로 보내는 부분
					ServerConnector.addParameter(params, "cID", mCompanyID);
					ServerConnector.addParameter(params, "token", token);
					ServerConnector.addParameter(params, "hphones", mobile);
					server_res = ServerConnector.sendMultipart(companyURL + NetData.SEND_SMS_FAILURE, params);
					jsonResult = new JSONObject(server_res);
					break;

				case 2:
					// 이메일 보내는 부분
					ServerConnector.addParameter(params, "cID", mCompanyID);
					ServerConnector.addParameter(params, "token", token);
					ServerConnector.addParameter(params, "users", mobile);
					server_res = ServerConnector.sendMultipart(companyURL + NetData.SEND_EMAIL, params);
					jsonResult = new JSONObject(server_res);
					break;
				default:
					break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonResult;
	}
}
