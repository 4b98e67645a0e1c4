/*
 * Wraps one private SharedPreferences file named by the caller and exposes typed getters and
 * setters for login, server and install-state values. One Editor is created in the constructor and
 * shared by every write method. Each write commits at once, so values are on disk when the call
 * returns. Getters fall back to "", false or 0 when a key is absent.
 */
package com.nordenia.wlbmiddleware.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {

	private SharedPreferences sp;
	/**
	 * Created once and reused, so every setter's pending change is flushed by that setter's own
	 * commit.
	 */
	private SharedPreferences.Editor editor;

	public SharePreferenceUtil(Context context, String name){
		sp = context.getSharedPreferences(name,  Context.MODE_PRIVATE);
		editor = sp.edit();
	}
	
	/**
	 * Clears every key in this preference file, not only the ones this class names, and commits
	 * synchronously.
	 */
	public void onDestroy(){
		editor.clear();
		editor.commit();
	}
	
	public String get(String key){
		// Returns "" both for a missing key and for a stored empty string, so use contains() to
		// tell them apart.
		return sp.contains(key)?sp.getString(key, ""):"";
	}
	
	public boolean getBoolean(String key)
	{
		return sp.contains(key)?sp.getBoolean(key, false):false;
	}
	
	public boolean contains(String key){
		return sp.contains(key);
	}
	
	public void remove(String key){
		editor.remove(key);
		editor.commit();
	}
	
	public void save(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}
	
	public void save(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public boolean hasIsFirstInstall() {
		return sp.contains("firstInstall");
	}
	
	/**
	 * The first call stores true; each later call finds the key and stores false.
	 * hasIsFirstInstall only shows whether this method has ever run.
	 */
	public void setIsFirstInstall() {
		if(sp.contains("firstInstall")) {
			editor.putBoolean("firstInstall", false);
		} else {
			editor.putBoolean("firstInstall", true);
		}
		editor.commit();
	}
	
	/**
	 * 是否自动填充密码
	 * @return
	 */
	public boolean getIsAutoPasswd() {
		// Reads false when the key was never written.
		return sp.getBoolean("isPasswd", false);
	}
	
	public void setIsAutoPasswd(boolean b) {
		editor.putBoolean("isPasswd", b);
		editor.commit();
	}
	
	
	
	/**
	 * 当前保存的server数据
	 * @param value
	 */
	public void setServer(String value) {
		editor.putString("server", value);
		editor.commit();
	}
	
	public String getServer() {
		return sp.getString("server", "");
	}
	
	/**
	 * 当前默认的server编号
	 * @param value
	 */
	public void setServerNo(String value) {
		editor.putString("serverno", value);
		editor.commit();
	}
	
	public String getServerNo() {
		return sp.getString("serverno", "");
	}
	
	/**
	 * 移去记住登录名
	 */
	public void removeLoginName() {
		// The contains check avoids a commit when there is nothing to remove.
		if(sp.contains("LoginName")) {
			remove("LoginName");
		}
	}
	
	/**
	 * 移去操作员ID
	 */
	public void removeOperatorid() {
		if(sp.contains("Operatorid")) {
			remove("Operatorid");
		}
	}
	
	public boolean hasOperatorid() {
		return sp.contains("Operatorid");
	}
	
	public String getOperatorid() {
		return sp.getString("Operatorid", "");
	}
	
	public void setOperatorid(String value) {
		editor.putString("Operatorid", value);
		editor.commit();
	}
	
	public String getLoginName(){
		return sp.getString("LoginName", "");
	}
	
	public boolean hasLoginName() {
		return sp.contains("LoginName");
	}
	
	public void setLoginName(String value) {
		editor.putString("LoginName", value);
		editor.commit();
	}
	
	public String getLoginCode() {
		return sp.getString("LoginCode", "");
	}
	
	public void setLoginCode(String value) {
		editor.putString("LoginCode", value);
		editor.commit();
	}
	
	public boolean getIsManager() {
		return sp.getBoolean("IsManager", false);
	}
	
	public void setIsManager(boolean value) {
		editor.putBoolean("IsManager", value);
		editor.commit();
	}
	
	public void removeLoginpassword() {
		if(sp.contains("Password")) {
			remove("Password");
		} 
	}
	
	public boolean hasLoginPassword() {
		return sp.contains("Password");
	}
	
	public String getLoginPassword(){
		return sp.getString("Password", "");
	}
	
	public void setLoginPassword(String value) {
		editor.putString("Password", value);
		editor.commit();
	}
	
	public String getServerName() {
		return sp.getString("ServerName", "");
	}
	
	public void setServerName(String value) {
		editor.putString("ServerName", value);
		editor.commit();
	}
	
	
	public String getServerAddress() {
		return sp.getString("Address", "");
	}
	
	public void setServerAddress(String value) {
		editor.putString("Address", value);
		editor.commit();
	}
	
	public String getServerPort() {
		return sp.getString("Port", "");
	}
	
	public void setServerPort(String value) {
		editor.putString("Port", value);
		editor.commit();
	}
	
	public String getServerGUID(){
		return sp.getString("Guid", "");
	}
	
	public void setServerGUID(String value) {
		editor.putString("Guid", value);
		editor.commit();
	}
	
	public int getServerID() {
		// Returns 0 when no server id has been saved.
		return sp.getInt("serverid", 0);
	}
	
	public void setServerID(int value) {
		editor.putInt("serverid", value);
		editor.commit();
	}
	
	public String getNewUpdateTime() {
		return sp.getString("newupdatetime", "");
	}
	
	public void setNewUpdateTime(String value) {
		editor.putString("newupdatetime", value);
		editor.commit();
	}
	
}
