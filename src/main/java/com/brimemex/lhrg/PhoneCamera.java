/*
 * Starts the camera, the gallery picker, the video recorder or the video picker for a Unity caller
 * through MainActivity, and finishes the job in onActivityResult, which writes the result under
 * dir and sends the file name to Unity's target object and func method. TakePicture and TakeVideo
 * only store their arguments in fields and start an activity; onActivityResult reads those fields
 * back, so one request has to complete before the next starts. Pictures are resized to about
 * maxsize pixels with a 256x256 thumbnail, icons pass through an extra crop activity, and videos
 * get a PNG preview frame.
 */
package com.brimemex.lhrg;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PhoneCamera {
		/**
		 * The request codes tell onActivityResult which step a result belongs to; CodeClipPicture
		 * is only started from the icon branch, after the photo was taken or picked.
		 */
		static final int CodeTakePicture = 10101;//相册或照相 返回码
		static final int CodeTakeIcon 	 = 10102;//照相 返回码
		static final int CodeClipPicture = 10103;//裁剪 返回码
		static final int CodeTakeVideo = 10104;//录像或视频选择 返回码
	

	private MainActivity mContext = null;
	private String dir; 	//路径
	private String filename;//文件名
	/**
	 * Read again in onActivityResult to pick the image source and to decide whether a temp file
	 * must be deleted.
	 */
	private boolean bcapture;//是否照相
	private int iconscale;
	/**
	 * Pictures compare it with width times height, picked videos with the file length, and video
	 * capture passes it on as the recorder's size limit.
	 */
	private int maxsize;//图片最大像素数或视频最大字节数
	private String func, target, logfunc;
	private Intent intent;
	/**
	 * pathtemp receives the camera's full-size photo; path gets the processed picture, the crop
	 * output or the video.
	 */
	private String pathtemp, path; //文件带路径的路径名  原图 ， 裁剪后的图
	private Uri uritemp ; //照相的Uri
	private Uri uri; //裁剪的Uri
	private int requestcode;//调用照相代表码
	
	
	public PhoneCamera(MainActivity context){
		mContext = context;
	}
		
	//打印日志
	private void print(String str){
		mContext.LogPhone(str);
	}
	
	//启动照相 或 相册
	public void TakePicture(String dir, String filename, boolean bcapture, int iconscale
			, int maxpixelnum, String func, String target, String logfunc){
		
		this.dir = dir;	
		this.filename = filename;
		this.bcapture = bcapture;
		this.iconscale = iconscale;
		this.maxsize = maxpixelnum; 
		this.func = func;	
		this.target = target;
		this.logfunc = logfunc;
		
		print("进入TakePicture");
		
		//照相文件放置路径
		pathtemp = dir+filename+"_temp"+".jpg";
		// Both names join dir and filename with no separator, so dir has to end with one: dir
		// "/d/" and filename "a" give /d/a_temp.jpg and /d/a.jpg.
		path= dir+filename+".jpg";
		//照相路径
		uritemp = Uri.parse("file://"+pathtemp);
		uri 	= Uri.parse("file://"+path);
		
		print(uritemp.toString());
		print(uri.toString());
		
		//页选时requestcode
		if(iconscale>0)requestcode = CodeTakeIcon;
		else requestcode = CodeTakePicture;
		
		//照相or相册
		if(bcapture)
		{
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
				
			 //生效uri
			final int targetSdkVersion = mContext.getApplicationInfo().targetSdkVersion;
			if (targetSdkVersion >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) 
			{
				Uri contenturi = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", new File(pathtemp));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, contenturi);
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} 
			else
			{
				intent.putExtra(MediaStore.EXTRA_OUTPUT,uritemp);
			}
		}
		else
		{
			// A pick needs no output URI; the chosen image comes back as the data URI of the
			// result Intent.
			intent =new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
		}
		print("启动activity");
		// requestcode is CodeTakeIcon for a positive iconscale and CodeTakePicture otherwise, so
		// onActivityResult either crops the image or resizes it itself.
		mContext.startActivityForResult(intent, requestcode);	
	}
	//启动录像 或 视频选择
		public void TakeVideo(String dir, String filename, boolean bcapture
				, String func, String target, String logfunc, int quality, int maxsize, int maxduration){
			
			this.dir = dir;	
			this.filename = filename;
			this.bcapture = bcapture;
			this.func = func;	
			this.target = target;
			this.logfunc = logfunc;
			this.maxsize = maxsize; 
			
			print("进入TakePicture");
			
			//页选时requestcode
			requestcode = CodeTakeVideo;
			
			//录像or视频选择
			if(bcapture)
			{
				//录像路径
				path= dir+filename+".mp4";
				// Only a capture sets path here; for a pick it is set in onActivityResult once the
				// chosen file is copied.
				uri 	= Uri.parse("file://"+path);
				
				intent = new Intent( MediaStore.ACTION_VIDEO_CAPTURE );
				intent.putExtra( MediaStore.EXTRA_VIDEO_QUALITY, quality );
				// EXTRA_SIZE_LIMIT is read as a long in bytes, hence the cast.
				intent.putExtra( MediaStore.EXTRA_SIZE_LIMIT, (long) maxsize );
				intent.putExtra( MediaStore.EXTRA_DURATION_LIMIT, maxduration );
				 //生效uri
				final int targetSdkVersion = mContext.getApplicationInfo().targetSdkVersion;
				if (targetSdkVersion >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) 
				{
					Uri contenturi = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", new File(path));
					intent.putExtra(MediaStore.EXTRA_OUTPUT, contenturi);
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				} 
				else
				{
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				}
			}
			else
			{
				intent =new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
			}
			print("启动activity");
			mContext.startActivityForResult(intent, requestcode);	
		}
	
	//照相或相册 后期上传前图片处理
    private boolean PostProcessImage(Intent data){
    	//照相或相册回调照片处理
    	try {
    		print("拍照完成或相册选择完成。");
    		long startTime = System.currentTimeMillis();
			// A capture is read back from the temp file the camera wrote, a pick from the result's
			// URI; if nothing can be decoded, photo is null, the next call throws and the method
			// returns false.
			InputStream is = mContext.getContentResolver().openInputStream(bcapture ? uritemp : data.getData());
			Bitmap photo = BitmapFactory.decodeStream(is);
			is.close();
			startTime = System.currentTimeMillis() - startTime;
			
			int ow = photo.getWidth();
			int oh = photo.getHeight();
			int imagesize = ow * oh;
			print("阶段1\t" + startTime);
									
			startTime = System.currentTimeMillis();
			// Scaling starts only above 1.2 times maxsize. The scale is the square root of the
			// pixel ratio; the longer side is divided by it and rounded up to a multiple of 64,
			// and the other side follows the aspect ratio. Example: 4000x3000 with maxsize
			// 3,000,000 gives scale 2, width 2000 rounded up to 2048, height 2048 / 1.333 = 1536.
			// A square or portrait image takes the height branch.
			if(imagesize > maxsize * 1.2f)
			{
				float scale = (float)Math.sqrt((float)imagesize / (float)maxsize);
				float ratio = (float)ow / (float)oh;
				
				if (ratio > 1) 
				{
					ow = ((int)(ow / scale) + 63) / 64 * 64;
					oh = (int)(ow / ratio + 0.5f);
					// Keeps the short side at least 1 for an extreme aspect ratio, since
					// createScaledBitmap rejects a zero size.
					if (oh < 1) oh = 1;
				}
				else 
				{
					oh = ((int)(oh / scale) + 63) / 64 * 64;
					ow = (int)(oh * ratio + 0.5f);
					if (ow < 1) ow = 1;
				}
				
				photo = Bitmap.createScaledBitmap(photo, ow, oh, true);
				print("缩放完成 scale = " + scale);
			} 
			else 
			{
				print("无需缩放");
			}
			startTime = System.currentTimeMillis() - startTime;
			print("阶段2\t" + startTime);
			
			startTime = System.currentTimeMillis();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Quality 100 keeps JPEG loss smallest; the whole image is encoded in memory before
			// the file is opened.
			photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
			startTime = System.currentTimeMillis() - startTime;
			print("阶段3\t" + startTime);
			
			startTime = System.currentTimeMillis();
			File f = new File(path);	        
	        if(!f.exists()) 
			{
	            f.createNewFile();
	        }

	        try (FileOutputStream fo = new FileOutputStream(f, false)) {
	        	fo.write(bytes.toByteArray());
	        }
	        
	        print("存图成功");
	        startTime = System.currentTimeMillis() - startTime;
	        print("阶段4\t"+startTime);
			
			startTime = System.currentTimeMillis();
	        // The thumbnail is made from the already resized bitmap and squashed to 256x256
	        // whatever its aspect ratio.
	        photo = Bitmap.createScaledBitmap(photo, 256, 256, true);
				
	        // Empties the buffer so the thumbnail bytes don't follow the full image.
	        bytes.reset();
			photo.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
			
			// Drops the ".jpg" suffix, so /d/a.jpg gives /d/a_mini.jpg.
			File f1 = new File(path.substring(0, path.length() - 4) + "_mini.jpg");	        
	        if(!f1.exists()) 
			{
	            f1.createNewFile();
	        }

	        try (FileOutputStream fo1 = new FileOutputStream(f1, false)) {
	        	fo1.write(bytes.toByteArray());
	        }
	        
	        print("存缩略图成功");
	        startTime = System.currentTimeMillis() - startTime;
	        print("阶段5\t"+startTime);
	        return true;
		} catch (Exception e) {
			// Any failure, from opening the stream to writing either file, ends here with false.
			e.printStackTrace();
			return false;
		}
    }
    
  //安卓活动回调响应
    public void onActivityResult(int requestCode, int resultCode, Intent data){
    	// The checks are separate ifs, but a request code matches at most one of them.
    	if(requestCode == CodeTakePicture)
		{
			if(resultCode != MainActivity.RESULT_OK)
			{
				print("取消拍照或相册选择 code= " + resultCode);
			} 
			else 
			{	
				// A photo that can't be read or written is reported like a cancel: no answer.
				if(!PostProcessImage(data)) return;

				// The temp photo is deleted only after its resized copy is saved.
				if(bcapture){
					File file = new File(pathtemp);
					file.delete();
				} 
				
				mContext.UnitySendMessage(target, func, filename);
			}
		}
        if(requestCode == CodeTakeIcon)
        {
        	if(resultCode != MainActivity.RESULT_OK) 
			{
				print("取消拍照 code= " + resultCode);
			}
        	else
        	{
        		print("将裁剪 大小为" + iconscale);
        		
        		// The crop is done by whatever app answers this action; it is asked for a 1:1 area
        		// scaled to 256x256 and written to uri, the file form of path.
        		Intent intent = new Intent("com.android.camera.action.CROP");
        		Uri source = bcapture ? uritemp : data.getData();
        		// As for the capture, a file of our own goes out through the FileProvider from N on.
        		final int targetSdkVersion = mContext.getApplicationInfo().targetSdkVersion;
        		if (bcapture && targetSdkVersion >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        		{
        			source = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", new File(pathtemp));
        			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        		}
        		intent.setDataAndType(source, "image/*");//uri地址bcapture
        		
        		intent.putExtra("output",uri);//输出的地址
                intent.putExtra("scale", true);
                intent.putExtra("crop", "true");
        		//   宽高比例
        		intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                // 裁剪后图片的大小
                intent.putExtra("outputX", 256);
                intent.putExtra("outputY", 256);
        		mContext.startActivityForResult(intent, CodeClipPicture); 
        	}	
        }
        // Reached after the icon branch's crop; the result is already at path, so only the temp
        // capture is removed.
        if(requestCode == CodeClipPicture)
        {
        	if(resultCode != MainActivity.RESULT_OK)
			{
				print("取消裁剪code= "+ resultCode);
			}
			else
			{
				print("裁剪完成");
				
				if(bcapture){
					File file = new File(pathtemp);
					file.delete();
				} 
				
				print("将要调用"+target+"."+func);
				
				mContext.UnitySendMessage(target, func, filename);//返回到unity
        		
				print("回调完成");
			}    
        }
        if(requestCode == CodeTakeVideo)
        {
        	if(resultCode != MainActivity.RESULT_OK)
			{
				print("取消拍摄或视频选择 code= "+resultCode);
			}
			else{
				print("拍摄或视频选择完成。");
				// A capture keeps the ".mp4" name; a pick takes the source file's extension
				// instead.
				String filefullname = filename+".mp4";
				final int RETURN_OK = 1;
				final int RETURN_FAILED = 0;
				int ret = RETURN_OK;

				if (!bcapture)
				{
					InputStream is = null;
					try {
						// A picked /sdcard/DCIM/clip.3gp with filename "a" gives a copy named
						// a.3gp under dir.
						String realname = PhoneCamera.getRealFilePath(mContext.getBaseContext(), data.getData());
						print("realname is " + realname);
						int startindex = realname.lastIndexOf('.');
						print("startindex is " + startindex);
						filefullname = filename + realname.substring(startindex);
						
						//选择的视频复制到数据目录
						AssetFileDescriptor afd = mContext.getContentResolver().openAssetFileDescriptor(data.getData(), "r");
						is = afd.createInputStream();
						// The file's length is checked against maxsize (a stream of unknown length,
						// -1, passes). A file over the limit is not copied and ret becomes 0.
						if (afd.getLength() <= maxsize){							
							path = dir + filefullname;
							print("将要进行文件复制 path = "+path);
							File f = new File(path);
							 if(!f.exists()) 
							 {
					            f.createNewFile();
							 }
							 
							 try (FileOutputStream fo = new FileOutputStream(f, false)) {
								 // Copies in 100 KB chunks until read reports the end of the
								 // stream.
								 byte[] bt = new byte[100 * 1024];//100k缓冲区
								 int c;
								 while((c=is.read(bt)) > 0)
								 {
									 fo.write(bt, 0, c);
								 }
							 }
						} else {
							ret = RETURN_FAILED;
						}
						is.close();
					} catch ( Exception e )
					{
						// No real path, no extension or a failed copy: the game is told it failed.
						ret = RETURN_FAILED;
						e.printStackTrace();
						if (is != null)
						{
							try { is.close(); } catch (Exception ex) { }
						}
					}
				}
			
			 	//根据视频帧生成256*256的预览图
			 	MediaMetadataRetriever media = new MediaMetadataRetriever();
			 	try
			 	{
			 		// path is the recording for a capture and the copy for a pick; getFrameAtTime
			 		// with no time returns a representative frame.
			 		media.setDataSource(path); 
	 				Bitmap photo = media.getFrameAtTime();
	 				media.release();
	 				
	 				print("原先宽度是" + photo.getWidth());
	 				
	 				photo = Bitmap.createScaledBitmap(photo, 256, 256, true);
				
			        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			        photo.compress(Bitmap.CompressFormat.PNG, 100, bytes);
			        // The preview sits next to the video with ".png" appended: a.mp4 gives
			        // a.mp4.png.
			        File f = new File(path+".png");	        
			        if(!f.exists()) 
					{
			            f.createNewFile();
			        }
						
			        FileOutputStream fo = new FileOutputStream(f, false);
			        fo.write(bytes.toByteArray());

			        fo.close();
				} 
				catch(Exception e)
				{
					// A failed preview is only logged; Unity is still told, with ret unchanged.
					try { media.release(); } catch (Exception ex) { }
					e.printStackTrace();
				}
								
				print("将要调用"+target+"."+func);
				
				// The status digit is put in front of the name: "1a.mp4" on success, "0a.mp4" when
				// the picked file exceeded maxsize or could not be copied.
				mContext.UnitySendMessage(target, func, ret+filefullname);
				
				print("回调完成");
			}
        }
    }
    
    //视频文件真实路径检索
    public static String getRealFilePath( final Context context, final Uri uri ) {
        // Turns a URI into a filesystem path: the URI's own path for no scheme or the file scheme,
        // the DATA column of the first row for content, and null for a null URI, any other scheme,
        // no row or no such column. The Images column name is the shared MediaColumns one, so
        // video rows answer it too.
        if ( null == uri ) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if ( scheme == null )
            data = uri.getPath();
        else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
            data = uri.getPath();
        } else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
            Cursor cursor = context.getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
            if ( null != cursor ) {
                if ( cursor.moveToFirst() ) {
                    int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
                    if ( index > -1 ) {
                        data = cursor.getString( index );
                    }
                }
                cursor.close();
            }
        }
        return data;
    }
}
