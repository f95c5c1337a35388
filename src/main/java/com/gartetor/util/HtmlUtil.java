/*
 * Turns HTML into plain text through a fixed order of regex passes: drop script and style blocks,
 * turn line-ending tags into newlines, strip the remaining tags, then decode named and numeric
 * entities.
 */
package com.gartetor.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlUtil {
	private static final Pattern SCRIPT = Pattern.compile("<script[^>]*?>[\\s\\S]*?</script>", Pattern.CASE_INSENSITIVE);
	private static final Pattern STYLE = Pattern.compile("<style[^>]*?>[\\s\\S]*?</style>", Pattern.CASE_INSENSITIVE);
	private static final Pattern BREAK = Pattern.compile("<(br|/p|/div|/li|/h[1-6])[^>]*>", Pattern.CASE_INSENSITIVE);
	private static final Pattern TAG = Pattern.compile("<[^>]+>");
	private static final Pattern NUM_ENTITY = Pattern.compile("&#(x?)([0-9a-fA-F]+);");

	/** 去掉html标签和脚本，还原常见实体，得到纯文本 */
	public static String html2Text(String html) {
		if (html == null) {
			return "";
		}
		// Script and style bodies are removed first, while their tags still mark them, or their
		// contents would survive as text.
		String text = SCRIPT.matcher(html).replaceAll("");
		text = STYLE.matcher(text).replaceAll("");
		text = BREAK.matcher(text).replaceAll("\n");
		text = TAG.matcher(text).replaceAll("");
		text = text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&apos;", "'").replace("&#39;", "'");
		Matcher m = NUM_ENTITY.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String rep;
			try {
				int code = Integer.parseInt(m.group(2), m.group(1).length() > 0 ? 16 : 10);
				rep = new String(Character.toChars(code));
			} catch (Exception e) {
				// A number that is not a valid code point leaves the entity text unchanged.
				rep = m.group();
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(rep));
		}
		m.appendTail(sb);
		// &amp; is decoded last, so an escaped sequence such as &amp;lt; becomes &lt; and not <.
		return sb.toString().replace("&amp;", "&");
	}
}
