/*
 * Checks that Sound turns a millisecond duration into mm:ss and that convertToListItem copies
 * every template field, including a local path set after Gson parsing, into a list item that is
 * not playing.
 */
package com.dorritia.www.yuntongzhi.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.Gson;

import org.junit.Test;

public class SoundTest {

	@Test
	public void durationStringIsMinutesAndSecondsOfMs() {
		// 125999 ms is cut to 125 whole seconds, which is 2 min 5 s, so "02:05"; the leftover 999
		// ms are dropped.
		Sound sound = new Sound(1, Sound.STYPE_SOUND, "t", "c", "", "", "", 125999, 2);
		assertEquals("02:05", sound.getDurationString());
	}

	@Test
	public void convertToListItemKeepsTheTemplateParsedFromJson() {
		String json = "{\"id\":7,\"stype\":2,\"title\":\"通知\",\"content\":\"http://h/a.amr\","
				+ "\"add_time\":\"2017-05-01 12:00:00\",\"admin_name\":\"adm\",\"is_pass\":1,\"total_num\":35000}";
		Sound sound = new Gson().fromJson(json, Sound.class);
		// The local path is not part of the JSON, so it is set by hand before the conversion.
		sound.setLocalPath("/sdcard/a.amr");

		ListItemSound item = Sound.convertToListItem(sound);

		assertEquals(7, item.getId());
		assertEquals(Sound.STYPE_SOUND, item.getStype());
		assertEquals("通知", item.getTitle());
		assertEquals("http://h/a.amr", item.getContent());
		assertEquals("2017-05-01 12:00:00", item.getAdd_time());
		assertEquals("adm", item.getAdmin_name());
		assertEquals(1, item.isPass());
		// The JSON field total_num becomes the item's duration.
		assertEquals(35000, item.getDuration());
		assertEquals("/sdcard/a.amr", item.getLocalPath());
		assertFalse(item.isPlaying());
	}
}
