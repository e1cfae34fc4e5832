package com.wellebex.logcollector.capture;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Crash files under getFilesDir()/logs/: <key>.log holds the JSON record, <key>.txt the stack
 * trace. Names passed in are bare file names resolved in that folder.
 */
public class LogFileStorage {
    private static LogFileStorage sInstance;
    private final File mLogDir;

    private LogFileStorage(Context c) {
        mLogDir = new File(c.getApplicationContext().getFilesDir(), "logs");
    }

    public static synchronized LogFileStorage getInstance(Context c) {
        if (sInstance == null)
            sInstance = new LogFileStorage(c);
        return sInstance;
    }

    /** Writes the crash record to logs/<name>.log. */
    public void saveLogFile2Internal(String name, JSONObject content) {
        write(name + ".log", content.toString());
    }

    /** Writes the stack trace to logs/<name>.txt. */
    public void saveLogFile(String name, String content) {
        write(name + ".txt", content);
    }

    private void write(String fileName, String content) {
        mLogDir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(mLogDir, fileName))) {
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Base names of the files in dir (not its sub-folders) ending with "." + ext, or null. */
    public ArrayList<String> FileList(String dir, String ext) {
        File[] files = new File(dir).listFiles();
        if (files == null)
            return null;
        ArrayList<String> names = new ArrayList<String>();
        for (File f : files) {
            if (f.isFile() && f.getName().endsWith("." + ext))
                names.add(f.getName());
        }
        return names;
    }

    /** The file logs/<name>, or null if it does not exist. */
    public File getLogFile(String name) {
        File f = new File(mLogDir, name);
        return f.isFile() ? f : null;
    }

    public void deleteUploadLogFile(String name) {
        new File(mLogDir, name).delete();
    }

    /** The UTF-8 text of logs/<name>, or null if it cannot be read. */
    public String fileRead(String name) {
        try (FileInputStream in = new FileInputStream(new File(mLogDir, name))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
