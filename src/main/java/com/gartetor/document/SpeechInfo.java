/*
 * Holds one recognised sentence, made up of its number, a flag marking the last sentence, begin
 * and end values, and an ordered list of WordInfo entries. It moves through Android Parcel, and
 * the Parcel constructor reads the fields in the order writeToParcel writes them. The string
 * constants are short keys that this class never reads.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SpeechInfo implements Parcelable{

	public static final String IS_LAST_SENTENCE = "ls";
	public static final String NUMBER_OF_SENTENCE = "sn";
	public static final String BEGIN = "bg";
	public static final String END = "end";
	public static final String WORDS = "ws";
	public static final String SCORE = "sc";
	public static final String CHINESE_WORD = "cw";
	public static final String WORD = "w";

	private int numberOfSententce;
	private boolean isLastSententce;
	private int begin;
	private int end;
	/**
	 * Initialised here so the list exists before the Parcel constructor fills it and is never
	 * null.
	 */
	private List<WordInfo> words = new ArrayList<WordInfo>();
	
	
	public int getNumberOfSententce() {
		return numberOfSententce;
	}


	public void setNumberOfSententce(int numberOfSententce) {
		this.numberOfSententce = numberOfSententce;
	}


	public boolean isLastSententce() {
		return isLastSententce;
	}


	public void setLastSententce(boolean isLastSententce) {
		this.isLastSententce = isLastSententce;
	}


	public int getBegin() {
		return begin;
	}


	public void setBegin(int begin) {
		this.begin = begin;
	}


	public int getEnd() {
		return end;
	}


	public void setEnd(int end) {
		this.end = end;
	}


	/**
	 * Returns the live list, not a copy, so callers that change it change this object.
	 */
	public List<WordInfo> getWords() {
		return words;
	}


	public void addWords(WordInfo word) {
		this.words.add(word);
	}


	public SpeechInfo() {
		super();
	}


	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(numberOfSententce);
		// The flag travels as a one-element boolean array, and the reader must pass an array of
		// exactly that length, as the Parcel constructor does.
		dest.writeBooleanArray(new boolean[]{isLastSententce});
		dest.writeInt(begin);
		dest.writeInt(end);
		// Each element is written with its type, so WordInfo must be a type that Parcel can write.
		dest.writeList(words);
	}


	public SpeechInfo(Parcel source) {
		numberOfSententce = source.readInt();
		boolean[] val = new boolean[1];
		source.readBooleanArray(val);
		isLastSententce = val[0];
		begin = source.readInt();
		end = source.readInt();
		// readList appends into the existing list, which here is empty, so the order of the words
		// is preserved.
		source.readList(words, WordInfo.class.getClassLoader());
		
	}


	public static final Parcelable.Creator<SpeechInfo> CREATOR = new Parcelable.Creator<SpeechInfo>() {

		@Override
		public SpeechInfo[] newArray(int size) {
			return new SpeechInfo[size];
		}

		@Override
		public SpeechInfo createFromParcel(Parcel source) {
			return new SpeechInfo(source);
		}
	};
}
