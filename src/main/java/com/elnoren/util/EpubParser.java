package com.elnoren.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.elnoren.other.document.Book;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads EPUB books: META-INF/container.xml names the OPF package file, whose metadata gives the
 * book's title, author, subject, publisher, date and cover, and whose spine gives the chapters.
 * openBookNew() reads the chapters' text and counts the pages it fills at the output size, font
 * size, spacing and margins set before; drawPage() draws a page's lines. A .txt book is one chapter
 * of plain text (UTF-8, else GBK).
 */
public class EpubParser {
	/** getStatus(): the book could not be read */
	public static final int STATUS_ERROR = -1;
	/** getStatus(): no book open */
	public static final int STATUS_CLOSED = 0;
	/** getStatus(): the book is open and its pages are counted */
	public static final int STATUS_PAGED = 3;

	private static final int DEFAULT_FONT_SIZE = 24;
	private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+);");

	private static EpubParser instance;

	private int fontSize;
	private String fontTitle;
	private String fontTitleEng;
	private String fontFilePath;
	private String fontFilePathEng;
	private int lineSpace;
	private int wordSpace;
	private String bookRecordPath;
	private int marginLeft;
	private int marginTop;
	private int marginRight;
	private int marginBottom;
	private int outputWidth;
	private int outputHeight;
	private int foregroundColor = 0xff000000;
	private int backgroundColor = 0xffffffff;

	private List<String> chapters;
	private List<List<String>> pages;
	private int allPageNum;
	private volatile int status = STATUS_CLOSED;

	public static synchronized EpubParser getInstance(Context context) {
		if (instance == null) {
			instance = new EpubParser();
		}
		return instance;
	}

	/**
	 * @param className the class the native reader filled; the result is always a Book
	 * @return the book's metadata and cover bytes; a Book with no fields set when the file can't be read
	 */
	public Book getBookInfo(String epubPath, String className) {
		Book book = new Book();
		ZipFile zip = null;
		try {
			zip = new ZipFile(epubPath);
			Package opf = readPackage(zip);
			book.title = opf.metadata.get("title");
			book.author = opf.metadata.get("creator");
			book.subject = opf.metadata.get("subject");
			book.publisher = opf.metadata.get("publisher");
			book.publishdate = opf.metadata.get("date");
			book.description = opf.metadata.get("description");
			book.language = opf.metadata.get("language");
			if (opf.coverPath != null) {
				ZipEntry entry = zip.getEntry(opf.coverPath);
				if (entry != null) {
					book.coverData = read(zip, entry);
				}
			}
		} catch (Exception e) {
			return book;
		} finally {
			close(zip);
		}
		return book;
	}

	/**
	 * Opens the book and counts its pages; each chapter starts on a new page.
	 * @return the number of pages, 0 when the book can't be read (getStatus() is then STATUS_ERROR)
	 */
	public synchronized int openBookNew(String epubPath) {
		closeBook();
		ZipFile zip = null;
		try {
			if (epubPath.toLowerCase().endsWith(".txt")) {
				String text = IniReader.decode(FileUtils.readFileToByteArray(new File(epubPath)));
				chapters = Collections.singletonList(text.replaceAll("\r\n?", "\n"));
			} else {
				zip = new ZipFile(epubPath);
				Package opf = readPackage(zip);
				List<String> texts = new ArrayList<String>();
				for (String path : opf.spine) {
					ZipEntry entry = zip.getEntry(path);
					if (entry != null) {
						texts.add(htmlToText(new String(read(zip, entry), "UTF-8")));
					}
				}
				chapters = texts;
			}
			allPageNum = countPages();
			status = STATUS_PAGED;
		} catch (Exception e) {
			status = STATUS_ERROR;
		} finally {
			close(zip);
		}
		return allPageNum;
	}

	public synchronized void closeBook() {
		chapters = null;
		allPageNum = 0;
		status = STATUS_CLOSED;
	}

	public int getStatus() {
		return status;
	}

	public synchronized int getAllPageNum() {
		return allPageNum;
	}

	/**
	 * Sets the output size and counts the open book's pages again.
	 * @return 0, or -1 when no book is open
	 */
	public synchronized int outputSizeChaged(int width, int height) {
		outputWidth = width;
		outputHeight = height;
		if (chapters == null) {
			return -1;
		}
		allPageNum = countPages();
		return 0;
	}

	public void setOutputWidth(int width) {
		outputWidth = width;
	}

	public void setOutputHeight(int height) {
		outputHeight = height;
	}

	public void setMargin(int left, int top, int right, int bottom) {
		marginLeft = left;
		marginTop = top;
		marginRight = right;
		marginBottom = bottom;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public String getFontFilePath() {
		return fontFilePath;
	}

	public void setFontFilePath(String fontFilePath) {
		this.fontFilePath = fontFilePath;
	}

	public void setFontFilePathEng(String fontFilePathEng) {
		this.fontFilePathEng = fontFilePathEng;
	}

	public void setFontTitle(String fontTitle) {
		this.fontTitle = fontTitle;
	}

	public void setFontTitleEng(String fontTitleEng) {
		this.fontTitleEng = fontTitleEng;
	}

	public void setLineSpace(int lineSpace) {
		this.lineSpace = lineSpace;
	}

	public void setWordSpace(int wordSpace) {
		this.wordSpace = wordSpace;
	}

	/** the folder (ending with "/") for this book's cache files */
	public void setCurrentBookRecordPath(String path) {
		bookRecordPath = path;
	}

	public void setForegroundColor(int blue, int green, int red) {
		foregroundColor = 0xff000000 | (red << 16) | (green << 8) | blue;
	}

	public void setBackgroundColor(int blue, int green, int red) {
		backgroundColor = 0xff000000 | (red << 16) | (green << 8) | blue;
	}

	/** ReaderEx gives the font size in points (a point is 160/72 dp), scaled to the screen as sp are */
	private int fontPx() {
		float scale = Resources.getSystem().getDisplayMetrics().scaledDensity;
		return fontSize > 0 ? Math.round(fontSize * 160 / 72f * scale) : DEFAULT_FONT_SIZE;
	}

	/** lays the chapters' lines out into pages; @return the number of pages */
	private int countPages() {
		int fontPx = fontPx();
		int width = Math.max(outputWidth - marginLeft - marginRight, fontPx + wordSpace);
		int height = outputHeight - marginTop - marginBottom;
		int linesPerPage = Math.max(1, (height + lineSpace) / (fontPx + lineSpace));
		pages = new ArrayList<List<String>>();
		for (String chapter : chapters) {
			List<String> lines = new ArrayList<String>();
			for (String paragraph : chapter.split("\n")) {
				if (paragraph.length() > 0) {
					addLines(paragraph, width, fontPx, lines);
				}
			}
			for (int i = 0; i < lines.size(); i += linesPerPage) {
				pages.add(lines.subList(i, Math.min(lines.size(), i + linesPerPage)));
			}
		}
		return pages.size();
	}

	/** adds the lines a paragraph takes: CJK characters are fontPx wide, others half of it */
	private void addLines(String paragraph, int width, int fontPx, List<String> lines) {
		int start = 0;
		int x = 0;
		for (int i = 0; i < paragraph.length(); i++) {
			int w = (paragraph.charAt(i) < '\u2E80' ? fontPx / 2 : fontPx) + wordSpace;
			if (x > 0 && x + w > width) {
				lines.add(paragraph.substring(start, i));
				start = i;
				x = 0;
			}
			x += w;
		}
		lines.add(paragraph.substring(start));
	}

	/**
	 * Draws a page of the open book on the bitmap: its lines in the foreground colour on the background colour.
	 * @param pageNo from 1
	 * @return 0, or -1 when the open book has no such page
	 */
	public synchronized int drawPage(int pageNo, Bitmap bitmap) {
		bitmap.eraseColor(backgroundColor);
		if (chapters == null || pageNo < 1 || pageNo > pages.size()) {
			return -1;
		}
		int fontPx = fontPx();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(foregroundColor);
		paint.setTextSize(fontPx);
		Canvas canvas = new Canvas(bitmap);
		List<String> lines = pages.get(pageNo - 1);
		for (int i = 0; i < lines.size(); i++) {
			canvas.drawText(lines.get(i), marginLeft, marginTop + i * (fontPx + lineSpace) + fontPx, paint);
		}
		return 0;
	}

	private static class Package {
		Map<String, String> metadata = new HashMap<String, String>();
		List<String> spine = new ArrayList<String>();
		String coverPath;
	}

	private static Package readPackage(ZipFile zip) throws Exception {
		ZipEntry containerEntry = zip.getEntry("META-INF/container.xml");
		if (containerEntry == null) {
			throw new IOException("no META-INF/container.xml");
		}
		Document container = parseXml(read(zip, containerEntry));
		NodeList rootfiles = container.getElementsByTagNameNS("*", "rootfile");
		if (rootfiles.getLength() == 0) {
			throw new IOException("no rootfile in container.xml");
		}
		String opfPath = ((Element) rootfiles.item(0)).getAttribute("full-path");
		ZipEntry opfEntry = zip.getEntry(opfPath);
		if (opfEntry == null) {
			throw new IOException("no " + opfPath);
		}
		String opfDir = opfPath.lastIndexOf('/') < 0 ? "" : opfPath.substring(0, opfPath.lastIndexOf('/') + 1);
		Document doc = parseXml(read(zip, opfEntry));

		Package opf = new Package();
		String coverId = null;
		NodeList metadata = doc.getElementsByTagNameNS("*", "metadata");
		if (metadata.getLength() > 0) {
			NodeList children = metadata.item(0).getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node node = children.item(i);
				if (node.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				Element element = (Element) node;
				String name = element.getLocalName();
				if ("meta".equals(name)) {
					if ("cover".equals(element.getAttribute("name"))) {
						coverId = element.getAttribute("content");
					}
				} else if (!opf.metadata.containsKey(name)) {
					String value = element.getTextContent().trim();
					if (value.length() > 0) {
						opf.metadata.put(name, value);
					}
				}
			}
		}

		Map<String, String> hrefs = new HashMap<String, String>();
		String coverHref = null;
		String coverNamedHref = null;
		NodeList items = doc.getElementsByTagNameNS("*", "item");
		for (int i = 0; i < items.getLength(); i++) {
			Element item = (Element) items.item(i);
			String id = item.getAttribute("id");
			String href = item.getAttribute("href");
			hrefs.put(id, href);
			if (id.equals(coverId) || item.getAttribute("properties").contains("cover-image")) {
				coverHref = href;
			} else if (coverNamedHref == null && item.getAttribute("media-type").startsWith("image/")
					&& (id + href).toLowerCase().contains("cover")) {
				coverNamedHref = href;
			}
		}
		if (coverHref == null) {
			coverHref = coverNamedHref;
		}
		if (coverHref != null) {
			opf.coverPath = resolve(opfDir, coverHref);
		}

		NodeList itemrefs = doc.getElementsByTagNameNS("*", "itemref");
		for (int i = 0; i < itemrefs.getLength(); i++) {
			String href = hrefs.get(((Element) itemrefs.item(i)).getAttribute("idref"));
			if (href != null) {
				opf.spine.add(resolve(opfDir, href));
			}
		}
		return opf;
	}

	private static Document parseXml(byte[] data) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (Exception e) {
			// this parser doesn't load external DTDs anyway
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(new ByteArrayInputStream(data));
	}

	/** the zip entry name of href (URL-encoded, relative to dir) */
	private static String resolve(String dir, String href) throws UnsupportedEncodingException {
		int hash = href.indexOf('#');
		if (hash >= 0) {
			href = href.substring(0, hash);
		}
		String path = dir + URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
		List<String> parts = new ArrayList<String>();
		for (String part : path.split("/")) {
			if (part.equals("..")) {
				if (!parts.isEmpty()) {
					parts.remove(parts.size() - 1);
				}
			} else if (part.length() > 0 && !part.equals(".")) {
				parts.add(part);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (sb.length() > 0) {
				sb.append('/');
			}
			sb.append(part);
		}
		return sb.toString();
	}

	/** the text of an XHTML chapter: one line per paragraph, block or line break */
	static String htmlToText(String html) {
		String s = html.replaceAll("(?is)<head[\\s>].*?</head>", "")
				.replaceAll("(?is)<(script|style)[\\s>].*?</\\1>", "")
				.replaceAll("\\s+", " ")
				.replaceAll("(?i)<br[^>]*>|</(p|div|h[1-6]|li|tr|blockquote|pre)>", "\n")
				.replaceAll("<[^>]*>", "");
		StringBuilder text = new StringBuilder();
		for (String line : unescape(s).split("\n")) {
			line = line.trim();
			if (line.length() > 0) {
				text.append(line).append('\n');
			}
		}
		return text.toString();
	}

	private static String unescape(String s) {
		Matcher m = ENTITY.matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String name = m.group(1);
			String value;
			if (name.startsWith("#x") || name.startsWith("#X")) {
				value = new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
			} else if (name.startsWith("#")) {
				value = new String(Character.toChars(Integer.parseInt(name.substring(1))));
			} else if (name.equals("amp")) {
				value = "&";
			} else if (name.equals("lt")) {
				value = "<";
			} else if (name.equals("gt")) {
				value = ">";
			} else if (name.equals("quot")) {
				value = "\"";
			} else if (name.equals("apos")) {
				value = "'";
			} else if (name.equals("nbsp")) {
				value = " ";
			} else {
				value = m.group();
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(value));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static byte[] read(ZipFile zip, ZipEntry entry) throws IOException {
		InputStream in = zip.getInputStream(entry);
		try {
			return IOUtils.toByteArray(in);
		} finally {
			in.close();
		}
	}

	private static void close(ZipFile zip) {
		if (zip != null) {
			try {
				zip.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
