package com.quatedex.camera.helper;

import android.content.Context;
import android.os.Environment;

import com.quatedex.controller.DataController;
import com.quatedex.utils.FileUtils;

import java.io.File;

public class FileHelper {

	/**
	 * Preference key. The stored value, or the default "DCIM/Camera", is resolved against the
	 * external storage root.
	 */
	public static String cameraNormalRootDirectory = "cameraNormalRootDirectory";

	public static String getCameraNormalRootDirectory(Context context) {
		return DataController.getData(context, cameraNormalRootDirectory, "DCIM/Camera");
	}

	/**
	 * Lấy đối tượng file thư mục ảnh máy ảnh truyền thống
	 */
	public static File getRootDirectoryCameraNormal(Context context) {
		// The result of mkdirs is ignored, so the returned directory may still not exist.
		File dir = new File(Environment.getExternalStorageDirectory(), getCameraNormalRootDirectory(context));
		//kiểm tra dir tồn tại hay chưa
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Tạo đường dẫn đến file ảnh máy ảnh truyền thống mới
	 */
	public static String getPhotoNextName(Context context) {
		// The directory is resolved twice, and each call may create it. The path goes in with a
		// trailing "/", and ".jpg" is appended here to the returned name.
		File file = new File(getRootDirectoryCameraNormal(context), "" + FileUtils.getFileNameByTime(getRootDirectoryCameraNormal(context).toString() + "/", "jpg") + ".jpg");
		return file.getAbsolutePath();
	}

	public static String GIFRootDirectory = "GIFRootDirectory";

	public static String getGIFRootDirectory(Context context) {
		return DataController.getData(context, GIFRootDirectory, "GIFCamera");
	}

	/**
	 * Lấy đối tượng file thư mục ảnh GIF
	 */
	public static File getRootDirectoryCameraGIF(Context context) {
		File dir = new File(Environment.getExternalStorageDirectory(), getGIFRootDirectory(context));
		//kiểm tra dir tồn tại hay chưa
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Lấy đối tượng thư mục chứa ảnh frame GIF
	 */
	public static File getGIFFrameDirectory(Context context) {
		// Frames lives under the GIF root, so creating it also creates the root.
		File dir = new File(getRootDirectoryCameraGIF(context), "Frames/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Hàm làm sạch thư mục ảnh frame GIF
	 */
	public static void clearGIFFrameDirectory(Context context) {
		// Deletes only direct children. Failed deletes are ignored, and non-empty subdirectories
		// remain.
		File[] files = FileHelper.getGIFFrameDirectory(context).listFiles();
		//listFiles trả về null nếu thư mục không đọc được
		if (files == null) {
			return;
		}
		for (File file : files) {
			file.delete();
		}
	}

	/**
	 * Tạo đường dẫn đến file ảnh GIF mới
	 */
	public static String getGIFNextName(Context context) {
		// Same pattern as getPhotoNextName, with ".gif" appended.
		File file = new File(getRootDirectoryCameraGIF(context), "" + FileUtils.getFileNameByTime(getRootDirectoryCameraGIF(context).toString() + "/", "gif") + ".gif");
		return file.getAbsolutePath();
	}

	/**
	 * Tạo đường dẫn đến file ảnh GIF frame mới
	 */
	public static String getGIFFrameNextName(Context context) {
		File file = new File(getGIFFrameDirectory(context), "" + FileUtils.getFileNameByTime(getGIFFrameDirectory(context).toString() + "/", "jpg") + ".jpg");
		return file.getAbsolutePath();
	}

}
