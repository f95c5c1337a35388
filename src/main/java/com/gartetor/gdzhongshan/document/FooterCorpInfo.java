package com.gartetor.gdzhongshan.document;

import com.gartetor.document.NamedInfo;

/**
 * 附近单位的一类（单位类型 id 与名称），作为地图上分组的键
 */
public class FooterCorpInfo extends NamedInfo {

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof FooterCorpInfo)) {
			return false;
		}
		FooterCorpInfo other = (FooterCorpInfo) o;
		return id == other.id && (name == null ? other.name == null : name.equals(other.name));
	}

	@Override
	public int hashCode() {
		return 31 * id + (name == null ? 0 : name.hashCode());
	}
}
