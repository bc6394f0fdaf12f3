/*
 * Checks UserOpModel, the list of recorded drawing ops. It covers ops saved to a .eg file parsing
 * back, unknown or invalid entries being dropped while parsing, seeking by time landing on the
 * last op at or before that time, and which ops of the current page remain once undo and redo are
 * applied.
 */
package com.lannotor;

import static org.junit.Assert.*;

import com.lannotor.bean.UserOpBean;
import com.lannotor.model.UserOpModel;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserOpModelTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	UserOpModel model = new UserOpModel();

	// An op as DrawAy's addUserOp* methods record it, t being its index
	UserOpBean add(String tp, String p, String type) {
		UserOpBean b = new UserOpBean();
		b.tp = tp;
		b.p = p;
		// t is the op's index as text, so times match positions unless a test overwrites them.
		b.t = "" + model.opList.size();
		b.type = type;
		if (tp.equals("s")) {
			// The first point's y is the index, so no two strokes have equal points.
			b.point = b.makePoint(10, model.opList.size());
			b.point2 = b.makePoint(20, 30);
		}
		model.add(b);
		return b;
	}

	@Test
	public void savedOpsParseBack() throws Exception {
		UserOpBean style = add("style", "0", "");
		style.w = "5";
		style.alpha = "0.3";
		style.c = "3";
		style.bg_x = "800";
		style.bg_y = "600";
		UserOpBean page = add("p", "1", "");
		page.from = "0";
		page.to = "1";
		add("s", "1", "0");
		add("undo", "1", "");
		add("redo", "1", "");
		UserOpBean img = add("i", "1", "");
		img.itp = "c";
		img.name = "a.png";
		img.tag = "7";
		img.frame = img.makePoint(img.makePoint(20, 20), img.makePoint(380, 560));
		File eg = new File(tmp.getRoot(), "data.eg");
		model.saveJsonToFile(eg.getPath());

		UserOpModel back = new UserOpModel();
		back.parseFromEgFile(eg.getPath());
		// All six ops come back.
		assertEquals(6, back.opListLength);
		// Index 1, the page op, is left out of the string comparison because its p differs after
		// parsing.
		for (int i : new int[] { 0, 2, 3, 4, 5 }) {
			assertEquals(model.opList.get(i).toString(), back.opList.get(i).toString());
		}
		assertEquals("1", back.opList.get(1).to); // a page op's p is not read back
		assertEquals("0", back.opList.get(2).type);
		assertEquals("c", back.opList.get(5).itp);
		assertEquals("a.png", back.opList.get(5).name);
	}

	@Test
	public void parseSkipsUnknownAndInvalidOps() throws Exception {
		File eg = new File(tmp.getRoot(), "data.eg");
		FileWriter w = new FileWriter(eg);
		// Four entries: an unknown tp, a stroke, a style with w "05" and no bg_x, and an image
		// whose frame is written as nested braces.
		w.write("[{\"tp\":\"zoom\",\"t\":\"1\"},{\"tp\":\"s\",\"t\":\"2\",\"p\":\"0\"},"
				+ "{\"tp\":\"style\",\"t\":\"3\",\"w\":\"05\",\"alpha\":\"1.0\",\"p\":\"0\",\"c\":\"5\"},"
				+ "{\"tp\":\"i\",\"t\":\"4\",\"p\":\"0\",\"itp\":\"m\",\"frame\":\"{{1, 2}, {3, 4}}\",\"tag\":\"7\"}]");
		w.close();
		model.parseFromEgFile(eg.getPath());
		// Only the style and image ops are kept; the zoom op and the stroke are skipped.
		assertEquals(2, model.opListLength);
		// w "05" reads back as "5", alpha "1.0" as 1, and the missing bg_x as "0".
		assertEquals("5", model.opList.get(0).w);
		assertEquals(1, model.opList.get(0).getAlpha());
		assertEquals("0", model.opList.get(0).bg_x);
		assertEquals("m", model.opList.get(1).itp);

		UserOpModel missing = new UserOpModel();
		// A missing file gives an empty list, not an exception.
		missing.parseFromEgFile(new File(tmp.getRoot(), "none.eg").getPath());
		assertEquals(0, missing.opListLength);
	}

	@Test
	public void positionByTimeTakesLastOfEqualTimes() {
		for (String t : new String[] { "0", "5", "5", "9" }) {
			add("s", "0", "1").t = t;
		}
		// With times 0, 5, 5, 9, time 5 lands on index 2, the later of the two 5s, and time 7
		// falls between 5 and 9, so it also gives 2.
		model.setPositionByTime(5);
		assertEquals(2, model.getPostion());
		model.setPositionByTime(7);
		assertEquals(2, model.getPostion());
	}

	ArrayList<String> pageAt(int position) {
		model.setPositionByNum(position);
		ArrayList<String> ts = new ArrayList<String>();
		for (UserOpBean b : model.getCurPageUserOpList()) {
			ts.add(b.t);
		}
		return ts;
	}

	@Test
	public void curPageOpsApplyUndoAndRedo() {
		add("style", "0", "");
		add("p", "0", "");
		// A stroke is a run of s ops whose type starts at 0 and ends at 2; an undo takes the last
		// whole stroke off its page and a redo puts it back.
		add("s", "0", "0"); // 2: stroke A
		add("s", "0", "2");
		add("s", "0", "0"); // 4: stroke B
		add("s", "0", "1");
		add("s", "0", "2");
		add("undo", "0", ""); // 7
		add("redo", "0", "");
		add("undo", "0", ""); // 9
		add("s", "0", "0"); // 10: stroke C
		add("s", "0", "2");
		add("p", "1", ""); // 12
		add("s", "1", "0");
		add("s", "1", "2");
		add("undo", "1", ""); // 15
		add("undo", "1", "");

		// Position 0 gives nothing. At 7 the undo removes stroke B (4 to 6), and at 8 the redo
		// restores it. At 11 the second undo has removed B again and stroke C (10, 11) is added.
		// On page 1 the style op 0 stays, and after two undos only the page op 12 remains, because
		// the second undo finds no stroke left to remove.
		assertEquals("[]", pageAt(0).toString());
		assertEquals("[0, 1, 2, 3]", pageAt(7).toString());
		assertEquals("[0, 1, 2, 3, 4, 5, 6]", pageAt(8).toString());
		assertEquals("[0, 1, 2, 3, 10, 11]", pageAt(11).toString());
		assertEquals("[0, 12, 13, 14]", pageAt(14).toString());
		assertEquals("[0, 12]", pageAt(16).toString());
	}
}
