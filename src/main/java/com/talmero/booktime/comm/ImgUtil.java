/*
 * Image helpers. fill puts a remote url or a mapped resource name into an ImageView. The other
 * methods convert bitmaps to and from Base64, build an encoded icon url and rescale bitmaps.
 */
package com.talmero.booktime.comm;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;
import android.widget.ImageView;

import com.talmero.booktime.comm.localfile.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ImgUtil {
	public static void fill(ImageView iv, String url) {fill(iv,url,null);
	}
	
	/**
	 * 加载url图片
	 * @param iv
	 * @param url
	 * @param fail
	 */
	public static void fill(ImageView iv,String url,Integer fail){
		// A null view or empty url returns without changing the view.
		if (iv == null || StringUtil.isEmpty(url)) {
			return;
		}
		// Remote urls go through the local ImageLoader with the application context, so the
		// optional fail image is handled there.
		if (url.startsWith("http://") || url.startsWith("https://")) {
			ImageLoader imgLoader = new ImageLoader(iv.getContext().getApplicationContext());
			imgLoader.disPlayImage(url, iv,fail);
		}else {
			// Other strings are resource names; an unknown name leaves the view unchanged.
			Integer img = ImgMapping.getImg(url);
			if (img != null)iv.setImageResource(img);
		}
	}
	public static boolean isLocalImage(String img){
	return	(!(img.startsWith("http://") || img.startsWith("https://")));//本地图片代码
	}
	
	
	/**
	 * 把Base64变成图片
	 * @param base64String
	 * @return
	 */

	
	
	public static Bitmap base64ToBitmap(String base64String){
		byte[] decode=Base64.decode(base64String,Base64.DEFAULT);
		// decodeByteArray returns null when the decoded bytes are not an image.
		Bitmap bitmap=BitmapFactory.decodeByteArray(decode,0,decode.length);
		return bitmap;
	}
	@SuppressLint ("NewApi")
	public static String bitmapToBase64( Bitmap bitmap,int quality ) {
		String reslut = null;
	
ByteArrayOutputStream baos = null;
		// Quality is clamped: below 1 becomes 10 and above 100 becomes 100, so 0 gives 10 and 150
		// gives 100.
		if (quality<1) { quality =10;
		}
		if (quality>100) { quality =100;
		}
try {if ( bitmap != null ){ 
	try {baos = new ByteArrayOutputStream();
// Always JPEG, and encoded with Base64.DEFAULT, which inserts line breaks into the result; a null
// bitmap returns null.
bitmap.compress( Bitmap.CompressFormat. JPEG, quality, baos );
	baos.flush(); baos.close();
	 byte[] bitmapBytes =baos.toByteArray();  
	 reslut = Base64.encodeToString( bitmapBytes, Base64. DEFAULT);
	} catch (IOException e ){
		 e.printStackTrace();  
		 }finally{
		  try{
		  if (baos != null ){ baos.close();
			  } }
		   catch(IOException e )
		   {  e.printStackTrace();  
	 }
	
	}

} }
	finally{

	if (baos != null){ try{
	 baos.close();
	}
	catch (IOException e ){
		e.printStackTrace();
		} } }
	return reslut;
		
	}
	public static String getDashenIconUrl(String name) throws UnsupportedEncodingException {
		// URLEncoder turns spaces into "+", so they are replaced with %20 for a path; "a b"
		// becomes "a%20b".
		name = URLEncoder.encode(name,"UTF-8").replace("+", "%20");
		return "http://pic.example/images/"+name+".jpg";

}
	
	/***
	 * 压缩图片
	 * @param bmp
	 * @param newWidth
	 * @param newHeight
	 * @return
	 */
	public static Bitmap scaleBitmap(Bitmap bmp, int newWidth, int newHeight) {
		if (bmp == null) {
			return null;
		}
		
		int height = bmp.getHeight();
		int width = bmp.getWidth();
		
		// The x and y factors are separate, so aspect ratio is not kept: 200x100 to 100x100 gives
		// 0.5 and 1.0.
		float scaleWight = (float) newWidth / width;
		float scaleHeight = (float) newHeight / height;
		
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWight, scaleHeight);
		Bitmap bitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, false);
		
		// createBitmap can return the source when nothing changes, so the source is recycled only
		// when a new bitmap was made; callers must not reuse bmp afterwards.
		if (bitmap != bmp && !bmp.isRecycled()) {
			//释放bim所占用的内存
			bmp.recycle();
		}
		return bitmap;
		
	}
	

}
