// Stand-in for xUtils 2's RequestParams: the body parameters of a request, text values and files. HttpUtils sends them
// as a url-encoded form, or as multipart/form-data as soon as a file is among them.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	public void addBodyParameter(String name, String value) {
		names.add(name);
		values.add(value);
	}

	public void addBodyParameter(String name, File file) {
		names.add(name);
		values.add(file);
	}

	public List<String> getNames() {
		return names;
	}

	/** Each value is a String (possibly null) or a File. */
	public List<Object> getValues() {
		return values;
	}

	public boolean hasFile() {
		for (Object value : values) {
			if (value instanceof File) {
				return true;
			}
		}
		return false;
	}
}
