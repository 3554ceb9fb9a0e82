package net.ixletor.Entity;

import java.util.Comparator;

// Orders records newest first by their create time.
public class Compare implements Comparator<Record> {
	@Override
	public int compare(Record lhs, Record rhs) {
		return Long.compare(rhs.getDay(), lhs.getDay());
	}
}
