/*
 * Parses the fixed 54-byte header of an uncompressed 24- or 32-bit BMP file held in memory and
 * returns its size, pixel offset and depth as public fields. GetBmpInfo is the only way to build
 * an instance. It reads little-endian integers at fixed offsets and returns null, after printing a
 * message, as soon as any check fails. A non-null result means the declared file size equals the
 * array length and the declared pixel block lies inside the array.
 */
package com.ralrebex.imagetools;

public class BmpHeadInfo
{
	private BmpHeadInfo()
	{
		
	}
	/**
	 * Requires at least 54 bytes, which covers the file header and the info header fields read
	 * below.
	 */
	public static BmpHeadInfo GetBmpInfo(byte[] data)
	{
		BmpHeadInfo bmpinfo = new BmpHeadInfo();
		
		if(data == null || data.length < 54)
		{
			System.err.println("Raw bmp data error. ");
			return null;
		}
		int offset = 0;
		
		// "BM" signature
		if(!(data[offset] == 66 && data[offset+1] == 77))
		{
			System.err.println("data is Not BMP format. ");
			return null;
		}
		offset+=2;
		// Multi-byte fields are little-endian, so the highest address holds the most significant
		// byte; bytes 0x36,0x00,0x00,0x00 give 54.
		int tmpAZ = data[offset+3];
		int tmpBY = data[offset+2];
		int tmpCX = data[offset+1];
		int tmpDW = data[offset];
		
		// Masking each byte with 0xFF stops sign extension, so a byte such as 0x80 contributes 128
		// rather than -128.
		int datalength = ((tmpAZ & 0xFF) << 24)
				| ((tmpBY & 0xFF) << 16)
				| ((tmpCX & 0xFF) << 8)
				| (tmpDW & 0xFF);

		// The declared file size must equal the whole array, so trailing or truncated data is
		// rejected.
		if(datalength != data.length)
		{
			System.err.println("data length error.");
			return null;
		}
		
		bmpinfo.data_length = datalength;
		 
		// skip file size and reserved fields
		offset+=8;
		tmpAZ = data[offset+3];
		tmpBY = data[offset+2];
		tmpCX = data[offset+1];
		tmpDW = data[offset];
		
		int pixel_offset = ((tmpAZ & 0xFF) << 24)
				| ((tmpBY & 0xFF) << 16)
				| ((tmpCX & 0xFF) << 8)
				| (tmpDW & 0xFF);
		
		bmpinfo.pixel_offset = pixel_offset;
		offset+=4;

		// skip info header size
		offset+=4;
		
		tmpAZ = data[offset+3];
		tmpBY = data[offset+2];
		tmpCX = data[offset+1];
		tmpDW = data[offset];
		
		int width = ((tmpAZ & 0xFF) << 24)
				| ((tmpBY & 0xFF) << 16)
				| ((tmpCX & 0xFF) << 8)
				| (tmpDW & 0xFF);
		bmpinfo.image_width = width;
		offset+=4;	
		
		tmpAZ = data[offset+3];
		tmpBY = data[offset+2];
		tmpCX = data[offset+1];
		tmpDW = data[offset];
		
		int height = ((tmpAZ & 0xFF) << 24)
				| ((tmpBY & 0xFF) << 16)
				| ((tmpCX & 0xFF) << 8)
				| (tmpDW & 0xFF);
		bmpinfo.image_height = height;
		offset+=4;

		// skip color planes
		offset+=2;
		
		tmpAZ = data[offset+1];
		tmpBY = data[offset];
		
		// Bit count is a 16-bit little-endian field.
		int biBitCount = ((tmpAZ & 0xFF) << 8)
				| (tmpBY & 0xFF);
		
		if(!(biBitCount == 24 || biBitCount == 32))
		{
			System.err.println("Sorry, Do not support biBitCount = " + biBitCount);
			return null;
		}
		// Stored as bytes per pixel: 24 gives 3 and 32 gives 4.
		bmpinfo.color_depth = biBitCount / 8;
		
		offset+=2;

		tmpAZ = data[offset+3];
		tmpBY = data[offset+2];
		tmpCX = data[offset+1];
		tmpDW = data[offset];
		
		int biCompression = ((tmpAZ & 0xFF) << 24)
				| ((tmpBY & 0xFF) << 16)
				| ((tmpCX & 0xFF) << 8)
				| (tmpDW & 0xFF);
		
		if(biCompression != 0)
		{
			System.err.println("Sorry, Do not support data compression: biCompression = " + biCompression);
			return null;
		}
		
		offset+=4;
		
		tmpAZ = data[offset+3];
		tmpBY = data[offset+2];
		tmpCX = data[offset+1];
		tmpDW = data[offset];
		
		int biSizeImage = ((tmpAZ & 0xFF) << 24)
				| ((tmpBY & 0xFF) << 16)
				| ((tmpCX & 0xFF) << 8)
				| (tmpDW & 0xFF);
		
		// The declared image size must equal width*height*bytes-per-pixel exactly; a 2x2 24-bit
		// image needs 2*2*24/8 = 12. The long cast keeps large dimensions from overflowing int.
		if(biSizeImage != (long)width*height*biBitCount/8)
		{
			System.err.println("Image size doesn't match: " + biSizeImage + "!= "+ width + "*" + height + "*" + biBitCount/8);
			return null;
		}
		// Long arithmetic keeps offset plus size from wrapping before it is compared with the
		// array length.
		if(pixel_offset < 0 || biSizeImage < 0 || (long)pixel_offset + biSizeImage > data.length)
		{
			System.err.println("Pixel data out of range: offset " + pixel_offset + ", size " + biSizeImage + ", length " + data.length);
			return null;
		}
		bmpinfo.image_size = biSizeImage;

		return bmpinfo;
	}
	
	/**
	 * Raw signed width and height values as stored in the header.
	 */
	public int image_width = 0;
	public int image_height = 0;
	
	/**
	 * Byte position where pixel data starts, and total file length as declared, which equals the
	 * array length.
	 */
	public int pixel_offset = 0;
	public int data_length = 0;
	
	/**
	 * Bytes per pixel (3 or 4) and pixel block size in bytes.
	 */
	public int color_depth = 0;
	public int image_size = 0;
}
