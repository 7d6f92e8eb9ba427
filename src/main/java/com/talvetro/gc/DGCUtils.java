/*
 * Static helpers with no shared state: regex checks on e-mail and phone text, date formatting and
 * parsing, relative-age strings, free-space queries on external and data storage, and object
 * serialization over streams the caller opens and closes.
 */
package com.talvetro.gc;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DGCUtils {
	
	public static boolean checkEmail(String email){
		String check = "\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(email);
		return matcher.find();
	}

	public static boolean checkCellphone(String cellphone){
		boolean flag = false;
		// Only text of exactly 11 characters, all digits, passes; a null argument throws here
		// rather than returning false.
		if(cellphone.length()!=11){
			return flag;
		}
		else{
			String check = "^\\d+$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(cellphone);
			flag = matcher.find();
		}
		return flag;
	}
	
	public static String dateFormat(Date date, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(date);
	}

	public static Date str2Date(String str, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		try {
			return sdf.parse(str);
		} catch (ParseException e) {
		}
		// An unparseable string yields the current time instead of null, so callers cannot tell a
		// parse failure from "now".
		return new Date();
	}
	
	/**
	 * Uses the largest whole unit among days, hours, minutes and seconds; 90,000 ms ago gives 0
	 * days and 0 hours, then 1 plus the minute suffix. Null gives an empty string; a gap under one
	 * second or a future date keeps the initial text.
	 */
	public static String getHowLongStr(Date date){
		String str = "";
		if(date == null){
			return str;
		}
		else{
			str = "刚刚";
			Long time = date.getTime();
			Long now = (new Date()).getTime();
			if((now - time)/(1000*60*60*24) > 0){
				str = (now - time)/(1000*60*60*24) + "天前";
			}
			else if((now - time)/(1000*60*60) > 0){
				str = (now - time)/(1000*60*60) + "小时前";
			}
			else if((now - time)/(1000*60) > 0){
				str = (now - time)/(1000*60) + "分钟前";
			}
			else if((now - time)/(1000) > 0){
				str = (now - time)/(1000) + "秒前";
			}
		}
		return str;
	}

	/**
	 * 读取SD卡可用空间
	 */
	public static long getSDCardAvailable() {
		// Free bytes are available blocks times block size; -1 means external storage is not
		// mounted.
		boolean isSDCardExist = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
		if (isSDCardExist) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();
			return availCount * blockSize;
		}
		return -1;
	}

	/**
	 * 读取系统可用空间
	 */
	public static long getSystemAvailable() {
		File path = Environment.getDataDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks();
		return availCount * blockSize;
	}

	/**
	 * 序列化到文件
	 */
	public static void serializable(FileOutputStream ous, Object o) {
		// The stream is flushed but not closed, so the caller owns it; write errors are only
		// printed.
		try {
			ObjectOutputStream oos = new ObjectOutputStream(ous);
			oos.writeObject(o);
			oos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 反序列化文件
	 */
	public static Object unSerializable(FileInputStream ins) {
		// Any failure returns null, the same result as a stored null object; the stream stays
		// open.
		try {
			ObjectInputStream ois = new ObjectInputStream(ins);
			Object o = ois.readObject();
			return o;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
