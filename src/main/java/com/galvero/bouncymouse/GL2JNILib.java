/*
 * Declares static native entry points into the bouncymouse32 library, which is loaded when the
 * class is first initialized. Setup, stepping, asset access, tap, scroll, scale and back input are
 * all passed straight to native code.
 */
package com.galvero.bouncymouse;

import android.content.res.AssetManager;

import com.galvero.bouncymousecn.GL2JNIActivity;

public class GL2JNILib {

    static {
        // This runs once, on first use of the class, so each native method below is bound before
        // it can be called. A missing library throws UnsatisfiedLinkError at this point.
        System.loadLibrary("bouncymouse32");
    }  
    
    public static native void init(int width, int height, String sharedpref, GL2JNIActivity act);
    public static native void reload(int width, int height, String sharedpref, GL2JNIActivity act);
    public static native void step();
    public static native void SetAssetManager(AssetManager asset_manager);
    public static native void TapGesture(float mx, float my);

    /**
     * Each scroll call hands two coordinate pairs, mx/my and x/y, to native code unchanged.
     */
    public static native void BeginScrollGesture(float mx, float my,float x, float y);
    public static native void ContinueScrollGesture(float mx, float my,float x, float y);
    public static native void EndScrollGesture(float mx, float my,float x, float y);   

    public static native void BeginScaleGesture(float scale);
    public static native void ContinueScaleGesture(float scale);
    public static native void EndScaleGesture(float scale);
    
    public static native void OnBack();
    
}
