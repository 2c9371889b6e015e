/*
 * Resolves an ad network name to an ITGSDKAD implementation. It first tries the app's class
 * loader, and if the class is missing it copies a jar out of the app assets and splices that jar's
 * dex elements in front of the app loader's own. When no usable class is found, it returns a
 * per-name placeholder built from this class, which answers every interface call with a no-op or a
 * failure. The static helpers let callers check manifest activities and config values, and the
 * manifest activity list is read once into a static cache. Placeholders and derived class names
 * are kept in static maps that have no synchronization.
 */
package com.ixderia.sgsdk.adsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.TGSDKUtil;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADFlow;

import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * 广告SDK分发工厂
 * 渠道对应的类名：TGSDKAD + 渠道名称（转小写后首字母大写）
 **/
public class TGSDKADSDKFactory implements ITGSDKAD {

    /**
     * Returned by name(). It stays "NullSDK" when the constructor receives null or an empty
     * string.
     */
    private String myName = "NullSDK";

    /**
     * Kept only when a non-null listener is supplied. show uses it to report that the plugin is
     * absent.
     */
    private ITGADListener adListener = null;
    private ITGADMonitorListener monitorListener = null;
    /**
     * Created lazily by the first getNullSDK call. Because there is one placeholder per sdk name,
     * repeated lookups share the same object and its listeners.
     */
    private static HashMap<String, TGSDKADSDKFactory> nullSDKMap;
    /**
     * Keys are the raw sdk names, so they are case-sensitive: "admob" and "ADMOB" are separate
     * entries that map to the same class name.
     */
    private static HashMap<String, String> sdkNameCache = new HashMap<>();

    private TGSDKADSDKFactory( String sdkName ) {
        if ( sdkName != null && sdkName.length() > 0 ) myName = sdkName;
    }

    /**
     * Returns true only when the manifest lists an activity that matches ignoring case and the
     * class also loads under activityName. Every exception is logged and yields false.
     */
    public static boolean checkADSDKActivity( String sdk, String activityName ) {
        try {
            ClassLoader classLoader = TGSDKADSDKFactory.class.getClassLoader();
            // Fills the static cache on the first call. If the lookup throws, or the package
            // declares no activities, the field stays null and the next call queries again.
            if ( activityInfos == null ) {
                PackageManager pm = TGSDK.getInstance().getPackageManager();
                PackageInfo pi = pm.getPackageInfo( TGSDK.getInstance().bundleID, PackageManager.GET_ACTIVITIES );
                activityInfos = pi.activities;
            }
            if ( activityInfos != null && activityInfos.length > 0 ) {
                for ( ActivityInfo activityInfo : activityInfos ) {
                    // The name is matched ignoring case, but loading uses activityName
                    // exactly as given. A case mismatch therefore ends in ClassNotFoundException
                    // and false.
                    if ( activityInfo.name.equalsIgnoreCase( activityName ) ) {
                        classLoader.loadClass( activityName );
                        return true;
                    }
                }
            }
        }
        catch ( PackageManager.NameNotFoundException e ) {
            TGSDKUtil.warning( sdk + " Activity[ " + activityName + " ] not found, " + sdk + " can not work" );
            return false;
        }
        catch ( ClassNotFoundException e ) {
            TGSDKUtil.warning( sdk + " Activity[ " + activityName + " ] not found, " + sdk + " can not work" );
            return false;
        }
        catch ( Exception e ) {
            TGSDKUtil.warning( sdk + " Activity[ " + activityName + " ] not found, " + sdk + " can not work" );
            return false;
        }
        // Reached when no manifest activity matches. Unlike the exception paths, this case logs no
        // warning.
        return false;
    }

    /**
     * An empty config value is treated the same as a missing one.
     */
    public static boolean checkADSDKParams( String sdk, String configname ) {
        String value = TGSDK.getSDKConfig( configname );
        if ( value == null || value.length() == 0 ) {
            TGSDKUtil.warning( sdk + " " + configname + " not found, " + sdk + " can not work" );
            return false;
        }
        return true;
    }

    /**
     * The result takes the component type of lhs. For example, lhs of length 2 and rhs of length 3
     * give length 5, with rhs at indices 2 to 4. Each rhs element must be assignable to that type,
     * or Array.set throws IllegalArgumentException.
     */
    private static Object combineArray( Object arrayLhs, Object arrayRhs ) {
        Class<?> lhsComponentType = arrayLhs.getClass().getComponentType();
        int j = Array.getLength( arrayLhs );
        int k = Array.getLength( arrayRhs );
        Object result = Array.newInstance( lhsComponentType, j + k );
        for ( int i = 0; i < j + k; i++ ) {
            if ( i < j ) {
                Array.set( result, i, Array.get( arrayLhs, i ) );
            }
            else {
                Array.set( result, i, Array.get( arrayRhs, i - j ) );
            }
        }
        return result;
    }

    /**
     * Writes the asset to dir/desName, replacing any existing file. Returns null when the asset
     * cannot be opened or the copy fails. Both streams are closed in finally either way, and
     * errors while closing are ignored.
     */
    private static File copyFromAssets( Activity activity, String fileName, String dir, String desName ) {
        File file = new File( dir, desName );
        AssetManager assetManager = activity.getAssets();
        InputStream is = null;
        OutputStream os = null;
        try {
            is = assetManager.open( fileName );
            os = new FileOutputStream( file );
            byte[] buff = new byte[ 1024 ];
            int length;
            while ( ( length = is.read( buff ) ) != -1 ) {
                os.write( buff, 0, length );
            }
            return file;
        }
        catch ( IOException e ) {
        }
        finally {
            if ( is != null ) {
                try {
                    is.close();
                }
                catch ( IOException e ) {
                }
            }
            if ( os != null ) {
                try {
                    os.close();
                }
                catch ( IOException e ) {
                }
            }
        }
        return null;
    }

    private static Object getDexElements( Object obj ) throws IllegalAccessException, NoSuchFieldException {
        // Looks the field up on obj's exact runtime class, so the path list object must declare
        // dexElements itself.
        return getField( obj, obj.getClass(), "dexElements" );
    }

    private static Object getField( Object obj, Class<?> cl, String field ) throws NoSuchFieldException, IllegalAccessException {
        // getDeclaredField searches only cl and not its superclasses. That is why getPathList
        // passes BaseDexClassLoader explicitly rather than the loader's own subclass.
        Field localField = cl.getDeclaredField( field );
        localField.setAccessible( true );
        return localField.get( obj );
    }

    /**
     * Returns the cached placeholder for this name, or creates and stores one, so callers always
     * get a non-null ITGSDKAD.
     */
    public static TGSDKADSDKFactory getNullSDK( String sdk ) {
        if ( nullSDKMap != null && nullSDKMap.containsKey( sdk ) ) return nullSDKMap.get( sdk );
        if ( nullSDKMap == null ) nullSDKMap = new HashMap<>();
        TGSDKADSDKFactory nullSDK = new TGSDKADSDKFactory( sdk );
        nullSDKMap.put( sdk, nullSDK );
        return nullSDK;
    }

    private static PathClassLoader getPathClassLoader() {
        // A loader that is not a PathClassLoader throws ClassCastException here, which the catch
        // around the plugin load turns into a load failure.
        return ( PathClassLoader ) TGSDKADSDKFactory.class.getClassLoader();
    }

    private static Object getPathList( Object baseDexClassLoader ) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        return getField( baseDexClassLoader, Class.forName( "dalvik.system.BaseDexClassLoader" ), "pathList" );
    }

    public static ITGSDKAD sdk( Activity activity, String sdk ) {
        // Uses the checked path, with the self-healing filter and checkParams both applied.
        return sdk( activity, sdk, true );
    }

    /**
     * When analysis is true, a filtered sdk returns the placeholder at once, and a loaded instance
     * must also pass checkParams. When false, both checks are skipped. For example, "ADMOB" looks
     * up com.ixderia.sgsdk.adsdk.TGSDKADAdmob, and the fallback asset is TGSDKADAdmob.1.8.6.jar.
     */
    public static ITGSDKAD sdk( Activity activity, String sdk, boolean analysis ) {
        if ( analysis && TGSDKAD.getInstance().isInSelfHealingFilter( sdk ) ) {
            TGSDKUtil.warning( sdk + " is in Self-Healing filter skip it!" );
            return TGSDKADSDKFactory.getNullSDK( sdk );
        }
        final String name = sdkname2classname( sdk );
        String fullName = "com.ixderia.sgsdk.adsdk." + name;
        ClassLoader classLoader = TGSDKADSDKFactory.class.getClassLoader();
        Class<?> clazz = null;
        try {
            try {
                clazz = classLoader.loadClass( fullName );
            } catch ( ClassNotFoundException e ) {
                // 插件类不在当前ClassLoader中时，从assets复制插件jar并将其dexElements合并到当前ClassLoader前部
                String cachePath = TGSDKUtil.localCachePath( "dex" );
                final String dexFilename = name + ".1.8.6.jar";
                File file = copyFromAssets( activity, dexFilename, cachePath, dexFilename );
                if ( file != null ) {
                    try {
                        // This loader only parses the jar and extracts its dexElements. Classes
                        // are then loaded through the app loader, so they share the app's
                        // view of ITGSDKAD.
                        DexClassLoader dexClassLoader = new DexClassLoader( file.getAbsolutePath(), cachePath, null, classLoader.getParent() );
                        // Reads the element array currently in use by the app loader, including
                        // any plugins merged by earlier calls.
                        Object pathList = getPathList( getPathClassLoader() );
                        Object appElements = getDexElements( pathList );

                        pathList = getPathList( dexClassLoader );
                        Object pluginElements = getDexElements( pathList );
                        // Plugin elements go first, so class lookup finds plugin classes before
                        // any class of the same name in the app.
                        Object dexElements = combineArray( pluginElements, appElements );
                        pathList = getPathList( getPathClassLoader() );
                        // Installs the merged array into the app loader's path list. The change
                        // lasts for the process, and each later plugin is prepended in the same
                        // way.
                        setField( pathList, pathList.getClass(), "dexElements", dexElements );
                        // Retries the lookup through the app loader, which can now see the plugin
                        // dex.
                        clazz = classLoader.loadClass( fullName );
                    } catch ( Exception e1 ) {
                        e1.printStackTrace();
                        TGSDKUtil.warning( dexFilename + " load failure" );
                    }
                }
            }
            if ( clazz != null ) {
                // newInstance needs an accessible no-argument constructor. Only
                // InstantiationException and IllegalAccessException are caught in this method.
                ITGSDKAD sdkInstance = ( ITGSDKAD ) clazz.newInstance();
                // An instance that fails checkParams is dropped, and the placeholder is returned
                // below.
                if ( !analysis
                        || sdkInstance.checkParams( TGSDKAD.getInstance() ) ) {
                    return sdkInstance;
                }
            }
        } catch ( InstantiationException | IllegalAccessException e ) {
            TGSDKUtil.warning( "TGSDK AD Plugin [" + sdk + "] not found");
        }

        return TGSDKADSDKFactory.getNullSDK( sdk );
    }

    /**
     * For example, "mOBvista" is lowercased to "mobvista" and becomes "TGSDKADMobvista". An empty
     * name throws StringIndexOutOfBoundsException from charAt.
     */
    private static String sdkname2classname( String sdk ) {
        String name = sdkNameCache.get( sdk );
        if ( name == null ) {
            String smallcase = sdk.toLowerCase();
            name = "TGSDKAD" + Character.toUpperCase( smallcase.charAt( 0 ) ) + smallcase.substring( 1 );
            sdkNameCache.put( sdk, name );
        }
        return name;
    }

    /**
     * Uses the same declared-field lookup rule as getField, but writes the value instead of
     * reading it.
     */
    private static void setField( Object obj, Class<?> cl, String field, Object value ) throws NoSuchFieldException, IllegalAccessException {
        Field localField = cl.getDeclaredField( field );
        localField.setAccessible( true );
        localField.set( obj, value );
    }

    /**
     * Stays null until checkADSDKActivity reads a non-null activity list from the package info.
     */
    private static ActivityInfo[] activityInfos;

    // ---------------------------
    // SDK has default-null ITGSDKAD
    // ---------------------------
    @Override
    public String version() { return "1.8.6"; }

    /**
     * Reports the sdk name given to getNullSDK, so log output and failure callbacks identify the
     * missing plugin.
     */
    @Override
    public String name() { return myName; }

    /**
     * A fixed id for the placeholder, shared by every name.
     */
    @Override
    public String platformId() { return "-1"; }

    /**
     * Returning false keeps callers from treating the placeholder as a working network.
     */
    @Override
    public boolean checkADSDK( TGSDKAD adsdk ) { return false; }

    @Override
    public void init( TGSDKAD sdk ) {}

    /**
     * Always fails, so sdk(..., true) never accepts a placeholder as a loaded plugin.
     */
    @Override
    public boolean checkParams( TGSDKAD sdk ) { return false; }

    @Override
    public void preload( Activity activity, TGSDKAD sdk, TGSDKADConfig config, ITGPreloadListener listener ) {
        // Only logs a warning. The preload listener is never called.
        TGSDKUtil.warning( name() + " AD Plugin not found" );
    }

    @Override
    public void reloadAd( Activity activity, TGSDKAD sdk ) {}

    @Override
    public void setADListener( ITGADListener theAdListener ) {
        // A null argument is ignored and the previous listener is kept.
        if ( theAdListener != null ) adListener = theAdListener;
    }

    @Override
    public void setADMonitorListener( ITGADMonitorListener theMonitorListener ) {
        if ( theMonitorListener != null ) monitorListener = theMonitorListener;
    }

    @Override
    public TGSDKADFlow.AdFlow checkPrice( TGSDKADConfig config ) {
        // The placeholder offers no price flow.
        return null;
    }

    @Override
    public void show( Activity activity, TGSDKAD adsdk, TGSDKADConfig config ) {
        // Reports the failure for config.scene through the listener. Nothing happens when no
        // listener has been set.
        if ( adListener != null ) adListener.onShowFailed( config.scene, name(), "AD Plugin not found" );
    }

    @Override
    public boolean couldShow( TGSDKADConfig config ) {
        // Never ready, so callers should not route a show to the placeholder.
        return false;
    }

    /**
     * This and the remaining lifecycle and cache hooks do nothing for the placeholder.
     */
    @Override
    public void back( Activity activity ) {}

    @Override
    public void closeBanner() {}

    @Override
    public void onStart( Activity activity ) {}

    @Override
    public void onResume( Activity activity ) {}

    @Override
    public void onPause( Activity activity ) {}

    @Override
    public void onStop( Activity activity ) {}

    @Override
    public void onDestroy( Activity activity ) {}

    @Override
    public void cleanCache() {}

    @Override
    public void onActivityResult( Activity activity, int requestCode, int resultCode, Intent data ) {}

    @Override
    public void onRequestPermissionsResult( Activity activity, int requestCode, String[] permissions, int[] grantResults ) {}
}
