/*
 * A GL view whose renderer only reads the driver's renderer string into the static gpu field when
 * the surface is created, and logs the renderer, vendor and version. It draws nothing, and any
 * exception there is swallowed. MainActivity adds it at 1x1 so the surface gets created.
 */
package com.brimemex.lhrg;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyGLSurfaceView extends GLSurfaceView 
{ 
	/**
	 * Holds "" until onSurfaceCreated has run on the GL thread.
	 */
	public static String gpu = "";
	
    public MyGLSurfaceView(Context context) 
    { 
        super(context); 
        this.getHolder().setFormat(PixelFormat.RGB_888); 
        this.setRenderer(new GLSurfaceView.Renderer() 
        {  
        	/**
        	* 第一次被调用，可以在这里做一些初始化动作
        	*/ 
            public void onSurfaceCreated(GL10 gl, EGLConfig config) 
            {
            	try
            	{
            		gpu = gl.glGetString(GL10.GL_RENDERER);
            		Log.i("jdoe", "GL10.GL_RENDERER = " + gl.glGetString(GL10.GL_RENDERER));
            		Log.i("jdoe", "GL10.GL_VENDOR = " + gl.glGetString(GL10.GL_VENDOR));
            		Log.i("jdoe", "GL10.GL_VERSION = " + gl.glGetString(GL10.GL_VERSION));
            	}
            	catch(Exception e)
            	{
            		
            	}
            } 
         
            /**
             * 视图尺寸发生改变时调用
             */ 
            public void onSurfaceChanged(GL10 gl, int width, int height)
            {
            	
            } 

            /** 
             * 任何绘图操作在这里 
             */ 
            public void onDrawFrame(GL10 gl) 
            {
            	
            } 
        }); 
    } 
}
