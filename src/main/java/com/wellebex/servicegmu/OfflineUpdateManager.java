/*
 * Asks a deployment service which H5 packages this app should hold, then downloads them and
 * unpacks them into the app's files directory. fullPackUpdate posts a description of the app and
 * device, and the callback walks the returned "data" array. Type "1" stream packs are recorded in
 * a domain-keyed widget map, which is shared with H5OfflinePackManager and saved to preferences,
 * and are then downloaded. Type "2" full packs have their URL stored and are downloaded when the
 * version differs. Downloads run on AsyncTask threads and only write zip files, so unzip() and
 * unzipStream() must run afterwards to expand them into the gmu/, data/ and stream/ folders.
 */
package com.wellebex.servicegmu;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.wellebex.URLWrapper.URLWrapper;
import com.wellebex.gmubase.Interface.IOfflineUpdateManager;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.ServiceManager;
import com.wellebex.gmubase.manager.UserManager;
import com.wellebex.gmubase.network.LightRequestCallback;
import com.wellebex.gmubase.network.LightRequestHelper;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.hybrid.manager.HybridCore;
import com.wellebex.offlinepackmanager.H5OfflinePackManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineUpdateManager implements IOfflineUpdateManager {
	/**
	 * Created on the first call to getInstance and reused after that.
	 */
	private static OfflineUpdateManager mInstance = null;
	/**
	 * Sent as "bizAppId". fullPackUpdate fills it from the "light_appid" preference, then from the
	 * service GMU config's bizAppId, then from the main config's light_appid. It stays empty when
	 * none of these is present.
	 */
	private String BIZAPPID = "";
	/**
	 * Version of the full pack held or being downloaded. It is loaded from "offline_version" at
	 * construction and set before a download starts. If the download does not finish, it is reread
	 * from preferences.
	 */
	private String VERSION = "";
	/**
	 * Service key passed to ServiceManager to look up the base URL of the deployment endpoint.
	 */
	private static final String OFFLINE_URL = "deploygw";
	private static final String OFFLINE_WIDGETS_MAP = "offline_widgets_map";
	private static final String OFFLINE_ZIP_MAP = "offline_zip_map";
	private static final String tag = "jyj";
	/**
	 * H5离线包存储路径
	 */
	private static final String OFFLINE_PATH = HybridCore.getInstance().getContext().getFilesDir().getAbsoluteFile().getPath();
	/**
	 * 流式包存储路径
	 */
	private static final String StreamDirectory = HybridApplication.getInstance().getContext().getFilesDir().getAbsoluteFile() + "/stream";
	/**
	 * Downloaded stream zips wait here, named "<h5AppId>-<version>.zip", until unzipStream expands
	 * them.
	 */
	private static final String StreamZipDirectory = OFFLINE_PATH + "/streamzip";
	/**
	 * A weak reference, so this long-lived singleton does not stop the activity from being garbage
	 * collected.
	 */
	private WeakReference<Activity> mActivityRef;
	public final static String MSG_FINISH = "offline.finish";
	
	/**
	 * Maps each virtual domain to the JSON text of its latest stream pack entry. Each type "1"
	 * entry first reloads this map from H5OfflinePackManager, so any change builds on that
	 * manager's copy.
	 */
	private Map<String, String> CurrentOfflineWidgetMap = new HashMap<String, String>();
	
	private LightRequestCallback mRequestCallback = new LightRequestCallback() {

		@Override
		public void onResult(JSONObject param) {
			if (param != null && param.has("data")) {
				// 更新下H5离线包
				try {
					LogUtils.d(tag, "offline,response param=" + param.toString());
					JSONArray data = param.optJSONArray("data");
					// A missing or empty array means there is nothing to update, so the response
					// is ignored.
					if (data == null || data.length() == 0)
						return;
					int size = data.length();
					for (int i = 0; i < size; i++) {
						JSONObject dataObj = data.getJSONObject(i);
						String url = dataObj.optString("url");//H5包下载url
						String version = dataObj.optString("version");
						String network = dataObj.optString("network");
						String type = dataObj.optString("type");//约定1是H5流式包，2是H5离线包
						String virtualDomain = dataObj.optString("virtualDomain");//H5包的域名
						String h5AppId = dataObj.optString("h5AppId");//H5包的应用id
						
						if ("1".equals(type)){
							CurrentOfflineWidgetMap = H5OfflinePackManager.getInstance().getCurrentOfflineWidgetMap();
							//增加判空操作
							if (CurrentOfflineWidgetMap == null){
								CurrentOfflineWidgetMap = new HashMap<String, String>();
							}
							// A held entry is replaced when its version differs from the response,
							// or when it cannot be parsed as JSON. An equal version leaves the map
							// untouched. After every change, the map is pushed to
							// H5OfflinePackManager and saved to preferences through
							// transMapToString.
							if (CurrentOfflineWidgetMap.containsKey(virtualDomain)){
								try {
									JSONObject heldEntry = new JSONObject(CurrentOfflineWidgetMap.get(virtualDomain));
									String heldVersion = heldEntry.optString("version", "");
									if (!heldVersion.equals(version)){
										CurrentOfflineWidgetMap.remove(virtualDomain);
										CurrentOfflineWidgetMap.put(virtualDomain, dataObj.toString());
										H5OfflinePackManager.getInstance().setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
										SharedPreferencesManager.setPreferenceValue(OFFLINE_WIDGETS_MAP, transMapToString(CurrentOfflineWidgetMap));
									}
								} catch (Exception e) {
									// A held entry that cannot be parsed is treated as stale and
									// overwritten, just like a version change.
									CurrentOfflineWidgetMap.remove(virtualDomain);
									CurrentOfflineWidgetMap.put(virtualDomain, dataObj.toString());
									H5OfflinePackManager.getInstance().setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
									SharedPreferencesManager.setPreferenceValue(OFFLINE_WIDGETS_MAP, transMapToString(CurrentOfflineWidgetMap));
									LogUtils.e("OfflineUpdataManager ", e.getMessage());
								}
							}else{
								CurrentOfflineWidgetMap.put(virtualDomain, dataObj.toString());
								H5OfflinePackManager.getInstance().setCurrentOfflineWidgetMap(CurrentOfflineWidgetMap);
								SharedPreferencesManager.setPreferenceValue(OFFLINE_WIDGETS_MAP, transMapToString(CurrentOfflineWidgetMap));
							}
							
							LogUtils.d(tag, "offline,response version=" + version);
							// If the folder for this version exists, the pack was already unpacked
							// and no download happens. Example: h5AppId "a1" with version "3"
							// checks StreamDirectory/a1/3.
							File streamFolder = new File(StreamDirectory + "/" + h5AppId + "/" + version);
							if (!streamFolder.exists()){
								// The download starts when the server allows any network
								// ("wifi,wwan") or when the device is on Wi-Fi. Otherwise this
								// entry is skipped for this response.
								if ("wifi,wwan".equals(network)
										||NetworkManager.getInstance().isWifi(mActivityRef.get())){
									OfflineUpdateManager.this.applyStreamPack(url, version, h5AppId);
								}
							}
						}else if ("2".equals(type)){
							LogUtils.d(tag, "offline,response version=" + version);
							// The version already held is current, so the stored offline_url is
							// cleared. A new URL is stored whether or not its download starts.
							if (VERSION.equals(version)) {
								SharedPreferencesManager.setPreferenceValue("offline_url", "");
								continue;
							}
							// 存本地
							SharedPreferencesManager.setPreferenceValue("offline_url", url);
							// 如果是wifi，直接下载
							if ("wifi,wwan".equals(network)
									|| NetworkManager.getInstance().isWifi(mActivityRef.get())) {
								// VERSION is set before the download so that the background task
								// can save it on success. If the download fails, the task restores
								// it from preferences.
								VERSION = version;
								applyFullPack(url);
							} 
						}
					}
					
				} catch (JSONException e) {
					// A malformed array element stops processing of the remaining entries.
					e.printStackTrace();
				}
			}
		}

	};

	private OfflineUpdateManager() {
		// Restores the version of the last fully downloaded full pack.
		VERSION = SharedPreferencesManager.getStringPreferenceSaveValue("offline_version");
	}

	public static OfflineUpdateManager getInstance() {

		if (mInstance == null) {
			mInstance = new OfflineUpdateManager();
		}
		
		return mInstance;
	}

	@Override
	public void fullPackUpdate(Activity activity) {
		// The activity is needed for the network checks and config lookups in both this request
		// and its callback.
		mActivityRef = new WeakReference<Activity>(activity);
		JSONObject param = new JSONObject();
		String function = "/as/v1/build/apppkg";
		BIZAPPID =
				SharedPreferencesManager.getStringPreferenceSaveValue("light_appid");
		// The app id is resolved only when the preference is empty. Once found, it is cached in
		// "light_appid", so later calls skip this lookup.
		if (TextUtils.isEmpty(BIZAPPID)) {
			GmuConfig mainconfig = GmuManager.getInstance().getMainGmuConfig();

			JSONObject serviceGmu = GmuManager.getInstance().loadGmuConfig("service");

			if (serviceGmu != null) {
				if (serviceGmu.has("config") && serviceGmu.optJSONObject("config") != null && serviceGmu.optJSONObject("config").has("bizAppId") && !TextUtils.isEmpty(serviceGmu.optJSONObject("config").optString("bizAppId"))) {
					BIZAPPID = serviceGmu.optJSONObject("config").optString("bizAppId");
					SharedPreferencesManager.setPreferenceValue("light_appid", BIZAPPID);
				} else if (mainconfig != null && mainconfig.getConfig() != null && mainconfig.getConfig().has("light_appid")) {
					BIZAPPID = mainconfig.getConfig().optString("light_appid");
					SharedPreferencesManager.setPreferenceValue("light_appid", BIZAPPID);
				}
			} else {
				if (mainconfig != null && mainconfig.getConfig() != null && mainconfig.getConfig().has("light_appid")) {
					BIZAPPID = mainconfig.getConfig().optString("light_appid");
					SharedPreferencesManager.setPreferenceValue("light_appid", BIZAPPID);
				}
			}

		}
		try {
			param.put("appId", AppConfig.getAppId());
			param.put("platform", "android");
			param.put("bizAppId", BIZAPPID);
			param.put("appVersion", AppConfig.getAppVersionNumber(mActivityRef.get()));
			param.put("breakout", BaseTool.isDeviceRoot());
			// Tells the server which network the device is on now. The response's "network" field
			// then decides whether downloads run on mobile data.
			param.put("network", NetworkManager.getInstance().isWifi(mActivityRef.get()) == true?"wifi":"wwan");
			param.put("model", BaseTool.getDeviceBrand());
			param.put("sysInfo", AppConfig.getSysVersionInfo());
			param.put("userId", UserManager.getUid());
			param.put("userName", UserManager.getNickname());
			param.put("fwVersion", GmuManager.getInstance().getGMUVersion());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtils.d(tag, "offline,request param=" + param.toString() + ",version=" + VERSION);
		LightRequestHelper.getInstance().init(mActivityRef.get());
		
		// With no configured service URL, the request goes to the relative function path through
		// LightRequestHelper. Otherwise it goes to "<base>/apppkg".
		String url = ServiceManager.getInstance().getUrl(OFFLINE_URL, mActivityRef.get());
		if (TextUtils.isEmpty(url)) {
			LightRequestHelper.getInstance().request(function, param, mRequestCallback);
		} else {
			try {
				// A malformed base URL is only logged, and no request is sent.
				LightRequestHelper.getInstance().request(new URL(url + "/apppkg"), param, mRequestCallback);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean checkOfflinePack() {
		// True only while a downloaded full pack is waiting to be unpacked. unzip() deletes the
		// file after a successful expansion.
		File file = new File(OFFLINE_PATH + "/fullpack.zip");
		return file.exists();
	}

	@Override
	public void applyFullPack(String url) {
		if (TextUtils.isEmpty(url))
			return;
		// The copy runs off the main thread. onPostExecute does nothing beyond calling super, so
		// the result is never read.
		AsyncTask<Object, Void, JSONObject> downloadTask = new AsyncTask<Object, Void, JSONObject>() {

			@Override
			protected JSONObject doInBackground(Object... params) {
				FileOutputStream fos = null;
				BufferedInputStream bis = null;
				InputStream is = null;

				JSONObject jresult = new JSONObject();
				try {

					URLWrapper urlWrapper = new URLWrapper((String) params[0]);
					HttpURLConnection connection = urlWrapper.openConnection(null, 5000, null, null,
								null, true, null, null, null);
					is = connection.getInputStream();

					File fileDownloadDirectoryFile = new File(OFFLINE_PATH);
					if (!fileDownloadDirectoryFile.exists())
						fileDownloadDirectoryFile.mkdirs();
					// Any earlier fullpack.zip is overwritten.
					File file = new File(fileDownloadDirectoryFile, "fullpack.zip");
					fos = new FileOutputStream(file);

					bis = new BufferedInputStream(is);

					byte[] buffer = new byte[1024];
					int len;
					while ((len = bis.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
					// "filepath" marks success. "offline_version" is written only after the whole
					// body has been copied.
					jresult.put("filepath", file.getAbsolutePath());
					SharedPreferencesManager.setPreferenceValue("offline_version", VERSION);
					LogUtils.d(tag, "filepath=" + jresult.optString("filepath") + ",VERSION=" + VERSION);

				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (bis != null) {
						try {
							bis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// 下载未完成：删除不完整的压缩包，版本号回到已下载的版本
					if (!jresult.has("filepath")) {
						// A failed download restores VERSION, so a response with the same version
						// triggers the download again. The partial zip is deleted (only if it was
						// opened) so that checkOfflinePack does not report it.
						VERSION = SharedPreferencesManager.getStringPreferenceSaveValue("offline_version");
						if (fos != null)
							new File(OFFLINE_PATH, "fullpack.zip").delete();
					}
				}

				return jresult;
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
			}

		};
		downloadTask.execute(new Object[] { url });
	}

	@Override
	public boolean unzip() {
		File file = new File(OFFLINE_PATH + "/fullpack.zip");
		boolean bResult = false;
		if (file.exists()) {
			// 先确认压缩包完整可读，再删除现有的gmu和data
			try (ZipFile whole = new ZipFile(file); ZipInputStream check = new ZipInputStream(new FileInputStream(file))) {
				// Every entry is read to its end so that a truncated or corrupt zip throws before
				// anything is deleted. Opening it as a ZipFile also reads its central directory.
				// On failure, gmu/, data/ and the zip are all left as they were.
				while (check.getNextEntry() != null) {
					check.skip(Long.MAX_VALUE);
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			// The old folders are cleared so that files missing from the new pack do not linger.
			File gmufile = new File(OFFLINE_PATH + "/gmu/");
			deleteFile(gmufile);

			File datafile = new File(OFFLINE_PATH + "/data/");
			deleteFile(datafile);

			// If expansion fails, the zip is kept, but gmu/ and data/ may be left partly filled.
			bResult = unzip(OFFLINE_PATH + "/fullpack.zip");
			if (bResult) {
				file.delete();
			}
		}
		return bResult;
	}

	/**
	 * Entry paths are remapped by prefix. "www/index.html" goes to OFFLINE_PATH/data/index.html,
	 * "stream/a/b.js" goes to OFFLINE_PATH/stream/a/b.js, and "gmu/x.json" goes to
	 * OFFLINE_PATH/gmu/x.json.
	 */
	private boolean unzip(String filepath) {

		try (InputStream instream = new FileInputStream(filepath);
				ZipInputStream inzip = new ZipInputStream(
					new BufferedInputStream(instream))) {

			ZipEntry zipEntry;
			String szName = "";
			byte[] buffer = new byte[1024];

			// Folder entries and file entries are mapped the same way. withFolders creates missing
			// parents, so zips without folder entries still unpack.
			while ((zipEntry = inzip.getNextEntry()) != null) {
				szName = zipEntry.getName();
				if (zipEntry.isDirectory()) {
					File dir;
					if(szName.startsWith("www/")){
						dir = resolveEntryFile(OFFLINE_PATH + "/data/", szName.substring(4));	
					} else if (szName.startsWith("stream/")){
						dir = resolveEntryFile(OFFLINE_PATH + "/stream/", szName.substring(7));
					} else {
						dir = resolveEntryFile(OFFLINE_PATH + "/", szName);	
					}
					
					if (!dir.exists()){
						dir.mkdirs();
					}
				} else {
					FileOutputStream out = null;
					if(szName.startsWith("www/")){
						out = new FileOutputStream(withFolders(resolveEntryFile(OFFLINE_PATH + "/data/", szName.substring(4))));	
					} else if (szName.startsWith("stream/")){
						LogUtils.d(tag, "get resource:" + OFFLINE_PATH+"/stream/" + szName.substring(7));
						out = new FileOutputStream(withFolders(resolveEntryFile(OFFLINE_PATH + "/stream/", szName.substring(7))));
					}else {
						out = new FileOutputStream(withFolders(resolveEntryFile(OFFLINE_PATH + "/", szName)));	
					}
					
					if (out != null) {
						try {
							int len = 0;
							while ((len = inzip.read(buffer)) != -1) {
								out.write(buffer, 0, len);
							}
						} finally {
							out.close();
						}
					}
				}
				inzip.closeEntry();
			}
			// Returns true only when every entry has been copied. Any exception, including a
			// rejected entry path, stops partway and returns false, and entries already written
			// stay on disk.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The target must be the base itself or lie
	 * under it. Example: base /f/data with entry "../x" resolves to /f/x and throws IOException.
	 */
	private static File resolveEntryFile(String baseDir, String entryName) throws IOException {
		File base = new File(baseDir).getCanonicalFile();
		File target = new File(base, entryName).getCanonicalFile();
		// The separator is appended so that a sibling such as /f/data2 is not accepted as lying
		// under /f/data.
		if (!target.equals(base) && !target.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("Invalid zip entry: " + entryName);
		}
		return target;
	}

	/** The entry's file, its folders made (the zip may list no folder entries). */
	private static File withFolders(File file) {
		file.getParentFile().mkdirs();
		return file;
	}

	/**
	 * Deletes depth first, because File.delete fails on a directory that is not empty. A path that
	 * does not exist is ignored.
	 */
	private void deleteFile(File file) {

		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				deleteFile(f);
			}
			file.delete();
		} else if (file.exists()) {
			file.delete();
		}
	}
	
	@Override
	public void unzipStream(){
		// Each waiting zip is expanded. A zip that fails stays in place for the next call.
		File stream = new File(StreamZipDirectory);
		if (stream.exists() && stream.isDirectory()){
			File[] files = stream.listFiles();
			for (File file : files){
				unzipStream(file.getAbsolutePath());
			}
		}
	}
	
	/**
	 * Expects a file name like "<h5AppId>-<version>.zip". Example: "a1-3.zip" gives baseName
	 * "a1-3" and unpacks into stream/a1/3. A name without "." or "-" throws, which is caught, and
	 * false is returned.
	 */
	public boolean unzipStream(String file){

	try{	
		boolean bResult = false;
		File zipFile = new File(file);
		if (zipFile.exists()) {
			String baseName = zipFile.getName().substring(0, zipFile.getName().lastIndexOf("."));
			String h5AppId = baseName.split("-")[0];
			String version = baseName.split("-")[1];
			String streampath = StreamDirectory + "/" + h5AppId + "/" + version;
			File streamFolder = new File(streampath);
			if (!streamFolder.exists()){
				streamFolder.mkdirs();
			}
			try {
				unzipFiles(zipFile, streampath);
				bResult = true;
			} catch (IOException e) {
				LogUtils.e("OfflineUpdateManager", "解压缩zip文件：" + streampath + "失败！ err:" + e.getMessage());
			}
			if (bResult) {
				// The zip is deleted only after success. While it exists, applyStreamPack will not
				// download the same version again.
				zipFile.delete();
			}
		}
		return bResult;
	} catch (Exception e){
		e.printStackTrace();
		return false;
	}
}
	
	/**
	 * No prefix remapping is done here: entries land directly under desRootDirectory, checked by
	 * resolveEntryFile. IOException is passed to the caller.
	 */
	public static void unzipFiles(File srcZipFile, String desRootDirectory) throws IOException {
		String prefixion = desRootDirectory;
		// A trailing slash is ensured on the prefix before each entry path is resolved against it.
		if (!desRootDirectory.endsWith("/")) {
			prefixion += "/";
		}
		ZipInputStream zipInput = new ZipInputStream(new FileInputStream(srcZipFile));
		ZipEntry currentZipEntry = null;
		while ((currentZipEntry = zipInput.getNextEntry()) != null) {
			String fileName = currentZipEntry.getName();
			File tempFile = resolveEntryFile(prefixion, fileName);
			if (!tempFile.getParentFile().exists()) {
				tempFile.getParentFile().mkdirs();
			}
			if (currentZipEntry.isDirectory()) {
				if (!tempFile.exists()) {
					tempFile.mkdir();
				}
			} else {
				if (!tempFile.exists()) {
					tempFile.createNewFile();
				}

				FileOutputStream tempOutputStream = new FileOutputStream(tempFile);
				byte[] buffer = new byte[1024];
				int hasRead = 0;
				while ((hasRead = zipInput.read(buffer)) > 0) {
					tempOutputStream.write(buffer, 0, hasRead);
				}
				tempOutputStream.flush();
				tempOutputStream.close();
			}
		}
		zipInput.close();
	}

	@Override
	public void applyStreamPack(String url, final String version, final String h5AppId) {
		if (TextUtils.isEmpty(url))
			return;
		File file = new File(StreamZipDirectory + "/" + h5AppId + "-" +  version + ".zip");
		// An existing zip means this version was downloaded but not yet unpacked, so it is not
		// fetched again.
		if (file.exists())
			return;
		AsyncTask<Object, Void, JSONObject> downloadTask = new AsyncTask<Object, Void, JSONObject>() {
			
			@Override
			protected JSONObject doInBackground(Object... params) {
				FileOutputStream fos = null;
				BufferedInputStream bis = null;
				InputStream is = null;
				
				JSONObject jresult = new JSONObject();
				try {
					
					URLWrapper urlWrapper = new URLWrapper((String) params[0]);
					HttpURLConnection connection = urlWrapper.openConnection(null, 5000, null, null,
							null, true, null, null, null);
					is = connection.getInputStream();
					
					File fileDownloadDirectoryFile = new File(StreamZipDirectory);
					if (!fileDownloadDirectoryFile.exists())
						fileDownloadDirectoryFile.mkdirs();
					// The name encodes the app id and version that unzipStream later splits on
					// "-".
					File file = new File(fileDownloadDirectoryFile, h5AppId + "-" + version + ".zip");
					fos = new FileOutputStream(file);

					bis = new BufferedInputStream(is);

					byte[] buffer = new byte[1024];
					int len;
					while ((len = bis.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
					// "filepath" marks a complete copy. Without it, the finally block deletes the
					// partial zip so the next response downloads it again.
					jresult.put("filepath", file.getAbsolutePath());

				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (bis != null) {
						try {
							bis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// 下载未完成：删除不完整的压缩包，下次重新下载
					if (fos != null && !jresult.has("filepath"))
						new File(StreamZipDirectory, h5AppId + "-" + version + ".zip").delete();
				}
				
				return jresult;
			}
			
			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);
			}

		};
		downloadTask.execute(new Object[] { url });
	}
	
    /**
     * Serializes as "key'value^key'value", with a null value written as empty text. Example:
     * {a="1", b="2"} becomes "a'1^b'2", in HashMap iteration order.
     */
    public  static String transMapToString(Map map){
        Map.Entry entry;
        StringBuffer sb=new StringBuffer();
        for(Iterator iterator = map.entrySet().iterator(); iterator.hasNext();)
        {
            entry=(Map.Entry)iterator.next();
            sb.append(entry.getKey().toString()).append( "'" ).append(null==entry.getValue()?"":
            entry.getValue().toString()).append (iterator.hasNext() ? "^" : "" );
        }
        return sb.toString();
}
    /**
     * Reverses transMapToString by splitting on "^" and then on "'". StringTokenizer skips empty
     * tokens, so "a'" and "a" both map key a to null, and an empty string gives an empty map.
     */
    public static Map  transStringToMap(String mapString){
            Map map =  new HashMap();
            StringTokenizer items;
           for(StringTokenizer entrys =  new StringTokenizer(mapString, "^");entrys.hasMoreTokens();
              map.put(items.nextToken(), items.hasMoreTokens() ? items.nextToken()
              : null))
              items = new StringTokenizer(entrys.nextToken(), "'");
              return map;
      }

	
	private class TaskResult {
		public JSONObject result;
		public IApplyCallback callback;
	}
	
	public interface IApplyCallback {
		void onFinish(String result);
	}

}
