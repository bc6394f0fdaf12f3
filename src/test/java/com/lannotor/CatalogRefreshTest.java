/*
 * Robolectric test that handles grades, subjects and types in turn. For each, it constructs the
 * model once to fill its table, then corrupts the table with an extra row and a renamed row. It
 * then constructs the model again and waits until the stored rows, read back in order, exactly
 * match the server's starting data.
 */
package com.lannotor;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.lannotor.bean.GradeInfoBean;
import com.lannotor.bean.IdNameBean;
import com.lannotor.db.GradeInfo;
import com.lannotor.db.SubjectInfo;
import com.lannotor.db.WeikeType;
import com.lannotor.model.GradeInfoModel;
import com.lannotor.model.SubjectInfoModel;
import com.lannotor.model.WeikeTypeModel;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Grades, subjects and types: seeded on the first construction, refreshed from the server on the next. */
@RunWith(RobolectricTestRunner.class)
public class CatalogRefreshTest {
	Context app = RuntimeEnvironment.getApplication();

	/** A row the server does not have, and a renamed one, written into the model's own table. */
	static void stale(SQLiteOpenHelper table, String insert, Object[] row, String rename) {
		// Row 99 is new and row 1 gets a replacement name, so the refresh must both delete a row
		// and fix one.
		table.getWritableDatabase().execSQL(insert, row);
		table.getWritableDatabase().execSQL(rename, new Object[] { "旧名", 1 });
	}

	/** The server's rows as "id name", from its starting data. */
	static String server(String key) throws Exception {
		// The seed file path is relative to the test's working directory.
		JSONArray rows = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/schoolserver/seed.json")),
				StandardCharsets.UTF_8)).getJSONArray(key);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < rows.length(); i++) {
			// Id and name are joined with no separator, and each row ends with a space; for
			// example, id 1 named X gives "1X ".
			text.append(rows.getJSONObject(i).getInt("id")).append(rows.getJSONObject(i).getString("name")).append(' ');
		}
		return text.toString();
	}

	static String store(Iterable<?> rows) {
		StringBuilder text = new StringBuilder();
		for (Object row : rows) {
			// Uses the same format as server. Rows that are not IdNameBean are cast to
			// GradeInfoBean, and the int id plus the name concatenates as a string.
			text.append(row instanceof IdNameBean ? ((IdNameBean) row).id + ((IdNameBean) row).name
					: ((GradeInfoBean) row).id + ((GradeInfoBean) row).name).append(' ');
		}
		return text.toString();
	}

	@Test
	public void storeMatchesServerAfterRefresh() throws Exception {
		Host.startServer();
		new GradeInfoModel(app);
		// The helper opens the file the model already made, so onCreate does not run and the stale
		// rows land in the model's own table.
		stale(new GradeInfo(app, "xuehu_weiketang.grade_info", null, 1),
				"insert into grade_info (id, name, stage_id) values (?, ?, ?)", new Object[] { 99, "研究生", 3 },
				"update grade_info set name = ? where id = ?");
		GradeInfoModel grades = new GradeInfoModel(app);
		String serverGrades = server("grades");
		// The test waits, so a refresh that completes after the constructor returns still passes.
		Host.await(() -> store(grades.getGradeByStageid(0)).equals(serverGrades));

		new SubjectInfoModel(app);
		stale(new SubjectInfo(app, "xuehu_weiketang.subject_info", null, 1),
				"insert into subject_info (id, name, pid) values (?, ?, ?)", new Object[] { 99, "书法", 0 },
				"update subject_info set name = ? where id = ?");
		SubjectInfoModel subjects = new SubjectInfoModel(app);
		String serverSubjects = server("subjects");
		Host.await(() -> store(subjects.getIdNameByPid(0)).equals(serverSubjects));

		new WeikeTypeModel(app);
		stale(new WeikeType(app, "xuehu_weiketang.weike_type", null, 1),
				"insert into weike_type (id, name) values (?, ?)", new Object[] { 99, "练习" },
				"update weike_type set name = ? where id = ?");
		WeikeTypeModel types = new WeikeTypeModel(app);
		String serverTypes = server("types");
		Host.await(() -> store(types.getAllWeikeType()).equals(serverTypes));
	}
}
