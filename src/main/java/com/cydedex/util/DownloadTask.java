/*
 * Runs on a worker thread to fetch a .png or .jpg image over HTTP or HTTPS, decode it, save it
 * through BitmapOperator.saveBitmap, and report to a Handler. It builds one Message up front and
 * changes it to success only after the save works, so every failure path still sends the initial
 * status. The Handler receives exactly one message per run unless it is null.
 */
package com.cydedex.util;

import com.cydedex.support.util.Logger;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

//下载图片并保存的异步线程
class DownloadTask implements Runnable {
	
	private Handler handler ;
	private String remoteUrl;
	private String saveDir;
	private String fileName;
	
	public DownloadTask(Handler imageHandler,String remoteUrl , String saveDir , String fileName ){
		
		this.handler = imageHandler;
		this.remoteUrl = remoteUrl;
		this.saveDir = saveDir;
		this.fileName = fileName;
	}
	
	@Override
	public void run() {
		// arg1 starts at 1 and becomes 2 only after a successful save, so a rejected URL, network
		// error or failed decode all report 1.
		Message message =new Message();
		message.what = 7000;
		message.arg1 = 1;//下载图片中
		message.obj = fileName; //保存图片名
		if(remoteUrl != null && remoteUrl.contains(" ")){
			// Only spaces are encoded; other characters pass through unchanged.
			remoteUrl = remoteUrl.replace(" ", "%20");
		}
		Logger.info("BitmapOperator  DownLoadAndSavePic ", "remoteUrl==>" + remoteUrl);
		Bitmap pic = null;
		InputStream inputStream=null;
		// The suffix check is case-sensitive, so "pic.PNG" and "pic.jpeg" are rejected without any
		// network access.
		if(null!=remoteUrl && !remoteUrl.equals("") && (remoteUrl.endsWith(".png") || remoteUrl.endsWith(".jpg")) ){
			Logger.info("BitmapOperatorDownLoadAndSavePic", "url check ok");
			// Matches an "https:" scheme at the start of the URL, in any case.
			if(remoteUrl.toLowerCase().startsWith("https:")){//https
				Logger.info("BitmapOperatorDownLoadAndSavePic", "start download");
				try {
					URL url = new URL(remoteUrl);
					HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
					conn.setDoInput(true);
					inputStream = conn.getInputStream();
					
					if(inputStream != null){
						// decodeStream returns null for data it cannot decode; saveBitmap then
						// deletes the empty file and returns false.
						pic = BitmapFactory.decodeStream(inputStream);
						inputStream.close();
						Logger.info("BitmapOperatorDownLoadAndSavePic", "download pic success");
						if (BitmapOperator.saveBitmap(saveDir, fileName, pic))
						{
							message.arg1=2;//下载图片成功
							message.obj=fileName;//保存图片名
							Logger.info("BitmapOperatorDownLoadAndSavePic", "save pic success");
						}else{
							Logger.info("BitmapOperatorDownLoadAndSavePic", "save pic failed");
						}
						
						
					}else{
						Logger.info("BitmapOperatorDownLoadAndSavePic", "inputStream为空 ");
					
					}
				} catch (Exception e) {
					Logger.info("BitmapOperatorDownLoadAndSavePic", "error:"+e.getMessage());
					e.printStackTrace();
				}
			}else{//http
				try {
					URL url = new URL(remoteUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setDoInput(true);
					inputStream = conn.getInputStream();
					if(inputStream != null){
						pic = BitmapFactory.decodeStream(inputStream);
						inputStream.close();
						Logger.info("BitmapOperatorDownLoadAndSavePic", "download pic success");
						if (BitmapOperator.saveBitmap(saveDir, fileName, pic))
						{
							message.arg1=2;//下载图片成功
							message.obj=fileName;//保存图片名
							Logger.info("BitmapOperatorDownLoadAndSavePic", "save pic success");
						}else{
							Logger.info("BitmapOperatorDownLoadAndSavePic", "save pic failed");
						}
					}else{
						Logger.info("BitmapOperatorDownLoadAndSavePic", "inputStream为空 ");
					}
				} catch (Exception e) {
					// Errors are logged and swallowed, so control still reaches the handler
					// notification.
					Logger.info("BitmapOperatorDownLoadAndSavePic", "error:"+e.getMessage());
					e.printStackTrace();
				}
			}
			
		}else{
			Logger.info("BitmapOperator:DownLoadAndSavePic", "remoteUrl is empty or remoteUrl is not a validate picture url ");
		}
		if(null == handler){
			Logger.info("BitmapOperatorDownLoadAndSavePic ", "imageHandler is null");
		}else{
			// The message is delivered on the Handler's own thread, not on this worker thread.
			handler.sendMessage(message);
		}
	
	}
	
}
