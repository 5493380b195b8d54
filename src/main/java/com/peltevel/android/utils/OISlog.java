/*
 * Writes every log message to Android's logcat under one tag and, when the host app is debuggable,
 * also to a network console whose address comes from another installed package's shared
 * preferences. Each of the five level methods, with or without a Throwable, passes a level digit
 * from "0" (verbose) to "4" (error) to send2Console. send2Console stamps the line with the time
 * and writes it over a new TCP socket for each message. Failures in the package lookup, port
 * parsing, connecting or writing are swallowed.
 */
package com.peltevel.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.peltevel.android.model.OISmodel;

import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class OISlog {

	/**
	 * Compile-time switch checked by every level method; while true, everything goes to both
	 * logcat and the console path.
	 */
	private final static boolean debug = true;

	public static void v(String message){
		if (debug){
			Log.v("OIS Android", message);
			send2Console("0", message);
		}
	}	
	
	public static void v(String message, Throwable throwAble){
		if (debug){
			Log.v("OIS Android", message, throwAble);
			// Only the message text reaches the console; the Throwable goes to logcat alone.
			send2Console("0", message);
		}
	}
	
	public static void d(String message){
		if (debug){
			Log.d("OIS Android", message);
			send2Console("1", message);
		}
	}
	
	public static void d(String message, Throwable throwAble){
		if (debug){
			Log.d("OIS Android", message, throwAble);
			send2Console("1", message);
		}
	}
	
	public static void i(String message){
		if (debug){
			Log.i("OIS Android", message);
			send2Console("2", message);
		}
	}
	
	public static void i(String message, Throwable throwAble){
		if (debug){
			Log.i("OIS Android", message, throwAble);
			send2Console("2", message);
		}
	}	

	public static void w(String message){
		if (debug){
			Log.w("OIS Android", message);
			send2Console("3", message);
		}
	}
	
	public static void w(String message, Throwable throwAble){
		if (debug){
			Log.w("OIS Android", message, throwAble);
			send2Console("3", message);
		}
	}
	
	public static void e(String message){
		// important SDK errors
		if (debug){
			Log.e("OIS Android", message);
			send2Console("4", message);
		}
	}
	
	public static void e(String message, Throwable throwAble){
		// important SDK errors
		if (debug){
			Log.e("OIS Android", message, throwAble);
			send2Console("4", message);
		}
	}
	
	private static String format4Console(String level, String message){	
		// A new formatter is built on each call, using the default time zone; for example level
		// "2", message "x" at 14:03:07.125 gives "2\t14:03:07.125\tx\r\n".
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
		String stamp = sdf.format(new Date());
		return level+"\t"+stamp+"\t"+message+"\r\n";
		
	}
	
	/**
	 * Switch to publish LogMethodInformations to the local (LAN/WLAN) console (SDKdebug-App);
	 * only a debuggable app publishes them
	 */
	private static void send2Console(String level, String message){		
		Context SDKdebugContext = null;
		
		// Bitwise test of the debuggable flag: release builds return here before any package
		// lookup or socket work.
		if ((OISmodel.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) return;
		try {
			// CONTEXT_IGNORE_SECURITY allows loading the other package's context; if it is not
			// installed the context stays null and nothing is sent.
			SDKdebugContext = OISmodel.getContext().createPackageContext("de.burgeins.sdkdebug", Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			// fail silently... app is not installed
		}
		
		if (SDKdebugContext != null) {
			//Read preferences
			SharedPreferences SDKdebug = SDKdebugContext.getSharedPreferences("SDKdebugSettings", Context.MODE_PRIVATE);
			boolean active = SDKdebug.getBoolean("active", false);
			String console = SDKdebug.getString("console", "");
			
			//Send message to the console
			if (active && console.indexOf(":") > 0) {
				String host = console.split(":")[0];
				Socket socket = null;
				DataOutputStream tx = null;
				try {
					int port = Integer.parseInt(console.split(":")[1]);
					socket = new Socket();
					// A 100 ms connect timeout limits how long an unreachable console can block
					// the caller.
					socket.connect(new InetSocketAddress(host, port), 100);
					tx = new DataOutputStream(socket.getOutputStream());
					// writeUTF puts a two-byte length before the modified UTF-8 bytes, so the
					// receiver must read that format.
					tx.writeUTF(format4Console( level, message));
				} catch (Exception e){
					// fail silently
				} finally {
					if (socket != null){
						try {
							socket.close();
						} catch (Exception e){}
					}
					if (tx != null){
						try {
							tx.close();
						} catch (Exception e){}
					}
				}
			}
		}
	}
	
}
