package com.quatedex.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;

import com.quatedex.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoController {

	/**
	 * 
	 * @param saveToFolder to this folder 
	 * @param saveToFileName under this name
	 * @param photoBitmap this Bitmap
	 * @return path of the saved photo, or null
	 */
	public static String savePhoto(String saveToFolder, String saveToFileName, Bitmap photoBitmap) {
		String newPhotoPath = null;
		if (FileUtils.isSDCardOK(saveToFolder)) {
			if (photoBitmap != null) {
				File fileNew = new File(FileUtils.folderSystem + "/" + saveToFolder + "/" + saveToFileName);
				try {
					FileOutputStream fos = new FileOutputStream(fileNew);
					photoBitmap.compress(CompressFormat.JPEG, 100, fos);
					fos.close();
					newPhotoPath = fileNew.getPath();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return newPhotoPath;
	}
    /**
     *
     * @param saveToFolder to this folder
     * @param photoBitmap this Bitmap
     * @return path of the saved JPEG photo, or null
     */
    public static String savePhoto(String saveToFolder, Bitmap photoBitmap) {
        String newPhotoPath = null;
        if (FileUtils.isSDCardOK(saveToFolder)) {
            if (photoBitmap != null) {
                String folderTemp = FileUtils.folderSystem + "/" + saveToFolder + "/";
                File fileNew = new File(folderTemp + FileUtils.getFileNameByTime(folderTemp, "jpg") + ".jpg");
                try {
                    FileOutputStream fos = new FileOutputStream(fileNew);
                    photoBitmap.compress(CompressFormat.JPEG, 100, fos);
                    fos.close();
                    newPhotoPath = fileNew.getPath();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return newPhotoPath;
    }

    /**
     *
     * @param saveToFolder to this folder
     * @param photoBitmap this Bitmap
     * @return path of the saved PNG photo, or null
     */
    public static String savePhotoPNG(String saveToFolder, Bitmap photoBitmap) {
        String newPhotoPath = null;
        if (FileUtils.isSDCardOK(saveToFolder)) {
            if (photoBitmap != null) {
                String folderTemp = FileUtils.folderSystem + "/" + saveToFolder + "/";
                File fileNew = new File(folderTemp + FileUtils.getFileNameByTime(folderTemp, "png") + ".png");
                try {
                    FileOutputStream fos = new FileOutputStream(fileNew);
                    photoBitmap.compress(CompressFormat.PNG, 100, fos);
                    fos.close();
                    newPhotoPath = fileNew.getPath();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return newPhotoPath;
    }

	/**
	 * Saves the bitmap as a JPEG with quality 80.
	 * @return path of the saved thumbnail, or null
	 */
	public static String saveThumbnail(String saveToFolder, String saveToFileName, Bitmap photoBitmap) {
		String newPhotoPath = null;
		if (FileUtils.isSDCardOK(saveToFolder)) {
			if (photoBitmap != null) {
				File fileNew = new File(FileUtils.folderSystem + "/" + saveToFolder + "/" + saveToFileName);
				try {
					FileOutputStream fos = new FileOutputStream(fileNew);
					photoBitmap.compress(CompressFormat.JPEG, 80, fos);
					fos.close();
					newPhotoPath = fileNew.getPath();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return newPhotoPath;
	}
	/**
	 * 
	 * @param mActivity The activity
	 * @param saveToFolderName Save To Folder Name
	 * @param originFilePath Path of original file
	 * @return Copied file path
	 */
	public static String copyPhoto(Activity mActivity, String saveToFolderName, String originFilePath) {
		String newPhotoPath = null;
		Bitmap photoBitmap = BitmapFactory.decodeFile(originFilePath);
		if (!FileUtils.isSDCardOK(saveToFolderName) || photoBitmap == null) { return null; }
		File fileNew = new File(FileUtils.folderSystem + "/" + saveToFolderName + "/Photo_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream fos;
		try { fos = new FileOutputStream(fileNew); photoBitmap.compress(CompressFormat.JPEG, 100, fos); fos.close(); newPhotoPath = fileNew.toString();
		} catch (FileNotFoundException e) { e.printStackTrace();
		} catch (IOException e) { e.printStackTrace(); }
		return newPhotoPath;
	}
}
