/*
 * Checks the app's local store under Robolectric: courses written through CourseInfoModel come
 * back with every field, newest first and split by status, and status changes and deletes move or
 * remove them. It also checks that the grade, subject and type tables are already filled in, with
 * a fallback name for ids not in them.
 */
package com.lannotor;

import static org.junit.Assert.*;

import android.content.Context;

import com.lannotor.bean.CourseInfoBean;
import com.lannotor.bean.GradeInfoBean;
import com.lannotor.bean.IdNameBean;
import com.lannotor.model.CourseInfoModel;
import com.lannotor.model.GradeInfoModel;
import com.lannotor.model.SubjectInfoModel;
import com.lannotor.model.WeikeTypeModel;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreModelsTest {
	Context context = RuntimeEnvironment.getApplication();

	IdNameBean item(int id, String name) {
		IdNameBean b = new IdNameBean();
		b.id = id;
		b.name = name;
		return b;
	}

	@Test
	public void courseAddedListedChangedAndDeleted() {
		CourseInfoBean bean = new CourseInfoBean();
		// The knowledge and related-course lists are built as beans, so addCourse gets them as
		// JSON in the same form the bean writes, and the getters below must read that form back.
		bean.knowledge.add(item(5, "三角形"));
		bean.knowledge.add(item(6, "分数"));
		bean.relateCourse.add(item(4, "数学第一单元"));
		CourseInfoModel model = new CourseInfoModel(context);
		// The apostrophes in the name and description check that quotes reach the store and come
		// back unchanged.
		model.addCourse("c1", "O'Neil's", "/c1/cover.png", "8", "2", "1", bean.getKnowledgeJson(), bean.getRelateCourseJson(), "d'1");
		model.addCourse("c2", "二", "/c2/cover.png", "1", "1", "100", "[]", "[]", "");

		ArrayList<CourseInfoBean> list = model.getCourseInfoList(0);
		assertEquals(2, list.size());
		// c2 was added last and is listed first.
		assertEquals("c2", list.get(0).unique);
		CourseInfoBean c1 = list.get(1);
		assertEquals("O'Neil's", c1.name);
		assertEquals("/c1/cover.png", c1.coverPath);
		assertEquals(8, c1.grade);
		assertEquals(2, c1.subject);
		assertEquals(1, c1.type);
		assertEquals("d'1", c1.desc);
		// Knowledge ids are joined with "|" and their names with a space, in the order they were
		// added.
		assertEquals("5|6", c1.getKnowledgeIds());
		assertEquals("三角形 分数", c1.getKnowledgeDesc());
		assertEquals("数学第一单元", c1.getRelateCourseDesc());
		assertEquals(4, c1.relateCourse.get(0).id);
		assertTrue(c1.createdTime > 0);

		// Status 1 moves c1 out of the status 0 list and into the status 1 list.
		model.updateCourseStatusByUnique("c1", 1);
		assertEquals("c2", model.getCourseInfoList(0).get(0).unique);
		assertEquals(1, model.getCourseInfoList(0).size());
		assertEquals(1, model.getCourseInfoList(1).get(0).status);
		// Deleting c2 empties list 0 and leaves c1 in list 1.
		model.delCourseByUnique("c2");
		assertEquals(0, model.getCourseInfoList(0).size());
		assertEquals(1, model.getCourseInfoList(1).size());
	}

	@Test
	public void gradesSubjectsAndTypesAreSeeded() {
		GradeInfoModel grades = new GradeInfoModel(context);
		assertEquals("初中二年级", grades.getNameById(8));
		// Id 13 is not a grade, so the fallback name is returned rather than null.
		assertEquals("未知年级", grades.getNameById(13));
		// Stage 0 gives all 12 grades; stage 2 gives three, from id 7 up to id 9.
		assertEquals(12, grades.getGradeByStageid(0).size());
		ArrayList<GradeInfoBean> middle = grades.getGradeByStageid(2);
		assertEquals(3, middle.size());
		assertEquals(7, middle.get(0).id);
		assertEquals(9, middle.get(2).id);

		SubjectInfoModel subjects = new SubjectInfoModel(context);
		assertEquals("数学", subjects.getNameById(2));
		assertEquals("未知学科", subjects.getNameById(4));
		assertEquals(9, subjects.getIdNameByPid(0).size());

		WeikeTypeModel types = new WeikeTypeModel(context);
		// Type 100 exists while 4 does not, and there are four types in all.
		assertEquals("其他类型", types.getNameById(100));
		assertEquals("未知类型", types.getNameById(4));
		assertEquals(4, types.getAllWeikeType().size());
	}
}
