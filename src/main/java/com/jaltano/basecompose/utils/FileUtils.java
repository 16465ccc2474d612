/*
 * Static file helpers. They resolve and create storage folders, read and write a whole text file
 * as UTF-8, test a URL's extension and recursively empty a folder. The folder helpers return an
 * absolute path, or "" when the folder cannot be made. Callers can pass that path straight to the
 * read and write helpers.
 */
package com.jaltano.basecompose.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/***
 * 文件工具类
 */
public class FileUtils {

    /***
     * 应用外部私有目录下的文件夹，不存在则创建
     */
    public static String getOutsideFilePath(Context context, String name) {
        // getExternalFilesDir returns null when shared storage is unavailable, so app-internal
        // storage is used instead.
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        return makeDir(new File(root, name));
    }

    /***
     * 公共外部存储下的文件夹，不存在则创建
     */
    public static String getSDCardPath(String name) {
        return makeDir(new File(Environment.getExternalStorageDirectory(), name));
    }

    /**
     * Returns "" when the folder is missing and mkdirs fails; an existing folder is returned as it
     * is.
     */
    private static String makeDir(File dir) {
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        return dir.getAbsolutePath();
    }

    /***
     * 读取文件内容，文件不存在时返回""
     */
    public static String getJsonFormFile(String path, String name) {
        File file = new File(path, name);
        // A missing path or a directory yields "", while a read error further down yields null, so
        // callers see two different empty results.
        if (!file.isFile()) {
            return "";
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from the length at open time; the cast to int limits this to
            // files under 2 GB.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            // A single read may return fewer bytes than asked, so the loop keeps reading until the
            // buffer is full or the stream ends.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // Only the bytes actually read are decoded, so a file that shrank while being read
            // still gives its shorter content.
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean saveJsonToFile(String path, String name, String json) {
        // The file is created or overwritten; its folder must already exist, or the open fails and
        // false is returned.
        try (FileOutputStream out = new FileOutputStream(new File(path, name))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /***
     * 判断链接是否以该后缀结尾
     */
    public static boolean judgeFormat(String url, String ext) {
        // Case-insensitive match on a dot plus the extension, for example "x/Clip.MP4" with "mp4"
        // gives true. A null URL gives false, but a null extension throws.
        return url != null && url.toLowerCase().endsWith("." + ext.toLowerCase());
    }

    /***
     * 删除文件夹下的所有文件
     */
    public static void deleteFiles(String path) {
        // listFiles returns null when the path is not a readable directory, and then nothing is
        // deleted.
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Sub-folders are emptied first because a directory must be empty before delete
                // can remove it; the starting folder itself is kept.
                deleteFiles(file.getAbsolutePath());
            }
            file.delete();
        }
    }
}
