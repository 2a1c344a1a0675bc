/*
 * Manages APK download tasks for the whole process through one shared instance built on the
 * application context. Each task is tracked twice: in DownloadTaskRegistry, which maps a task id
 * to its DownloadTaskRunner, and in DownloadDatabase, which persists it. download, restartDownload
 * and resumeDownload all go through startDownload, which checks the registry and then creates or
 * reuses a runner. refreshTaskStatus compares a task's status with the registry, the files on disk
 * and the installed packages. Other methods install, uninstall or launch the app through system
 * intents.
 */
package com.evtatro.android_independent_video_sdk.data.apkdownload.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.evtatro.android_independent_video_sdk.data.apkdownload.download.db.DownloadDatabase;
import com.evtatro.android_independent_video_sdk.data.apkdownload.download.entity.DownloadTask;
import com.evtatro.android_independent_video_sdk.data.apkdownload.download.listener.DownloadCallback;
import com.evtatro.android_independent_video_sdk.data.apkdownload.download.listener.DownloadDispatcher;
import com.evtatro.android_independent_video_sdk.data.apkdownload.download.util.DownloadConfig;
import com.evtatro.android_independent_video_sdk.data.apkdownload.download.util.DownloadFileUtils;
import com.evtatro.android_independent_video_sdk.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ApkDownloadManager {
	private Context context;
	/**
	 * Receives the waiting and cancel events directly and is passed to every runner. When the
	 * instance comes from getInstance, this is the DownloadDispatcher.
	 */
	private DownloadCallback callback;
    private DownloadDatabase taskStore;
    private DownloadBroadcastReceiver downloadReceiver;
    /**
     * Holds the list from the most recent loadTasks call.
     */
    private ArrayList<DownloadTask> tasks; // 保存下载的信息

    public ApkDownloadManager(Context context, DownloadCallback callback) {
        this.context = context;
        taskStore = new DownloadDatabase(context);
        this.callback = callback;
    }

    private static ApkDownloadManager instance;

    /**
     * Synchronized so that concurrent first calls create only one instance. The context passed on
     * later calls is ignored.
     */
    public static synchronized ApkDownloadManager getInstance(Context context) {
        if (instance == null) {
            // Storing the application context keeps the singleton from holding on to the caller's
            // Activity.
            instance = new ApkDownloadManager(context.getApplicationContext(), DownloadDispatcher.getInstance());
        }
        return instance;
    }

    /**
     * Registers on the dispatcher, not on this instance's callback field. Listeners get events
     * only when that field is the dispatcher, which is the case for the getInstance instance.
     */
    public void addCallback(DownloadCallback callback) {
        DownloadDispatcher.getInstance().addCallback(callback);
    }

    public void removeCallback(DownloadCallback callback) {
        DownloadDispatcher.getInstance().removeCallback(callback);
    }
    public ArrayList<DownloadTask> loadTasks() {
        tasks = DownloadFileUtils.readTasks(context);
        return tasks;
    }
	/**
	 * Returns the same task object, updated in place, or null when the registered runner holds no
	 * task. Any exception is swallowed and the task is returned as it was at that point.
	 */
	public DownloadTask refreshTaskStatus(DownloadTask task) {
		try {
            boolean exists = false;
            int status;
            String savePath = DownloadFileUtils.getSavePath(context, task);
            String tempPath = "";
            DownloadTaskRunner existingRunner = DownloadTaskRegistry.getTask(task.getId());
            if (existingRunner != null) {
            	DownloadTask registeredTask = existingRunner.getTask();
            	if (registeredTask == null) {
            		task = null;
            	} else {
	                status = registeredTask.getStatus();

	                // Status 0 is left untouched.
	                if (status != 0) {
	                    // Statuses 1, 2, 3 and 8 are checked against the temp file, 4 against the
	                    // final file and 5 against the installed package. For any other value
	                    // exists stays false, so status 7 with storage available is deleted and
	                    // reset to 0.
	                    if (status != 2 && status != 3 && status != 1 && status != 8) {
	                        if (status == 4) {
	                            // 检查下载完成的文件是否还在
	                            exists = DownloadFileUtils.fileExists(savePath);
	                        }
	                        else if (status == 5) {
	                            // 检查应用是否已安装
	                            PackageManager manager = context.getPackageManager();
	                            try {
	                                // getPackageInfo throws when the package is not installed. The
	                                // empty catch leaves exists false.
	                                PackageInfo info = manager.getPackageInfo(task.getPackageName(), 0);
	                                exists = info != null;
	                            }
	                            catch(Exception e) {
	                            }
	                        }
	                    }
	                    else {
	                    	if (status == 1) {
	                            // A waiting task is promoted to 3 only when a slot is free. For
	                            // example, with a maximum of 3 and 2 running tasks it becomes 3;
	                            // with 3 running it stays 1.
	                            int runningSize = DownloadTaskRegistry.countRunningTasks();
	                            if (runningSize < DownloadConfig.maxRunningTasks) {
	                                status = 3;
	                                task.setStatus(status);
	                                DownloadTaskRegistry.updateTaskStatus(task);
	                                taskStore.updateTask(task);
	                            }
	                        } else if (status == 2) {
	                            DownloadTaskRunner runner = DownloadTaskRegistry.getTask(task.getId());
	                            // Status 2 becomes 3 when the runner is not flagged as paused.
	                            if (!runner.paused) {
	                                status = 3;
	                                task.setStatus(status);
	                                DownloadTaskRegistry.updateTaskStatus(task);
	                                taskStore.updateTask(task);
	                            }
	                        }
	                        tempPath = savePath + DownloadConfig.tempSuffix;
	                        exists = DownloadFileUtils.fileExists(tempPath);
	                        // With no temp file the method returns early with size 0, so it skips
	                        // the delete below and keeps the status, including any promotion.
	                        if (!exists) {
	                            task.setStatus(status);
	                            task.setDownloadedSize(0);
	                            return task;
	                        }
	                        task.setDownloadedSize(DownloadFileUtils.getFileSize(tempPath));
	                    }
	                    // The storage check keeps a record from being dropped just because the
	                    // storage is unavailable.
	                    if (!exists && DownloadFileUtils.isStorageAvailable()) {
	                        taskStore.deleteTask(task.getId());
	                        DownloadTaskRegistry.removeTask(task.getId());
	                        task.setStatus(0);
	                    } else {
	                        // Copies the registered runner's status onto the task that was passed
	                        // in.
	                        task.setStatus(status);
	                   	}
	                }
            	}
            }else {
            	try {
            		// With no runner, a package that is already present sets flag 1 and status 5.
            		// NameNotFoundException leaves the task unchanged.
            		context.getPackageManager().getApplicationInfo(task.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
					task.setFlag(1);
					task.setStatus(5);
				} catch (PackageManager.NameNotFoundException e) {
				}
            }

            }catch (Exception e) {
		}
		return task;
	}

	/**
	 * restore true resumes an already registered runner; false starts a new download.
	 */
	public void startDownload(DownloadTask task, boolean restore) {
		Logger.debug("--excuteDownload--------download");
        // Read before the status is overwritten with 1. Status 6 is set by restartDownload.
        boolean forcedRestart = task.getStatus() == 6;
        task.setStatus(1);
        // Fires even when the guard below returns early.
        callback.onDownloadWaiting(task);

        DownloadTaskRunner runner = DownloadTaskRegistry.getTask(task.getId());
        // Returns when resuming with no registered runner, or when starting fresh while a runner
        // is already registered.
        if (runner == null ? restore : !restore) {// 继续下载须有已登记的任务，新下载不能重复
            return;
        }
        if (forcedRestart) {
        	task.setRetryCount(1);
        }
        if (!restore) {
            task.setStartTime(String.valueOf(System.currentTimeMillis()));
        }else {
            // A resume keeps the original start time, so its place in getSortedTasks does not
            // change.
            task.setStartTime(runner.getTask().getStartTime());
        }
        if (runner == null) {
        	runner = new DownloadTaskRunner(task, context, callback);
        }
        // An existing runner is given the new task object.
        runner.setTask(task);// 重新设置task
        if (restore) {
            DownloadTaskRegistry.updateTaskStatus(task);
        } else {
            DownloadTaskRegistry.addTask(task.getId(), runner);
        }
        
        // When start reports failure, the runner is marked paused and stopped.
        if (!runner.start(restore)) {
            runner.paused = true;
            runner.stop();
        }
	}
	
	/**
	 * 下载文件
	 */
    public void download(DownloadTask task) {
        startDownload(task, false);
    }
    
    public void restartDownload(DownloadTask task) {
        // Clears the registry and database entries for the package, so startDownload's guard
        // treats the task as new.
        DownloadTaskRegistry.removeTaskByPackage(task.getPackageName());
        taskStore.deleteByPackage(task.getPackageName());
        task.setStatus(6);
    	startDownload(task, false);
    }
    /**
     * 暂停某个下载
     */
    public void pauseDownload(DownloadTask task) {
        DownloadTaskRunner runner = DownloadTaskRegistry.getTask(task.getId());
        if (runner != null) {
            runner.pause();
        }
    }
    /**
     * 继续某个暂停下载
     */
    public void resumeDownload(DownloadTask task) {
        startDownload(task, true);
    }
    /**
     * 取消下载
     */
    public void cancelDownload(DownloadTask task) {
        // Exceptions are swallowed. When no runner is registered, nothing happens.
        try {
            DownloadTaskRunner runner = DownloadTaskRegistry.getTask(task.getId());
            if (runner != null) {
                // If the runner's task has status 2 it is resumed instead of having its files
                // deleted. In both branches the registry entry is removed afterwards.
                if (runner.getTask().getStatus() == 2) {
                    runner.resume();
                }else {
                	String tempPath = DownloadFileUtils.getSavePath(context, task)+ DownloadConfig.tempSuffix;
                	// For status 4 the finished file is deleted instead of the temp file.
                	if (task.getStatus() == 4) {
                		tempPath = DownloadFileUtils.getSavePath(context, task);
                	}
                    DownloadFileUtils.deleteFile(tempPath);
                    task.setStatus(0);
                    task.setDownloadedSize(0);
                    taskStore.deleteTask(task.getId());
                    callback.onDownloadCancel(task);
                }
                DownloadTaskRegistry.removeTask(task.getId());
            }
        }
        catch (Exception e) {
        }
    }
    /**
     * 卸载应用程序
     */
    public void uninstallApp(Context context, DownloadTask task) {
    	// ACTION_DELETE with a package URI opens the system uninstall prompt.
    	Uri packageURI = Uri.parse("package:" + task.getPackageName());  
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);  
		context.startActivity(uninstallIntent);
    }
    /**
     * 安装应用程序
     */
    public void installApk(Context context, DownloadTask task){
    	try {
    		// When some version is already installed, retry count 1 is saved before the installer
    		// opens.
    		if (DownloadFileUtils.getInstalledVersionCode(context, task.getPackageName()) > 0) {
    			task.setRetryCount(1);
				taskStore.updateTask(task);
			}
		    File file = new File(DownloadFileUtils.getSavePath(context, task));
		    if(!file.exists()){
		    	Toast.makeText(context, "找不到下载文件,请检查存储卡是否存在!!", Toast.LENGTH_SHORT).show();
		   }else{
			   	Intent intent = new Intent(Intent.ACTION_VIEW);
			   	// 7.0起file://会抛出FileUriExposedException，改由ApkFileProvider给出
			   	intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? ApkFileProvider.getUri(context, task) : Uri.fromFile(file),
			   			"application/vnd.android.package-archive");
			   	// NEW_TASK lets a non-Activity context start the installer. The read grant lets
			   	// the installer open the content URI.
			   	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			   	context.startActivity(intent); 
		   }
		}
		catch (Exception e) {
		}
    }
    /**
     * 打开应用程序
     */
    public void openApp(Context context, DownloadTask task){
    	PackageManager packageManager = context.getPackageManager();
	   	// Returns null when the package has no launcher activity; in that case nothing is started.
	   	Intent intent = packageManager.getLaunchIntentForPackage(task.getPackageName());
	   	if(intent!=null){
	   		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		   	context.startActivity(intent); 
	   	}
    }
	public void onTaskUpdated(Context context, DownloadTask task) {
    }
	/**
	 * 暂停所有下载
	 */
	public void pauseAll() {
        // Pauses every registered runner but leaves them in the registry.
        for (DownloadTaskRunner runner : DownloadTaskRegistry.tasks.values()) {
        	runner.pause();
        }
    }
    private void unregisterDownloadReceiver() {
        context.unregisterReceiver(downloadReceiver);
    }
    /**
     * 从数据库恢复下载任务
     */
    public void restoreDownloads() {
        // Creates and registers a runner for each stored task without starting it, so a later
        // resumeDownload passes startDownload's guard.
        for (DownloadTask task : taskStore.getAllTasks()) {
            DownloadTaskRunner runner = new DownloadTaskRunner(task, context, callback);
            DownloadTaskRegistry.addTask(task.getId(), runner);
        }
    }
    /**
     * 根据开始时间返回排序的任务列表
     */
    public ArrayList<DownloadTask> getSortedTasks() {
        ArrayList<DownloadTask> list = new ArrayList<DownloadTask>();
        for (DownloadTaskRunner runner : DownloadTaskRegistry.tasks.values()) {
            list.add(runner.getTask());
        }
        // Sorts newest first by comparing the start-time strings lexicographically. This matches
        // numeric order only when the strings have equal length.
        Collections.sort(list, new Comparator<DownloadTask>() {
            @Override
            public int compare(DownloadTask o1, DownloadTask o2) {
                return compareByStartTime(o1, o2);
            }
            public int compareByStartTime(DownloadTask d1, DownloadTask d2) {
                // A null start time compares as equal to any other.
                if (d1.getStartTime() == null || d2.getStartTime() == null) {
                    return 0;
                }
                return d2.getStartTime().compareTo(d1.getStartTime());
            }
        });
        return list;
    }
    /**
     * 停止所有下载任务
     */
    public void stopAll() {
        // Pauses all runners before unregistering. Any exception from either step is swallowed.
        try {
            pauseAll();
            unregisterDownloadReceiver();
        }
        catch (Exception e) {
        }
    }
    /**
     * 设置同时下载的最大任务数
     */
    public void setMaxRunningTasks(int count){
    	// Writes the static setting that refreshTaskStatus reads when deciding whether to promote
    	// a waiting task.
    	DownloadConfig.maxRunningTasks = count;
    }
    /**
     * 设置下载文件夹
     */
    public void setDownloadDir(String dir){
    	// Writes the static download directory setting shared through DownloadConfig.
    	DownloadConfig.downloadDir = dir;
    }
}
