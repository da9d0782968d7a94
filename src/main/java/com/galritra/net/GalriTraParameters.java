package com.galritra.net;

import java.util.ArrayList;
import java.util.List;

/**
 * The form fields of one GalriTraInfo request, in the order they were added. A key may be added
 * more than once; each value is sent.
 */
public class GalriTraParameters {

	private List<String> mKeys = new ArrayList<String>();
	private List<String> mValues = new ArrayList<String>();

	public GalriTraParameters() {
	}

	public void add(String key, String value) {
		if (key == null) {
			return;
		}
		mKeys.add(key);
		mValues.add(value);
	}

	public int size() {
		return mKeys.size();
	}

	public String getKey(int location) {
		return mKeys.get(location);
	}

	public String getValue(int location) {
		return mValues.get(location);
	}
}
