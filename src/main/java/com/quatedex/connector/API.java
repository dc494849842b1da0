/*
 * Holds the absolute endpoint URLs of the remote API as public string constants, one per
 * operation, grouped by resource: user account, settings, contacts, Wi-Fi entries, notes, diary
 * entries and ad removal. Each constant is a full URL, so all endpoints repeat the same base path,
 * and a change of host or path prefix has to be made on every line.
 */
package com.quatedex.connector;

public class API {
	
	public static final String userSignUp					= "https://api.example/dev/api/v10/user/signup.php";
	public static final String userSignIn					= "https://api.example/dev/api/v10/user/signin.php";
	public static final String userUpdate					= "https://api.example/dev/api/v10/user/update.php";
	public static final String userChangePassword			= "https://api.example/dev/api/v10/user/change_password.php";
	
	public static final String settingsUpdate				= "https://api.example/dev/api/v10/settings/update.php";
	public static final String settingsReset				= "https://api.example/dev/api/v10/settings/reset.php";
	
	/**
	 * The contact endpoints put a contact_ prefix on their script names, unlike the plain insert,
	 * update, delete and select names of the Wi-Fi, note and diary groups.
	 */
	public static final String contactInsert				= "https://api.example/dev/api/v10/contacts/contact_insert.php";
	public static final String contactUpdate				= "https://api.example/dev/api/v10/contacts/contact_update.php";
	public static final String contactDelete				= "https://api.example/dev/api/v10/contacts/contact_delete.php";
	public static final String contactSelect				= "https://api.example/dev/api/v10/contacts/contact_select.php";
	
	/**
	 * Besides the write and read scripts, the Wi-Fi group has a check script and a second select
	 * variant, select_wpr.
	 */
	public static final String wifisInsert					= "https://api.example/dev/api/v10/wifi/insert.php";
	public static final String wifisUpdate					= "https://api.example/dev/api/v10/wifi/update.php";
	public static final String wifisCheck					= "https://api.example/dev/api/v10/wifi/check.php";
	public static final String wifisSelect					= "https://api.example/dev/api/v10/wifi/select.php";
	public static final String wifisSelectWpr				= "https://api.example/dev/api/v10/wifi/select_wpr.php";
	
	public static final String notesInsert					= "https://api.example/dev/api/v10/notes/insert.php";
	public static final String notesUpdate					= "https://api.example/dev/api/v10/notes/update.php";
	public static final String notesDelete					= "https://api.example/dev/api/v10/notes/delete.php";
	public static final String notesSelect					= "https://api.example/dev/api/v10/notes/select.php";
	
	public static final String diaryInsert					= "https://api.example/dev/api/v10/diary/insert.php";
	public static final String diaryUpdate					= "https://api.example/dev/api/v10/diary/update.php";
	public static final String diaryDelete					= "https://api.example/dev/api/v10/diary/delete.php";
	public static final String diarySelect					= "https://api.example/dev/api/v10/diary/select.php";
	
	/**
	 * The ad-removal endpoints sit under a different version segment of the path than every other
	 * group, so a change to the shared prefix has to treat them separately.
	 */
	public static final String removeAdsConfirm				= "https://api.example/dev/api/v11/remove_ads/confirm.php";
	public static final String removeAdsCheck				= "https://api.example/dev/api/v11/remove_ads/check.php";
	public static final String removeAdsInviteInsert		= "https://api.example/dev/api/v11/remove_ads/invite_insert.php";
}
