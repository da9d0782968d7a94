/*
 * Wraps Android SharedPreferences so callers pass a file name and key on each call instead of
 * holding preference objects. Each write opens the file, edits one entry and commits it. Each read
 * opens the file and falls back to a fixed default: an empty string, 0 or false. The plain and
 * Multi methods open the same named file; they differ only in open mode, MODE_PRIVATE versus
 * MODE_MULTI_PROCESS. Objects are stored as Base64 text of Java serialization through putString
 * and getString, and the language methods fix the file name "galritra".
 */
package com.galritra.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.galritra.global.GalriTraCommon;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * 配置文件保存
 */
public class SharedPreferencesHelper {

	/**
	 * Context used by every method except getSoundSetting, which reads through the context passed
	 * to it.
	 */
	private Context context;

	public SharedPreferencesHelper(Context context){
		this.context=context;
	}

	/** 将字符串放入sp中 **/
	public void putString(String filename, String key, String value) {
		SharedPreferences preferences = context
				.getSharedPreferences(filename, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(key, value);
		// commit writes synchronously and returns only after the value is persisted, so a read
		// made right after it sees the new value.
		edit.commit();
	}

	/** 将字符int放入sp中 **/
	public void putInt(String filename, String key, int value) {
		SharedPreferences preferences = context
				.getSharedPreferences(filename, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt(key, value);
		edit.commit();
	}

	/** 将字符串放入sp中 **/
	public void putMultiString(String filename, String key, String value) {
		SharedPreferences preferences = context.getSharedPreferences(filename,
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(key, value);
		edit.commit();
	}

	/** 将字符int放入sp中 **/
	public void putMultiInt(String filename, String key, int value) {
		SharedPreferences preferences = context.getSharedPreferences(filename,
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt(key, value);
		edit.commit();
	}

	/** 将字符取点sp中 **/
	public String getString(String filename, String key) {
		SharedPreferences preferences = context
				.getSharedPreferences(filename, Context.MODE_PRIVATE);
		String getValue = preferences.getString(key, "");
		// A stored literal "null" is returned as "", the same as a missing key, so callers cannot
		// tell the two apart.
		if(getValue.equals("null"))
			getValue = "";
		return getValue;
	}

	/** 将字符取点sp中 **/
	public int getInt(String filename, String key) {
		SharedPreferences preferences = context
				.getSharedPreferences(filename, Context.MODE_PRIVATE);
		// A missing key yields 0, which cannot be told apart from a stored 0.
		return preferences.getInt(key, 0);
	}

	/** 将字符取点sp中 **/
	public String getMultiString(String filename, String key) {
		SharedPreferences preferences = context.getSharedPreferences(filename,
				Context.MODE_MULTI_PROCESS);
		String getValue = preferences.getString(key, "");
		if(getValue.equals("null"))
			getValue = "";
		return getValue;
	}

	/** 将字符取点sp中 **/
	public int getMultiInt(String filename, String key) {
		SharedPreferences preferences = context.getSharedPreferences(filename,
				Context.MODE_MULTI_PROCESS);
		return preferences.getInt(key, 0);
	}

	/** 将boolean放入sp中 **/
	public void putBoolean(String filename, String key, boolean value) {
		SharedPreferences preferences = context
				.getSharedPreferences(filename, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}

	/** 将boolean放入sp中 **/
	public void putMultiBoolean(String filename, String key, boolean value) {
		SharedPreferences preferences = context.getSharedPreferences(filename,
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}

	/** 将boolean取点sp中 **/
	public boolean getBoolean(String filename, String key) {
		SharedPreferences preferences = context
				.getSharedPreferences(filename, Context.MODE_PRIVATE);
		return preferences.getBoolean(key, false);
	}

	/** 将boolean取点sp中 **/
	public boolean getMultiBoolean(String filename, String key) {
		SharedPreferences preferences = context.getSharedPreferences(filename,
				Context.MODE_MULTI_PROCESS);
		return preferences.getBoolean(key, false);
	}

	/** *此函数用于删除sp中的某个变量的值 */
	public void removeKeyValue(String filename, String key) {
		SharedPreferences preferences = context
				.getSharedPreferences(filename, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		// Removing a key that is not present changes nothing, but commit still runs.
		edit.remove(key);
		edit.commit();
	}

	/** *此函数用于删除sp中的某个变量的值  */
	public void removeMultiKeyValue(String filename, String key) {
		SharedPreferences preferences = context.getSharedPreferences(filename,
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = preferences.edit();
		edit.remove(key);
		edit.commit();
	}

	/**
	 * 保存所选择的语言到sharedpreferences文件中
	 */
	public void saveLanguageToPreferences(int position){
		// Only positions 0 to 8 map to a language name; any other position stores an empty string
		// under "language" in file "galritra".
		String language="";
		if(position==0){
			language="chinese";
		}else if(position==1){
			language="english";
		}else if(position==2){
			language="russian";
		}else if(position==3){
			language="arabic";
		}else if(position==4){
			language="vietnam";
		}else if(position==5){
			language="germany";
		}else if(position==6){
			language="poland";
		}else if(position==7){
			language="brazil";
		}else if(position==8){
			language="iran";
		}
		putString("galritra", "language", language);
	}

	/**
	 * 保存系统语言到sharedpreferences文件中
	 */
	public void saveSystemLanguageToPreferences(String language){
		putString("galritra", "systemlanguage", language);
	}

	public String getSystemLanguageFromPreferences(){
		// Returns "" when saveSystemLanguageToPreferences has never run.
		return getString("galritra", "systemlanguage");
	}



	/** 将Object序列化为Base64字符串并保存在sp中 **/
	public void putObjectToSharedPreferences(String fileName,String key,Object object) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// Java serialization requires the object and everything it references to be
			// Serializable. Otherwise writeObject throws an IOException subclass, which is only
			// logged, and nothing is stored.
			ObjectOutputStream oos = new ObjectOutputStream(
					baos);
			oos.writeObject(object);
			// Base64.DEFAULT inserts line breaks into long output; decoding with the same flag
			// accepts them.
			String object_Base64 = new String(Base64.encode(
					baos.toByteArray(), Base64.DEFAULT));
			putString(fileName, key, object_Base64);
		} catch (IOException e) {
			Log.e("IOException", e.toString());
		}
	}

	/** 从sp中读取Base64字符串并还原为Object **/
	@SuppressWarnings("unchecked")
	public <T> T getObjectToSharedPreferences(String fileName,String key) {
		T object = null;
		// Reads through getString, so a missing key or a stored "null" returns null here without
		// any decoding.
		String objectBase64 = getString(fileName, key);
		if (TextUtils.isEmpty(objectBase64)) {
			object = null;
		} else {
			byte[] base64 = Base64.decode(objectBase64.getBytes(),
					Base64.DEFAULT);
			ByteArrayInputStream bais = new ByteArrayInputStream(
					base64);
			try {
				ObjectInputStream ois = new ObjectInputStream(bais);
				try {
					// The cast is unchecked because of erasure, so a wrong T fails with
					// ClassCastException where the caller assigns the result.
					object = (T) ois.readObject();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} catch (StreamCorruptedException e) {
				// Any stream failure is printed and null is returned.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return object;
	}


	/** 清空存值文件的全部值 **/
	public void clearSharedPreferences(String filename) {
		SharedPreferences preferences = context
				.getSharedPreferences(filename, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		// clear wipes every key in the file, including keys written through the Multi methods
		// under the same file name.
		edit.clear();
		edit.commit();
	}

	/**
	 * 获取声音设置
	 */
	public boolean getSoundSetting(Context context, int type){
		// Sound defaults to on: true is returned for a missing key, for a type other than 0 or 1,
		// and on any exception.
		boolean getValue = true;
		try{
			// The file is per user, named by appending GalriTraCommon.getUserId(context) to a
			// fixed prefix. It is opened in multi-process mode so changes from other processes are
			// seen.
			SharedPreferences preferences = context.getSharedPreferences("BOsdSETNG_SHARfdssajs" + GalriTraCommon.getUserId(context),
					Context.MODE_MULTI_PROCESS);
			switch (type) {
				case 0:
					getValue = preferences.getBoolean("BOsdasd_SOsajs",true);
					break;
				case 1:
					getValue = preferences.getBoolean("BROsadEN_BEsadadEPdjs",true);
					break;
				default:
					break;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return getValue;
	}

}
