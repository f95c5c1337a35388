package com.elnoren.document;

import java.util.HashMap;

/**
 * What the files of a pdg book folder give: the number of pages of each page type (1..9) and the
 * first and last text page.
 */
public class PdgInfo {
	public HashMap<Integer, Integer> pageInfo = new HashMap<Integer, Integer>();
	public int startPage;
	public int endPage;
}
