/*
 * Builds app-specific directory paths and makes sure files and directories exist on disk before
 * they are used. getFileDir chooses external or internal storage and creates the directory, and
 * createNewFile creates the parent directory and then the file. Both rely on createNewDir, and all
 * three methods are static with no locking.
 */
package com.brimemex.android.framework.utilssdk.base;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 文件操作工具类
 */
public final class FileUtils {
    /**
     * Holds the last path returned by getFileDir; each call overwrites it.
     */
    private static String mFileDir;

    /**
     * 返回相应子目录的绝对路径, 该目录名前后不需要带路径符号
     */
    public static String getFileDir(Context context, String pathName) {
        // With external storage mounted, the path is "<external root>/<package>/<pathName>/".
        // Otherwise it is "<parent of the internal files directory>/<pathName>/". Both results end
        // with a separator.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            StringBuilder filePath = new StringBuilder();
            filePath.append(Environment.getExternalStorageDirectory())
                    .append("/").append(context.getPackageName()).append("/")
                    .append(pathName).append("/");
            mFileDir = filePath.toString();
        } else {
            mFileDir = context.getFilesDir().getParent() + File.separator + pathName + File.separator;
        }
        createNewDir(mFileDir);
        return mFileDir;
    }

    /**
     * 创建新的File文件
     *
     * @param filePath
     */
    public static void createNewFile(String filePath) {
        if (filePath == null)
            throw new IllegalArgumentException("createNewFile filePath is Null");
        File file = new File(filePath);
        //创建父目录
        String parentFile = file.getParent();
        // For a bare file name, getParent returns null, and createNewDir then throws
        // IllegalArgumentException.
        createNewDir(parentFile);

        if (!file.exists()) {
            try {
                // An IOException is only printed; the caller gets no sign that the file was not
                // created.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 创建新目录
     */
    public static void createNewDir(String dirPath) {
        if (dirPath == null)
            throw new IllegalArgumentException("createNewDir dirPath is Null");

        File file = new File(dirPath);
        if (!file.exists()) {
            // mkdirs creates any missing ancestors, then mkdir creates the final directory. The
            // boolean results are ignored, so a failure goes unnoticed here.
            File parentFile = file.getParentFile();
            if (parentFile != null) {
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
            }
            file.mkdir();
        }
    }
}
