/*
 * Keeps insertion-ordered pairs of int keys and values in a linked list. Duplicate keys are
 * allowed, and every lookup is a linear scan in which the first match wins.
 */
package obbetra.filexpert.util;

import android.util.Pair;

import java.util.LinkedList;

public class ValuePairLinkedList<E> extends LinkedList<Pair<Integer, E>> {

	private static final long serialVersionUID = -3076396708374635831L;

	public boolean append(int key, E value) {
		final Pair<Integer, E> valuePair = new Pair<Integer, E>(key, value);
		return this.add(valuePair);
	}

	/**
	 * Returns null both for a missing key and for a stored null value.
	 */
	public E getByKey(int key) {
		for (Pair<Integer, E> valuePair : this) {
			// The boxed key is unboxed, so keys are compared by number, not by reference.
			if (valuePair.first == key) {
				return valuePair.second;
			}
		}

		return null;
	}

	/**
	 * An index outside 0 to size minus 1 gives null rather than an exception.
	 */
	public E getByIndex(int index) {
		if (index >= 0 && this.size() > index) {
			return this.get(index).second;
		}

		return null;
	}

	/**
	 * Scans twice: once to find the pair and again in indexOf, which compares pairs by content; an
	 * earlier equal pair would have the same key and would already have matched, so the first
	 * match's index is returned.
	 */
	public int indexOfKey(int key) {
		for (Pair<Integer, E> valuePair : this) {
			if (valuePair.first == key) {
				return this.indexOf(valuePair);
			}
		}

		return -1;
	}

	public boolean containsValue(E value) {
		for (Pair<Integer, E> valuePair : this) {
			if (value == null ? valuePair.second == null : value.equals(valuePair.second)) {
				return true;
			}
		}

		return false;
	}

	public int indexOfValue(E value) {
		for (Pair<Integer, E> valuePair : this) {
			if (value == null ? valuePair.second == null : value.equals(valuePair.second)) {
				return this.indexOf(valuePair);
			}
		}

		return -1;
	}
}
