/*
 * Orders SortModel contacts for the letter-indexed list. A "#" group comes after every letter
 * group, letter groups follow string order, and contacts with the same letter follow their pinyin,
 * ignoring case.
 */
package com.dorritia.www.yuntongzhi.custom.phonelist;

import java.util.Comparator;

/** Orders contacts by sort letter with "#" last, then by pinyin. */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		String l1 = o1.getSortLetters();
		String l2 = o2.getSortLetters();
		if (!l1.equals(l2)) {
			if (l1.equals("#")) {
				return 1;
			} else if (l2.equals("#")) {
				return -1;
			}
			return l1.compareTo(l2);
		}
		return o1.getPinyin().compareToIgnoreCase(o2.getPinyin());
	}
}
