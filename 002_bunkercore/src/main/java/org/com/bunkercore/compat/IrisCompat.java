/*
 * Reports whether a shader pack is active through an optional shader API that is looked up by name
 * at runtime. It returns false when the API is absent or any reflective call fails.
 */
package org.com.bunkercore.compat;

import java.lang.reflect.Method;

public class IrisCompat {
    
    private static final String IRIS_API_CLASS = "net.irisshaders.iris.api.v0.IrisApi";
    
    private static Boolean cachedResult = null;
    private static long lastCheckTime = 0L;
    private static final long CACHE_INTERVAL_MS = 1000L;
    
    private static Boolean irisPresent = null;
    
    /**
     * The presence lookup runs once and its result is kept for the life of the process. Passing
     * false to forName loads the class without running its static initialisers.
     */
    private static boolean isIrisPresent() {
        if (irisPresent != null) {
            return irisPresent;
        }
        try {
            Class.forName(IRIS_API_CLASS, false, IrisCompat.class.getClassLoader());
            irisPresent = true;
        } catch (ClassNotFoundException e) {
            irisPresent = false;
        }
        return irisPresent;
    }
    
    public static boolean isShaderPackInUse() {
        long currentTime = System.currentTimeMillis();
        // Results are reused for CACHE_INTERVAL_MS. A check at time 5000 is served from cache at
        // 5999 and redone at 6000. Failures are cached for the same window, because lastCheckTime
        // is set before the lookup.
        if (cachedResult != null && currentTime - lastCheckTime < CACHE_INTERVAL_MS) {
            return cachedResult;
        }
        lastCheckTime = currentTime;
        
        if (!isIrisPresent()) {
            cachedResult = false;
            return false;
        }
        
        try {
            Class<?> irisApiClass = Class.forName(IRIS_API_CLASS);
            Method getInstanceMethod = irisApiClass.getMethod("getInstance");
            Object irisApi = getInstanceMethod.invoke(null);
            Method isShaderPackInUseMethod = irisApiClass.getMethod("isShaderPackInUse");
            cachedResult = ((Boolean) isShaderPackInUseMethod.invoke(irisApi)).booleanValue();
        } catch (Exception e) {
            cachedResult = false;
        }
        
        return cachedResult;
    }
}
