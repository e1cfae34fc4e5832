/*
 * Collects the app's hourly log files for time ranges the log service asks for, zips them and
 * uploads them. getLogTaskId fetches the tasks and passes the response to pareResultJson. That
 * method turns each task into a LogTaskBean and hands the list to getUploadFileList, which picks,
 * zips and registers the files. upLoadFileWithTaskId then posts each task's file list, and once
 * the server accepts it, uploadFile2Server sends each zip and deletes it. The one shared instance
 * holds the collections that link these steps: fileList and fileZipList are rebuilt per task,
 * while filemap maps each generated file id to its zip path until the upload looks it up.
 */
package com.wellebex.servicegmu;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.wellebex.gmubase.Interface.IAppLogManager;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.ServiceManager;
import com.wellebex.gmubase.manager.UserManager;
import com.wellebex.gmubase.network.LightRequestCallback;
import com.wellebex.gmubase.network.LightRequestHelper;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.hybrid.manager.HybridCore;
import com.wellebex.uploadlog.LogTaskBean;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Obtained through getInstance, so the collections below are filled while a task list is built and
 * read later inside upload callbacks on the same object.
 */
public class AppLogManager implements IAppLogManager {


    /**
     * Entries are added in getUploadFileList and read afterwards in uploadFile2Server by the id
     * echoed back in each task's appLogFiles; nothing here removes them.
     */
    private HashMap<Long,String> filemap = new HashMap<Long,String>();        //文件上传map,键为文件id,值为压缩文件路径
    /**
     * Holds absolute paths of .log files chosen by getFileList or getDiffFileList; both methods
     * only append, so the caller clears it before each task.
     */
    private ArrayList<String> fileList = new ArrayList<>();                     //待压缩的日志文件路径列表
    /**
     * Filled by fileToZip with every zip path for the current task, whether newly written or
     * already present, and read right after to assign file ids.
     */
    private ArrayList<String> fileZipList = new ArrayList<>();                  //zip文件路径列表
    private static AppLogManager mInstance;

    /**
     * Service key passed to ServiceManager.getUrl; when it resolves to a non-empty base, short
     * paths are appended to it instead of using the default-host function paths.
     */
    private static final String LOG_URL = "loggw";
    //保存日志文件路径
    String diskPath = HybridCore.getInstance().getContext().getFilesDir().getAbsolutePath();
    /**
     * Logs are expected under this root in day folders named year-month-day (the form
     * getUploadFileList builds and %tF prints), each holding hourly files such as 13.log. Both
     * fields are set when the instance is constructed, so HybridCore must already have a context
     * by the first getInstance call.
     */
    String folder = diskPath + File.separatorChar + "logs" + File.separator + "file";


    /**
     * Synchronized on the class so concurrent first calls create only one instance.
     */
    public synchronized static AppLogManager getInstance() {

        if (mInstance == null)
            mInstance = new AppLogManager();
        return mInstance;
    }

    //获取日志任务
    @Override
    public void getLogTaskId() {
        try {
            String function = "/cs/v1/applog/get_log_task";
            JSONObject paramObj = new JSONObject();
            String userId = UserManager.getUid();
            // A null or empty uid is sent as an empty userId string rather than left out.
            if(TextUtils.isEmpty(userId))
                userId="";
            paramObj.put("userId",userId);
            URL url = null;
            String logUrl = null;
            // With no current activity the configured address is not looked up, so the request
            // goes to the default host.
            Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
            if(activity != null){
                logUrl = ServiceManager.getInstance().getUrl(LOG_URL, activity);
            }
            //未配置日志地址时直接使用默认的host
            if(TextUtils.isEmpty(logUrl)){
                LightRequestHelper.getInstance().requestGet(function,paramObj,new LightRequestCallback(){
                    @Override
                    public void onResult(JSONObject param) {
                        // Both branches hand the response to the same parser, which returns early
                        // on a null response.
                        pareResultJson(param);
                    }
                });
            }else{
                try{
                    // The configured base gets only the last segment, base + "/get_log_task", not
                    // the full /cs/v1/applog path used on the default host.
                    String urlString = String.format("%s%s", logUrl, "/get_log_task");
                    url = new URL(urlString);
                    LightRequestHelper.getInstance().requestGet(url,paramObj,new LightRequestCallback(){
                        @Override
                        public void onResult(JSONObject param) {
                            pareResultJson(param);
                        }
                    });
                }catch (MalformedURLException e){
                    // A malformed configured address ends the call with no request sent and no
                    // fallback to the default host.
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //上传日志文件
    public void upLoadFileWithTaskId(final HashMap<Long,JSONObject> map) {
        // Each entry is one task: the key is its id, the value the JSON from getUploadFileList
        // holding appInfo and appLogFiles.
        Set<Map.Entry<Long,JSONObject>>  set = map.entrySet();
        for (Iterator<Map.Entry<Long, JSONObject>> it = set.iterator(); it.hasNext(); ) {
            Map.Entry<Long, JSONObject> entry = it.next();
            final Long taskId = entry.getKey();
            String function = "/cs/v1/applog/save_log_list/"+taskId;
            URL url = null;
            String logUrl = null;
            Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
            if(activity != null){
                logUrl = ServiceManager.getInstance().getUrl(LOG_URL, activity);
            }
            //未配置日志地址时直接使用默认的host
            if(TextUtils.isEmpty(logUrl)){
                // The task's JSON is the request body; files are uploaded only after the server
                // answers err_no 0, so a rejected list uploads nothing for that task.
                LightRequestHelper.getInstance().request(function,entry.getValue(),new LightRequestCallback(){
                    @Override
                    public void onResult(JSONObject param) {
                        try {
                            int errcode = param.getInt("err_no");
                            if (errcode == 0) {
                                // The whole map and the id are passed so uploadFile2Server can
                                // read this task's appLogFiles.
                                uploadFile2Server(map,taskId);
                            } else {
                                LogUtils.d("dfy","上传文件列表失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                continue;
            }else{
                try{
                    // For task 42 this gives base + "/save_log_list/42".
                    String urlString = String.format("%s%s%s", logUrl, "/save_log_list/",taskId);
                    url = new URL(urlString);
                    LightRequestHelper.getInstance().request(url,entry.getValue(),new LightRequestCallback(){
                        @Override
                        public void onResult(JSONObject param) {
                            try {
                                int errcode = param.getInt("err_no");
                                if (errcode == 0) {
                                    uploadFile2Server(map,taskId);
                                } else {
                                    LogUtils.d("dfy","上传文件列表失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }catch (MalformedURLException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 上传文件
     * @param map 上传文件列表
     * @param taskId  一个任务下的文件列表
     */
    private void uploadFile2Server(final HashMap<Long,JSONObject> map, Long taskId) {
        JSONObject jsonObject = map.get(taskId);
        try {
            String function = "/cs/v1/applog/upload_log/";
            // getUploadFileList always writes this array; it is empty when no log matched the
            // range, and then nothing is sent.
            JSONArray logFileArray = jsonObject.getJSONArray("appLogFiles");
            int size = logFileArray.length();
            for(int i=0;i<size;i++){
                JSONObject logfileObj = logFileArray.getJSONObject(i);
                // The id is the same long that getUploadFileList stored in filemap, so it selects
                // the zip to send; a missing id reads as 0.
                final long fileId = logfileObj.optLong("id");
                URL url = null;
                String logUrl = null;
                Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                if(activity != null){
                    logUrl = ServiceManager.getInstance().getUrl(LOG_URL, activity);
                }
                //未配置日志地址时直接使用默认的host
                if(TextUtils.isEmpty(logUrl)){
                    LightRequestHelper.getInstance().upload(function + fileId, filemap.get(fileId), null, new LightRequestCallback() {
                        @Override
                        public void onResult(JSONObject param) {
                            //删除压缩文件
                            String fileZipPath = filemap.get(fileId);
                            // The zip is deleted whenever this callback runs, without looking at
                            // the response; a later task covering the same hour will find no zip
                            // and create it again.
                            File file =new File(fileZipPath);
                            if(file.exists())
                                file.delete();
                        }
                    });
                }else{
                    try{
                        // For file id 4000000000420713 this gives base +
                        // "/upload_log/4000000000420713".
                        String urlString = String.format("%s%s%s", logUrl, "/upload_log/",fileId);
                        url = new URL(urlString);
                        LightRequestHelper.getInstance().upload(url, filemap.get(fileId), null, new LightRequestCallback() {
                            @Override
                            public void onResult(JSONObject param) {
                                //删除压缩文件
                                String fileZipPath = filemap.get(fileId);
                                File file =new File(fileZipPath);
                                if(file.exists())
                                    file.delete();
                            }
                        });
                    }catch (MalformedURLException e){
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取非整个日志文件夹
     * @param strPath 文件路径
     * @param baseHour   参照时间（日志文件名的时间）
     * @param isEndHour  true取不晚于参照时间的文件，false取不早于参照时间的文件
     */

    public void getDiffFileList(String strPath, String baseHour,boolean isEndHour){
        File file = new File(strPath);
        if (file.exists()) {
            // listFiles returns null for a path that is not a directory, which ends the scan like
            // an empty folder.
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            for (File child : files) {
                if (child.isDirectory()) {
                    // Subfolders are searched with the same bound, so logs at any depth are
                    // matched by file name alone.
                    getDiffFileList(child.getAbsolutePath(),baseHour,isEndHour);
                } else {
                    String filePath = child.getAbsolutePath();
                    if(filePath.endsWith(".log")){
                        // The hour is the text between the last "/" and the file name's first dot,
                        // so 09.log gives "09".
                        String logName = filePath.substring(filePath.lastIndexOf("/")+1);
                        String  logHour = logName.substring(0,logName.indexOf("."));
                        if(isEndHour){
                            // Hours are compared as integers, so "09" equals 9: with isEndHour
                            // true a base of "14" keeps hours 0 to 14, with false it keeps 14 and
                            // later. A name whose part before the dot is not a whole number makes
                            // parseInt throw NumberFormatException out of this method.
                            if(Integer.parseInt(logHour) <=  Integer.parseInt(baseHour)){
                                fileList.add(child.getAbsolutePath());
                            }
                        }else{
                            if(Integer.parseInt(logHour) >= Integer.parseInt(baseHour)) {
                                fileList.add(child.getAbsolutePath());
                            }
                        }

                    }
                }
            }
        }else{
            // A missing day folder means no logs for that day; fileList is left unchanged.
            Log.d("dfy","文件不存在!");
        }
    }

    /**
     * 过滤文件
     * @param strPath 文件路径
     * @param startHour 起始时间
     * @param endHour   结束时间
     */
    public  void getFileList(String strPath,String startHour,String endHour){
        File file = new File(strPath);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            for (File child : files) {
                if (child.isDirectory()) {
                    getFileList(child.getAbsolutePath(),startHour,endHour);
                } else {
                    String filePath = child.getAbsolutePath();
                    if(filePath.endsWith(".log")){
                        String logName = filePath.substring(filePath.lastIndexOf("/")+1);
                        String  logHour = logName.substring(0,logName.indexOf("."));
                        // Both bounds are inclusive: start "09" and end "11" keep 09.log, 10.log
                        // and 11.log, and parse errors behave as in getDiffFileList.
                        if(Integer.parseInt(logHour) >=  Integer.parseInt(startHour) && Integer.parseInt(logHour) <= Integer.parseInt(endHour)) {
                            fileList.add(child.getAbsolutePath());
                        }
                    }
                }
            }
        }else{
            Log.d("dfy","文件不存在!");
        }

    }

    /**
     * 文件压缩，保存路径为在该文件夹目录文件名为压缩包名字
     * @param sourceFilePath :待压缩的文件路径
     * @param zipFilePath :压缩后存放路径
     * @param fileName :压缩后文件的名称
     * @return 本次新生成压缩包时返回true
     */

    public boolean fileToZip(String sourceFilePath,String zipFilePath,String fileName){
        boolean flag = false;
        File sourceFile = new File(sourceFilePath);
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        ZipOutputStream zos = null;

        // A missing source returns false without touching fileZipList, so that log gets no file
        // id.
        if(sourceFile.exists() == false){
            return false;
        }else{
            try {
                // The zip sits beside the log and is named after it plus ".zip", so 13.log becomes
                // 13.log.zip in the same folder.
                File zipFile = new File(zipFilePath + "/" + fileName +".zip");
                // An existing zip is listed and reused as it is, without rewriting, and the method
                // returns false even though a zip is available.
                if(zipFile.exists()){
                    fileZipList.add(zipFile.getAbsolutePath());
                    return false;
                }else{
                    fos = new FileOutputStream(zipFile);
                    zos = new ZipOutputStream(new BufferedOutputStream(fos));
                    byte[] bufs = new byte[1024*10];
                    // The archive holds one entry named after the source file.
                    ZipEntry zipEntry = new ZipEntry(sourceFile.getName());
                    zos.putNextEntry(zipEntry);

                    //读取待压缩的文件并写进压缩包里
                    fis = new FileInputStream(sourceFile);
                    bis = new BufferedInputStream(fis, 1024*10);
                    int read = 0;
                    // Copies in 10 KB chunks until read returns -1 at end of file.
                    while ((read=bis.read(bufs, 0, 1024*10)) != -1) {
                        zos.write(bufs, 0, read);
                    }
                    fileZipList.add(zipFile.getAbsolutePath());
                    flag = true;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // I/O failures are rethrown unchecked, so they escape getUploadFileList, whose
                // catch only handles JSONException.
                throw new RuntimeException(e);
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            } finally {
                //关闭流
                try {
                    // Closing the buffered stream also closes fis beneath it, and closing zos
                    // finishes the archive and closes fos.
                    if(null != bis) bis.close();
                    if(null != zos) zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            }
        }
        return flag;
    }

    /**
     * 解析日志任务返回的json数据
     * @param jsonObject
     */
    public  void pareResultJson(JSONObject jsonObject){
        // A null response, a non-zero err_no or an empty data array ends here with nothing
        // uploaded.
        if(jsonObject!=null) {
            int errcode;
            try {
                errcode = jsonObject.getInt("err_no");
                if (errcode == 0) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    if(jsonArray.length()>0) {
                        int size = jsonArray.length();
                        ArrayList<LogTaskBean> taskBeans = new ArrayList<>();
                        for(int i=0;i<size;i++) {
                            // Each element must be an object with appId, userId, taskId, startTime
                            // and endTime; one missing field throws JSONException, caught below,
                            // and drops the whole batch, since uploading starts only after all
                            // tasks are parsed.
                            JSONObject logTaskJsonObj = (JSONObject)jsonArray.get(i);
                            LogTaskBean logTaskBean = new LogTaskBean();
                            logTaskBean.setAppId(logTaskJsonObj.getString("appId"));
                            logTaskBean.setUserId(logTaskJsonObj.getString("userId"));
                            logTaskBean.setTaskId(logTaskJsonObj.getLong("taskId"));
                            // Times are epoch milliseconds, as getUploadFileList passes them to
                            // Calendar.setTimeInMillis.
                            logTaskBean.setStarTime(logTaskJsonObj.getLong("startTime"));
                            logTaskBean.setEndTime(logTaskJsonObj.getLong("endTime"));
                            taskBeans.add(logTaskBean);
                        }
                        HashMap<Long,JSONObject> map = getUploadFileList(taskBeans);
                        upLoadFileWithTaskId(map);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 获取需要上传的文件列表
     * @param taskBeans 任务列表
     * @return 待上传的文件列表
     */
    public HashMap<Long,JSONObject> getUploadFileList(ArrayList<LogTaskBean> taskBeans){
        // Stays null for a null or empty list; otherwise becomes a map from task id to request
        // body.
        HashMap<Long,JSONObject> taskmap = null;
        if(taskBeans!=null && taskBeans.size()>0) {
            try {
                taskmap = new HashMap<>();
                // Calendar uses the device's default time zone, so the day folders and hours
                // chosen follow local time.
                Calendar calendar = Calendar.getInstance();
                for(LogTaskBean logTaskBean:taskBeans){
                    calendar.setTimeInMillis(logTaskBean.getStarTime());
                    int start_year = calendar.get(Calendar.YEAR);
                    // Calendar months start at 0, hence the +1.
                    int start_month = calendar.get(Calendar.MONTH)+1;
                    int start_day = calendar.get(Calendar.DAY_OF_MONTH);
                    int start_hour = calendar.get(Calendar.HOUR_OF_DAY);
                    // Zero-padded to match names such as 09.log; the filters still compare the
                    // values as integers.
                    logTaskBean.setStartHour(String.format("%02d",start_hour));
                    String timeline = start_year+"-"+String.format("%02d", start_month)+"-"+String.format("%02d", start_day);
                    logTaskBean.setStartYMD(timeline);
                    calendar.setTimeInMillis(logTaskBean.getEndTime());
                    int end_year = calendar.get(Calendar.YEAR);
                    int end_month = calendar.get(Calendar.MONTH)+1;
                    int end_day = calendar.get(Calendar.DAY_OF_MONTH);
                    int end_hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int end_minute = calendar.get(Calendar.MINUTE);
                    // An end exactly on the hour excludes that hour: an end at 15:00 gives end
                    // hour 14, one at 15:20 gives 15. An end at 00:00 gives -1, formatted as "-1",
                    // so no file of the end day passes the filter.
                    if(end_minute == 0){   //整点
                        end_hour -=1;
                    }
                    logTaskBean.setEndHour(String.format("%02d",end_hour));
                    String endTimeLine = end_year+"-"+String.format("%02d",end_month)+"-"+String.format("%02d",end_day);
                    logTaskBean.setEndYMD(endTimeLine);
                    long taskId =logTaskBean.getTaskId();
                    JSONObject taskObj =new JSONObject();
                    JSONObject appInfoObj =new JSONObject();
                    appInfoObj.put("platform","android");
                    appInfoObj.put("udid", AppConfig.getDeviceUUID());
                    appInfoObj.put("userName", UserManager.getNickname());
                    taskObj.put("appInfo",appInfoObj);
                    JSONArray logFilesArray = new JSONArray();
                    // When the range spans days, the start-day and end-day folders are scanned
                    // by hour, and every day folder in between is taken whole.
                    if(logTaskBean.getStartYMD().equals(logTaskBean.getEndYMD())){
                        // fileList is an instance field shared by every task. It is reset here so
                        // each task collects only its own files; filemap keeps every task's ids
                        // (they hold the task id) for the uploads that run later.
                        fileList.clear();
                        getFileList(folder+File.separator+logTaskBean.getStartYMD(),logTaskBean.getStartHour(),logTaskBean.getEndHour());
                    }else{
                        fileList.clear();
                        getDiffFileList(folder+File.separator+logTaskBean.getStartYMD(),logTaskBean.getStartHour(),false);
                        getDiffFileList(folder+File.separator+logTaskBean.getEndYMD(),logTaskBean.getEndHour(),true);
                        calendar.setTimeInMillis(logTaskBean.getStarTime());
                        // Starts one day after the start and stops at the end-day folder or once
                        // past the end time; for a start on the 3rd and an end on the 6th it
                        // visits the 4th and 5th and takes all their hours through base "00".
                        for(calendar.add(Calendar.DAY_OF_MONTH,1); calendar.getTimeInMillis() < logTaskBean.getEndTime()
                                && !String.format("%tF",calendar).equals(logTaskBean.getEndYMD()); calendar.add(Calendar.DAY_OF_MONTH,1)){
                            getDiffFileList(folder+File.separator+String.format("%tF",calendar),"00",false);
                        }
                    }
                    // Cleared per task so the loop below sees only this task's zips.
                    fileZipList.clear();
                    for(String filePath:fileList){
                        String logName = filePath.substring(filePath.lastIndexOf("/")+1);
                        // Each log is zipped into its own folder under its own file name.
                        fileToZip(filePath,filePath.substring(0,filePath.lastIndexOf("/")),logName);
                    }
                    for(String filePath:fileZipList){
                        String logName = filePath.substring(filePath.lastIndexOf("/")+1);
                        // dateStr is the text between the last "-" and the last "/" of the zip
                        // path, the day-of-month part of the year-month-day folder; logHour is the
                        // zip name before its first dot.
                        String  dateStr = filePath.substring(filePath.lastIndexOf("-")+1,filePath.lastIndexOf("/"));
                        String  logHour = logName.substring(0,logName.indexOf("."));
                        // The id is "4", the task id zero-padded to 11 digits, the two-digit day
                        // and the hour: task 42, day 07, hour 13 give 4000000000420713. A task id
                        // of more than 14 digits pushes the string past the long range, and
                        // Long.valueOf throws NumberFormatException.
                        long file_id = Long.valueOf(String.format("4%011d%s%s", taskId, dateStr, logHour)); //文件id
                        filemap.put(file_id,filePath);    //filemap : id 与文件路径对应关系(上传时用);
                        JSONObject logFileObj = new JSONObject();
                        logFileObj.put("id",file_id);
                        // The name is the zip's file name, such as 13.log.zip.
                        logFileObj.put("name",logName);
                        logFilesArray.put(logFileObj);
                    }
                    taskObj.put("appLogFiles",logFilesArray);
                    // A duplicate task id in the list replaces the earlier entry.
                    taskmap.put(taskId,taskObj);
                }

            } catch (JSONException e) {
                // A JSONException leaves the map holding only the tasks finished before it.
                e.printStackTrace();
            }
        }
        return taskmap;
    }


}
