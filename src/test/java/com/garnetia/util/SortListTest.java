package com.garnetia.util;

import static org.junit.Assert.assertEquals;

import com.garnetia.resource.controller.Controller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SortListTest {
	/** ResTaskManager runs its tasks highest priority first; equal priorities keep their queue order (no job's test sees the order). */
	@Test
	public void tasksSortByPriorityDescendingAndStable() {
		List<Controller> tasks = new ArrayList<Controller>();
		for (int p : new int[] { 5, 10, 1, 5 })
			tasks.add(task(p));
		List<Controller> order = Arrays.asList(tasks.get(1), tasks.get(0), tasks.get(3), tasks.get(2));
		new SortList<Controller>().Sort(tasks, "getPriority", SortList.Type.desc);
		assertEquals(order, tasks);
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
