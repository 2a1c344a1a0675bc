/*
 * Keeps an in-memory registry of download runners in a static HashMap keyed by task id, shared by
 * every caller with no synchronization. Runners are found by id or by a scan over package names.
 * The registry also counts running downloads and copies a task's status onto the registered
 * runner's own task.
 */
package com.evtatro.android_independent_video_sdk.data.apkdownload.download;

import com.evtatro.android_independent_video_sdk.data.apkdownload.download.entity.DownloadTask;

import java.util.HashMap;

public class DownloadTaskRegistry {

    public static HashMap<Long, DownloadTaskRunner> tasks = new HashMap<Long, DownloadTaskRunner>();
    private static int idCounter = 0;

    /**
     * 添加任务
     *
     * @param id 任务id
     * @param runner 任务Runner参数
     */
    public static void addTask(Long id, DownloadTaskRunner runner) {
        // The sequence is stamped even when the id is already registered, so the counter advances
        // on duplicates while the map keeps the first runner. Adding id 7 twice gives sequences 1
        // and 2, but only the runner numbered 1 stays stored.
        runner.sequence = ++idCounter;

        if (getTask(id) == null)
            tasks.put(id, runner);
    }

    /**
     * 清除所有任务
     */
    public static void clearTasks() {
        tasks.clear();
    }

    /**
     * 移除任务
     *
     * @param id 任务id
     */
    public static void removeTask(Long id) {
        tasks.remove(id);
    }

    /**
     * 移除任务-通过packageName
     *
     * @param packageName 包名
     */
    public static void removeTaskByPackage(String packageName) {
        // Only the first match in HashMap iteration order is removed, and that order is
        // unspecified.
        DownloadTaskRunner runner = getTaskByPackage(packageName);
        if (runner != null) {
            tasks.remove(runner.getTask().getId());
        }
    }

    /**
     * 获取任务-从任务HashMap中获取
     *
     * @param id 任务id
     * @return 任务Runner
     */
    public static DownloadTaskRunner getTask(Long id) {
        return tasks.get(id);
    }

    /**
     * 获取任务-从任务HashMap中获取-通过包名
     *
     * @param packageName 包名
     * @return 任务Runner
     */
    public static DownloadTaskRunner getTaskByPackage(String packageName) {
        for (DownloadTaskRunner runner : tasks.values()) {
            if (runner.getTask().getPackageName().equals(packageName))
                return runner;
        }
        return null;
    }

    /**
     * 计算正在执行的任务
     *
     * @return 正在运行的任务数
     */
    public static int countRunningTasks() {
        int runningCount = 0;
        for (DownloadTaskRunner runner : tasks.values()) {
            // A runner counts only when its task status is 2 and its running flag is also set.
            if (runner.getTask().getStatus() == 2
                    && runner.running) {
                runningCount++;
            }
        }
        return runningCount;
    }

    /**
     * 更新任务状态值
     *
     * @param task 更新后的任务参数
     */
    public static void updateTaskStatus(DownloadTask task) {
        try {
            // Positive ids are looked up directly. If no runner is registered, the null result
            // throws inside the try and the update is silently skipped. Ids of zero or below fall
            // back to the package-name search.
            if (task.getId() > 0) {
                getTask(task.getId()).getTask().setStatus(task.getStatus());
            } else if (task.getPackageName() != null) {
                DownloadTaskRunner runner = getTaskByPackage(task.getPackageName());
                if (runner != null) {
                    runner.getTask().setStatus(task.getStatus());
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

}
