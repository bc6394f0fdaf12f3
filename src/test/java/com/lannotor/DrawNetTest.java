/*
 * Robolectric tests that open the drawing board from the welcome screen and drive its picture and
 * save popups against the test server. Helpers open the board, open the picture popup on a tab,
 * and read item names from an adapter view. Another helper waits until a placed picture shows up
 * both as an image operation and as a file matching the served bytes. Each test ends by clearing
 * the stored login.
 */
package com.lannotor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannotor.bean.StringNameBean;
import com.lannotor.model.UserInfoModel;
import com.lannotor.view.SourcePopu;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawNetTest {
	DrawAy draw;

	@After
	public void logOut() {
		// Clearing the login keeps a logged-in test from leaking into the next one.
		UserInfoModel.clear();
	}

	void openBoard(Welcome welcome) {
		Host.gallery();
		welcome.findViewById(R.id.draw_ay).performClick();
		draw = Net.follow(welcome, DrawAy.class);
	}

	/** The picture popup on the given tab. */
	View pictures(int tab) {
		draw.findViewById(R.id.image_button).performClick();
		View popup = Net.popup();
		popup.findViewById(tab).performClick();
		return popup;
	}

	static String names(AdapterView<?> view) {
		StringBuilder names = new StringBuilder();
		// Returns an empty string when there is no adapter; every item must be a StringNameBean.
		for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
			names.append(i == 0 ? "" : " ").append(((StringNameBean) view.getAdapter().getItem(i)).name);
		}
		return names.toString();
	}

	/** The picture placed: its "i" op with itp "c", and the served file in the session folder. */
	void awaitPlaced(String file, String served) throws Exception {
		// Waits for the operation and then compares bytes. The second file is read from the
		// session folder named by draw.mDirName, which getDir creates if it is missing.
		Host.await(() -> draw.mUserOpModel.opList.stream()
				.anyMatch(op -> op.tp.equals("i") && op.itp.equals("c") && op.name.equals(file)));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/schoolserver/files", served)),
				Files.readAllBytes(Paths.get(MyContants.getDir(draw.mDirName), file)));
	}

	@Test
	public void placeServerMaterialBySubjectAndKeyword() throws Exception {
		openBoard(Net.welcome());
		View popup = pictures(R.id.res_radio);
		AdapterView<?> grid = popup.findViewById(R.id.resource_gridview);
		Host.await(() -> names(grid).equals("古诗插图 田字格"));
		((AdapterView<?>) popup.findViewById(R.id.resource_menu_hlv)).performItemClick(null, 1, 0);
		// After the second subject in the menu row is clicked, the grid lists that subject's
		// materials.
		Host.await(() -> names(grid).equals("三角形 坐标系"));
		Net.type(popup, R.id.resource_search_edittext, "坐标");
		popup.findViewById(R.id.resource_search_btn).performClick();
		Host.await(() -> names(grid).equals("坐标系"));
		grid.performItemClick(null, 0, 0);
		// The first picture placed is saved as pic_10000.png with the served file's bytes.
		awaitPlaced("pic_10000.png", "m_shuxue_2.png");

		pictures(R.id.courseware_radio);
		// Without a login, the courseware tab shows only the not-logged-in toast.
		assertEquals("用户未登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void placeMyCoursewarePage() throws Exception {
		openBoard(Net.loggedIn());
		View popup = pictures(R.id.courseware_radio);
		ViewGroup tabs = popup.findViewById(R.id.courseware_ll);
		// Two courseware groups, each holding one item.
		Host.await(() -> tabs.getChildCount() == 2);
		AdapterView<?> grid = tabs.getChildAt(0).findViewById(R.id.grid);
		assertEquals("三角形课件", names(grid));
		assertEquals("黑板照片", names(tabs.getChildAt(1).findViewById(R.id.grid)));
		grid.performItemClick(null, 0, 0);
		AdapterView<?> pages = tabs.getChildAt(0).findViewById(R.id.images_hlv);
		Host.await(() -> names(pages).equals("第1页 第2页 第3页"));
		// Picking the second page places that page's image.
		pages.performItemClick(null, 1, 0);
		awaitPlaced("pic_10000.png", "cw_page2.png");

		// the tab chosen again shows the groups once
		popup = pictures(R.id.courseware_radio);
		ViewGroup again = popup.findViewById(R.id.courseware_ll);
		Host.await(() -> again.getChildCount() >= 2);
		// The last group is remembered so the wait below can tell when the list has been rebuilt.
		View last = again.getChildAt(again.getChildCount() - 1);
		popup.findViewById(R.id.loc_radio).performClick();
		popup.findViewById(R.id.courseware_radio).performClick();
		Host.await(() -> again.getChildAt(again.getChildCount() - 1) != last);
		// Still two: choosing the tab again replaces the groups instead of appending to them.
		assertEquals(2, again.getChildCount());
	}

	@Test
	public void downloadKeepsItsNameWhenAGalleryPictureIsPlacedMeanwhile() throws Exception {
		openBoard(Net.welcome());
		// The gallery now holds one green picture written to the tmp folder.
		Host.gallery(new Object[] { RecordLessonTest.png(MyContants.getTmpFilePath("g.png"), RecordLessonTest.GREEN), 1700000000L });
		View popup = pictures(R.id.res_radio);
		AdapterView<?> grid = popup.findViewById(R.id.resource_gridview);
		Host.await(() -> names(grid).equals("古诗插图 田字格"));
		// This starts a server download and does not wait for it to finish.
		grid.performItemClick(null, 0, 0);
		// before the download is back, a picture from the gallery
		ViewGroup tabs = pictures(R.id.loc_radio).findViewById(R.id.scroll_linear);
		((AdapterView<?>) tabs.getChildAt(0).findViewById(R.id.grid)).performItemClick(null, 0, 0);
		awaitPlaced("pic_10000.png", "m_yuwen_1.png");
		// The download kept pic_10000.png, so the gallery picture placed while it was pending took
		// the next name and appears exactly once.
		assertEquals(1, draw.mUserOpModel.opList.stream().filter(op -> op.name.equals("pic_10001.png")).count());
	}

	/** Types into the search popup the row opens, picks one of the suggestions and finishes. */
	void search(View save, int row, String kw, int suggested, int pick) {
		save.findViewById(row).performClick();
		View search = Net.popup();
		Net.type(search, R.id.suggest_edittext, kw);
		ListView list = search.findViewById(R.id.radio_listview);
		// Waits for the expected number of suggestions before picking one by index.
		Host.await(() -> list.getCount() == suggested);
		list.performItemClick(null, pick, 0);
		search.findViewById(R.id.finish_btn).performClick();
	}

	@Test
	public void searchKnowledgeAndRelatedCourseWhenSaving() {
		openBoard(Net.welcome());
		draw.findViewById(R.id.start_button).performClick();
		// Lets one second pass on the main looper before Save is pressed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		draw.findViewById(R.id.save_button).performClick();
		View save = Net.popup();
		// Opens the subject list, whose second row is picked next.
		save.findViewById(R.id.subject_rl).performClick();
		((ListView) Net.popup().findViewById(R.id.radio_listview)).performItemClick(null, 1, 0);
		Net.popup().findViewById(R.id.finish_btn).performClick();

		search(save, R.id.knowledge_rl, "三角", 1, 0);
		assertEquals("三角形", ((TextView) save.findViewById(R.id.knowledge_content)).getText().toString());
		// Three related courses match, and index 1 is the expected one.
		search(save, R.id.relate_course_rl, "单元", 3, 1); // of the subject picked: 数学
		assertEquals("数学第二单元", ((TextView) save.findViewById(R.id.relate_course_content)).getText().toString());
	}

	@Test
	public void sourcePopupRemoteTabAsksForKnowledge() throws Exception {
		openBoard(Net.welcome());
		// The popup is built directly on the board's view and handler rather than through a
		// button.
		draw.popu = new SourcePopu(draw, draw.mSurfaceView, draw.handlerRequest);
		draw.popu.showPop();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush and UTF-8 let the wait below decode the printed text as soon as it arrives.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			Net.popup().findViewById(R.id.res_radio).performClick();
			// refreshRequest prints the knowledge reply: the subjects of stage 1
			Host.await(() -> printed.toString(StandardCharsets.UTF_8).contains("英语"));
		} finally {
			// stdout is restored in finally so a timeout does not leave later output captured.
			System.setOut(out);
		}
		// The printed reply must not include a subject outside stage 1.
		assertFalse(printed.toString(StandardCharsets.UTF_8).contains("历史"));
	}
}
