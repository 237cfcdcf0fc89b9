/*
 * Converts images in several layouts into a packed 3-bytes-per-pixel buffer of a requested size,
 * using a native library loaded once in the static initializer. Convert2RgbStream validates sizes,
 * then chooses per input format the byte layout, bytes per pixel, expected buffer length, start
 * offset and vertical flip. Bitmaps and YUV frames are first turned into byte arrays by native
 * helpers, and raw BMP files are checked through BmpHeadInfo. Every path ends in one native resize
 * call that writes into a newly allocated destination array, which is returned. Invalid input
 * yields null with a message on standard error.
 */
package com.ralrebex.imagetools;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageResizeTools {
	
	static{
	    try {
	        System.loadLibrary("kyImageResizeTools");
	        System.out.println("1: kyImageResizeTools load ok");
	    } catch (Exception e) {
	    	System.out.println("1: kyImageResizeTools"+e.getMessage());
	    }
		
	}
	/**
	 * Uses the source width as the row stride, which only matters for YUV420 input.
	 */
	public static byte[] Convert2RgbStream(Object data, FORMAT format, int srcWidth, int srcHeight, int dstWidth, int dstHeight)
	{
		return  Convert2RgbStream(data,format,srcWidth,srcHeight,dstWidth,dstHeight,srcWidth);
	}
	
	
	public static byte[] Convert2RgbStream(Object data, FORMAT format, int srcWidth, int srcHeight, int dstWidth, int dstHeight,int strideWidth)
	{
		if(data == null)
			return null;
		if(srcWidth < 1 || srcHeight < 1 || dstWidth < 1|| dstHeight < 1)
		{
			System.err.println("ARE-U-KIDDING! illegal image size parameter: " + srcWidth + ", " + srcHeight + ", " + dstWidth + ", " + dstHeight);
			return null;
		}

		int dataoffset = 0;
		byte[] srcdata = null;
		// The sequence and depth describe the source pixel layout to the native resize;
		// RGB-ordered inputs use {0,1,2} and BGR-ordered ones {2,1,0}.
		int[] color_seq = new int[]{0, 1, 2};
		long data_length = 0;
		int color_depth = 3;

		boolean bVerticalFlip = false;
		switch(format)
		{
			case RGB:
				color_seq = new int[]{0, 1, 2};
				color_depth = 3;
				srcdata = (byte[])data;
				// Expected buffer size for tightly packed pixels; 640x480 RGB needs 921600 bytes.
				data_length = srcWidth * srcHeight * color_depth;
				break;

			case BGR:
				color_seq = new int[]{2, 1, 0};
				color_depth = 3;
				srcdata = (byte[])data;
				data_length = srcWidth * srcHeight * color_depth;
				break;

			case ABGR_8888:
			case ABGR:
				color_seq = new int[]{0, 1, 2};
				color_depth = 4;
				srcdata = (byte[])data;
				data_length = srcWidth * srcHeight * color_depth;
				break;

			case ARGB_8888:
			case ARGB:
				color_seq = new int[]{2, 1, 0};
				color_depth = 4;
				srcdata = (byte[])data;
				data_length = srcWidth * srcHeight * color_depth;
				break;

			case BMP:
					// Only ARGB_8888 bitmaps are accepted; a bitmap of another config is rejected
					// before pixels are read.
					Bitmap srcBmp = (Bitmap)data;
					if(!srcBmp.getConfig().equals(Bitmap.Config.ARGB_8888))
					{
						System.err.println("ARE-U-KIDDING! src Bitmap is not ARGB_8888");
						return null;
					}
					srcdata = ImageResizeTools.apiGetPixels(srcBmp);
					color_seq = new int[]{2, 1, 0};
					color_depth = 3;
					// The length check below only passes if the native pixel extraction returns
					// exactly srcWidth*srcHeight*3 bytes.
					data_length = srcWidth * srcHeight * color_depth;
					
					break;

			case RAWBMP:
				color_seq = new int[]{2, 1, 0};
				
				srcdata = (byte[])data;
				BmpHeadInfo headinfo = BmpHeadInfo.GetBmpInfo(srcdata);
				if(headinfo == null)
				{
					System.err.println("Error occurred during parsing bmp data");
					return null;
				}
				// Dimensions and depth from the header replace the caller's arguments, and
				// data_length is the whole file, so the later length check compares the array with
				// its own parsed header.
				srcWidth = headinfo.image_width;
				srcHeight = headinfo.image_height;
				color_depth = headinfo.color_depth;
				dataoffset = headinfo.pixel_offset;
				data_length = headinfo.data_length;
				// BMP rows are stored bottom-up
				bVerticalFlip = true;
				// Header width and height are signed, so a zero or negative value is rejected
				// here.
				if(srcWidth < 1 || srcHeight < 1)
				{
					System.err.println("illegal image size parameter: " + srcWidth + ", " + srcHeight);
					return null;
				}
				
				break;
			case YUV420:
			{
				color_depth = 3;
				data_length = srcWidth * srcHeight * color_depth;
				// The YUV frame is converted into a new RGB buffer first, using the stride, and
				// that buffer becomes the resize source.
				srcdata = new byte[(int)data_length]; 
				byte[] yuvdata = (byte[])data;
				
				ImageResizeTools.nativeImageYUV2RGB(yuvdata, srcWidth, srcHeight,strideWidth, YUV420SP, srcdata);
				color_seq = new int[]{0, 1, 2};
			}
				break;
			default:
				System.err.println("Unsupported image format "+ format);
				return null;
		}

		// Rejects any source whose array length differs from the size computed for its format.
		if(srcdata == null || srcdata.length != data_length)
		{
			System.err.println("Image Buffer Size doesn't match.");
			return null;
		}

		// Output is always 3 bytes per pixel, whatever the source depth.
		byte[] dstImageData = new byte[dstWidth * dstHeight * 3];
		
		ImageResizeTools.nativeImageResize2RGB(srcdata, srcWidth, srcHeight, color_depth, color_seq, dstImageData, dstWidth, dstHeight, dataoffset, bVerticalFlip);

		return dstImageData;

	}

	/**
	 * Copies the bitmap's packed int pixels and hands them to native code to produce bytes. If
	 * getPixels throws, the trace is printed and the zero-filled array is still converted.
	 */
	private static byte[] apiGetPixels(Bitmap im){
		if (im == null)
			return null;
		int width =im.getWidth();
		int height =im.getHeight();
		int[] pixelsInt =new int[width*height];
		try {
			im.getPixels(pixelsInt, 0, width, 0, 0, width, height);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nativeApiGetPixels(pixelsInt, width, height);
	}
	private static native byte[] nativeApiGetPixels(int[] pixels, int width, int height);
	private static native void nativeImageYUV2RGB(byte[] yuvdata, int width ,  int height, int strideWidth, int format, byte[] dstData);
	private static native void nativeImageResize2RGB(byte[] srcData, int srcWidth, int srcHeight, int colorDepth, int[] colorSeq, byte[] dstData, int dstWidth, int dstHeight,int dataOffset,boolean verticalFlip);
	/**
	 * Reads a whole file into memory in 1024-byte chunks, throwing FileNotFoundException if the
	 * path does not exist. Read failures are printed and rethrown, and the input stream is closed
	 * in every case.
	 */
	public static byte[] toByteArray(String filename) throws IOException {  
	      
	       File f = new File(filename);  
	       if(!f.exists()){  
	        throw new FileNotFoundException(filename);  
	       }  
	      
	       ByteArrayOutputStream bos = new ByteArrayOutputStream((int)f.length());  
	       BufferedInputStream in = null;  
	       try{  
	        in = new BufferedInputStream(new FileInputStream(f));  
	        int buf_size = 1024;  
	        byte[] buffer = new byte[buf_size];  
	        int len = 0;  
	        while(-1 != (len =in.read(buffer, 0, buf_size))){  
	            bos.write(buffer, 0 , len);  
	        }   
	        return bos.toByteArray();  
	       } catch (IOException e) {  
	        e.printStackTrace();  
	        throw e;  
	       } finally{  
	        try{  
	            if (in != null) {
	                in.close();  
	            }
	        } catch (IOException e) {  
	            e.printStackTrace();  
	        }  
	        bos.close();  
	       }  
	      }
	/**
	 * Format code passed to the native YUV conversion for every YUV420 input.
	 */
	private static int YUV420SP = 0;

	/**
	 * Sample run that resizes a 1280x720 YUV frame with stride 1280 to 720x576 and writes the
	 * 720*576*3 = 1244160 result bytes to a file.
	 */
	public static void main(String[] args) {
		try {
			byte[] databuffer= toByteArray("d:/work/0715/camerafile_D.yuv");
			byte[] data = ImageResizeTools.Convert2RgbStream(databuffer, ImageResizeTools.FORMAT.YUV420,1280,720,720,576,1280);
			System.out.println(data.length);
			FileOutputStream out = new FileOutputStream(new File("D:/image.dat"));
			out.write(data);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
 	
	
	/**
	 * ABGR_8888 and ABGR are handled identically, as are ARGB_8888 and ARGB. BMP expects an
	 * android Bitmap, and every other value expects a byte array.
	 */
	public enum  FORMAT
	{
		RGB,
		BGR,
		ABGR_8888,
		ARGB_8888,
		ABGR,
		ARGB,
		BMP,
		RAWBMP,
		YUV420
	}
	
}
