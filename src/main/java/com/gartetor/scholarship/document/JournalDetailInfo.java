/*
 * Holds an article's bibliographic details as a Parcelable and turns its page text into a list of
 * page numbers. writeToParcel and the Parcel constructor move the nine strings in the same order.
 * getPageNums reads only the page field, splits it into comma-separated pieces and hyphenated
 * ranges, and logs its result before returning it.
 */
package com.gartetor.scholarship.document;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

public class JournalDetailInfo implements Parcelable {

	private String kname;
	private String author;
	private String publishDate; /* 出版发行日期 */
	private String qihao; /* 期号 */
	private String authorUnit; /* 作者单位 */
	private String from; /* 来源 */
	private String keyWord; /* 关键字 */
	private String page;// 页码

	private String ssnum;

	public JournalDetailInfo(Parcel source) {
		this.kname = source.readString();
		this.author = source.readString();
		this.publishDate = source.readString();
		this.qihao = source.readString();
		this.authorUnit = source.readString();
		this.from = source.readString();
		this.keyWord = source.readString();
		this.page = source.readString();
		this.ssnum = source.readString();
	}

	public JournalDetailInfo() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(kname);
		dest.writeString(author);
		dest.writeString(publishDate);
		dest.writeString(qihao);
		dest.writeString(authorUnit);
		dest.writeString(from);
		dest.writeString(keyWord);
		dest.writeString(page);
		dest.writeString(ssnum);
	}

	public static final Parcelable.Creator<JournalDetailInfo> CREATOR = new Parcelable.Creator<JournalDetailInfo>() {

		@Override
		public JournalDetailInfo[] newArray(int size) {
			return new JournalDetailInfo[size];
		}

		@Override
		public JournalDetailInfo createFromParcel(Parcel source) {
			return new JournalDetailInfo(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public String getKname() {
		return kname;
	}

	public void setKname(String kname) {
		this.kname = kname;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getQihao() {
		return qihao;
	}

	public void setQihao(String qihao) {
		this.qihao = qihao;
	}

	public String getAuthorUnit() {
		return authorUnit;
	}

	public void setAuthorUnit(String authorUnit) {
		this.authorUnit = authorUnit;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getSsnum() {
		return ssnum;
	}

	public void setSsnum(String ssnum) {
		this.ssnum = ssnum;
	}

	/**
	 * page must be non-null and made of bare integers with no spaces; an empty string or any other
	 * text throws NumberFormatException. Lone numbers are collected in input order. Once any a-b
	 * range appears, the result becomes every integer from the lowest range start to the highest
	 * range end, widened only by the last lone number. For "3,10-12,5" this yields 5 through 12;
	 * for "9,4" it yields [4, 9].
	 */
	public ArrayList<Integer> getPageNums() {
		ArrayList<Integer> pageNums = new ArrayList<Integer>();
		String[] rangs;
		// A full-width comma takes priority, so text that mixes both comma kinds is split only on
		// the full-width one.
		if (page.contains("，")) {
			rangs = page.split("，");
		} else {
			rangs = page.split(",");
		}
		boolean isOneNum = true;
		// From here on, page is this local int, which shadows the field. It ends up holding the
		// last lone number parsed, or 0 if there was none, and the check that follows the loop
		// relies on that 0.
		int num = 0, spi = 0, epi = 0, page = 0;
		for (String rang : rangs) {
			String[] pages = rang.split("-");
			if (pages.length == 1) {
				page = Integer.parseInt(pages[0]);
				pageNums.add(page);
				num = num + 1;
				continue;
			} else {
				if (pages.length > 1) {
					isOneNum = false;
				} else {
					continue;
				}
			}
			String sp = pages[0];
			String ep = pages[1];
			int s = Integer.parseInt(sp);
			int e = Integer.parseInt(ep);
			if (s > e) {
				int temp = s;
				s = e;
				e = temp;
			}
			// epi is still 0 before the first range, which forces spi to take that range's start;
			// after that, spi only moves down.
			if (epi == 0 || s < spi) {
				spi = s;
			}
			if (e > epi) {
				epi = e;
			}
		}
		if (!isOneNum) {
			if (page > 0) {
				if (page < spi) {
					spi = page;
				}
				if (page > epi) {
					epi = page;
				}
			}
			pageNums.clear();
			for (int i = spi; i <= epi; i++) {
				pageNums.add(i);
			}
		} else if (num == 2) {
			if (pageNums.get(0) > pageNums.get(1)) {
				int max = pageNums.get(0);
				pageNums.set(0, pageNums.get(1));
				pageNums.set(1, max);
			}
		}
		Log.i("Jour","pageNums =  "+pageNums);
		return pageNums;
	}
}
