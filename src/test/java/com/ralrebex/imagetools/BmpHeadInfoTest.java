/*
 * Tests BmpHeadInfo.GetBmpInfo on BMP files built in memory by bmp, which ImageResizeToolsTest
 * also uses. One well-formed 32-bit file has its parsed fields checked, and a 24-bit file with a
 * single field corrupted must each time give null.
 */
package com.ralrebex.imagetools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Test;

public class BmpHeadInfoTest
{
	// a whole .bmp file: 54-byte header, then the pixels as given
	static byte[] bmp(int width, int height, int bits, byte[] pixels)
	{
		ByteBuffer buf = ByteBuffer.allocate(54 + pixels.length).order(ByteOrder.LITTLE_ENDIAN);
		buf.put((byte)'B').put((byte)'M').putInt(54 + pixels.length).putInt(0).putInt(54);
		buf.putInt(40).putInt(width).putInt(height).putShort((short)1).putShort((short)bits);
		// The first int is the compression field at byte 30, which the reject test sets to 1.
		buf.putInt(0).putInt(pixels.length).putInt(0).putInt(0).putInt(0).putInt(0);
		return buf.put(pixels).array();
	}

	@Test
	public void testGetBmpInfo()
	{
		BmpHeadInfo info = BmpHeadInfo.GetBmpInfo(bmp(2, 3, 32, new byte[24]));
		assertEquals(2, info.image_width);
		assertEquals(3, info.image_height);
		assertEquals(54, info.pixel_offset);
		// 78 = 54 header bytes + 24 pixel bytes (2×3 pixels × 4 bytes); color_depth counts bytes
		// per pixel, 32/8 = 4.
		assertEquals(78, info.data_length);
		assertEquals(4, info.color_depth);
		assertEquals(24, info.image_size);
	}

	@Test
	public void testGetBmpInfoRejects()
	{
		byte[] notBmp = bmp(2, 2, 24, new byte[12]);
		notBmp[0] = 'X';
		assertNull(BmpHeadInfo.GetBmpInfo(notBmp));
		// Padding the 66-byte file to 67 bytes makes its length disagree with the stored file
		// size.
		assertNull(BmpHeadInfo.GetBmpInfo(Arrays.copyOf(bmp(2, 2, 24, new byte[12]), 67)));
		assertNull(BmpHeadInfo.GetBmpInfo(bmp(2, 2, 16, new byte[8])));
		byte[] compressed = bmp(2, 2, 24, new byte[12]);
		compressed[30] = 1;
		assertNull(BmpHeadInfo.GetBmpInfo(compressed));
		// 12 pixel bytes are more than a 2×1 24-bit image needs.
		assertNull(BmpHeadInfo.GetBmpInfo(bmp(2, 1, 24, new byte[12])));
		byte[] outOfRange = bmp(2, 2, 24, new byte[12]);
		// Byte 10 holds the pixel offset; 60 + 12 pixel bytes runs past the 66-byte file.
		outOfRange[10] = 60;
		assertNull(BmpHeadInfo.GetBmpInfo(outOfRange));
	}
}
