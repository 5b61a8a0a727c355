/*
 * Static helpers built on PackageManager, ActivityManager, TelephonyManager and system settings.
 * They check whether a package is installed, launch it or open its market page, start APK
 * installation, and read this app's version, label and manifest meta-data. They also read device
 * and SIM details and compare dotted version strings. The methods share no state. openAppOrMarket
 * and openAppOrShowMessage combine isPackageInstalled with launchApp and report failures through
 * Toaster. Most lookups catch NameNotFoundException and fall back to 0, null, false or an empty
 * string.
 */
package app.util2;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.CookieManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class AppUtils {


    public static final String FIRST_USE_APP = "FIRST_USE_APP";
    public static final String EULA_VERSION = "EULA_VERSION";


    /**
     * s must not be null, because toString is called on it directly.
     */
    public static void logDebug(Object s) {
        Log.d("tags", "vegata: "+s.toString());
    }


    /**
     * 是否一个包，已经安装在本机
     *
     * @param context
     * @param packageName 包名
     * @return
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // Looks the package up with flags 0; a NameNotFoundException is the only signal used for
        // "not installed".
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * app是否在前台
     *
     * @param ctx
     * @return
     */
    public static boolean isAppForeground(Context ctx) {
        // Returns true only when a process whose name equals this package name exactly has
        // IMPORTANCE_FOREGROUND. A null context, manager or process list gives false.
        if (ctx != null) {
            ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                String packageName = ctx.getPackageName();
                List<ActivityManager.RunningAppProcessInfo> services = manager.getRunningAppProcesses();
                if (services != null) {
                    //遍历,找到前台进程
                    for (ActivityManager.RunningAppProcessInfo processInfo : services) {
                        // Only an exact name match counts: a process named "com.x:push" does not
                        // match package "com.x".
                        if (processInfo.processName.equals(packageName)
                                && //若service所在的进程,正在前台显示
                                processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * 打开一个app
     *
     * @param context     上下文
     * @param packageName 包名
     */
    public static void launchApp(Context context, String packageName)
            throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException to the caller when the package is missing; both open
        // methods below catch it and show a toast.
        PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(pi.packageName);
        // Asks for MAIN/LAUNCHER activities limited to this package and uses the first match. When
        // there is none, the method returns without starting anything.
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, 0);
        ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
        if (ri != null) {
            String className = ri.activityInfo.name;
            String pName = ri.activityInfo.packageName;
            Intent startApp = new Intent();
            ComponentName cn = new ComponentName(pName, className);
            startApp.setComponent(cn);
            // NEW_TASK lets the activity be started from a non-activity context such as the
            // download receiver.
            startApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startApp);
        }
    }


    /**
     * 安装apk
     *
     * @param context
     * @param downloadApkUrl
     */
    public static void installApk(Context context, Uri downloadApkUrl) {
        // On N and above, read permission on the URI is granted so the installer can open a
        // content URI such as the one from DownloadManager.getUriForDownloadedFile. Older versions
        // only add NEW_TASK.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(downloadApkUrl,
                    "application/vnd.android.package-archive");
            context.startActivity(install);

        } else {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(downloadApkUrl,
                    "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(install);
        }
    }


    /**
     * 获取当前应用的版本编号
     *
     * @param context
     * @return
     */
    public static int getVersionCode(Context context) {
        // Returns this app's versionCode, or 0 when the lookup throws.
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * 获取当前应用的版本名称
     *
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {
        // Returns null when the lookup throws.
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 获取SIM卡运营商名称
     *
     * @param context
     * @return
     */
    public static String getSimOperatorName(Context context) {
        // Returns "" when context is null or the SIM state is anything other than SIM_STATE_READY.
        if (context != null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                return tm.getSimOperatorName();
            }
        }
        return "";
    }

    /**
     * 获取屏幕亮度
     *
     * @param context
     * @return
     */
    public static int getScreenBrightness(Context context) {
        // Returns 0 when the brightness setting cannot be read, since the exception is caught and
        // defVal is kept.
        ContentResolver contentResolver = context.getContentResolver();
        int defVal = 0;
        int brightness = defVal;
        try {
            brightness = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return brightness;
    }


    /**
     * 获取SDK（API）版本编号
     *
     * @return
     */
    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 获取各卡槽的设备ID，以逗号分隔
     *
     * @param context
     * @return
     */
    public static String getDeviceIds(Context context) {
        // Reads getDeviceId() plus the reflective getDeviceId(int) for slots 1 and 2, and joins
        // them with commas. StringBuilder appends a null value as "null", giving for example
        // "a,null,null". The text is appended only after all three calls succeed, so any of the
        // three caught exceptions yields "". Other exceptions propagate to the caller.
        StringBuilder sb = new StringBuilder();
        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Method method = mTelephonyMgr.getClass().getMethod("getDeviceId", new Class[]{int.class});
            String imei1 = mTelephonyMgr.getDeviceId();
            String imei2 = (String) method.invoke(mTelephonyMgr, 1);
            String imei3 = (String) method.invoke(mTelephonyMgr, 2);
            sb.append(imei1).append(",").append(imei2).append(",").append(imei3);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }


    /**
     * 获取设备名称
     *
     * @return
     */
    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }


    /**
     * Bundle.getBoolean gives false for a missing key, so false means either the key is absent, it
     * holds false, or the lookup threw.
     */
    public static boolean getMetaDataBoolean(Context context, String key) {
        PackageManager pm = context.getPackageManager();
        boolean result = false;
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo != null) {
                // GET_META_DATA is what fills appInfo.metaData.
                result = appInfo.metaData.getBoolean(key);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the application label from the manifest, cast to String.
     */
    public static String getAppName(Context context) {
        //显示应用名称
        ApplicationInfo app = null;
        PackageManager packageManager = null;
        try {
            packageManager = context.getPackageManager();
            //ApplicationInfo 即代表了应用的Application
            app = packageManager.
                    getApplicationInfo(context.getPackageName(), 0);
            //获取Application的标签(即application在手机中的名称)
        } catch (final PackageManager.NameNotFoundException ignored) {
        }
        String appName = (String) packageManager.getApplicationLabel(app);

        return appName;
    }


    /**
     * "" is returned only when the lookup throws. A missing key yields null from Bundle.getString.
     */
    public static String getMetaDataString(Context context, String key) {
        PackageManager pm = context.getPackageManager();
        String result = "";
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo != null) {
                result = appInfo.metaData.getString(key);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * @param versionA 数字表达的版本号
     * @param versionB 数字表达的版本号
     * @return versionA 大于 versionB 时为 true
     */
    public static boolean isVersionGreater(String versionA, String versionB) {

        // Splits both strings on dots and compares the shared fields numerically from left to
        // right; the first field that differs decides. Extra trailing fields then decide the
        // result: in the longer version, any non-zero extra field makes it the greater one. Equal
        // versions, and any parse failure such as a non-numeric field or null input, give false.
        // Example: "1.10" vs "1.9" gives true because 10 > 9.
        try {
            String[] vaArr = versionA.split("\\.");
            String[] vbArr = versionB.split("\\.");

            if (vaArr != null && vbArr != null) {


                int lenA = vaArr.length;
                int lenB = vbArr.length;
                int maxLen = 0;

                //先找出点少的，和点多的比较
                if (lenA < lenB) {
                    maxLen = lenA;
                } else {
                    maxLen = lenB;
                }


                // p is declared outside the loop so the tail scans below resume at the first field
                // that only the longer version has.
                int p = 0;
                for (; p < maxLen; p++) {
                    if (Integer.valueOf(vaArr[p]) > Integer.valueOf(vbArr[p])) {
                        return true;
                    } else if (Integer.valueOf(vaArr[p]) < Integer.valueOf(vbArr[p])) {
                        return false;
                    }

                    // Runs only when the integer values are equal, so it separates fields that
                    // differ only by leading zeros. Example: "1.01" vs "1.1" compares 0.01 with
                    // 0.1 and returns false; swapped, it returns true.
                    if (Double.valueOf("0." + vaArr[p]) > Double.valueOf("0." + vbArr[p])) {
                        return true;
                    } else if (Double.valueOf("0." + vaArr[p]) < Double.valueOf("0." + vbArr[p])) {
                        return false;
                    }
                }


                //如果有多余，则继续比较从掉点的那位开始比较

                if (lenA != lenB) {
                    if (lenA != maxLen) { //A点多，多余位非0则A>B
                        for (; p < lenA; p++) {
                            if (Integer.valueOf(vaArr[p]) != 0) {
                                return true;
                            }
                        }
                    } else { //B点多，多余位非0则B>A
                        // B has more fields. A non-zero extra field means B is greater; all-zero
                        // extras, as in "1.2" vs "1.2.0", fall through to false.
                        for (; p < lenB; p++) {
                            if (Integer.valueOf(vbArr[p]) != 0) {
                                return false;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * When the package is installed, launches it. Otherwise opens its market details page, and
     * shows a toast when no activity can handle that intent. A null context does nothing.
     */
    public static void openAppOrMarket(Context mContext, String packageName) {
        if (mContext != null) {
            if (isPackageInstalled(mContext, packageName)) {
                // Launch the app
                try {
                    launchApp(mContext, packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    Toaster.showText(mContext,"无法打开该应用");
                    e.printStackTrace();
                }
            } else {
                // open market
                try {
                    // Builds the market details URI from the package name.
                    Uri marketUri = Uri.parse("market://details?id=" + packageName);
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                    marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(marketIntent);
                } catch (Exception e) {
                    Toaster.showText(mContext,"未在本机找到任何应用市场，请尝试其它方式下载");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same launch path as openAppOrMarket, but a missing package shows the caller's message
     * instead of opening a market.
     */
    public static void openAppOrShowMessage(Context mContext, String packageName, String message) {
        if (mContext != null) {
            if (isPackageInstalled(mContext, packageName)) {
                // Launch the app
                try {
                    launchApp(mContext, packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    Toaster.showText(mContext,"无法打开该应用");
                    e.printStackTrace();
                }
            } else {
                Toaster.showText(mContext,message);
            }

        }
    }

    /**
     * 清除Cookie
     */
    public static void clearCookies() {
        //清除掉所有Cookies
        CookieManager.getInstance().removeAllCookies(null);
        // Writes the current cookie store, after the removal request above, to persistent storage.
        CookieManager.getInstance().flush();
    }


}
