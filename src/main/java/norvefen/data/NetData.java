/*
 * Holds the server base URL and the request paths the app joins onto it, grouped by feature:
 * talks, notices, invitations, chat stickers and files, directory sync, signup and login, intro,
 * documents and attendance. Paths are plain strings joined by concatenation, as TokenAsync does
 * with SERVER_URL + DOMAIN_LOGIN_SECOND, so each must match its server route character for
 * character. Fields without final can be reassigned at runtime by any class, while the final ones
 * are compile-time constants inlined into their callers.
 */
package norvefen.data;

public class NetData {

	public static final String SERVER_URL = "https://www.workplace.example/";

	/**
	 * An identifier value rather than a request path.
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public static final String EXTENDSION_CUSTOM_VALUE = "urn:sm";

	// 발급된 이미지 주소 (PROFILE_URL_SMALL_SUB + 아이디값)
	public static String PROFILE_URL_SMALL_SUB = "/_app/img/user/profile?userID=";
	/**
	 * Appended after the user ID to add the cID query parameter; for example PROFILE_URL_SMALL_SUB
	 * + "u1" + PROFILE_URL_CID + "c1" gives "/_app/img/user/profile?userID=u1&cID=c1".
	 */
	public static String PROFILE_URL_CID = "&cID=";

	/**
	 * Same query form as the small profile path, so PROFILE_URL_CID can follow the user ID here
	 * too.
	 */
	public static String PROFILE_URL_BIG_SUB = "/_app/img/user/pureProfile?userID=";

	// 이하 Talk
	public static String GET_TALKS = "/_app/talks";
	public static String GET_TALK = "/_app/talk";
	/**
	 * Each talk action has its own path under /_app/talk, with the comment actions nested under
	 * /_app/talk/comment.
	 */
	public static String CREATE_TALK = "/_app/talk/creation";
	public static String REMOVE_TALK = "/_app/talk/removal";
	public static String GET_COMMENTS = "/_app/talk/comments";
	public static String GET_LIKE = "/_app/talk/like";
	public static String LEAVE_COMMENT = "/_app/talk/comment";
	public static String REMOVE_COMMENT = "/_app/talk/comment/removal";
	public static String MODIFY_COMMENT = "/_app/talk/comment/modification";
	/**
	 * Image attachments sit under /_app/img, apart from the general attachment path below.
	 */
	public static String GET_IMAGE = "/_app/img/talk/attach";
	public static String GET_ATTACH = "/_app/talk/attach";
	public static String GET_SCOPE = "/_app/talk/scope";
	public static String MODY_TALK_UPLOAD = "/_app/talk/modification";
	/**
	 * Listed with the talk paths but points outside /_app/talk.
	 */
	public static String WEB_AUTHENTIFICATION = "/_app/password/initialization";

	// 이하 공지사항

	public static String GET_NOTICES = "/_app/notices";
	public static String GET_NOTICE = "/_app/notice";
	/**
	 * Notice paths follow the talk layout with notice in place of talk, without the like and scope
	 * paths.
	 */
	public static String CREATE_NOTICE = "/_app/notice/creation";
	public static String REMOVE_NOTICE = "/_app/notice/removal";
	public static String MODYFY_NOTICE = "/_app/notice/modification";
	public static String GET_NOTICE_COMMENTS = "/_app/notice/comments";
	public static String LEAVE_NOTICE_COMMENT = "/_app/notice/comment";
	public static String REMOVE_NOTICE_COMMENT = "/_app/notice/comment/removal";
	public static String MODY_NOTICE_COMMENT = "/_app/notice/comment/modification";
	public static String GET_NOTICE_IMAGE = "/_app/img/notice/attach";
	public static String GET_NOTICE_ATTACH = "/_app/notice/attach";
	/**
	 * Not under /_app/notice despite its place in this group.
	 */
	public static String GET_MAIN_INFO = "/_app/main/info";

	public static String NEW_TALK = "/_app/talk/read";

	/**
	 * SMS invitations have a separate path for reporting a failed send.
	 */
	public static String GET_INVITE_SMS_CODE = "/_app/invitation/sms";
	public static String SEND_SMS_FAILURE = "/_app/invitation/sms/failure";
	public static String SEND_EMAIL = "/_app/invitation/email";

	public static String GET_STIKER_PACK = "/_app/chat/sticker/pack";

	public static String GET_STIKER = "/_app/chat/sticker";

	/**
	 * Department and user lists have matching /update paths further down for sync.
	 */
	public static final String DOMAIN_DEPARTMENTS = "/_app/departments";
	public static final String DOMAIN_USERS = "/_app/users";

	/**
	 * This path and the others below without a leading slash are meant to be appended to SERVER_URL
	 * directly. Adding a slash would change the joined URL.
	 */
	public static final String DOMAIN_JOIN_FINISH = "_app/signup/step3/process";
	public static final String DOMAIN_MODIFY = "/_app/user/modification";

	public static final String DOMAIN_DEPARTMENTS_SYNC = "/_app/departments/update";
	public static final String DOMAIN_USERS_SYNC = "/_app/users/update";
	public static final String DOMAIN_USER_SYNC = "/_app/user/update";

	/**
	 * No leading slash, like the signup, invitation, GCM and install paths, following the rule
	 * stated above.
	 */
	public static final String DOMAIN_VERSION_CHECK = "_app/version";

	public static final String DOMAIN_COMPANY_ID_VALIDATION = "_app/signup/check/cID";
	public static final String DOMAIN_USER_ID_VALIDATION = "_app/signup/check/userID";

	public static final String DOMAIN_GCM_REG = "_gcm/register";
	public static final String DOMAIN_INSTALL = "_app/login";
	/**
	 * Has a leading slash unlike DOMAIN_INSTALL; TokenAsync joins it to SERVER_URL to request a
	 * new token.
	 */
	public static final String DOMAIN_LOGIN_SECOND = "/_app/token/new";

	public static final String DOMAIN_STEP_TWO_SMS = "_app/signup/step2/sms";
	public static final String DOMAIN_STEP_TWO_PROCESS = "_app/signup/step2/process";
	public static final String DOMAIN_STEP_ONE = "_app/signup/step1/process";
	public static final String DOMAIN_STEP_RESET = "_app/signup/intro";

	public static final String NFFICE_INTRO_IMAGE = "/_app/img/intro";
	public static final String NFFICE_INTRO_COUNT = "/_app/intro/count";

	public static final String DOMAIN_INVITE_CHECK = "_app/invitation/check";
	public static final String DOMAIN_INVITE_FINISH = "_app/invitation/signup";

	public static final String DOMAIN_AUTO_BEACON_CHECK = "/_app/query";

	// 채팅 파일 수신
	public static final String DOMAIN_ATTACH = "/_app/chat/file/receive";

	/**
	 * Chat file transfer has separate send and receive paths.
	 */
	public static final String SEND_FILE = "/_app/chat/file/send";

	public static final String DOMAIN_DOCUMENT_SYNC_MULTI = "/_app/documents";
	public static final String DOMAIN_DOCUMENT_SYNC_ONE = "/_app/document";

	public static final String DOMAIN_DOCUMENT_ATTACH = "/_app/document/attach";

	public static final String DOMAIN_DOCUMENT_COMMENT_DELETE = "/_app/document/comment/removal";

	public static final String DOMAIN_DOCUMENT_COMMENT_WRITE = "/_app/document/comment";
	public static final String DOMAIN_DOCUMENT_COMMENT_CHANGE = "/_app/document/comment/modification";
	public static final String DOMAIN_DOCUMENT_COMMENTS = "/_app/document/comments";

	/**
	 * Each document type (expense, absence, consult) has its own creation and modification path,
	 * while the approval and removal paths below carry no type.
	 */
	public static final String DOMAIN_DOCUMENT_EXPENSE = "/_app/document/expense/creation";
	public static final String DOMAIN_DOCUMENT_EXPENSE_MOD = "/_app/document/expense/modification";

	public static final String DOMAIN_DOCUMENT_ABSENT_TYPE = "/_app/document/absence/type";
	public static final String DOMAIN_DOCUMENT_ABSENT = "/_app/document/absence/creation";
	public static final String DOMAIN_DOCUMENT_ABSENT_MOD = "/_app/document/absence/modification";

	public static final String DOMAIN_DOCUMENT_CONSULT = "/_app/document/consult/creation";
	public static final String DOMAIN_DOCUMENT_CONSULT_MOD = "/_app/document/consult/modification";

	public static final String DOMAIN_DOCUMENT_DECISION = "/_app/document/approval";
	public static final String DOMAIN_DOCUMENT_DELETE = "/_app/document/removal";

	/**
	 * Each attendance action path has a matching confirmation path under it.
	 */
	public static final String DOMAIN_ABSENT_IN = "/_app/attendance/goWork";
	public static final String DOMAIN_ABSENT_OUT = "/_app/attendance/leaveWork";
	public static final String DOMAIN_ABSENT_IN_CHECK = "/_app/attendance/goWork/confirmation";
	public static final String DOMAIN_ABSENT_OUT_CHECK = "/_app/attendance/leaveWork/confirmation";

	/**
	 * Day summary, day detail and month data are read from three separate paths.
	 */
	public static final String DOMAIN_ABSENT_INFO = "/_app/attendance/day";
	public static final String DOMAIN_ABSENT_DAY_DATA = "/_app/attendance/day/detail";
	public static final String DOMAIN_ABSENT_MONTH_DATA = "/_app/attendance/month";
}
