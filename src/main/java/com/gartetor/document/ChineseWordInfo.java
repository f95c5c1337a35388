package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pairs a word with an integer score and passes it between components as a Parcelable.
 */
public class ChineseWordInfo implements Parcelable {
	
	private int score;
	private String word;
	
	
	
	/**
	 * Reads the int score first, then the word, matching writeToParcel. Swapping either side
	 * breaks unparceling.
	 */
	public ChineseWordInfo(Parcel source) {
		this.score = source.readInt();
		this.word = source.readString();
	}
	
	/**
	 * 构造
	 */
	public ChineseWordInfo() {
		super();
	}
	


	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(score);
		dest.writeString(word);
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<ChineseWordInfo> CREATOR = new Parcelable.Creator<ChineseWordInfo>() {

		@Override
		public ChineseWordInfo[] newArray(int size) {
			return new ChineseWordInfo[size];
		}

		@Override
		public ChineseWordInfo createFromParcel(Parcel source) {
			return new ChineseWordInfo(source);
		}
	};



	/**
	 * @return the score
	 */
	public int getScore() {
		return score;
	}

	/**
	 * @param score the score to set
	 */
	public void setScore(int score) {
		this.score = score;
	}

	/**
	 * @return the word
	 */
	public String getWord() {
		return word;
	}

	/**
	 * @param word the word to set
	 */
	public void setWord(String word) {
		this.word = word;
	}
	
	

}
