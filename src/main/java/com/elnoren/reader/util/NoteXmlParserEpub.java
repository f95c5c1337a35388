/*
 * Keeps one book's notes in memory and mirrors them to an XML file. loadDom reads the file into
 * the list and remembers its path; add, edit and remove then change the list and rewrite the whole
 * file through save, which needs that path. A note's index is its position in the list, and new
 * ids continue past the highest id read. Loading and changes are synchronized on the parser, but
 * getAllNotes returns the live list itself.
 */
package com.elnoren.reader.util;

import android.util.Xml;

import com.elnoren.reader.document.NoteInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The notes of an epub/txt book, kept in an XML file (.ann): one &lt;note&gt; per note with the words it covers
 * (content id and offset of its first and last word), its colour and its text. Each change is written at once.
 */
public class NoteXmlParserEpub {
	private final String mSsid;
	private final ArrayList<NoteInfo> mNotes = new ArrayList<NoteInfo>();
	private File mHomeFolder;
	private String mPublicDir;
	private String mPath;
	private boolean mLoaded;
	/**
	 * Id for the next added note; loadDom raises it to one past the highest id read (ids 3 and 7
	 * give 8) and never lowers it, even when another file is loaded.
	 */
	private int mNextId = 1;

	public NoteXmlParserEpub(String ssid) {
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

	/** The book's notes; the list stays the one this parser changes. */
	public List<NoteInfo> getAllNotes() {
		return mNotes;
	}

	public synchronized void loadDom(String path) {
		mPath = path;
		mNotes.clear();
		File f = new File(path);
		// An empty or absent file gives no notes but still keeps the path, so the first change
		// creates the file.
		if (f.length() > 0) {
			InputStream in = null;
			try {
				in = new FileInputStream(f);
				XmlPullParser p = Xml.newPullParser();
				p.setInput(in, "UTF-8");
				NoteInfo n = null;
				for (int ev = p.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
					if (ev == XmlPullParser.START_TAG && "note".equals(p.getName())) {
						n = new NoteInfo();
						// A note with a missing or non-numeric attribute is skipped; n stays null
						// so its text is not attached to another note.
						try {
							n.noteID = Integer.parseInt(p.getAttributeValue(null, "id"));
							n.fileID = Integer.parseInt(p.getAttributeValue(null, "file"));
							n.s_contentID = Integer.parseInt(p.getAttributeValue(null, "scontent"));
							n.s_offset = Integer.parseInt(p.getAttributeValue(null, "soffset"));
							n.e_contentID = Integer.parseInt(p.getAttributeValue(null, "econtent"));
							n.e_offset = Integer.parseInt(p.getAttributeValue(null, "eoffset"));
							n.colorIndex = Integer.parseInt(p.getAttributeValue(null, "color"));
						} catch (NumberFormatException e) {
							n = null;
							continue;
						}
						n.index = mNotes.size();
						mNotes.add(n);
						mNextId = Math.max(mNextId, n.noteID + 1);
					} else if (ev == XmlPullParser.TEXT && n != null) {
						// A note's text can arrive in several TEXT events, so the pieces are
						// appended.
						n.setNoteTag(n.getNoteTag() + p.getText());
					} else if (ev == XmlPullParser.END_TAG && "note".equals(p.getName())) {
						n = null;
					}
				}
			} catch (Exception e) {
				// keep the notes read before the error
			} finally {
				try {
					if (in != null)
						in.close();
				} catch (Exception e) {
				}
			}
		}
		// Set even after a read error, so a partly read list counts as loaded.
		mLoaded = true;
	}

	private NoteInfo find(int noteID) {
		for (NoteInfo n : mNotes)
			if (n.noteID == noteID)
				return n;
		return null;
	}

	/** Puts the saved text of the note into it; returns it. */
	public synchronized String getNoteTag(NoteInfo note) {
		// When the caller holds a different object with a stored note's id, the stored text is
		// copied into it.
		NoteInfo saved = find(note.noteID);
		if (saved != null && saved != note)
			note.setNoteTag(saved.getNoteTag());
		return note.getNoteTag();
	}

	public synchronized void addNoteInfo(NoteInfo note) {
		// editNoteInfo also comes here for an unknown id, which replaces the caller's id with a
		// fresh one.
		note.noteID = mNextId++;
		note.index = mNotes.size();
		mNotes.add(note);
		save();
	}

	public synchronized void editNoteInfo(NoteInfo note) {
		NoteInfo saved = find(note.noteID);
		if (saved == null) {
			addNoteInfo(note);
			return;
		}
		// The stored object is swapped in place, so the note keeps its position and index.
		if (saved != note)
			mNotes.set(mNotes.indexOf(saved), note);
		note.index = mNotes.indexOf(note);
		save();
	}

	public synchronized void removeNoteInfo(NoteInfo note) {
		NoteInfo saved = find(note.noteID);
		if (saved == null)
			return;
		mNotes.remove(saved);
		// Indexes are renumbered after a removal: removing index 1 of three moves the last note
		// from 2 to 1.
		for (int i = 0; i < mNotes.size(); i++)
			mNotes.get(i).index = i;
		save();
	}

	private void save() {
		// Before loadDom there is no path, so changes stay in memory only.
		if (mPath == null)
			return;
		File f = new File(mPath);
		if (f.getParentFile() != null)
			f.getParentFile().mkdirs();
		// Writing to a .tmp file and renaming it over the old one means a failed write leaves the
		// old file untouched; the .tmp file is then deleted.
		File tmp = new File(mPath + ".tmp");
		boolean ok = false;
		OutputStream out = null;
		try {
			out = new FileOutputStream(tmp);
			XmlSerializer s = Xml.newSerializer();
			s.setOutput(out, "UTF-8");
			s.startDocument("UTF-8", true);
			s.startTag(null, "notes");
			// A null ssid is written as an empty attribute.
			s.attribute(null, "ssid", mSsid == null ? "" : mSsid);
			for (NoteInfo n : mNotes) {
				s.startTag(null, "note");
				s.attribute(null, "id", String.valueOf(n.noteID));
				s.attribute(null, "file", String.valueOf(n.fileID));
				s.attribute(null, "scontent", String.valueOf(n.s_contentID));
				s.attribute(null, "soffset", String.valueOf(n.s_offset));
				s.attribute(null, "econtent", String.valueOf(n.e_contentID));
				s.attribute(null, "eoffset", String.valueOf(n.e_offset));
				s.attribute(null, "color", String.valueOf(n.colorIndex));
				s.text(n.getNoteTag() == null ? "" : n.getNoteTag());
				s.endTag(null, "note");
			}
			s.endTag(null, "notes");
			s.endDocument();
			ok = true;
		} catch (Exception e) {
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
				ok = false;
			}
		}
		if (!ok || !tmp.renameTo(f))
			tmp.delete();
	}
}
