// A small replacement of the JChat UI kit's TimeFormat (io.jchat), which cannot be had here:
// a message time as text, "HH:mm" for today and "MM-dd HH:mm" otherwise.
package io.jchat.android.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;

public class TimeFormat {
	private final long time;

	public TimeFormat(Context context, long time) {
		this.time = time;
	}

	public String getDetailTime() {
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
		boolean today = day.format(new Date(time)).equals(day.format(new Date()));
		return new SimpleDateFormat(today ? "HH:mm" : "MM-dd HH:mm", Locale.US).format(new Date(time));
	}
}
