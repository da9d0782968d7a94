package com.galritra;

import static com.galritra.support.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import com.galritra.db.DBHelper;
import com.galritra.db.NotifyTable;
import com.galritra.entity.NotifiyVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The system notifications keep showing when a notice came after they were viewed (its time is then kept in seconds). */
@RunWith(AppTestRunner.class)
public class NotificationTimeTest {

	@Test
	public void aViewedNoticeShowsTheTimeItCame() {
		signIn("alice", "alice123");
		SQLiteDatabase db = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.delete("NotifyTable", null, null);
		long came = System.currentTimeMillis();
		NotifiyVo notice = new NotifiyVo(); // as the chat service stores it: milliseconds
		notice.setType(101);
		notice.setContent("{\"title\":\"Delivery times\",\"replay\":\"\",\"status\":2}");
		notice.setUserId("");
		notice.setTime(came);
		notice.setmLoginId("501001");
		new NotifyTable(db).insert(notice);
		String expected = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(came));

		for (int viewing = 1; viewing <= 2; viewing++) {
			NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
			ListView list = (ListView) screen.findViewById(R.id.notify_list);
			TextView time = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.time);
			assertEquals("viewing " + viewing, expected, time.getText().toString());
		}
	}
}
