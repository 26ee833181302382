/*
 * Defines the intent action strings used for notifications inside the app. Its static helpers each
 * build an intent for one action, attach any extras, and send it as a broadcast through the given
 * Context. Senders and receivers are tied together only by these action strings and extra keys, so
 * both sides must use the same values.
 */
package norvefen.common;

import android.content.Context;
import android.content.Intent;

public class BroadCast
{
	/**
	 * Receivers match on these exact strings, so changing a value cuts off every receiver that
	 * filters on the old one.
	 */
	public static final String CHAT_SEND = "norvefen.send";

	public static final String CHAT_IN_MESSAGE = "norvefen.InMessage";

	public static final String ROOM_IN_MESSAGE = "norvefen.room";

	public static final String UPDATE_PERSON = "norvefen.updatePerson";

	public static final String UPDATE_PERSON_TOKEN = "norvefen.tokenPerson";

	public static final String UPDATE_WAKE_MESSAGE = "norvefen.updatewake";

	public static final String MAIN_COUNT_UPDATE = "norvefen.mainCount";

	public static final String DOCUMENT_UPDATE = "norvefen.document";

	/**
	 * Action matching is exact, so this action does not reach DOCUMENT_UPDATE receivers even
	 * though its string starts with that one.
	 */
	public static final String DOCUMENT_DELETE = "norvefen.document.delete";

	public static final String UPDATE_MYPROFILE = "norvefen.updateProfile";

	public static final String SERVICE_ERROR_MESSAGE_SERVICE = "norvefen.serrors";

	public static final String SERVICE_ERROR_MESSAGE_MAIN = "norvefen.serrorm";

	public static final String ABSENT_MENU_TIME = "norvefen.absentmenutime";

	public static final String ABSENT_PAGE = "norvefen.absentpage";

	public static final String ABSENTCHECK = "norvefen.absentcheck";

	public static final String TOKENALARM = "norvefen.tokenalarm";

	public static final String TALK_MENU_UPDATE = "norvefen.talkmenu";

	public static final String TALK_MESSAGE = "norvefen.talkbox";

	public static final String ANNONCE_MENU_UPDATE = "norvefen.annoncemenu";

	public static final String LOGOUT = "norvefen.logout";

	/**
	 * Carries no extras, so a receiver reading "type" gets the default it supplies.
	 */
	public static void sendChatBroadCast(Context context)
	{
		Intent intent = new Intent(CHAT_IN_MESSAGE);
		context.sendBroadcast(intent);
	}

	public static void sendChatBroadCast(Context context, int type)
	{
		Intent intent = new Intent(CHAT_IN_MESSAGE);
		intent.putExtra("type", 1);
		context.sendBroadcast(intent);
	}

	public static void sendRoomBroadCast(Context context)
	{
		Intent intent = new Intent(ROOM_IN_MESSAGE);
		context.sendBroadcast(intent);
	}

	public static void sendMainBroadCast(Context context, String data)
	{
		Intent intent = new Intent(MAIN_COUNT_UPDATE);
		context.sendBroadcast(intent);
	}

	/**
	 * The document ID travels under the key "docID".
	 */
	public static void sendDeleteDocBroadCast(Context context, String docID)
	{
		Intent intent = new Intent(DOCUMENT_DELETE);
		intent.putExtra("docID", docID);
		context.sendBroadcast(intent);
	}

	public static void sendDocumentBroadCast(Context context)
	{
		Intent intent = new Intent(DOCUMENT_UPDATE);
		context.sendBroadcast(intent);
	}

	/**
	 * DOCUMENT_UPDATE is sent by three overloads with different extras. The first has none, this
	 * one has a "title" boolean, and the last has an "isChange" boolean plus a "TAG" string. A
	 * receiver must handle any of these sets and gets its own defaults for absent keys.
	 */
	public static void sendDocumentBroadCast(Context context, boolean isChangeTitle)
	{
		Intent intent = new Intent(DOCUMENT_UPDATE);
		intent.putExtra("title", isChangeTitle);
		context.sendBroadcast(intent);
	}

	public static void sendDocumentBroadCast(Context context, boolean isChange, String tag)
	{
		Intent intent = new Intent(DOCUMENT_UPDATE);
		intent.putExtra("isChange", isChange);
		intent.putExtra("TAG", tag);
		context.sendBroadcast(intent);
	}

	public static void sendPersonToken(Context context)
	{
		Intent intent = new Intent(UPDATE_PERSON_TOKEN);
		context.sendBroadcast(intent);
	}

	public static void sendPersonUpdate(Context context)
	{
		Intent intent = new Intent(UPDATE_PERSON);
		context.sendBroadcast(intent);
	}

	public static void sendMyProfileUpdate(Context context)
	{
		Intent intent = new Intent(UPDATE_MYPROFILE);
		context.sendBroadcast(intent);
	}

	/**
	 * Packs the target ID, a numeric type and the message text under the keys "toID", "type" and
	 * "message".
	 */
	public static void sendNewActivity(Context context, String toID, String message, int type)
	{
		Intent intent = new Intent(UPDATE_WAKE_MESSAGE);
		intent.putExtra("toID", toID);
		intent.putExtra("type", type);
		intent.putExtra("message", message);
		context.sendBroadcast(intent);
	}

	/**
	 * Both error helpers send the same "result" boolean under separate actions, so the service and
	 * the main screen each listen only for their own.
	 */
	public static void sendServiceErrrorToService(Context context, boolean result)
	{
		Intent intent = new Intent(SERVICE_ERROR_MESSAGE_SERVICE).putExtra("result", result);
		context.sendBroadcast(intent);
	}

	public static void sendServiceErrrorToMain(Context context, boolean result)
	{
		Intent intent = new Intent(SERVICE_ERROR_MESSAGE_MAIN).putExtra("result", result);
		context.sendBroadcast(intent);
	}

	public static void sendAbsentMenuTime(Context context)
	{
		Intent intent = new Intent(ABSENT_MENU_TIME);
		context.sendBroadcast(intent);
	}

	public static void sendAbsentPage(Context context)
	{
		Intent intent = new Intent(ABSENT_PAGE);
		context.sendBroadcast(intent);
	}

	/**
	 * The flag travels under "newTalk"; sendAnnonceMenu uses the separate key "newAnnonce" on its
	 * own action.
	 */
	public static void sendTalkMenu(Context context, boolean newTalk)
	{
		Intent intent = new Intent(TALK_MENU_UPDATE);
		intent.putExtra("newTalk", newTalk);
		context.sendBroadcast(intent);
	}

	public static void sendAnnonceMenu(Context context, boolean newAnnonce)
	{
		Intent intent = new Intent(ANNONCE_MENU_UPDATE);
		intent.putExtra("newAnnonce", newAnnonce);
		context.sendBroadcast(intent);
	}

	public static void sendLogOut(Context context)
	{
		Intent intent = new Intent(LOGOUT);
		context.sendBroadcast(intent);
	}

	/**
	 * The "mode" integer is passed through exactly as given.
	 */
	public static void sendAbsentToService(Context context, int mode)
	{
		Intent intent = new Intent(ABSENTCHECK);
		intent.putExtra("mode", mode);
		context.sendBroadcast(intent);
	}

	public static void sendTokenAlarmToService(Context context)
	{
		Intent intent = new Intent(TOKENALARM);
		context.sendBroadcast(intent);
	}

}
