/*
 * Checks InitBean's seeding, insert and favorites jobs, each test on a fresh in-memory database
 * built from schema.sql and closed afterwards. The seeding tests check act's 64 rows and the way
 * its sections line up with the 8 chapters' ranges. Inserting an _id that already exists returns
 * -1 and keeps the stored row. Favorites hold one row per id, and deletes pass quietly where
 * inserts throw. Two helpers read results back as single strings, so each check is one string
 * comparison.
 */
package com.talsavel.jja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitBeanTest {
	private SQLiteDatabase db;

	@Before
	public void open() throws Exception {
		// A new database per test keeps rows from leaking between tests.
		db = Example.openDatabase();
	}

	@After
	public void close() {
		db.close();
	}

	@Test
	public void seedsSixtyFourSectionsInReadingOrder() {
		InitBean.initializeAct(db, "act");
		// Count, lowest and highest _id are joined into one string so a single query checks all
		// three.
		assertEquals("64 1 64", text("SELECT count(*) || ' ' || min(_id) || ' ' || max(_id) FROM act"));
		assertEquals("Introduction", text("SELECT sectionNo FROM act WHERE _id = 1"));
		// from row 2 on, sectionNo is _id less one
		assertEquals("0", text("SELECT count(*) FROM act WHERE _id > 1 AND CAST(sectionNo AS INTEGER) <> _id - 1"));
		// each section has its own heading
		assertEquals("0", text("SELECT count(*) - count(DISTINCT sectionName) FROM act"));
		assertEquals("Power to make rules", text("SELECT sectionName FROM act WHERE _id = 63"));
		// Only the start of the content is compared, since the full text is long.
		assertTrue(text("SELECT sectionContent FROM act WHERE _id = 2").startsWith("(53 of 1986) (1st December, 1986)\nAn Act"));
	}

	@Test
	public void everySectionFindsOneChapterWhoseRangeMatches() {
		InitBean.initializeAct(db, "act");
		InitBean.initializeChaptersAct(db, "chapters");
		assertEquals("8", text("SELECT count(*) FROM chapters"));
		// Each section must match exactly one chapter, so none is left without a chapter or
		// matched to two.
		assertEquals("0", text("SELECT count(*) FROM act a WHERE (SELECT count(*) FROM chapters c WHERE c.chapterNo = a.chapterNo) <> 1"));
		// For each chapter, this reads its label, the sectionNo of its first and last sections by
		// _id, and how many sections it has.
		try (Cursor c = db.rawQuery("SELECT c.sectionsCovered, (SELECT sectionNo FROM act WHERE chapterNo = c.chapterNo ORDER BY _id LIMIT 1),"
				+ " (SELECT sectionNo FROM act WHERE chapterNo = c.chapterNo ORDER BY _id DESC LIMIT 1),"
				+ " (SELECT count(*) FROM act WHERE chapterNo = c.chapterNo) FROM chapters c ORDER BY c._id", null)) {
			c.moveToFirst();
			// the introduction pairs with its one row
			assertEquals("Section Introduction 1", c.getString(0) + " " + c.getString(1) + " " + c.getInt(3));
			// The label must be built from the first and last sections. For example, a chapter
			// whose sections run from 2 to 4 must read "Sections 2 to 4".
			while (c.moveToNext()) {
				assertEquals("Sections " + c.getString(1) + " to " + c.getString(2), c.getString(0));
			}
		}
	}

	@Test
	public void insertOfAStoredIdReturnsMinusOneAndKeepsTheRow() {
		InitBean.initializeAct(db, "act");
		InitBean.initializeChaptersAct(db, "chapters");
		// _id 5 is already stored, so the insert returns -1 and the old heading stays in place.
		assertEquals(-1, InitBean.insertIntoAct(db, "act", 5, "x", "x", "x", "x"));
		assertEquals("Juvenile Welfare Boards", text("SELECT sectionName FROM act WHERE _id = 5"));
		// A new _id returns the new row's id, which here equals the _id given.
		assertEquals(65, InitBean.insertIntoAct(db, "act", 65, "64", "8", "name", "content"));
		assertEquals(-1, InitBean.insertIntoChaptersAct(db, "chapters", 2, "x", "x", "x", "x"));
		assertEquals("Preliminary", text("SELECT chapterTitle FROM chapters WHERE _id = 2"));
		assertEquals(9, InitBean.insertIntoChaptersAct(db, "chapters", 9, "Chapter VIII", "9", "Sections 64 to 64", "title"));
	}

	@Test
	public void favoritesKeepOneRowPerIdAndAreRemovedOneOrAll() {
		InitBean.insertIntoFavorites(db, "favoritesData", 3);
		InitBean.insertIntoFavorites(db, "favoritesData", 3);
		InitBean.insertIntoFavorites(db, "favoritesData", 22);
		// Each pair is "_id articleId". Having only one "3 3" shows the second insert of 3 added
		// no row.
		assertEquals("3 3,22 22", favorites());
		InitBean.deleteFromFavorites(db, "favoritesData", 3);
		assertEquals("22 22", favorites());
		// Deleting an id that is not stored changes nothing and does not throw.
		InitBean.deleteFromFavorites(db, "favoritesData", 99);
		assertEquals("22 22", favorites());
		InitBean.deleteAllFromFavorites(db);
		assertEquals("", favorites());
	}

	@Test
	public void withoutFavoritesTableInsertThrowsAndDeletesReturn() {
		// This database has no tables at all.
		SQLiteDatabase empty = SQLiteDatabase.create(null);
		// Inserting without the table throws SQLException, while both deletes below return without
		// error.
		assertThrows(SQLException.class, () -> InitBean.insertIntoFavorites(empty, "favoritesData", 3));
		InitBean.deleteFromFavorites(empty, "favoritesData", 3);
		InitBean.deleteAllFromFavorites(empty);
		empty.close();
	}

	/**
	 * Reads the first column of the first row, so the query must return at least one row.
	 */
	private String text(String sql) {
		try (Cursor c = db.rawQuery(sql, null)) {
			c.moveToFirst();
			return c.getString(0);
		}
	}

	private String favorites() {
		// Rows are ordered by _id before they are joined, and ifnull turns an empty table into ""
		// instead of null.
		return text("SELECT ifnull(group_concat(_id || ' ' || articleId, ','), '') FROM (SELECT * FROM favoritesData ORDER BY _id)");
	}
}
