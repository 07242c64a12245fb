/*
 * Every InitBean job here runs against the same database, so each step sees the rows left by the
 * steps before it, and each printout shows the state after that step. openDatabase is shared with
 * InitBeanTest, which builds a fresh schema for each of its tests.
 */
package com.talsavel.jja;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The caller's part, run with: mvn -q test -Dtest=Example. Opens a database, makes the tables from
 * schema.sql, then calls each of InitBean's jobs and prints what the tables hold after it.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	//in-memory database with the tables of schema.sql
	static SQLiteDatabase openDatabase() throws Exception {
		// A null path gives an in-memory database whose tables vanish on close.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		try (InputStream in = Example.class.getResourceAsStream("schema.sql")) {
			// Each piece between semicolons runs as one statement, so schema.sql must hold no
			// semicolon inside a literal or body. The text after the last semicolon is blank and
			// is skipped.
			for (String statement : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
				if (!statement.isBlank()) db.execSQL(statement);
			}
		}
		return db;
	}

	@Test
	public void run() throws Exception {
		SQLiteDatabase db = openDatabase();
		InitBean.initializeChaptersAct(db, "chapters");
		show(db, "initializeChaptersAct");
		InitBean.initializeAct(db, "act");
		show(db, "initializeAct");
		// Article 3 is added twice to show that the table still ends with one row for it.
		InitBean.insertIntoFavorites(db, "favoritesData", 3);
		InitBean.insertIntoFavorites(db, "favoritesData", 3);
		InitBean.insertIntoFavorites(db, "favoritesData", 22);
		show(db, "insertIntoFavorites 3, 3, 22");
		InitBean.deleteFromFavorites(db, "favoritesData", 3);
		show(db, "deleteFromFavorites 3");
		InitBean.deleteAllFromFavorites(db);
		show(db, "deleteAllFromFavorites");
		db.close();
	}

	//row counts, then each favorite with its section
	private static void show(SQLiteDatabase db, String step) {
		System.out.println("after " + step + ": chapters " + count(db, "chapters") + ", act " + count(db, "act")
				+ ", favoritesData " + count(db, "favoritesData"));
		// The inner join prints only favorites whose _id has a matching act row, so run the act
		// seeding first.
		try (Cursor c = db.rawQuery("SELECT f._id, a.sectionNo, a.sectionName FROM favoritesData f"
				+ " JOIN act a ON a._id = f._id ORDER BY f._id", null)) {
			while (c.moveToNext()) {
				System.out.println("  favorite _id " + c.getInt(0) + ": section " + c.getString(1) + ", " + c.getString(2));
			}
		}
	}

	private static long count(SQLiteDatabase db, String table) {
		// The table name is joined into the SQL, and only fixed names are passed here.
		try (Cursor c = db.rawQuery("SELECT count(*) FROM " + table, null)) {
			// count(*) always yields one row, so moveToFirst lands on it.
			c.moveToFirst();
			return c.getLong(0);
		}
	}
}
