package com.elnoren.util;

/**
 * Helpers for OpdsXmlHandler: resolving relative hrefs against the feed being read (IReader.path)
 * and telling the kinds of entry links apart.
 */
public class OpdsUtil {

	/** scheme://host[:port] of the feed being read */
	public static String getRootPath() {
		String path = IReader.path == null ? "" : IReader.path;
		int start = path.indexOf("://");
		start = start < 0 ? 0 : start + 3;
		int end = path.indexOf('/', start);
		return end < 0 ? stripQuery(path) : path.substring(0, end);
	}

	/** the feed's folder (no trailing '/'), to which relative hrefs are appended */
	public static String getprepath() {
		String path = stripQuery(IReader.path == null ? "" : IReader.path);
		String root = getRootPath();
		int index = path.lastIndexOf('/');
		if (index < root.length()) {
			return root;
		}
		return path.substring(0, index);
	}

	private static String stripQuery(String path) {
		int index = path.indexOf('?');
		return index < 0 ? path : path.substring(0, index);
	}

	private static String rel(Link link) {
		return link.linkrel == null ? "" : link.linkrel.trim();
	}

	private static String type(Link link) {
		return link.linktype == null ? "" : link.linktype.trim().toLowerCase();
	}

	public static boolean isRelateLink(Link link) {
		return rel(link).equals("related");
	}

	public static boolean iscoverlink(Link link) {
		String rel = rel(link);
		return rel.startsWith("http://opds-spec.org/image") || rel.startsWith("http://opds-spec.org/cover")
				|| rel.equals("x-stanza-cover-image") || rel.equals("x-stanza-cover-image-thumbnail");
	}

	public static boolean isepubBookLink(Link link) {
		return type(link).contains("application/epub+zip");
	}

	public static boolean ispdfBookLink(Link link) {
		return type(link).contains("application/pdf");
	}

	public static boolean isTxtBookLink(Link link) {
		return type(link).contains("text/plain");
	}

	/** a link to another catalogue feed (a sub-folder) */
	public static boolean iscatlaglink(Link link) {
		return type(link).contains("application/atom+xml");
	}

	/** a link to a web page (the library's registration page) */
	public static boolean isRegistlink(Link link) {
		return type(link).contains("text/html");
	}
}
