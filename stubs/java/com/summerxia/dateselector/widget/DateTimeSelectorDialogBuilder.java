// Stand-in for the summerxia date selector's DateTimeSelectorDialogBuilder: show() opens an AlertDialog holding a
// DatePicker; OK hands the chosen date to the OnSaveListener as "yyyy-MM-dd".
package com.summerxia.dateselector.widget;

import java.util.Locale;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.DatePicker;

public class DateTimeSelectorDialogBuilder {

	public interface OnSaveListener {
		void onSaveSelectedDate(String selectedDate);
	}

	private final Context context;
	private OnSaveListener listener;

	private DateTimeSelectorDialogBuilder(Context context) {
		this.context = context;
	}

	public static DateTimeSelectorDialogBuilder getInstance_2(Context context) {
		return new DateTimeSelectorDialogBuilder(context);
	}

	public void setOnSaveListener(OnSaveListener listener) {
		this.listener = listener;
	}

	public void show() {
		final DatePicker picker = new DatePicker(context);
		new AlertDialog.Builder(context)
				.setTitle("选择日期")
				.setView(picker)
				.setPositiveButton("确定", (dialog, which) -> {
					if (listener != null) {
						listener.onSaveSelectedDate(String.format(Locale.CHINA, "%04d-%02d-%02d",
								picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
