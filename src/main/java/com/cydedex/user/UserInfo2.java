/*
 * Serializable holder for a user's profile fields, device queues and logo, filled through setters
 * and turned into JSON for sending. Most String setters ignore an empty argument so a blank value
 * never overwrites a stored one, and setPassWord also ignores "0"; their context parameter is only
 * logged or not read. getJSONForShortID and getOtherJSON build two different JSON shapes from the
 * same fields, each putting a fallback in place of a name stored as "0".
 */
package com.cydedex.user;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.Serializable;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo2 implements Serializable{
	
	private static final long serialVersionUID = 1L;

	private String TAG = "User";
	private String Tels = "";
	private String userID = "";
	private String name = "";
	private String passWord = "";
	private String email = "";
	private String language = "";
	private String TS = "0";
	private String countryCode = "";
	private String jurisdiction = "";
	
	/**
	 * Never null, because setLogo ignores null.
	 */
	private IpuLogo logo = new IpuLogo();
	/**
	 * Ipu列表
	 */
	private Queue<IpuInfo> ipuList = new LinkedBlockingDeque<IpuInfo>();
	
	/**
	 * Returns true for every user; no field is consulted.
	 */
	public boolean isEurUser() {
	    return true;
	}
	
	/** Isc3Device **/
	private Queue<Isc3Device> isc3s = new LinkedBlockingDeque<Isc3Device>();
	private String inhome = "";
	private String RemoteControl = "";
	/**
	 * 用户日程表
	 */
	private Queue<?> userDairys = new LinkedBlockingDeque<Object>();
	
	public String getCountryCode(){
		return countryCode;
	}
	
	public String getEmail(){
		return email;
	}

	public String getInhome() {
		return inhome;
	}
	
	/**
	 * Returns the stored queue itself, so changes made by the caller affect this user.
	 */
	public Queue<IpuInfo> getIpuList(){
		return ipuList;
	}
	
	public Queue<Isc3Device> getIsc3s() {
		return isc3s;
	}

	/**
	 * An empty userID is sent as "0", and a name of "0" is replaced by userID. Logo carries date
	 * and timestamp only when date is non-empty; otherwise Data is "" and TS the string "0" while
	 * the outer TS still gets the number, e.g. date null with timestamp 42 gives Logo {Data:"",
	 * TS:"0"} and TS 42. Unlike getOtherJSON, it changes no field.
	 */
	public JSONObject getJSONForShortID(long timestamp , String date){
		 JSONObject json = new JSONObject();
		 JSONObject ojb=new JSONObject();
	     try {
	    	 json.put("ID", userID.equals("")?"0":userID);
	    	 json.put("Tels", Tels);
	    	 json.put("Name",name.equals("0")?userID:name);
			if(date!=null&&!date.equals("")){
				Log.i(TAG+"getJSONForShortID", "date is not null");
				ojb.put("Data",date);
				ojb.put("TS", timestamp);			
			}else{
				ojb.put("Data", "");
				ojb.put("TS", "0");
			}
			json.put("Logo", ojb);
			json.put("TS", timestamp);
			json.put("Email", email);		
		 } catch (JSONException e) {
				e.printStackTrace();
		 }
		return json;		
	}
	
	public String getJurisdiction() {
		
		return jurisdiction;
	}
	 
	public String getLanguage(){
		return language;
	}
	
	public IpuLogo getLogo(){
		return logo;
	}
	
	public String getName(){
		return name;
	}
	
	/**
	 * Calling this changes state: an empty Tels is first set to "0". Name falls back to Tels when
	 * name is "0". If jurisdiction is still "" or not numeric, Integer.parseInt throws
	 * NumberFormatException, which is caught like a JSONException: the JSON then ends before
	 * "jurisdiction".
	 */
	public JSONObject getOtherJSON(long timestamp , Bitmap bitmap , String context) {
	    JSONObject json = new JSONObject();
	    JSONObject ojb =new JSONObject();
	     try {
			Log.e(TAG+"getOtherJSON", "this user Tels"+Tels);
	 		if(Tels.equals("")){
	 			setTels(context,"0");
	 		}
			Log.e(TAG+":getOtherJSON", "logo:" + logo+"");
			json.put("ID",userID);
			json.put("Name", name.equals("0") ? Tels : name);
			// The IpuLogo object itself becomes Data, paired with the stored TS string.
			ojb.put("Data",logo);
			ojb.put("TS", TS);
			json.put("Logo", ojb);
			// The push flags and RemoteControl are fixed values, whatever the fields hold.
			json.put("Push", 1);
			json.put("vortexpush", 1);
			json.put("userstatuspush",1);
			json.put("MagnetometerPush",1);
			json.put("jurisdiction", Integer.parseInt(getJurisdiction()));
			json.put("RemoteControl", 0);
			}catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
		 }
		return json;		
	}
	
	public String getPassWord(){
		return passWord;
	}
	public String getRemoteControl() {
		return RemoteControl;
	}
	
	public String getTS(){
		return TS;
	}
	
	public String getTels(){
		return Tels;
	}
	
	public Queue<?> getUserDairys() {
		return userDairys;
	}
	public String getUserID(){
		return userID;
	}

	/**
	 * Empty input keeps the old value; null input throws NullPointerException at equals, as in the
	 * other filtering setters.
	 */
	public void setCountryCode(String context, String countryCode){
		if(!countryCode.equals("")){
			this.countryCode=countryCode;
		}
      }
	public void setEmail(String context, String email){
		Log.i(TAG+"setEmail", "logInfo ="+context
				+"          email="+email+"   this.email="+this.email);
		if(!email.equals("")){
			this.email=email;
			Log.i(TAG+"setEmail", "logInfo =this.email="+this.email);
		}
	}

	public void setInhome(String inhome) {
		this.inhome = inhome;
	}
		
	/**
	 * A null queue throws NullPointerException in the loop. An empty queue is ignored, so the
	 * stored list is never replaced by an empty one, and a non-empty queue is stored by reference.
	 */
	public void setIpuList(String context , Queue<IpuInfo> ipuList) {
		String mainIpuId = "";
		for (IpuInfo ipuInfo : ipuList) {
			if(mainIpuId.equals("")){
				mainIpuId=ipuInfo.getIpuID();
			}else{
				ipuInfo.getIpuID();
			}
		}
		if(ipuList.size() > 0){ 
			this.ipuList =ipuList;
		} 
	}

	/**
	 * Unlike setIpuList, stores any queue, including an empty one or null.
	 */
	public void setIsc3s(String context, Queue<Isc3Device> isc3s) {
		this.isc3s = isc3s;
	}
	
	public void setJurisdiction(String context, String jurisdiction){
   	 Log.i(TAG, "setJurisdiction="+context+",jurisdiction="+jurisdiction);
		if(!jurisdiction.equals("")){
			this.jurisdiction = jurisdiction;
		} 
	}
	
	public void setLanguage(String context, String language){
		if(!language.equals("")){
			this.language = language;
		} 
	}
	
	public void setLogo(String context, IpuLogo logo){
		if(logo!=null){
			this.logo = logo;
		}
	}
	
	public void setName(String context, String name){
		if(!name.equals("")){
			this.name = name;
		}
	}
	
	/**
	 * Both "" and "0" are ignored, so "0" can never become the stored password.
	 */
	public void setPassWord(String context, String passWord){
		if(!passWord.equals("") && !passWord.equals("0")){
			this.passWord = passWord;
		}
	}
	public void setRemoteControl(String RemoteControl) {
		this.RemoteControl = RemoteControl;
	}
	
	/**
	 * Kept as text; getOtherJSON sends it unchanged as the logo TS.
	 */
	public void setTS(String context, String TS){
		if(!TS.equals("")){
			this.TS = TS;
		}
	}
	
	public void setTels(String context, String Tels){
   	 Log.i(TAG, "logInfo="+context+",tels="+Tels);
		if(!Tels.equals("")){
			this.Tels = Tels;
		}
	}
	
	/**
	 * Stores the queue without any check, null included.
	 */
	public void setUserDairys(String context, Queue<?> userDairys) {
		Log.v(TAG, "setUserDairys context==>>" + context);
		this.userDairys = userDairys;
	}

	/**
	 * An empty ID is ignored, so userID stays "" and getJSONForShortID sends "0" for it.
	 */
	public void setUserID(String context, String userID){
		if(!userID.equals("")){
			this.userID = userID;
		}
	}
}
