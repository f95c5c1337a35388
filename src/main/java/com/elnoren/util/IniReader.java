package com.elnoren.util;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Reads an ini file ("[section]" lines and "key=value" lines; ";" or "#" starts a comment line),
 * such as the bookinfo.dat of a pdg book folder. The file is read as UTF-8, or as GBK when it is
 * not valid UTF-8 (pdg tools write GBK).
 */
public class IniReader {
	private final Map<String, Map<String, String>> sections = new HashMap<String, Map<String, String>>();

	public IniReader(String filename) throws IOException {
		String content = decode(FileUtils.readFileToByteArray(new File(filename)));
		Map<String, String> current = null;
		for (String line : content.split("\r\n|\r|\n")) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith(";") || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[") && line.endsWith("]")) {
				String name = line.substring(1, line.length() - 1).trim();
				current = sections.get(name);
				if (current == null) {
					current = new HashMap<String, String>();
					sections.put(name, current);
				}
			} else if (current != null) {
				int index = line.indexOf('=');
				if (index > 0) {
					current.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
				}
			}
		}
	}

	/** @return the value of key in section, or null when there is none */
	public String getValue(String section, String key) {
		Map<String, String> values = sections.get(section);
		return values == null ? null : values.get(key);
	}

	static String decode(byte[] data) {
		String text;
		try {
			text = Charset.forName("UTF-8").newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(data)).toString();
		} catch (CharacterCodingException e) {
			text = new String(data, Charset.forName("GBK"));
		}
		if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
			text = text.substring(1);
		}
		return text;
	}
}
