package com.quatedex.connector;

public class API {
	
	public static final String userSignUp					= "http://api.example/dev/api/v10/user/signup.php";
	public static final String userSignIn					= "http://api.example/dev/api/v10/user/signin.php";
	public static final String userUpdate					= "http://api.example/dev/api/v10/user/update.php";
	public static final String userChangePassword			= "http://api.example/dev/api/v10/user/change_password.php";
	
	public static final String settingsUpdate				= "http://api.example/dev/api/v10/settings/update.php";
	public static final String settingsReset				= "http://api.example/dev/api/v10/settings/reset.php";
	
	public static final String contactInsert				= "http://api.example/dev/api/v10/contacts/contact_insert.php";
	public static final String contactUpdate				= "http://api.example/dev/api/v10/contacts/contact_update.php";
	public static final String contactDelete				= "http://api.example/dev/api/v10/contacts/contact_delete.php";
	public static final String contactSelect				= "http://api.example/dev/api/v10/contacts/contact_select.php";
	
	public static final String wifisInsert					= "http://api.example/dev/api/v10/wifi/insert.php";
	public static final String wifisUpdate					= "http://api.example/dev/api/v10/wifi/update.php";
	public static final String wifisCheck					= "http://api.example/dev/api/v10/wifi/check.php";
	public static final String wifisSelect					= "http://api.example/dev/api/v10/wifi/select.php";
	public static final String wifisSelectWpr				= "http://api.example/dev/api/v10/wifi/select_wpr.php";
	
	public static final String notesInsert					= "http://api.example/dev/api/v10/notes/insert.php";
	public static final String notesUpdate					= "http://api.example/dev/api/v10/notes/update.php";
	public static final String notesDelete					= "http://api.example/dev/api/v10/notes/delete.php";
	public static final String notesSelect					= "http://api.example/dev/api/v10/notes/select.php";
	
	public static final String diaryInsert					= "http://api.example/dev/api/v10/diary/insert.php";
	public static final String diaryUpdate					= "http://api.example/dev/api/v10/diary/update.php";
	public static final String diaryDelete					= "http://api.example/dev/api/v10/diary/delete.php";
	public static final String diarySelect					= "http://api.example/dev/api/v10/diary/select.php";
	
	public static final String removeAdsConfirm				= "http://api.example/dev/api/v11/remove_ads/confirm.php";
	public static final String removeAdsCheck				= "http://api.example/dev/api/v11/remove_ads/check.php";
	public static final String removeAdsInviteInsert		= "http://api.example/dev/api/v11/remove_ads/invite_insert.php";
}
