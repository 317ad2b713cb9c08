/*
 * Serializable holder of this device's location and login details, with defaults of city 北京,
 * region code "000" and city code "0001". The constructor gives each instance a random temporary
 * id. toString builds a JSON string that always carries ccm, dqbm and city. It starts from the
 * stored login JSON and adds uid, yhm, xxweek and xxtip only when both a uid and that JSON are
 * present. When uid is empty, toString also clears the stored JSON field, so calling it has a side
 * effect.
 */
package com.ok619.ybg.base;

import java.io.Serializable;
import java.util.UUID;

import net.garderio.bean.LJJson;
import net.garderio.util.CommonUtil;

public class LocalInfo implements Serializable {
	private String tempid ; //临时标识
	private String localaddr="" ; //本地地址
	private double localLongitude = 0 ; //经度
	private double localLatitude = 0 ; //纬度
	private String city="北京" ; //定位城市
	private String dqbm="000" ; //地区编码
	private String ccm = "0001" ; //城市码
	private String uid="" ; //用户UID
	private String yhm="" ; //用户名
	private String sjhm="" ; //手机号码
	private String xxtip ="" ;
	private String versionName="" ;
	private String xxweek =""  ;
	private String fiteryqzl ="" ;
	/**
	 * Kept as a string, defaulting to "0".
	 */
	private String agreePrivacy = "0" ;
	
	public String getYhm() {
		return yhm;
	}

	public void setYhm(String yhm) {
		this.yhm = yhm;
	}

	public String getSjhm() {
		return sjhm;
	}

	public void setSjhm(String sjhm) {
		this.sjhm = sjhm;
	}

	public String getTempid() {
		return tempid;
	}

	public LocalInfo(){
		// A random UUID with its hyphens removed is 32 hex characters, so the id is "anroid-"
		// followed by 32 characters.
		tempid ="anroid-"+  UUID.randomUUID().toString().replace("-", "") ;
	}
	public String getLocaladdr() {
		return localaddr;
	}

	public void setLocaladdr(String localaddr) {
		this.localaddr = localaddr;
	}

	public double getLocalLongitude() {
		return localLongitude;
	}

	public void setLocalLongitude(double localLongitude) {
		this.localLongitude = localLongitude;
	}

	public double getLocalLatitude() {
		return localLatitude;
	}

	public void setLocalLatitude(double localLatitude) {
		this.localLatitude = localLatitude;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDqbm() {
		return dqbm;
	}

	public void setDqbm(String dqbm) {
		this.dqbm = dqbm;
	}

	public String getCcm() {
		return ccm;
	}

	public void setCcm(String ccm) {
		this.ccm = ccm;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
 
	 
	@Override
	public String toString() {
		// This writes the field, not a local variable: with no uid, the stored login JSON is
		// discarded for good.
		if( CommonUtil.isEmpty(uid)) { //未登录
			json = null ;
		}
		 // From here on, json names the local object, and this.json names the stored string.
		 LJJson json = null ;
		 // A copy of the stored JSON is parsed, so any of its keys that are not overwritten below
		 // pass through unchanged.
		 if(CommonUtil.isNotEmpty(this.json)) json = new LJJson(this.json) ;
		 else json = new LJJson() ;
		 json.put("ccm", ccm).put("dqbm", dqbm).put("city",city)  ;
		 // With no uid, the branch above has already cleared this.json, so only the three base
		 // keys are written.
		 if(!CommonUtil.isEmpty(uid) && !CommonUtil.isEmpty(this.json)){
			 json.put("uid", uid)
					 .put("yhm", yhm)
					 .put("city",city)
					 .put("xxweek",xxweek)
					 .put("xxtip",xxtip) ;
			 return json.toString() ;			 
		 }else{
			 return json.toString() ; 
		 }
	}

	public void setXxtip(String xxtip) {
		this.xxtip = xxtip;
	}

	public void setXxweek(String xxweek) {
		this.xxweek = xxweek;
	}

	/**
	 * Raw JSON text set through setJson; toString reads it and may null it.
	 */
	public String json = null ;
	public void setJson(String json) {
		this.json = json;
	} 

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getFiteryqzl() {
		return fiteryqzl;
	}

	public void setFiteryqzl(String fiteryqzl) {
		this.fiteryqzl = fiteryqzl;
	}

	public String getAgreePrivacy() {
		return agreePrivacy;
	}

	public void setAgreePrivacy(String agreePrivacy) {
		this.agreePrivacy = agreePrivacy;
	}




}
