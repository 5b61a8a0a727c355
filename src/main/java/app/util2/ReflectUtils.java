/*
 * Looks up resources of another installed package by name, and reads fields or calls methods on
 * objects by reflection. Each resource getter creates a context for the target package, resolves
 * the name to an id with getResourceId, then reads the value from that context's Resources. The
 * reflection helpers log and return null instead of throwing when a member cannot be found or
 * used.
 */
package app.util2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtils {
    /**
     * 获取一段内容
     * @param context
     * @param name
     * @return
     * @throws android.content.pm.PackageManager.NameNotFoundException
     */
    public static String getString2(Context context, String packageName, String name) throws PackageManager.NameNotFoundException {
        // The package context is built here and again inside getResourceId; an unknown name
        // resolves to id 0, which makes getString throw Resources.NotFoundException.
        Context targetContext = getPackageContext(context,packageName);
        return targetContext.getResources().getString(getResourceId(context,packageName,name,"string"));
    }

    /**
     * 获取插件中定义好的颜色
     *
     * @param context
     * @param name
     * @return
     * @throws android.content.pm.PackageManager.NameNotFoundException
     */
    public static int getColor2(Context context, String packageName, String name) throws PackageManager.NameNotFoundException {
        Context targetContext =getPackageContext(context,packageName);
        return targetContext.getResources().getColor(getResourceId(context,packageName,name,"color"));
    }

    /**
     * 获取颜色集合
     * @param context
     * @param name
     * @return
     * @throws android.content.pm.PackageManager.NameNotFoundException
     */
    public static ColorStateList getColorStateList2(Context context, String packageName, String name) throws PackageManager.NameNotFoundException {
        Context targetContext =getPackageContext(context,packageName);
        // Color state lists are looked up under the same color resource type as plain colors.
        return targetContext.getResources().getColorStateList(getResourceId(context,packageName,name,"color"));
    }

    /**
     * 获取尺寸
     * @param context
     * @param name
     * @return
     * @throws android.content.pm.PackageManager.NameNotFoundException
     */
    public static float getDimension2(Context context, String packageName, String name) throws PackageManager.NameNotFoundException {
        Context targetContext =getPackageContext(context,packageName);
        return targetContext.getResources().getDimension(getResourceId(context,packageName,name,"dimen"));
    }

    /**
     * 获取 drawable资源
     * @param context
     * @param name
     * @return
     * @throws android.content.pm.PackageManager.NameNotFoundException
     */
    public static Drawable getDrawable2(Context context, String packageName, String name) throws PackageManager.NameNotFoundException {
        Context targetContext =getPackageContext(context,packageName);
        return targetContext.getResources().getDrawable(getResourceId(context,packageName,name,"drawable"));
    }

    /**
     * 根据包名和资源名称 获取资源ID
     * @param context
     * @param name
     * @param resType menu ,drawable,id ,array,string,layout ,color
     * @return
     */
    public static int getResourceId(Context context, String packageName, String name,String resType) throws PackageManager.NameNotFoundException {
        Context targetContext =getPackageContext(context,packageName);
        // getIdentifier searches only in packageName and returns 0 when name and resType have no
        // match, rather than throwing.
        return targetContext.getResources().getIdentifier(name, resType, packageName);
    }

    public static Context getPackageContext(Context context, String packageName) throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException when packageName is not installed.
        return context.createPackageContext(packageName,Context.CONTEXT_IGNORE_SECURITY);
    }

    public static Object getField(Object obj, String fieldName) {
        if (obj == null || TextUtils.isEmpty(fieldName)) {
            return null;
        }
        Class<?> cls = obj.getClass();
        // Walks from the runtime class up through its superclasses and stops before Object, so
        // private fields declared in a parent class are found.
        while (cls != Object.class) {
            try {
                Field f = cls.getDeclaredField(fieldName);
                f.setAccessible(true);
                return f.get(obj);
            } catch (Exception ignored) {
                cls = cls.getSuperclass();
            }
        }
        Log.e("reflect", "get field " + fieldName + " not found in " + obj.getClass().getName());
        // A null return does not tell a missing field apart from a field that holds null.
        return null;

    }

    public static void setField(Object obj, String fieldName, Object value) {
        if (obj == null || TextUtils.isEmpty(fieldName)) {
            return;
        }
        Class<?> cls = obj.getClass();
        while (cls != Object.class) {
            try {
                Field f = cls.getDeclaredField(fieldName);
                f.setAccessible(true);
                f.set(obj, value);
                return;
            } catch (Exception ignored) {
                cls = cls.getSuperclass();
            }
        }
        Log.e("reflect", "set field " + fieldName + " not found in " + obj.getClass().getName());
    }

    public static Object invokeMethod(Object obj, String methodName, Object[] args) {
        if (obj == null || TextUtils.isEmpty(methodName)) {
            return null;
        }
        Class<?> cls = obj.getClass();
        try {
            Class<?>[] args_cls = null;
            if (args != null) {
                args_cls = new Class<?>[args.length];
                for (int i = 0; i < args.length; i++) {
                    // Parameter types come from the arguments' runtime classes, so passing Integer
                    // 5 finds foo(Integer) but not foo(int) or foo(Number); a null element throws
                    // here and ends in the null return below.
                    args_cls[i] = args[i].getClass();
                }
            }
            // getMethod sees only public methods, inherited ones included, and a null args array
            // looks up a method without parameters.
            Method method = cls.getMethod(methodName, args_cls);
            method.setAccessible(true);
            return method.invoke(obj, args);
        } catch (NoSuchMethodException e) {
            Log.i("reflect", "method " + methodName + " not found in " + obj.getClass().getName());
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
