package com.garnetia.util;

import static org.junit.Assert.assertEquals;

import com.garnetia.mode.ui.CRecommendFriendBean;
import com.garnetia.resource.controller.Controller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SortListTest {
	/** Contacts sort by their upper-cased pinyin, as the friend list builds it. */
	@Test
	public void contactsSortByPinyinAscending() {
		List<CRecommendFriendBean> list = new ArrayList<CRecommendFriendBean>();
		for (String name : new String[] { "张三", "李四", "王五" }) {
			CRecommendFriendBean b = new CRecommendFriendBean();
			b.setS_Name(name);
			b.setS_PY(PinyingUtil.stringToPinyin(name).toUpperCase());
			list.add(b);
		}
		PinyingUtil.onDestroy();
		new SortList<CRecommendFriendBean>().Sort(list, "getS_PY", SortList.Type.asc);
		assertEquals("LISI", list.get(0).getS_PY());
		assertEquals("王五", list.get(1).getS_Name());
		assertEquals("张三", list.get(2).getS_Name());
	}

	/** Tasks run highest priority first; equal priorities keep their queue order. */
	@Test
	public void tasksSortByPriorityDescendingAndStable() {
		List<Controller> tasks = new ArrayList<Controller>();
		for (int p : new int[] { 5, 10, 1, 5 }) {
			tasks.add(task(p));
		}
		List<Controller> fives = Arrays.asList(tasks.get(0), tasks.get(3));
		new SortList<Controller>().Sort(tasks, "getPriority", SortList.Type.desc);
		assertEquals(10, tasks.get(0).getPriority());
		assertEquals(fives, tasks.subList(1, 3));
		assertEquals(1, tasks.get(3).getPriority());
	}

	private static Controller task(int priority) {
		Controller c = new Controller() {
			protected void finish() {
			}

			public void workNow() {
			}

			public void run() {
			}
		};
		c.setPriority(priority);
		return c;
	}
}
