/*
 * Wraps an Alibaba Cloud OSS client for the Unity activity: it uploads and downloads files and
 * reports each outcome back to Unity as a text message. InitAliYunByData must run first, since it
 * builds the client and stores the default bucket that UploadFile uses. Transfers are
 * asynchronous, so each method returns at once. Its callback later calls UnitySendMessage on
 * OneSDKListener with a string such as "aliyun_upload:key=a.png,result=0", where result 0 means
 * success and 5 means failure.
 */
package com.brimemex.lhrg;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AliYunSDK {

	public AliYunSDK(MainActivity context)
	{
		mContext = context;
		Init();
	}
	
	private void Init()
	{
		
	}
	
    /**
     * Replaces any earlier client and default bucket, so calling it again switches the endpoint or
     * credentials for later requests.
     */
    public void InitAliYunByData(String accessKeyId, String secretKeyId, String endPoint, String bucket)
    {
    	bucketName = bucket;
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, secretKeyId, "");
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
        
        oss = new OSSClient(mContext.getApplicationContext(), endPoint, credentialProvider, conf);
    	
    }
    
	public void UpLoadFileBucket(String bucket, String key, String filePath)
	{		
		// Without InitAliYunByData there is no client; the upload is skipped and only logged, so
		// Unity receives no callback for it.
		if (oss == null)
		{
			mContext.LogPhone("阿里云未初始化就上传");
			return;
		}
			
		mContext.LogPhone("开始上传，filePath = " + filePath);
		
		// 构造上传请求
		PutObjectRequest put = new PutObjectRequest(bucket, key, filePath);

		// 设置上传过程回调
		put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
			@Override
			public void onProgress(PutObjectRequest request, long currentSize, long totalSize)
			{
				// Logs every progress tick, so large files produce many log lines.
				mContext.LogPhone("currentSize: " + currentSize + " totalSize: " + totalSize);
			}
		});

		// 异步上传
		oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>()
		{
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result)
			{
				String key = request.getObjectKey();
				mContext.LogPhone("上传成功");
				// The key is taken from the finished request, which lets Unity match concurrent
				// uploads to their results.
				String str = "aliyun_upload:" + "key=" + key + "," + "result=" + 0;
				mContext.UnitySendMessage("OneSDKListener", "SDKCallbackUnity", str);
				System.gc();
			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException)
			{
				// 请求异常
				mContext.LogPhone("上传失败");
				String key = request.getObjectKey();
				// The same code 5 is sent for local errors (clientExcepion) and server errors
				// (serviceException), so Unity receives no distinction between them.
				String str = "aliyun_upload:" + "key=" + key + "," + "result=" + 5;
				mContext.UnitySendMessage("OneSDKListener", "SDKCallbackUnity", str);
				// 本地异常如网络异常等
				if (clientExcepion != null)
				{
					clientExcepion.printStackTrace();
				}
			}
		});
	}	

    /**
     * Uses the bucket stored by InitAliYunByData; before that call oss is still null, and
     * UpLoadFileBucket stops the upload.
     */
    public void UploadFile(String key, String filePath)
    {
    	mContext.LogPhone("上传 bucketName" + bucketName);
        UpLoadFileBucket(bucketName, key, filePath);
    }   
    
    /**
     * filePath is a folder prefix joined to key by plain concatenation, so it must end with a
     * separator: "/data/res/" plus "a.png" gives "/data/res/a.png". With isOverride false, an
     * existing file is reported as success without any network request.
     */
    public void DownloadFile(String bucketName, String key, final String filePath, boolean isOverride)
    {
    	File foder = new File(filePath);
    	if(!foder.exists())
		{
    		foder.mkdirs();
		}
    	
    	boolean exist = true;
    	File f = new File(filePath + key);
    	if (!f.exists())
    	{
    		exist = false;
    	}
    	
    	// 如果存在，且是不覆盖的
    	if (!isOverride && exist)
    	{
			String str = "aliyun_download:" + "key=" + key + "," + "result=" + 0;
			mContext.UnitySendMessage("OneSDKListener", "SDKCallbackUnity", str);
    	}		
    	else
    	{    		
    		// 新建一个下载的 示例
			GetObjectRequest get = new GetObjectRequest(bucketName, key);

			// These are substring checks, so any key containing .png or .jpg anywhere gets the
			// processing step.
			if (key.contains(".png") || key.contains(".jpg"))
			{
				// 设置 数据处理
				get.setxOssProcess("image/resize,p_70/quality,Q_70/format,jpg");
			}
			
			get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
				@Override
				public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
				}
			});
			
			
			// 异步执行下载
			oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
				@Override
				public void onSuccess(GetObjectRequest request, GetObjectResult result) {
					// 请求成功
					InputStream inputStream = result.getObjectContent();
					FileOutputStream fos = null;
					try {

						String key = request.getObjectKey();
						// Each download writes under the filePath of its own call.
						mContext.LogPhone("DownloadFile filePath = " + filePath + key);
						// 覆盖写入，避免在已有文件后追加内容
						fos = new FileOutputStream(filePath + key, false);
						// Copies in 2048-byte chunks until read returns -1 at the end of the
						// stream.
						byte[] buffer = new byte[2048];
						int len = 0;
						while ((len = inputStream.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
						}
						inputStream.close();
						fos.close();

						// Success is reported only after the whole stream is written. If the copy
						// throws, the partial file is deleted and Unity is told it failed.
						String str = "aliyun_download:" + "key=" + request.getObjectKey() + "," + "result=" + 0;
						mContext.UnitySendMessage("OneSDKListener", "SDKCallbackUnity", str);
					} catch (Exception e) {
						mContext.LogPhone("DownloadFile IOException = " + e.toString());
						e.printStackTrace();
						try {
							if (fos != null) fos.close();
							inputStream.close();
						} catch (Exception ex) {
						}
						// Removing the partial file keeps a later call with isOverride false from
						// reporting a truncated file as a finished download.
						new File(filePath + request.getObjectKey()).delete();
						String str = "aliyun_download:" + "key=" + request.getObjectKey() + "," + "result=" + 5;
						mContext.UnitySendMessage("OneSDKListener", "SDKCallbackUnity", str);
						}
				}

				@Override
				public void onFailure(GetObjectRequest request, ClientException clientExcepion,
						ServiceException serviceException) {

					mContext.LogPhone("DownloadFile onFailure");
					
					// Reports failure without touching the local file, so any earlier copy at that
					// path stays in place.
					String str = "aliyun_download:" + "key=" + request.getObjectKey() + "," + "result=" + 5;
					mContext.UnitySendMessage("OneSDKListener", "SDKCallbackUnity", str);
					// 请求异常
					if (clientExcepion != null) {
						// 本地异常
						clientExcepion.printStackTrace();
					}
				}
			});
		}
    }  
   
    private OSS oss;

    private MainActivity mContext = null;
    
    private String bucketName;
}
