CREATE TABLE act (_id INTEGER PRIMARY KEY, sectionNo TEXT, chapterNo TEXT, sectionName TEXT, sectionContent TEXT);
CREATE TABLE chapters (_id INTEGER PRIMARY KEY, romanChapter TEXT, chapterNo TEXT, sectionsCovered TEXT, chapterTitle TEXT);
CREATE TABLE favoritesData (_id INTEGER, articleId INTEGER);
