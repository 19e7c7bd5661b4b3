/*
 * Base for crash handlers that keep crash files in one directory per crash type and upload them.
 * getCrashType() supplies the directory, the file suffix and the type code sent to the server.
 * init() first frees space, then calls report(), which uploads every valid crash file newest first
 * and deletes each one the server confirms. ensureFileDirSpace() uses the same file-name rule but
 * walks the files oldest first, deleting until usable space exceeds 200 MiB. A valid name is a
 * 14-character numeric prefix followed by the suffix.
 */
package com.brimemex.android.library.crashsdk.sys;

import android.content.Context;
import android.os.Environment;
import android.text.format.Formatter;

import com.brimemex.android.library.crashsdk.log.Logger;
import com.brimemex.android.library.crashsdk.net.NetCallback;
import com.brimemex.android.library.crashsdk.net.NetCoreAPI;
import com.brimemex.android.library.crashsdk.net.json.ResponseJSON;
import com.brimemex.android.library.crashsdk.open.DeveloperAPI;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Pattern;

public abstract  class AbstractCrashHandler implements CrashHandler {

    protected Logger LOG =Logger.getLogger("AbstractCrashHandler");
    
    /**
     * Copied once when this class is initialized, so CrashCore.init must assign its context before
     * any handler class loads; later changes to CrashCore.sContext are not seen here.
     */
    protected static Context sContext = CrashCore.sContext;

    @Override
    public void init() {
        LOG.info(this + "："+"init()");
        // Pruning runs before uploading, so files removed for space are never sent.
        ensureFileDirSpace();
        report();
    }

    public void report() {
        LOG.info(this + "："+"report()");
        ArrayList<File> crashFile = new ArrayList<>();
        File path = new File(getCrashType().getCrashPath(sContext));
        // A missing or non-directory path leaves the list empty, and nothing is uploaded.
        if (path.exists()&&path.isDirectory()) {
            File[] files = path.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {

                    // Accepts a file only if the text before the first occurrence of the suffix is
                    // exactly 14 characters and numeric, and the name ends with the suffix; for
                    // example 12345678901234 followed by the suffix passes, while a 13-digit
                    // prefix fails the length test.
                    String reg = "^-?\\d+(\\.\\d+)?$";
                    Pattern pattern = Pattern.compile(reg);
                    return file.getName().contains(getCrashType().getCrashSuffix())
                            &&file.getName().substring(0,file.getName().indexOf(getCrashType().getCrashSuffix())).length()==14
                            &&pattern.matcher(file.getName().substring(0,file.getName().indexOf(getCrashType().getCrashSuffix()))).matches()
                            &&file.getName().endsWith(getCrashType().getCrashSuffix());
                }
            });
            for (File file : files) {
                crashFile.add(file);
            }
        }
        LOG.info(this + "："+"report."+"crashFile.getCrashSuffix："+getCrashType().getCrashSuffix());
        LOG.info(this + "："+"report."+"crashFile.size："+crashFile.size());
        Collections.sort(crashFile, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                String name1 = o1.getName().substring(0,o1.getName().indexOf(getCrashType().getCrashSuffix()));
                String name2 = o2.getName().substring(0,o2.getName().indexOf(getCrashType().getCrashSuffix()));
                // Compares the prefixes as numbers in descending order: prefix 12345678901235
                // sorts before 12345678901234, so the largest prefix is uploaded first.
                if (Long.parseLong(name1) != Long.parseLong(name2)) {
                    return Long.parseLong(name1) > Long.parseLong(name2) ? -1 : 1;
                }
                return 0;
            }
        });

        for (final File currentCrashFile : crashFile) {
            LOG.info(this + "："+"report."+"currentCrashFile："+currentCrashFile.getName());
            // Each file is sent in its own request, and results arrive through the callback; this
            // loop does not wait for them.
            NetCoreAPI.INSTANCE.reportCrash(sContext, getCrashType().getCrashType(), currentCrashFile, new NetCallback() {
                @Override
                public void onSuccess(ResponseJSON responseJSON) {
                    LOG.info("report.onSuccess："+ responseJSON.toString()+"\t"+"reportCrash.File："+currentCrashFile.getAbsolutePath());
                    //返回0,表示已上传
                    if (responseJSON.getCode() == 0) {
                        if (!currentCrashFile.delete()) {
                            LOG.warn("report.onSuccess not delete success："+currentCrashFile.getAbsolutePath());
                        } else {
                            LOG.warn("report.onSuccess delete success："+currentCrashFile.getAbsolutePath());
                        }
                    }

                }

                @Override
                public void onFailure(String error) {
                    LOG.info("report.onFailure："+ error+"\t"+"reportCrash.File："+currentCrashFile.getAbsolutePath());

                }
            });

        }
    }

    protected void record(String method, Thread thread, Throwable ex) {
        // The base implementation only applies the free-space limit.
        ensureFileDirSpace();
    }

    /**
     * 检查空间大小是否还有剩余.
     * 如果空间不足200M就删除文件.直到文件路径空间大于200M
     */
    private boolean ensureFileDirSpace() {
        LOG.info(this + "："+"ensureFileDirSpace()");
        File path = new File(getCrashType().getCrashPath(sContext));
        File files;
        LOG.info("AbstractCrashHandler.path："+path.getAbsolutePath());
        // Space is measured on the app's external files directory when storage is mounted or
        // non-removable and DeveloperAPI enables the external path; otherwise it is measured on
        // the internal files directory.
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) && DeveloperAPI.INSTANCE.sExternalPath) {
            files = sContext.getExternalFilesDir(null); // 如果sd卡可用或者sd卡不是被移除的，且开启了外部路径，使用 /sdcard/Android/data/<应用包名>/files 目录.
        } else {
            //SD卡不可用或未开启外部路径,使用内部存储路径/data/data/<应用包名>/files
            files = sContext.getFilesDir();
        }
        long l_usableSpace = files.getUsableSpace();
        long l_totalSpace = files.getTotalSpace();
        final String usableSpace = Formatter.formatFileSize(sContext, l_usableSpace);
        final String totalSpace = Formatter.formatFileSize(sContext, l_totalSpace);
        LOG.info("AbstractCrashHandler.getExternalFilesDirs："+sContext.getExternalFilesDirs(null).length);
        // getExternalFilesDirs can hold null entries for unavailable volumes, and these are
        // skipped.
        for (File files1 : sContext.getExternalFilesDirs(null)) {
            if (files1!=null) {
                LOG.info("AbstractCrashHandler.files："+files1.getAbsolutePath());
            }
        }
        LOG.info("AbstractCrashHandler.usableSpace_str："+usableSpace);
        LOG.info("AbstractCrashHandler.totalSpace_str："+totalSpace);

        // 200M
        if (l_usableSpace < 209715200L) {
            LOG.warn(this + "："+"First check the usableSpace < 200M");
            ArrayList<File> crashFile = new ArrayList<>();
            if (path.exists()&&path.isDirectory()) {
                File[] files1 = path.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {

                        String reg = "^-?\\d+(\\.\\d+)?$";
                        Pattern pattern = Pattern.compile(reg);
                        return file.getName().contains(getCrashType().getCrashSuffix())
                                &&file.getName().substring(0,file.getName().indexOf(getCrashType().getCrashSuffix())).length()==14
                                &&pattern.matcher(file.getName().substring(0,file.getName().indexOf(getCrashType().getCrashSuffix()))).matches()
                                &&file.getName().endsWith(getCrashType().getCrashSuffix());
                    }
                });
                for (File file : files1) {
                    crashFile.add(file);
                }
            }
            // Oldest first, so that the newest crash files are the ones kept.
            Collections.sort(crashFile, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    String name1 = o1.getName().substring(0,o1.getName().indexOf(getCrashType().getCrashSuffix()));
                    String name2 = o2.getName().substring(0,o2.getName().indexOf(getCrashType().getCrashSuffix()));
                    if (Long.parseLong(name1) != Long.parseLong(name2)) {
                        // Ascending order, the reverse of report(): prefix 12345678901234 sorts
                        // before 12345678901235 and is deleted first.
                        return Long.parseLong(name1) > Long.parseLong(name2) ? 1 : -1;
                    }
                    return 0;
                }
            });

            for (File currentCrashFile : crashFile) {
                // A failed delete only skips the log line; the loop still rechecks space and moves
                // on.
                if (currentCrashFile.delete()) {
                    LOG.warn(this + "："+"the usableSpace < 200M, delete currentCrashFile："+currentCrashFile.getAbsolutePath());
                }
                // The recheck reads the crash directory's own volume rather than the directory
                // measured above, and it needs strictly more than 200 MiB, so a result of exactly
                // 200 MiB keeps deleting.
                if (path.getUsableSpace() > 209715200L) {
                        LOG.warn(this + "："+"After delete currentCrashFile, check the usableSpace > 200M");
                    return true;
                }
                LOG.warn(this + "："+"Last check the usableSpace < 200M");
            }

            // Reached when every matching file was tried, or none existed, and space is still at
            // or below the limit.
            return false;

        }else {
            return true;
        }

    }


}
