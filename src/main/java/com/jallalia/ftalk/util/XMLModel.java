/*
 * Gathers client, device and locale values once in the constructor and exposes them through
 * getters. The token becomes clientID, and brand, origin, referral and the browser fields start as
 * fixed values.
 */
package com.jallalia.ftalk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

public class XMLModel {
	private String clientID;
	private String clientVersion;
	private String language;
	private String origin;
	private String brand;
	private String country;
	private String userId;
	private String osVersion;
	private String browserType;
	private String browserVersion;
	private String referral;
	private Locale locale;
	
	public XMLModel(Context ctx,String token, String user_id){

		
		// This country is overwritten two lines below by the default locale's country, so the
		// default locale decides the final value.
		country = ctx.getResources().getConfiguration().locale.getCountry();
        
        language = Locale.getDefault().getLanguage();
        
        country = Locale.getDefault().getCountry();
        
        try {
			clientVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0 ).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			clientVersion = "0.0.0.0";
			e.printStackTrace();
		}
		osVersion =  Build.VERSION.RELEASE;
	 	userId = user_id;
	 	
	 	// Browser fields are empty strings and referral starts at "0" until setReferral replaces
	 	// it.
	 	browserType="";
	 	browserVersion="";
	 	referral = "0";
	 	clientID = token;
	 	brand = "fTalk";
	 	origin = "1";
	 	
		
		
	}
	
	/**
	 * Lists every field except referral.
	 */
	public String toString() {
		  return "XMLModel [clientID=" + clientID + ", clientVersion="
		   + clientVersion + ", language=" + language + ", origin=" + origin
		   + ", brand=" + brand + ", country=" + country + ", userId="
		   + userId + ", osVersion=" + osVersion + ", browserType="
		   + browserType + ", browserVersion=" + browserVersion
		   + ", locale=" + locale + "]";
		 }
	
	
	public void setReferral(String referral) {
		this.referral = referral;
	}
	public String getReferral() {
		return referral;
	}
	public String getClientID() {
		return clientID;
	}
	
	public String getClientVersion() {
		return clientVersion;
	}
	public String getLanguage() {
		return language;
	}
	public String getOrigin() {
		return origin;
	}
	public String getBrand() {
		return brand;
	}
	public String getCountry() {
		return country;
	}
	
	public String getUserId() {
		return userId;
	}
	public String getOsVersion() {
		return osVersion;
	}
	public String getBrowserType() {
		return browserType;
	}
	public String getBrowserVersion() {
		return browserVersion;
	}
	
	
}
