/*
 * Sorts in place, calling the named public no-argument method on both elements through reflection
 * at every comparison. A descending sort negates the ascending result, so nulls come last there.
 */
package com.garnetia.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 按指定的 get 方法的返回值给列表排序（原地、稳定），值须是 Comparable，null 排在最前
 */
public class SortList<T> {

	public enum Type {
		asc, desc
	}

	public void Sort(List<T> list, final String method, final Type type) {
		Collections.sort(list, new Comparator<T>() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public int compare(T a, T b) {
				try {
					// getMethod finds public methods only, so a private or parameterized getter
					// fails here.
					Comparable va = (Comparable) a.getClass().getMethod(method).invoke(a);
					Comparable vb = (Comparable) b.getClass().getMethod(method).invoke(b);
					int r = va == null ? (vb == null ? 0 : -1) : (vb == null ? 1 : va.compareTo(vb));
					return type == Type.desc ? -r : r;
				} catch (Exception e) {
					// Any reflection failure, or a value that is not Comparable, ends the sort
					// with this exception naming the method.
					throw new IllegalArgumentException(method, e);
				}
			}
		});
	}
}
