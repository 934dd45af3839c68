// Stand-in for the summerxia selector's LocationSelectorDialogBuilder: show() opens an AlertDialog with two Spinners,
// a province and then one of its cities, from the small table below; OK hands the OnSaveLocationLister the location
// text (province and city names, the city alone where they are the same) and the province and city ids.
package com.summerxia.dateselector.widget;

import java.util.ArrayList;
import java.util.List;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

public class LocationSelectorDialogBuilder {

	public interface OnSaveLocationLister {
		void onSaveLocation(String location, String provinceId, String cityId);
	}

	/** Each row: province id, province name, then pairs of city id and city name. */
	private static final String[][] PROVINCES = {
			{ "110000", "北京市", "110100", "北京市" },
			{ "310000", "上海市", "310100", "上海市" },
			{ "440000", "广东省", "440100", "广州市", "440300", "深圳市", "440600", "佛山市" },
			{ "330000", "浙江省", "330100", "杭州市", "330200", "宁波市" },
			{ "320000", "江苏省", "320100", "南京市", "320500", "苏州市" },
			{ "370000", "山东省", "370100", "济南市", "370200", "青岛市" },
			{ "510000", "四川省", "510100", "成都市", "510700", "绵阳市" } };

	private final Context context;
	private OnSaveLocationLister listener;

	private LocationSelectorDialogBuilder(Context context) {
		this.context = context;
	}

	public static LocationSelectorDialogBuilder getInstance_2(Context context) {
		return new LocationSelectorDialogBuilder(context);
	}

	public void setOnSaveLocationLister(OnSaveLocationLister listener) {
		this.listener = listener;
	}

	public void show() {
		final Spinner province = new Spinner(context, Spinner.MODE_DROPDOWN);
		final Spinner city = new Spinner(context, Spinner.MODE_DROPDOWN);
		List<String> names = new ArrayList<String>();
		for (String[] row : PROVINCES) {
			names.add(row[1]);
		}
		province.setAdapter(adapter(names));
		city.setAdapter(adapter(cities(0)));
		province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			private int shown = 0;

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position != shown) {
					shown = position;
					city.setAdapter(adapter(cities(position)));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, 0);
		layout.addView(province);
		layout.addView(city);
		new AlertDialog.Builder(context)
				.setTitle("选择城市")
				.setView(layout)
				.setPositiveButton("确定", (dialog, which) -> {
					String[] row = PROVINCES[province.getSelectedItemPosition()];
					int index = 2 + 2 * Math.max(city.getSelectedItemPosition(), 0);
					String location = row[1].equals(row[index + 1]) ? row[index + 1] : row[1] + row[index + 1];
					if (listener != null) {
						listener.onSaveLocation(location, row[0], row[index]);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	private static List<String> cities(int provinceIndex) {
		String[] row = PROVINCES[provinceIndex];
		List<String> names = new ArrayList<String>();
		for (int i = 3; i < row.length; i += 2) {
			names.add(row[i]);
		}
		return names;
	}

	private ArrayAdapter<String> adapter(List<String> names) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}
}
