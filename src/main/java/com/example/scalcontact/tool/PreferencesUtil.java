/*
 * Thin wrappers around Android SharedPreferences for reading and writing string values.
 * getUserPreference reads the MyUserInfo file through a caller-supplied Context, while the other
 * helpers reach their files through MainApplication.getInstance(), so they need the application
 * instance to exist. Overloads without a mode use MODE_PRIVATE, and every write goes through an
 * Editor committed with apply.
 */
package com.example.scalcontact.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.example.scalcontact.MainApplication;

import java.util.Iterator;
import java.util.Map;

public class PreferencesUtil
{
	
	public final static String CID = "cid";
	
	/**
	 * USER_INFO is the file name getUserPreference opens; CID is a key for that method, as its doc
	 * shows.
	 */
	public final static String USER_INFO = "MyUserInfo";
	
	public final static String UUID_UID = "uuid_uid";
	
	public final static String UUID_KV = "uuidKv";
	
	/**
	 * 从保存基本用户信息的SharedPreferences中取值。
	 * @param aoContext
	 * @param key 如PreferencesUtil.CID
	 * @return 对应的值，不存在时为null
	 */
	public static String getUserPreference(Context aoContext,String key)
	{
		SharedPreferences loSP = aoContext.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
		// A missing key gives null rather than an empty string.
		return loSP.getString(key, null);
	}
	
	/**
     * 获取SharedPreferences实例
    	// Mode 0 or MODE_PRIVATE : 文件仅能被调用者访问
    	// Mode 1 or MODE_WORLD_READABLE : 文件可以被其他应用读取
    	// Mode 2 or MODE_WORLD_WRITEABLE : 文件可以被其他应用写入
     */
    public static SharedPreferences getPreferences(String key, int mode) {
        return MainApplication.getInstance().getSharedPreferences(key, mode);
    }
     
    /**
     * 
     * 获取只能用于自己访问的SharedPreferences
     * @param key
     * @return
     */
    public static SharedPreferences getPreferences(String key) {
        return MainApplication.getInstance().getSharedPreferences(key, Context.MODE_PRIVATE);
    }
     
    /**
     * 获取数据
     */
    public static String get(String key, String name, int mode) {
        SharedPreferences preferences = getPreferences(key, mode);
        // key is the preference file name and name the entry inside it; a missing entry returns
        // null.
        String value = preferences.getString(name, null);
        return value;
    }
     
    /**
     * 获取数据
     */
    public static String get(String key, String name) {
        return get(key, name, Context.MODE_PRIVATE);
    }
     
    /**
     * 保存数据
     */
    public static void save(String key, String name, String value) {
        save(key, Context.MODE_PRIVATE, name, value);
    }
     
    /**
     * 保存数据
     */
    public static void save(String key, int mode, String name, String value) {
        SharedPreferences preferences = getPreferences(key, mode);
        Editor editor = preferences.edit();
        editor.putString(name, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after already sees the new value.
        editor.apply();
     
    }
 
    /**
     * 保存多个数据
     * 
     * @param fileName
     * @param map
     */
    public static void save(String fileName, int mode, Map<String, String> map) {
        SharedPreferences preferences = getPreferences(fileName, mode);
        Editor editor = preferences.edit();
        // All entries share one Editor and one apply, so they are saved together.
        for (Iterator<Map.Entry<String, String>> it = map.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, String> entry = it.next();
            // Every key and value is printed to standard output.
            System.out.println(entry.getKey()+"--->"+entry.getValue());
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
 
    }
 
    /**
     * 保存多个数据
     * 
     * @param map
     */
    public static void save(String fileName, Map<String, String> map) {
        save(fileName, Context.MODE_PRIVATE, map);
    }
 
    /**
     * 如果存在该键值则返回true，否则false
     */
    public static boolean containKey(String key,String name){
    // Always checks the private-mode file, whatever mode was used to write it.
    return getPreferences(key).contains(name);
   }

}
