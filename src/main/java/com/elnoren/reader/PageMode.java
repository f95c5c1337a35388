/*
 * Holder with no logic, made of six ints: a text id, four icon ids (normal, night, selected,
 * selected at night) and the readInfoState value the mode selects. Each one is 0 until it is set.
 */
package com.elnoren.reader;

/** One page-turning mode of the reader's settings: its text, icons and the read state it selects. */
public class PageMode {
	private int textId;
	private int iconId;
	private int nightIconId;
	private int selIconId;
	private int selNightIconId;
	private int readInfoState;

	public int getTextId() {
		return textId;
	}

	public void setTextId(int textId) {
		this.textId = textId;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public int getNightIconId() {
		return nightIconId;
	}

	public void setNightIconId(int nightIconId) {
		this.nightIconId = nightIconId;
	}

	public int getSelIconId() {
		return selIconId;
	}

	public void setSelIconId(int selIconId) {
		this.selIconId = selIconId;
	}

	public int getSelNightIconId() {
		return selNightIconId;
	}

	public void setSelNightIconId(int selNightIconId) {
		this.selNightIconId = selNightIconId;
	}

	public int getReadInfoState() {
		return readInfoState;
	}

	public void setReadInfoState(int readInfoState) {
		this.readInfoState = readInfoState;
	}
}
