/*
 * Exercises Convert2RgbStream turning RGB, BGR, four-byte, Bitmap, BMP-file and NV21 input into
 * packed R,G,B bytes scaled to a target size, along with its null returns on bad input, the
 * file-driven main and toByteArray. Arguments give the source width and height, then the target
 * width and height, and YUV420 adds a row stride.
 */
package com.ralrebex.imagetools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ralrebex.imagetools.ImageResizeTools.FORMAT;

// the JNI library loads into one class loader: every test of ImageResizeTools runs in Robolectric's sandbox
@RunWith(RobolectricTestRunner.class)
public class ImageResizeToolsTest
{
	@Test
	public void testRgbAndBgr()
	{
		byte[] src = {1, 2, 3, 4, 5, 6};
		assertArrayEquals(src, ImageResizeTools.Convert2RgbStream(src, FORMAT.RGB, 2, 1, 2, 1));
		byte[] expected = {3, 2, 1, 3, 2, 1, 6, 5, 4, 3, 2, 1, 3, 2, 1, 6, 5, 4};
		// Going from 2 to 3 columns maps target x 0 and 1 to source pixel 0 and x 2 to pixel 1;
		// the single row is repeated and each pixel's bytes are reversed.
		assertArrayEquals(expected, ImageResizeTools.Convert2RgbStream(src, FORMAT.BGR, 2, 1, 3, 2));
	}

	@Test
	public void testArgbAndAbgr()
	{
		byte[] src = {10, 20, 30, (byte)255};
		// The fourth byte is dropped: ARGB reverses the first three, ABGR keeps them in order.
		assertArrayEquals(new byte[]{30, 20, 10}, ImageResizeTools.Convert2RgbStream(src, FORMAT.ARGB, 1, 1, 1, 1));
		assertArrayEquals(new byte[]{10, 20, 30}, ImageResizeTools.Convert2RgbStream(src, FORMAT.ABGR, 1, 1, 1, 1));
	}

	@Test
	public void testBitmap()
	{
		Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		bitmap.setPixel(0, 0, 0xFF102030);
		bitmap.setPixel(1, 0, 0xFF405060);
		assertArrayEquals(new byte[]{0x10, 0x20, 0x30, 0x40, 0x50, 0x60}, ImageResizeTools.Convert2RgbStream(bitmap, FORMAT.BMP, 2, 1, 2, 1));
		// An RGB_565 bitmap yields null.
		assertNull(ImageResizeTools.Convert2RgbStream(Bitmap.createBitmap(2, 1, Bitmap.Config.RGB_565), FORMAT.BMP, 2, 1, 2, 1));
	}

	@Test
	public void testRawBmp()
	{
		// bottom row B,G,R = 1,2,3 first, then the top row 4,5,6
		byte[] file = BmpHeadInfoTest.bmp(1, 2, 24, new byte[]{1, 2, 3, 4, 5, 6});
		// The output lists the top row first, with each pixel's bytes reversed to R,G,B.
		assertArrayEquals(new byte[]{6, 5, 4, 3, 2, 1}, ImageResizeTools.Convert2RgbStream(file, FORMAT.RAWBMP, 1, 1, 1, 2));
	}

	@Test
	public void testYuv420()
	{
		// 4x2 NV21 with stride 6: black and white on the left, red on the right
		byte[] yuv = {16, 16, 81, 81, 99, 99, (byte)235, (byte)235, 81, 81, 99, 99, (byte)128, (byte)128, (byte)240, 90, 99, 99};
		// With stride 6, each Y row is 4 pixels plus 2 unused bytes, and the V,U row starts at 6×2
		// = 12 with one pair per 2×2 block: 128,128 neutral, 240,90 red.
		byte[] rgb = ImageResizeTools.Convert2RgbStream(yuv, FORMAT.YUV420, 4, 2, 4, 2, 6);
		int[] expected = {0, 0, 0, 0, 0, 0, 255, 0, 0, 255, 0, 0, 255, 255, 255, 255, 255, 255, 255, 0, 0, 255, 0, 0};
		assertEquals(expected.length, rgb.length);
		for(int i = 0; i < expected.length; i++)
		{
			// Each channel may be off by 2 for rounding; & 0xFF reads the bytes as unsigned.
			assertTrue("byte " + i + ": " + (rgb[i] & 0xFF), Math.abs((rgb[i] & 0xFF) - expected[i]) <= 2);
		}
	}

	@Test
	public void testMain() throws Exception
	{
		// run in surefire's working folder: a frame black on its left half, white on its right
		byte[] frame = new byte[1280 * 720 * 3 / 2];
		// 128 leaves every chroma sample neutral, so luma alone decides each colour.
		Arrays.fill(frame, (byte)128);
		for(int i = 0; i < 1280 * 720; i++)
		{
			frame[i] = (byte)(i % 1280 < 640 ? 16 : 235);
		}
		Path in = Paths.get("d:/work/0715/camerafile_D.yuv");
		Files.createDirectories(in.getParent());
		Files.write(in, frame);
		Path out = Files.createDirectories(Paths.get("D:")).resolve("image.dat");
		// Deleting any old output makes sure the read below sees this run's file.
		Files.deleteIfExists(out);
		ImageResizeTools.main(new String[0]);
		byte[] rgb = Files.readAllBytes(out);
		// 1244160 bytes is 414720 pixels; with 720-pixel rows of 2160 bytes, bytes 2157–2159 end
		// the first row on the white side.
		assertEquals(1244160, rgb.length);
		assertArrayEquals(new byte[]{0, 0, 0, (byte)255, (byte)255, (byte)255}, new byte[]{rgb[0], rgb[1], rgb[2], rgb[2157], rgb[2158], rgb[2159]});
	}

	@Test
	public void testCheckedMistakes()
	{
		assertNull(ImageResizeTools.Convert2RgbStream(null, FORMAT.RGB, 1, 1, 1, 1));
		assertNull(ImageResizeTools.Convert2RgbStream(new byte[3], FORMAT.RGB, 0, 1, 1, 1));
		assertNull(ImageResizeTools.Convert2RgbStream(new byte[4], FORMAT.RGB, 1, 1, 1, 1));
		// 12 bytes cannot hold the 54-byte BMP header.
		assertNull(ImageResizeTools.Convert2RgbStream(new byte[12], FORMAT.RAWBMP, 1, 1, 1, 1));
	}

	@Test
	public void testToByteArray() throws Exception
	{
		Path file = Files.createTempFile("imagetools", ".dat");
		Files.write(file, new byte[]{7, 8, 9});
		assertArrayEquals(new byte[]{7, 8, 9}, ImageResizeTools.toByteArray(file.toString()));
		Files.delete(file);
		try
		{
			ImageResizeTools.toByteArray(file.toString());
			// Reaching this line means the deleted file was read; the expected exception jumps
			// past it.
			throw new AssertionError("no FileNotFoundException");
		}
		catch(FileNotFoundException e)
		{
		}
	}
}
