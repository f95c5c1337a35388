package com.elnoren.reader.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.elnoren.reader.ReaderViewActionListener;
import com.elnoren.reader.note.NoteContainer;
import com.elnoren.reader.note.NotePopViewContainer;
import com.elnoren.reader.note.NoteView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The notes drawn on the page images of a book, kept in an XML file (.ann): one &lt;note&gt; per note with its page,
 * style, colour, pen width, points (fractions of the page image) and text.
 */
public class NoteXmlParser {
	/** One note: its points are x,y pairs in fractions of the page image's width and height. */
	public static class Note {
		public long id;
		public int pageType;
		public int pageNo;
		public int style;
		public int color;
		public float width;
		/**
		 * These defaults let save and getNoteList handle notes that never set points or text.
		 */
		public float[] points = new float[0];
		public String text = "";
	}

	protected final Context mContext;
	protected final String mSsid;
	protected final List<Note> mNotes = new ArrayList<Note>();
	protected File mHomeFolder;
	protected String mPublicDir;
	protected String mPath;
	protected boolean mLoaded;
	protected boolean mModified;
	private boolean mSaving;
	private long mNextId = 1;

	public NoteXmlParser(Context context, NoteView noteView, NoteContainer container, NotePopViewContainer popView, String ssid) {
		mContext = context;
		mSsid = ssid;
	}

	public void setHomeFolder(File homeFolder) {
		mHomeFolder = homeFolder;
	}

	public void setPublicDir(String publicDir) {
		mPublicDir = publicDir;
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	/** Reads the notes of the file at path (none when it doesn't exist yet); later saves go to that file. */
	public synchronized void loadDom(String path) {
		mPath = path;
		mNotes.clear();
		File f = new File(path);
		// A missing or empty file loads as no notes and still counts as loaded.
		if (f.length() > 0) {
			InputStream in = null;
			try {
				in = new FileInputStream(f);
				XmlPullParser p = Xml.newPullParser();
				p.setInput(in, "UTF-8");
				Note n = null;
				for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
					if (ev == XmlPullParser.START_TAG && "note".equals(p.getName())) {
						n = new Note();
						n.id = Long.parseLong(p.getAttributeValue(null, "id"));
						n.pageType = Integer.parseInt(p.getAttributeValue(null, "type"));
						n.pageNo = Integer.parseInt(p.getAttributeValue(null, "page"));
						n.style = Integer.parseInt(p.getAttributeValue(null, "style"));
						// Parsing as a long also takes colours written above Integer.MAX_VALUE:
						// 4278190080 becomes -16777216.
						n.color = (int) Long.parseLong(p.getAttributeValue(null, "color"));
						n.width = Float.parseFloat(p.getAttributeValue(null, "width"));
						String pts = p.getAttributeValue(null, "points").trim();
						// Points split on spaces and commas: "0.1,0.2 0.3,0.4" gives four floats,
						// and an empty attribute gives none.
						String[] parts = pts.length() == 0 ? new String[0] : pts.split("[ ,]");
						n.points = new float[parts.length];
						for (int i = 0; i < parts.length; i++)
							n.points[i] = Float.parseFloat(parts[i]);
						mNotes.add(n);
						// The next id stays above every loaded id, so addNote never reuses one.
						mNextId = Math.max(mNextId, n.id + 1);
					} else if (ev == XmlPullParser.TEXT && n != null) {
						// A note's text can arrive in several TEXT events, so each one is
						// appended.
						n.text = n.text + p.getText();
					} else if (ev == XmlPullParser.END_TAG && "note".equals(p.getName())) {
						n = null;
					}
				}
			} catch (Exception e) {
				// One bad note or missing attribute drops the whole file. mPath is cleared, so no
				// save can overwrite that file, and isLoaded gives false.
				mNotes.clear();
				mPath = null;
				mLoaded = false;
				return;
			} finally {
				try {
					if (in != null)
						in.close();
				} catch (Exception e) {
				}
			}
		}
		mModified = false;
		mLoaded = true;
	}

	public synchronized void addNote(Note n) {
		// The id is given here, and any id the caller set is overwritten.
		n.id = mNextId++;
		mNotes.add(n);
		mModified = true;
	}

	public synchronized void removeNote(Note n) {
		if (mNotes.remove(n))
			mModified = true;
	}

	/** Call after changing a note's fields (its text, say). */
	public synchronized void noteChanged() {
		mModified = true;
	}

	public synchronized List<Note> getPageNotes(int pageType, int pageNo) {
		List<Note> list = new ArrayList<Note>();
		for (Note n : mNotes)
			if (n.pageType == pageType && n.pageNo == pageNo)
				list.add(n);
		return list;
	}

	/** Fills list with one map a note ("note", "pageType", "pageNo", "style", "text"), ordered by page; key, when given, keeps the notes whose text holds it. */
	public synchronized void getNoteList(List<Map<String, Object>> list, String key) {
		List<Note> sorted = new ArrayList<Note>(mNotes);
		java.util.Collections.sort(sorted, new java.util.Comparator<Note>() {
			@Override
			public int compare(Note a, Note b) {
				// Notes sort by page type, then page number. The sort is stable, so notes on one
				// page keep their order.
				return a.pageType != b.pageType ? a.pageType - b.pageType : a.pageNo - b.pageNo;
			}
		});
		for (Note n : sorted) {
			// The match is case-sensitive, and a null key keeps every note.
			if (key != null && !n.text.contains(key))
				continue;
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("note", n);
			m.put("pageType", n.pageType);
			m.put("pageNo", n.pageNo);
			m.put("style", n.style);
			m.put("text", n.text);
			list.add(m);
		}
	}

	public void asychronousSave() {
		asychronousSave(0);
	}

	/**
	 * Writes the notes to their file in a thread when they changed, then tells the reader (onSaveComplete) whether it
	 * saved; a save while another is writing reports false with tryNo, and the reader tries again.
	 */
	public void asychronousSave(final int tryNo) {
		synchronized (this) {
			if (!mModified || mPath == null)
				return;
			// Only one write runs at a time; a second call reports false at once instead of
			// waiting.
			if (mSaving) {
				report(false, tryNo);
				return;
			}
			mSaving = true;
		}
		new Thread() {
			@Override
			public void run() {
				boolean saved = false;
				try {
					saved = save();
				} finally {
					synchronized (NoteXmlParser.this) {
						mSaving = false;
					}
				}
				report(saved, tryNo);
			}
		}.start();
	}

	private void report(final boolean saved, final int tryNo) {
		// Only a context that implements ReaderViewActionListener is told, and always on the main
		// thread.
		if (!(mContext instanceof ReaderViewActionListener))
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				((ReaderViewActionListener) mContext).onSaveComplete(saved, tryNo);
			}
		});
	}

	private boolean save() {
		List<Note> notes;
		String path;
		synchronized (this) {
			// The list is copied under the lock so it can change while the file is written.
			// mModified is cleared first, so a change made during the write marks the notes
			// modified again.
			notes = new ArrayList<Note>(mNotes);
			path = mPath;
			mModified = false;
		}
		File f = new File(path);
		if (f.getParentFile() != null)
			f.getParentFile().mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(f);
			XmlSerializer s = Xml.newSerializer();
			s.setOutput(out, "UTF-8");
			s.startDocument("UTF-8", true);
			s.startTag(null, "notes");
			s.attribute(null, "ssid", mSsid == null ? "" : mSsid);
			for (Note n : notes) {
				s.startTag(null, "note");
				s.attribute(null, "id", String.valueOf(n.id));
				s.attribute(null, "type", String.valueOf(n.pageType));
				s.attribute(null, "page", String.valueOf(n.pageNo));
				s.attribute(null, "style", String.valueOf(n.style));
				s.attribute(null, "color", String.valueOf(n.color));
				s.attribute(null, "width", String.valueOf(n.width));
				StringBuilder pts = new StringBuilder();
				// Points are written as "x,y" pairs separated by spaces, and an odd last value is
				// dropped.
				for (int i = 0; i + 1 < n.points.length; i += 2)
					pts.append(i == 0 ? "" : " ").append(n.points[i]).append(',').append(n.points[i + 1]);
				s.attribute(null, "points", pts.toString());
				s.text(n.text);
				s.endTag(null, "note");
			}
			s.endTag(null, "notes");
			s.endDocument();
			return true;
		} catch (Exception e) {
			synchronized (this) {
				// A failed write marks the notes modified again, so the next save tries again.
				mModified = true;
			}
			return false;
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}
}
