/*
 * Checks the running process for signs of method-hooking frameworks and records each positive
 * result as a bit in a shared static mask. Each record method runs one check and sets only its own
 * bit. Callers can therefore run the checks in any order and read flags afterward to see which
 * ones fired. The stack check inspects the frames of a freshly thrown exception, and the maps
 * check scans the libraries mapped into the process.
 */
package com.evtatro.android_independent_video_sdk.hook;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashSet;
import java.util.Set;

public class HookDetector {
    /**
     * Each flag is a distinct bit, so results combine in flags without overlap: context plus stack
     * gives 0x5.
     */
    public static byte contextFlag = 0x1;
    public static byte mapsFlag = 0x2;
    public static byte stackFlag = 0x4;
    public static volatile int flags = 0;

    public static void recordContextHook(Context context) {
        boolean isHooked = isContextHooked(context);
        int temp = flags;
        // The left temp is read before the compound assignment, so the test is true only when the
        // bit is newly added. With flags 2 and bit 1, the test is 2 < 3, which is true. With flags
        // already 3, it is 3 < 3, which is false, and flags is left unchanged.
        if (isHooked && (temp < (temp |= contextFlag))) {
            flags |= contextFlag;
        }
    }

    public static void recordMapsHook() {
        boolean isHooked = isMapsHooked();
        int temp = flags;
        if (isHooked && (temp < (temp |= mapsFlag))) {
            flags |= mapsFlag;
        }
    }

    public static void recordStackHook() {
        boolean isHooked = isStackHooked();
        int temp = flags;
        if (isHooked && (temp < (temp |= stackFlag))) {
            flags |= stackFlag;
        }
    }

    private static boolean isContextHooked(Context context) {
        return false;
    }


    private static boolean isStackHooked() {
        boolean isHooked = false;
        int NUMBER_OF_ZYOGOTE_WITHOUT_HOOK = 1;

        try {
            // Throwing and catching at once captures the current call stack for inspection.
            throw new Exception("0x000E45");
        } catch(Exception e) {
            int zygotInitNum = 0;

            for(StackTraceElement element : e.getStackTrace())
            {
                if(element.getClassName().equals("com.android.internal.os.ZygoteInit"))
                    if( ++zygotInitNum == (1 + NUMBER_OF_ZYOGOTE_WITHOUT_HOOK) )
                        isHooked = true;

                // A single frame from any of these framework methods is enough. The loop keeps
                // going but never clears the result.
                if(element.getClassName().equals("com.saurik.substrate.MS$2") && element.getMethodName().equals("invoked"))
                    isHooked = true;

                if(element.getClassName().equals("de.robv.android.xposed.XposedBridge") && element.getMethodName().equals("main"))
                    isHooked = true;

                if(element.getClassName().equals("de.robv.android.xposed.XposedBridge") && element.getMethodName().equals("handleHookedMethod"))
                    isHooked = true;
            }
        }
        return isHooked;
    }

    private static boolean isMapsHooked(){
        boolean isHooked = false;
        try {
            Set<String> libraries = new HashSet<>();

            int pid = android.os.Process.myPid(); // 获取进程ID
            String mapsFile = "/proc/" + pid + "/maps"; // 存储进程的内存区域映射，获知进程所使用的动态链接库

            BufferedReader reader = new BufferedReader(new FileReader(mapsFile));
            String line;
            while ((line = reader.readLine()) != null) {
                // Each maps line ends with the mapped path, so the text after the last space is
                // the library. The set collapses a library that is mapped several times into one
                // entry.
                if (line.endsWith(".so") || line.endsWith(".jar")) { // 按文件映射文件名添加
                    int n = line.lastIndexOf(" ");
                    libraries.add(line.substring(n + 1));
                }
            }

            for (String library : libraries) {
                if (library.contains("com.saurik.substrate")) { // Cydia Substrate
                    isHooked = true;
                }
                if (library.contains("XposedBridge.jar")) { // XposedHooked
                    isHooked = true;
                }
            }
            reader.close();
        } catch (Exception e) {
        }
        // The result is set only after the whole file has been read, so an unreadable or failing
        // maps file counts as not hooked.
        return isHooked;
    }

}
