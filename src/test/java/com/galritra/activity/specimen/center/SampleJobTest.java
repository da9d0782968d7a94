package com.galritra.activity.specimen.center;

import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.visibleTexts;
import static com.galritra.support.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.galritra.AppTestRunner;
import com.galritra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** J19: the sample centre lists the samples, and a sample opens with its details and the way to apply. */
@RunWith(AppTestRunner.class)
public class SampleJobTest {

	private static void waitForText(final View view, final String text) {
		waitFor("the text " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return visibleTexts(view).contains(text);
			}
		});
	}

	@Test
	public void sampleCentreListsAndOpensASampleToApplyFor() {
		signIn("alice", "alice123");
		SpecimenCenterListActivity centre = Robolectric.buildActivity(SpecimenCenterListActivity.class).setup().get();
		View root = centre.getWindow().getDecorView();
		waitForText(root, "Desk lamp sample");

		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) centre.findViewById(R.id.activity_sample_listview)).getRefreshableView();
		// the screen counts the first sample at position 1, below the list's refresh header
		list.performItemClick(list.getChildAt(0), 1, 0);
		Intent detail = nextStarted(centre);
		assertEquals(SpecimenDetailActivity.class.getName(), detail.getComponent().getClassName());
		SpecimenDetailActivity sample = open(detail);
		waitForText(sample.getWindow().getDecorView(), "One desk lamp for testing");
		sample.findViewById(R.id.activity_sample_detail_text_8).performClick();
		assertEquals(SpecimenInputInfoActivity.class.getName(), nextStarted(sample).getComponent().getClassName());
	}
}
