/*
 * Drives supplier certification and company-photo saving under Robolectric. child clicks a form
 * button, opens the intent that click started, and runs a Step on the new screen. It then waits
 * for that screen to finish and hands its result code and intent back to the form; inDialog and
 * save fill and confirm the form's text dialogs. The main test goes from the sample centre through
 * tag, name, region, address, phone, certificate, photo and category. It submits, then checks the
 * shown status, the stored login and the company info held in memory. Other tests check which of
 * two chosen categories is kept, and that failed photo saves keep the screen open.
 */
package com.galritra.activity.cominfo;

import static com.galritra.support.AppTestSupport.backend;
import static com.galritra.support.AppTestSupport.follow;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.pickInGallery;
import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.waitFor;
import static com.galritra.support.AppTestSupport.waitForText;
import static com.galritra.support.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galritra.AppTestRunner;
import com.galritra.R;
import com.galritra.activity.CompanyImagesActivity;
import com.galritra.activity.specimen.center.SpecimenCenterListActivity;
import com.galritra.entity.Category;
import com.galritra.entity.NewComInfo;
import com.galritra.global.GalriTraCommon;
import com.galritra.view.MultiStateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** A user who is not certified fills in the certification from the sample centre and hands it in for review. */
@RunWith(AppTestRunner.class)
public class CertificationJobTest {

	/** Opens the screen the form started for a result, lets the step run, and hands its result back to the form. */
	private interface Step {
		/**
		 * Each step shown ends by clicking a button that closes the screen, since child waits for
		 * isFinishing before reading the result.
		 */
		void on(Activity screen) throws Exception;
	}

	/**
	 * The started intent is taken right after the click, so it is the one this button launched.
	 * The result is handed over only once the screen is finishing, so the form gets its final
	 * result. The result intent is returned for callers to read extras, as the photo step reads
	 * image.
	 */
	private static Intent child(Activity form, int button, Step step) throws Exception {
		form.findViewById(button).performClick();
		Intent started = nextStarted(form);
		Activity screen = open(started);
		step.on(screen);
		waitFor("the step saved", screen::isFinishing);
		// Robolectric does not run the started screen on its own; the form's onActivityResult is
		// fed manually with the original intent and the child's result.
		shadowOf(form).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return shadowOf(screen).getResultIntent();
	}

	private static Dialog inDialog(Activity form, int button, String... texts) {
		form.findViewById(button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The first text goes into com_dialog_edittext and a second into com_en_dialog_edittext,
		// so at most two texts fit; the phone dialog uses both, for code and number.
		int[] fields = { R.id.com_dialog_edittext, R.id.com_en_dialog_edittext };
		for (int i = 0; i < texts.length; i++) ((EditText) dialog.findViewById(fields[i])).setText(texts[i]);
		return dialog;
	}

	/** Taps Save, which a user can only while it is enabled, and waits for the field saved. */
	private static void save(final Dialog dialog) {
		assertTrue(dialog.findViewById(R.id.input_dialog_btn_right).isEnabled());
		dialog.findViewById(R.id.input_dialog_btn_right).performClick();
		// The dialog closing is taken as the sign that Save went through.
		waitFor("the field saved", () -> !dialog.isShowing());
	}

	/**
	 * Scans adapter items for a Category with exactly this name and scrolls to it. The looper is
	 * idled so the list lays out, then the child view at its offset from the first visible row is
	 * clicked; with item 12 and first visible 10, that is getChildAt(2). An AssertionError is
	 * thrown if no row matches.
	 */
	private static void clickRow(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof Category && text.equals(((Category) row).CategoryName)) {
				list.setSelection(i); // scrolled to
				// Idling runs the layout pass that setSelection asks for, so getChildAt sees the
				// scrolled rows.
				shadowOf(Looper.getMainLooper()).idle();
				list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, 0);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	@Test
	public void aChosenCategoryGivesWayToItsParentChosenAfterIt() {
		signIn("dave", "dave123");
		ComCategoryLV4Activity categories = Robolectric.buildActivity(ComCategoryLV4Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), ComCategoryLV4Activity.class)).setup().get();
		final ListView lv1 = (ListView) categories.findViewById(R.id.list_lv1);
		waitFor("the top categories", () -> lv1.getAdapter().getCount() > 0);
		clickRow(lv1, "Lighting");
		final ListView lv2 = (ListView) categories.findViewById(R.id.first_list);
		// More than one row is awaited because row 0 is the all-of-parent entry, which the click
		// below uses.
		waitFor("the level 2", () -> lv2.getAdapter().getCount() > 1);
		clickRow(lv2, "Desk lamps");
		final ExpandableListView lv34 = (ExpandableListView) categories.findViewById(R.id.two_three_exlist);
		waitFor("the levels 3 and 4", () -> lv34.getExpandableListAdapter().getGroupCount() > 0);
		lv34.getAdapter().getView(0, null, lv34).performClick(); // all of Desk lamps
		lv2.getAdapter().getView(0, null, lv2).performClick(); // all of Lighting
		// Only the names in showCgList are compared: the parent chosen last must be present and
		// its child gone.
		java.util.List<String> chosen = new java.util.ArrayList<>();
		for (Category c : categories.showCgList) chosen.add(c.CategoryName);
		assertTrue(chosen.toString(), chosen.contains("Lighting") && !chosen.contains("Desk lamps"));
	}

	@Test
	public void uncertifiedUserCertifiesFromTheSampleCentreAndIsUnderReview() throws Exception {
		// dave signed up without a country, as every e-mail sign-up does
		signIn("dave", "dave123");
		// The sample centre's header button opens a dialog whose finish button leads to the
		// certification invitation.
		SpecimenCenterListActivity centre = Robolectric.buildActivity(SpecimenCenterListActivity.class).setup().get();
		centre.findViewById(R.id.nav_header_right_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.finish).performClick();
		CertificationADActivity invitation = follow(centre, CertificationADActivity.class);
		invitation.findViewById(R.id.confirmbtn).performClick();
		final CertificationNewActivity form = follow(invitation, CertificationNewActivity.class);
		// The not-yet-certified title must show before filling, to contrast with the under-review
		// title after submitting.
		waitForText(form, form.getString(R.string.certi_title_msg));

		// a tag of one's own
		child(form, R.id.certi_new_tag, tags -> {
			waitForText(tags, "Manufacturer");
			tags.findViewById(R.id.add_text).performClick();
			// The typed tag is confirmed in the input dialog and awaited in the tag list before
			// Next is pressed.
			Dialog input = ShadowDialog.getLatestDialog();
			((EditText) input.findViewById(R.id.input_dialog_edittext)).setText("Lamp maker");
			input.findViewById(R.id.input_dialog_btn_right).performClick();
			waitForText(tags, "Lamp maker");
			tags.findViewById(R.id.next_step_btn).performClick();
		});
		save(inDialog(form, R.id.certi_new_name, "Dave Lamps Ltd"));
		// the region: the state typed, then a country chosen
		Dialog region = inDialog(form, R.id.certi_new_region, "Zhejiang");
		region.findViewById(R.id.coutry_name).performClick();
		AlertDialog countries = (AlertDialog) ShadowDialog.getLatestDialog();
		int china = 0;
		while (!"China".equals(countries.getListView().getAdapter().getItem(china))) china++;
		shadowOf(countries).clickOnItem(china);
		// Saved only after the country is picked, so the state and the country reach the form
		// together.
		save(region);
		save(inDialog(form, R.id.certi_new_addr, "3 Lamp Road, Ningbo"));
		save(inDialog(form, R.id.certi_new_phone, "86", "13800000009"));
		// the certificate: the empty screen offers to choose a picture
		child(form, R.id.certi_new_material, material -> {
			assertTrue(material.findViewById(R.id.choose_pic).isShown());
			material.findViewById(R.id.choose_pic).performClick();
			pickInGallery(material, nextStarted(material), "licence.png");
			material.findViewById(R.id.next_step_btn).performClick();
		});
		// the company photo: none yet, so the empty screen offers to choose one and there is nothing to send
		String photoSent = child(form, R.id.certi_new_img, photo -> {
			View empty = ((MultiStateView) photo.findViewById(R.id.com_img_msview)).getView(MultiStateView.ViewState.EMPTY);
			assertTrue(empty.isShown());
			// Next stays disabled while there is no photo, so an empty photo step cannot be
			// confirmed.
			assertFalse(photo.findViewById(R.id.next_step_btn).isEnabled());
			empty.performClick();
			pickInGallery(photo, nextStarted(photo), "workshop.png");
			photo.findViewById(R.id.next_step_btn).performClick();
		}).getStringExtra("image");
		// a level-4 category
		child(form, R.id.certi_new_class, categories -> {
			final ListView lv1 = (ListView) categories.findViewById(R.id.list_lv1);
			waitFor("the top categories", () -> lv1.getAdapter().getCount() > 0);
			clickRow(lv1, "Lighting");
			final ListView lv2 = (ListView) categories.findViewById(R.id.first_list);
			waitFor("the level 2", () -> lv2.getAdapter().getCount() > 1);
			// Idling one second lets the slide finish, so rows are laid out before clickRow reads
			// them.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the level 2 slides in
			clickRow(lv2, "Desk lamps");
			final ExpandableListView lv34 = (ExpandableListView) categories.findViewById(R.id.two_three_exlist);
			waitFor("the levels 3 and 4", () -> lv34.getExpandableListAdapter().getGroupCount() > 0
					&& lv34.getExpandableListAdapter().getChildrenCount(0) > 0);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the levels 3 and 4 slide in
			for (int i = 0; i < lv34.getExpandableListAdapter().getChildrenCount(0); i++) {
				Category c = (Category) lv34.getExpandableListAdapter().getChild(0, i);
				if ("Clip-on lamps".equals(c.CategoryName)) {
					// The child (group 0, i) is packed and mapped to a flat index, which the flat
					// adapter and performItemClick both use.
					long at = ExpandableListView.getPackedPositionForChild(0, i);
					int flat = lv34.getFlatListPosition(at);
					lv34.performItemClick(lv34.getAdapter().getView(flat, null, lv34), flat, 0);
				}
			}
			categories.findViewById(R.id.nav_header_right_btn).performClick();
		});

		// The under-review title appearing is the sign the submission was accepted.
		form.findViewById(R.id.confirmbtn).performClick();
		waitForText(form, form.getString(R.string.certi_title_msg_rzz));
		// the stored login keeps the category just chosen
		assertEquals("12010101", GalriTraCommon.getLoginResult(form).userCategory);
		// the invitation now reads "under review", also after signing in again
		signIn("dave", "dave123");
		CertificationADActivity again = open(new Intent(RuntimeEnvironment.getApplication(), CertificationADActivity.class));
		assertEquals(again.getString(R.string.certi_title_msg_rzz), ((TextView) again.findViewById(R.id.certi_new_title_msg)).getText().toString());

		// The company info held for id 1004 is read back, and each field set on the form is
		// compared.
		NewComInfo held = GalriTraCommon.getGalriTraInfo().getNewComInfo("1004");
		assertEquals(1, held.getIsvip());
		assertEquals("[Lamp maker]", held.getCompanyLable().toString());
		assertEquals("Dave Lamps Ltd", held.getSupname());
		assertEquals("Zhejiang", held.getState());
		assertEquals("China", held.getCountry());
		assertEquals("3 Lamp Road, Ningbo", held.getAddress());
		assertEquals("86", held.getPhonesymbol());
		assertEquals("13800000009", held.getPhone());
		// The certificate URL only needs to contain the picked file name; the photo must equal the
		// URL returned by the photo step.
		assertTrue(held.getComfirimage(), held.getComfirimage().contains("licence.png"));
		assertTrue(photoSent, photoSent.contains("/files/"));
		assertEquals(photoSent, held.getFaceimage());
		assertTrue(held.getCategory().toString(), held.getCategory().contains("Clip-on lamps"));

		// a certified supplier's invitation reads certified from the sign-in on
		signIn("bob", "bob123");
		CertificationADActivity bob = open(new Intent(RuntimeEnvironment.getApplication(), CertificationADActivity.class));
		assertEquals(bob.getString(R.string.authentication_succeeds), ((TextView) bob.findViewById(R.id.certi_new_title_state)).getText().toString());
	}

	/** The company photos are saved and fail: the spinner closes, the user is told, and the screen stays for another try. */
	private static void saveFails(CompanyImagesActivity photos) {
		photos.findViewById(R.id.confirmbtn).performClick();
		waitForToast(photos.getString(R.string.network_error));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(photos.isFinishing());
	}

	@Test
	public void companyPhotosThatCannotBeSavedSaySo() {
		signIn("bob", "bob123");
		CompanyImagesActivity photos = open(new Intent(RuntimeEnvironment.getApplication(), CompanyImagesActivity.class)
				.putExtra("images", new ArrayList<String>(Arrays.asList(backend().baseUrl() + "files/hall.png"))));
		GalriTraCommon.getGalriTraInfo().setHost_ip("http://127.0.0.1:1/"); // the server can't be reached
		// backend() runs in finally even when the assertions throw, after the host was pointed at
		// a port that cannot be reached.
		try {
			saveFails(photos);
		} finally {
			backend();
		}
	}

	@Test
	public void aCompanyPhotoThatFailsToUploadSavesNothing() throws Exception {
		signIn("bob", "bob123");
		CompanyImagesActivity photos = open(new Intent(RuntimeEnvironment.getApplication(), CompanyImagesActivity.class));
		((GridView) photos.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		pickInGallery(photos, nextStarted(photos), "hall.png");
		// The upload route fails only after the picture is chosen, and it is released in finally
		// whatever the outcome.
		backend().fail("service/uploadmultiplefiles");
		try {
			saveFails(photos);
		} finally {
			backend().release("service/uploadmultiplefiles");
		}
	}
}
