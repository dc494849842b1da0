package com.quatedex.utils;

import android.app.Activity;
import android.os.Environment;

import com.quatedex.R;
import com.quatedex.views.actionsheet.ActionSheet;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

	/**
	 * Root of the external storage, without trailing slash. Set when the class loads and set again
	 * by every method of this class, so it follows the storage root if that ever changes.
	 */
	public static String folderSystem = Environment.getExternalStorageDirectory().getAbsolutePath();

	private static String lastFileName = "";

	private static void updateFolderSystem() {
		folderSystem = Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Creates folderSystem/folder (nested folders too) when it is missing; that fails when the
	 * storage is not there or not writable. The folder is checked after mkdirs, so a thread that
	 * loses the race to create it still gets true.
	 * @param folder folder relative to the external storage root
	 * @return true when the folder exists
	 */
	public static boolean isSDCardOK(String folder) {
		updateFolderSystem();
		File dir = new File(folderSystem + "/" + folder);
		return dir.mkdirs() || dir.isDirectory();
	}

	/**
	 * @param folder folder with trailing slash
	 * @param ext extension without dot
	 * @return a time-based name without extension, not used yet in that folder
	 */
	public static synchronized String getFileNameByTime(String folder, String ext) {
		updateFolderSystem();
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
		String fileName = name;
		int i = 1;
		while (new File(folder + fileName + "." + ext).exists() || (folder + fileName).equals(lastFileName)) {
			fileName = name + "_" + i++;
		}
		lastFileName = folder + fileName;
		return fileName;
	}

	/**
	 * @return the file size as text, e.g. "1.5 MB"
	 */
	public static String getFileSizeString(File file) {
		updateFolderSystem();
		double size = file.length();
		String[] units = {"B", "KB", "MB", "GB"};
		int unit = 0;
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		return unit == 0 ? (long) size + " " + units[unit] : String.format(Locale.US, "%.1f %s", size, units[unit]);
	}

	/**
	 * Shows name, path, size and date of the file in a sheet. A null file shows nothing.
	 */
	public static void showFileInfo(Activity activity, File file) {
		updateFolderSystem();
		if (file == null) {
			return;
		}
		ActionSheet actionSheet = new ActionSheet(activity);
		actionSheet.setTitle(activity.getString(R.string.info));
		actionSheet.setMessage(String.format(activity.getString(R.string.fileInfos), file.getName(), file.getPath(),
				getFileSizeString(file), DateFormat.getDateTimeInstance().format(new Date(file.lastModified()))));
		actionSheet.show();
	}
}
