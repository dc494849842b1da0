/*
 * Collects string constants used as keys, each value spelled exactly like its field name. They
 * fall into generic keys (action, keyword, accessToken, result, message, status, data, page,
 * type), two group keys, per-record field names for users, settings, contacts, Wi-Fi entries,
 * notes, diary entries and invites, and the two outcome strings SUCCESS and FAILED.
 */
package com.quatedex.connector;

public class KEY {

	public static final String action					= "action";
	public static final String keyword 					= "keyword";
	public static final String accessToken 				= "accessToken";
	public static final String result 					= "result";
	public static final String message 					= "message";
	public static final String status 					= "status";
	public static final String data 					= "data";
	public static final String page						= "page";
	public static final String type						= "type";

	/**
	 * Keys named after the user and settings groups as a whole, as opposed to the per-field keys
	 * that follow.
	 */
	public static final String user						= "user";
	public static final String setting					= "setting";
	
	/**
	 * Record field keys carry their record name as a prefix, so the same concept gets a distinct
	 * key for each record type, for example userId versus noteId versus diaryId.
	 */
	public static final String userId 					= "userId";
	public static final String userName					= "userName";
	public static final String userPassword				= "userPassword";
	public static final String userEmail				= "userEmail";
	public static final String userBirthday				= "userBirthday";
	public static final String userGender				= "userGender";
	public static final String userAvatar				= "userAvatar";
	public static final String userIP					= "userIP";
	public static final String userLanguage				= "userLanguage";
	public static final String userStatus				= "userStatus";
	public static final String userTimeFirst			= "userTimeFirst";
	public static final String userTimeLast				= "userTimeLast";
	
	public static final String settingId				= "settingId";
	/**
	 * Besides its own id, a settings record carries the id of its user under settingUserId; notes
	 * and diary entries follow the same pattern with noteUserId and diaryUserId.
	 */
	public static final String settingUserId			= "settingUserId";
	public static final String settingFullScreen		= "settingFullScreen";
	/**
	 * settingSound, settingVibrate and settingLight have the same values as the private keys
	 * NotificationController reads from DataController to decide whether a notification plays a
	 * sound, vibrates or flashes.
	 */
	public static final String settingSound				= "settingSound";
	public static final String settingVibrate			= "settingVibrate";
	public static final String settingLight				= "settingLight";
	public static final String settingColor				= "settingColor";
	public static final String settingTimeCreate		= "settingTimeCreate";
	public static final String settingTimeUpdate		= "settingTimeUpdate";
	
	public static final String contactId				= "contactId";
	public static final String contactName				= "contactName";
	public static final String contactPhone				= "contactPhone";
	
	public static final String wifiId					= "wifiId";
	public static final String wifiSSID					= "wifiSSID";
	public static final String wifiPassword				= "wifiPassword";
	public static final String wifiAddress				= "wifiAddress";
	public static final String wifiBSSID				= "wifiBSSID";
	public static final String wifiDistance				= "wifiDistance";
	public static final String wifiType					= "wifiType";
	public static final String wifiLatitude				= "wifiLatitude";
	public static final String wifiLongitude			= "wifiLongitude";
	
	/**
	 * Wi-Fi entries track both the creating and the last updating user, each beside its own time
	 * key.
	 */
	public static final String wifiUserCreate			= "wifiUserCreate";
	public static final String wifiUserUpdate			= "wifiUserUpdate";
	public static final String wifiTimeCreate			= "wifiTimeCreate";
	public static final String wifiTimeUpdate			= "wifiTimeUpdate";
	
	public static final String noteId					= "noteId";
	public static final String noteUserId				= "noteUserId";
	public static final String noteTitle				= "noteTitle";
	public static final String noteBody					= "noteBody";
	public static final String noteAlarmDate			= "noteAlarmDate";
	public static final String noteAlarmTime			= "noteAlarmTime";
	public static final String noteTimeCreate			= "noteTimeCreate";
	public static final String noteTimeUpdate			= "noteTimeUpdate";
	
	public static final String diaryId					= "diaryId";
	public static final String diaryUserId				= "diaryUserId";
	public static final String diaryTitle				= "diaryTitle";
	public static final String diaryBody				= "diaryBody";
	public static final String diaryTimeCreate			= "diaryTimeCreate";
	public static final String diaryTimeUpdate			= "diaryTimeUpdate";
	
	public static final String inviteId					= "inviteId";
	public static final String inviteSenderId			= "inviteSenderId";
	public static final String inviteReceiverId			= "inviteReceiverId";
	public static final String inviteAppId				= "inviteAppId";
	public static final String inviteTime				= "inviteTime";
	
	/**
	 * The two uppercase constants name a success and a failure outcome rather than a record field.
	 */
	public static final String SUCCESS					= "SUCCESS";
	public static final String FAILED					= "FAILED";
}
