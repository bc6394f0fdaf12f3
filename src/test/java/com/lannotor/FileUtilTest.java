/*
 * Exercises the app's file helpers under Robolectric with native graphics: strings written to and
 * read back from internal storage and from a file under the work directory, files created on
 * external storage depending on whether it is mounted, and tiles decoded from disk or from assets.
 * Every test shares the application context held in one field, and the tile test borrows
 * RecordLessonTest.png to write a 40×40 PNG.
 */
package com.lannotor;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.lannotor.tile.BitmapDecoder;
import com.lannotor.tile.BitmapDecoderAssets;
import com.lannotor.tile.BitmapDecoderDisk;
import com.lannotor.util.AndroidFileUtil;
import com.lannotor.util.FileHandlerUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** The file helpers no screen calls yet, as a caller would use them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileUtilTest {
	Context app = RuntimeEnvironment.getApplication();

	@Test
	public void stringsSavedAndReadBack() {
		// saveStringToFile takes no file name; reading JSON_FILENAME back shows that is where it
		// writes, and the Chinese character checks the text comes back as the same characters.
		assertTrue(AndroidFileUtil.saveStringToFile(app, "[{\"tp\":\"undo\"}] 课"));
		assertEquals("[{\"tp\":\"undo\"}] 课", AndroidFileUtil.readStringFromRom(app, AndroidFileUtil.JSON_FILENAME));
		// A file that does not exist reads as an empty string, not null.
		assertEquals("", AndroidFileUtil.readStringFromRom(app, "missing.eg"));

		File file = new File(MyContants.getDir("lk_files"), "data.eg");
		assertTrue(AndroidFileUtil.saveStringToSdcardFile("第一页", file));
		assertEquals("第一页", AndroidFileUtil.readStringFromSdcard(file.getPath()));
		// Saving an empty string over the existing file truncates it, so the next read gives "".
		assertTrue(new AndroidFileUtil().saveStringToSdcardPrint("", file.getPath()));
		assertEquals("", AndroidFileUtil.readStringFromSdcard(file.getPath()));
		// The target's parent is a regular file, so no folders can be made there and the save
		// reports false instead of throwing.
		assertFalse(AndroidFileUtil.saveStringToSdcardFile("x", new File(file, "not/a/dir")));
	}

	@Test
	public void filesMadeOnTheSdcardAndFoldersRemoved() {
		// While storage is reported removed, no file is created and the helper answers null.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertNull(FileHandlerUtil.createFileToSdcard("lannotor/a.txt"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The folders lk_x and sub are created along the way.
		String path = FileHandlerUtil.createFileToSdcard("lannotor/lk_x/sub/a.txt");
		assertTrue(new File(path).isFile());
		// an existing file is not made again
		assertNull(FileHandlerUtil.createFileToSdcard("lannotor/lk_x/sub/a.txt"));
		// The check looks under getWorkDir, so rmdir must remove lk_x itself together with sub and
		// a.txt, not only their contents.
		FileHandlerUtil.rmdir(MyContants.getDir("lk_x"));
		assertFalse(new File(MyContants.getWorkDir(), "lk_x").exists());
	}

	@Test
	public void tilesDecodedFromDiskOrNone() throws Exception {
		String png = RecordLessonTest.png(MyContants.getTmpFilePath("tile.png"), Color.BLUE);
		BitmapDecoder disk = new BitmapDecoderDisk();
		Bitmap tile = disk.decode(png, app);
		assertEquals(40, tile.getWidth());
		// The centre pixel of the 40-pixel tile shows the decoded bitmap keeps the colour that was
		// written.
		assertEquals(Color.BLUE, tile.getPixel(20, 20));
		assertNull(disk.decode(png + ".missing", app));
		// No asset of that name exists, so the assets decoder gives null rather than throwing.
		assertNull(new BitmapDecoderAssets().decode("tile.png", app));
	}
}
