/*
 * Keeps string key/value settings in a properties file named "config" inside the app's private
 * "config" directory, and builds a share link. getInstance hands out one shared object tied to the
 * first Context it receives. Every getProperty reads the whole file again. Every setProperty reads
 * the file, changes one key and writes the full set back. getShareHotUrl adds the logged-in user's
 * name to a base link built from AppContext.register_id.
 */
package com.pelmetia.kuaifanshouyou.app;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Properties;

@Deprecated
public class AppConfig {

    private final static String TAG = "AppConfig";

    private final static String APP_CONFIG_DIR = "config";  

	private Context mContext;

	private static AppConfig appConfig = null;

	/**
	 * Only the first call's context is stored; later calls return the existing object and ignore
	 * their argument.
	 */
	public static AppConfig getInstance(Context context) {
		if(appConfig==null){
			appConfig = new AppConfig();
			appConfig.mContext = context;
		}
		return appConfig;
	}

	/**
	 * Any failure to open or parse the file is swallowed, so a missing file gives an empty
	 * Properties and getProperty then returns null.
	 */
	private Properties getProperties() {// 获取
		FileInputStream fis = null;
        Properties props = new Properties();  
        //读取config目录中的配置文件  
        try {  
            //获取app config目录  
            File dirConf = mContext.getDir(APP_CONFIG_DIR, Context.MODE_PRIVATE);             
            fis = new FileInputStream(dirConf.getPath() + File.separator + "config");  
            props.load(fis);  
        } catch (Exception e) {} 
        finally{  
            try {  
                fis.close();                  
            } catch (Exception e) {}  
        }  
        return props;  
	}

	private void setProperties(Properties prop) {// 保存
		FileOutputStream fos = null;
        try {  
            //获取app config目录  
            File dirConf = mContext.getDir(APP_CONFIG_DIR, Context.MODE_PRIVATE);             
            File conf = new File(dirConf, "config");
            fos = new FileOutputStream(conf);  
    		// The header line written into the file is the current date as text.
    		prop.store(fos, new Date().toString());
    		fos.flush();
        } catch (Exception e) {e.printStackTrace();}
        finally{  
            try {  
            	fos.close();                  
            } catch (Exception e) {}  
        }  
	}

	public String getProperty(String key) {
		Properties props = getProperties();
		return props.getProperty(key);
	}

	public void setProperty(String key, String value) {
		Properties props = getProperties();
		props.put(key, value);
		setProperties(props);
	}

	/**
	 * Concatenated once, when the class initializes, so it keeps whatever AppContext.register_id
	 * held at that moment and later changes to register_id are not reflected.
	 */
	private final static String share_hot_url = "http://m.game-portal.example/index.php/share/index/tgid/"
			+ AppContext.register_id + "/from/client";

	public static String getShareHotUrl() {
		// With user "bob" logged in the result is the base link followed by "/u/bob"; with nobody
		// logged in it is the base link alone.
		return (AppContext.getInstance().getCurrentUser() == null) ? share_hot_url
				: share_hot_url
						+ "/u/"
						+ AppContext.getInstance().getCurrentUser()
								.getUsername();
	}
}
