/*
 * Writes a Bitmap as a PNG file into a folder, creating the folder and choosing a file name when
 * needed, and starts image downloads on their own thread through DownloadTask, which calls back
 * into saveBitmap.
 */
package com.cydedex.util;

import com.cydedex.support.util.Logger;
import android.graphics.Bitmap;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapOperator {

	//保存图片到指定目录
	public static boolean saveBitmap(String imagePathFolderName, String imageName, Bitmap bitmap) {
		
		// Rejects a null or empty folder before touching the file system.
		if(null == imagePathFolderName || "".equals(imagePathFolderName)){
			Logger.info(" BitmapOperator :SaveImageToPath", "文件路径为空  path = "+imagePathFolderName);
			return false;
		}
		
		File path = new File(imagePathFolderName);
		if(!path.exists()){
			path.mkdirs();
		}
		
		if(null == imageName || "".equals(imageName)){
			// Example: 1,700,000,000,000 ms gives "1700000000000.png", so each millisecond
			// gives its own name.
			imageName = System.currentTimeMillis()+".png";
		}else{
			// A name with any dot is kept as given, so "a.jpg" still receives PNG data; "photo"
			// becomes "photo.png".
			if(imageName.indexOf(".") < 0){//文件名中无.
				imageName += ".png";
			}
		}
		
		//保存到本地文件
		File file=null;
		FileOutputStream fOut = null;
		try {
			file = new File(path, imageName);
			// If the file already exists this returns false, and the stream below then overwrites
			// it.
			file.createNewFile();
			fOut = new FileOutputStream(file);
			if(null != bitmap){
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
				fOut.close();
				return true;
				
			}else{
				Logger.info(" BitmapOperator :SaveImageToPath", "需要保存的图片文件为空  bitmap="+bitmap);
				// A null bitmap still leaves the created empty file, so it is deleted before
				// returning false.
				file.delete();
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			if(null != file && file.exists()){
				file.delete();
			}
			
			return false;
		} finally {
			if(null != fOut){
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 下载图片并保存
	 * @param remoteUrl 远程图片URL
	 * @param saveDir 本地保存路径
	 * @param fileName 文件名
	 * @param imageHandler 接收结果的Handler
	 */
	public static void downloadAndSavePic(String remoteUrl,String saveDir , String fileName ,Handler imageHandler){
		
		DownloadTask operator = new DownloadTask(imageHandler, remoteUrl, saveDir, fileName);
		// Each call starts a new thread; the result comes back only through imageHandler.
		new Thread(operator).start();
	}
}
