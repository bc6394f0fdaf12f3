/*
 * Zips a course folder's three files with ZipUtil and unpacks them into another folder. Each file
 * must come back byte for byte, including an empty one and 200000 random bytes. A file that is not
 * a zip must make upZipFile throw ZipException.
 */
package com.lannotor;

import static org.junit.Assert.*;

import com.lannotor.bean.CourseInfoBean;
import com.lannotor.util.ZipUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.ZipException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipUtilTest {

	@Test
	public void courseZipUnzipsToSameFiles() throws Exception {
		CourseInfoBean course = new CourseInfoBean();
		course.unique = "20240501";
		File dir = new File(MyContants.getDir(course.unique));
		byte[] audio = new byte[200000];
		// A fixed seed gives the same bytes on every run, and random bytes barely compress.
		new Random(1).nextBytes(audio);
		Files.write(new File(dir, "data.amr").toPath(), audio);
		Files.write(new File(dir, "data.eg").toPath(), "[{\"tp\":\"undo\",\"t\":\"0\",\"p\":\"0\"}]".getBytes("UTF-8"));
		Files.write(new File(dir, "cover.png").toPath(), new byte[0]);
		// as DrawAy saves: files listed first, then the zip made beside them
		File[] files = dir.listFiles();
		File zip = new File(course.getZipPath());
		ZipUtil.zipFiles(files, zip);

		String other = MyContants.getDir("download");
		ZipUtil.upZipFile(zip, other);
		// Exactly three: the zip was made after the folder was listed, so it is not one of its own
		// entries.
		assertEquals(3, new File(other).list().length);
		for (File f : files) {
			assertArrayEquals(f.getName(), Files.readAllBytes(f.toPath()), Files.readAllBytes(new File(other, f.getName()).toPath()));
		}

		File broken = new File(other, "broken.zip");
		Files.write(broken.toPath(), "<html>404</html>".getBytes());
		// HTML text where a zip is expected, as an error page would give.
		assertThrows(ZipException.class, () -> ZipUtil.upZipFile(broken, other));
	}
}
