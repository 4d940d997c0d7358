/*
 * Checks contact sorting. contact builds a SortModel the same way the contact picker does: pinyin
 * from the name, then an upper-case first letter, or "#". PinyinComparator orders the models by
 * letter, with "#" after Z, and SortAdapter finds the first row of each letter.
 */
package com.dorritia.www.yuntongzhi.custom.phonelist;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhonelistTest {

	/** Builds a contact the way AddPhoneActivity does: pinyin, then sort letter from it. */
	private static SortModel contact(String name) {
		SortModel sm = new SortModel();
		sm.setName(name);
		String pinyin = CharacterParser.getInstance().getSelling(name);
		sm.setPinyin(pinyin);
		// A name with no pinyin gets "#".
		if ("".equals(pinyin)) {
			sm.setSortLetters("#");
		} else {
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// A first character outside A-Z, such as "1" from "123", also gets "#".
			sm.setSortLetters(sortString.matches("[A-Z]") ? sortString : "#");
		}
		return sm;
	}

	private static List<SortModel> sorted(String... names) {
		List<SortModel> list = new ArrayList<SortModel>();
		for (String name : names) {
			list.add(contact(name));
		}
		Collections.sort(list, new PinyinComparator());
		return list;
	}

	@Test
	public void sortsChineseAndLatinByLetterWithHashLast() {
		assertEquals("zhangsan", CharacterParser.getInstance().getSelling("张三"));
		List<SortModel> list = sorted("123", "张三", "李四", "Alice", "刘备");
		String order = "";
		for (SortModel sm : list) {
			order += sm.getSortLetters() + sm.getName() + " ";
		}
		// Groups run A to Z with "#" last.
		assertEquals("AAlice L李四 L刘备 Z张三 #123 ", order);
	}

	@Test
	public void positionForSectionIsFirstRowOfLetterOrMinusOne() {
		SortAdapter adapter = new SortAdapter(null, sorted("张三", "李四", "Alice", "刘备", "123"));
		// The sorted rows are Alice 0, 李四 1, 刘备 2, 张三 3, 123 4, so L starts at 1, # at 4, and B,
		// with no rows, gives -1.
		assertEquals(1, adapter.getPositionForSection('L'));
		assertEquals(4, adapter.getPositionForSection('#'));
		assertEquals(-1, adapter.getPositionForSection('B'));
	}
}
