package com.galritra.activity;

import static com.galritra.support.AppTestSupport.backend;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.waitFor;
import static com.galritra.support.AppTestSupport.waitForText;
import static com.galritra.support.AppTestSupport.waitForToast;
import static com.galritra.activity.order.OrderTests.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galritra.AppTestRunner;
import com.galritra.R;
import com.galritra.activity.regist.CountryListActivity;
import com.galritra.activity.regist.SafeVerifyByHtmlActivity;
import com.galritra.global.GalriTraCommon;
import com.galritra.widget.AsyncImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** View and edit my profile. */
@RunWith(AppTestRunner.class)
public class ProfileJobTest {

	/**
	 * The Me tab's content appears after the click is handled, so the signature view existing
	 * marks it ready.
	 */
	private static Activity meTab(String name, String password) {
		final Activity home = signIn(name, password);
		home.findViewById(R.id.account_rb).performClick();
		waitFor("the Me tab", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return home.findViewById(R.id.tv_signature) != null;
			}
		});
		return home;
	}

	private static O2OProfileActivity profile(String name, String password) {
		Activity home = meTab(name, password);
		home.findViewById(R.id.tv_signature).performClick();
		return open(nextStarted(home));
	}

	/** Taps the row, saves the text in the editor it opens, and hands the editor's result back to the profile. */
	private static void edit(O2OProfileActivity profile, int row, String text) {
		profile.findViewById(row).performClick();
		// The intent is kept so receiveResult can match the result to this request.
		Intent editor = nextStarted(profile);
		final UpdateActivity edit = open(editor);
		((EditText) edit.findViewById(R.id.markfirstname)).setText(text);
		edit.findViewById(R.id.confirmbtn).performClick();
		// Finishing after the confirm is taken as the save having completed.
		waitFor("the editor closed", edit::isFinishing);
		shadowOf(profile).receiveResult(editor, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	@Test
	public void editedSignatureIsShownAtOnceAndAfterSigningInAgain() {
		// her first signature earns points: the editor closes all the same
		O2OProfileActivity profile = profile("alice", "alice123");
		edit(profile, R.id.signlayout, "Hello world, silk!");
		// The profile row shows the new text at once; the fresh sign-in below proves the server
		// stored it.
		assertEquals("Hello world, silk!", ((TextView) profile.findViewById(R.id.sign)).getText().toString());

		Activity again = meTab("alice", "alice123");
		assertEquals("Hello world, silk!", ((TextView) again.findViewById(R.id.tv_signature)).getText().toString());
	}

	@Test
	public void aNewNameAndPhotoShowOnTheProfileAtOnce() throws Exception {
		O2OProfileActivity profile = profile("alice", "alice123");
		try {
			edit(profile, R.id.namelayout, "Alicia");
			assertEquals("Alicia", ((TextView) profile.findViewById(R.id.name)).getText().toString());

			// a picture from the gallery, cropped
			org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
			// Tapping the row with this id opens a sheet of picture sources as a dialog.
			profile.findViewById(R.id.wallet_filter_type_recharge_row).performClick();
			waitFor("the picture sheet", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
			// Two results follow in order: the gallery returns a content Uri, then the crop screen
			// returns a 180×180 bitmap in its "data" extra; each goes to the next activity the
			// profile started.
			shadowOf(profile).receiveResult(nextStarted(profile), Activity.RESULT_OK,
					new Intent().setData(Uri.parse("content://media/external/images/media/7")));
			shadowOf(profile).receiveResult(nextStarted(profile), Activity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888)));
			final AsyncImageView photo = (AsyncImageView) profile.findViewById(R.id.my_profile_avatar);
			// The avatar's remote URL turns into an http address once the upload answers.
			waitFor("the new photo", () -> photo.getRemoteImageURL() != null && photo.getRemoteImageURL().startsWith("http"));
		} finally {
			// Puts back the seeded name, Alice Wang, keeping the signature alice has now.
			GalriTraCommon.getGalriTraInfo().editProfile(null, GalriTraCommon.getLoginResult(profile).userSign, "Alice", "Wang", null);
		}
	}

	@Test
	public void aFutureBirthdayIsRefusedAndAFirstOneEarnsPointsAndCloses() {
		O2OProfileActivity profile = profile("alice", "alice123");
		profile.findViewById(R.id.birth＿layout).performClick();
		final BirthActivity birth = open(nextStarted(profile));
		DatePicker date = (DatePicker) birth.findViewById(R.id.date);
		// DatePicker months count from 0, so (2099, 0, 1) is 1 January 2099.
		date.updateDate(2099, 0, 1);
		birth.findViewById(R.id.confirmbtn).performClick();
		waitForToast("The birthday cannot be in the future");
		// The refusal leaves no progress dialog showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// (1990, 4, 12) is 12 May 1990; as alice's first birthday it closes the screen with the
		// success toast.
		date.updateDate(1990, 4, 12);
		birth.findViewById(R.id.confirmbtn).performClick();
		waitFor("the saved birthday", birth::isFinishing);
		assertEquals(birth.getString(R.string.remark_friend_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aBirthdayThatCannotBeSavedSaysSoAndStays() {
		O2OProfileActivity profile = profile("alice", "alice123");
		profile.findViewById(R.id.birth＿layout).performClick();
		BirthActivity birth = open(nextStarted(profile));
		// Set after the birthday screen opened, so only the save fails.
		GalriTraCommon.getGalriTraInfo().setHost_ip("http://127.0.0.1:1/"); // the server can't be reached
		try {
			birth.findViewById(R.id.confirmbtn).performClick();
			waitForToast(birth.getString(R.string.remark_friend_failed));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// The screen stays open after the failure.
			assertFalse(birth.isFinishing());
		} finally {
			backend();
		}
	}

	@Test
	public void aFirstEmailEarnsPointsAndCloses() {
		// dave has no e-mail yet, so this one counts as his first.
		O2OProfileActivity profile = profile("dave", "dave123");
		profile.findViewById(R.id.email＿layout).performClick();
		final UpdateEmailActivity email = open(nextStarted(profile));
		((EditText) email.findViewById(R.id.phome_edit)).setText("dave@mail.test");
		email.findViewById(R.id.confirmbtn).performClick();
		waitFor("the saved e-mail", email::isFinishing);
		assertEquals(email.getString(R.string.remark_friend_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLockedItemOpensNoEditor() {
		meTab("bob", "bob123");
		O2OProfileActivity profile = Robolectric.buildActivity(O2OProfileActivity.class).setup().get();
		// For bob the photo row is locked: the tap must show the already-edited text and start
		// nothing.
		profile.findViewById(R.id.wallet_filter_type_recharge_row).performClick();
		waitForToast(profile.getString(R.string.profile_edit_alreadly));
		assertNull(org.robolectric.Shadows.shadowOf(profile).getNextStartedActivity());
	}

	@Test
	public void aNewPhoneNumberIsCheckedVerifiedBySmsAndShown() throws Exception {
		Activity home = meTab("alice", "alice123");
		home.findViewById(R.id.tv_signature).performClick();
		// A controller is kept so the profile can be paused and resumed later to re-read the
		// stored number.
		ActivityController<O2OProfileActivity> profile = Robolectric.buildActivity(O2OProfileActivity.class, nextStarted(home)).setup();
		try {
			profile.get().findViewById(R.id.phone_numberlayout).performClick();
			final UpdatePhone update = open(nextStarted(profile.get()));
			EditText number = (EditText) update.findViewById(R.id.phome_edit);
			// bob's number is refused and the screen stays
			number.setText("13800000002");
			// 13800000002 is bob's number, so this attempt must be refused with the editor left
			// open.
			update.findViewById(R.id.confirmbtn).performClick();
			waitForToast("This phone number is already registered");
			assertFalse(update.isFinishing());

			number.setText("13900000077");
			update.findViewById(R.id.confirmbtn).performClick();
			// A free number moves on to SMS verification, and the phone editor finishes straight
			// away.
			final SafeVerifyByHtmlActivity verify = open(nextStarted(update));
			assertTrue(update.isFinishing());
			waitFor("the SMS code", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return backend().smsCode("13900000077") != null;
				}
			});
			((EditText) verify.findViewById(R.id.code_edittext)).setText(backend().smsCode("13900000077"));
			verify.findViewById(R.id.next_step_btn).performClick();
			waitFor("the saved number", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return verify.isFinishing();
				}
			});
			// After the pause and resume, the tel_num row must show country code 86 in front: "86"
			// + "13900000077".
			profile.pause().resume();
			assertEquals("8613900000077", ((TextView) profile.get().findViewById(R.id.tel_num)).getText().toString());
		} finally {
			// other jobs reach alice by her seeded number
			GalriTraCommon.getGalriTraInfo().updatePhoe("1001", "13800000001", "86");
		}
	}

	@Test
	public void aPickedCountryShowsItsFlagOnTheCountryRow() throws Exception {
		Activity home = meTab("alice", "alice123");
		home.findViewById(R.id.tv_signature).performClick();
		O2OProfileActivity profile = open(nextStarted(home));
		profile.findViewById(R.id.countrylayout).performClick();
		Intent pick = nextStarted(profile);
		final CountryListActivity countries = open(pick);
		try {
			// a search, erased: the full list is back and its rows are what a tap picks
			EditText search = (EditText) countries.findViewById(R.id.autocomplete);
			search.setText("Ch");
			waitForText(countries, "China");
			search.setText("");
			waitForText(countries, "Albania");
			ListView list = (ListView) countries.findViewById(R.id.listview_country);
			View albania = withText(list, "Albania");
			// performItemClick needs the row's adapter position, taken from the row view.
			list.performItemClick(albania, list.getPositionForView(albania), 0);
			waitFor("the saved country", () -> countries.isFinishing());
			shadowOf(profile).receiveResult(pick, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
			ImageView flag = (ImageView) profile.findViewById(R.id.country_flag);
			// The flag is checked by the drawable resource it was created from.
			assertEquals(R.drawable.albania, shadowOf(flag.getDrawable()).getCreatedFromResId());
		} finally {
			// Puts alice back to China, CN as seeded.
			GalriTraCommon.getGalriTraInfo().updateCountry("1001", "China", "CN");
		}
	}

	@Test
	public void aCountryThatCannotBeSavedClosesTheDialogAndSaysSo() {
		Activity home = meTab("alice", "alice123");
		home.findViewById(R.id.tv_signature).performClick();
		O2OProfileActivity profile = open(nextStarted(home));
		profile.findViewById(R.id.countrylayout).performClick();
		CountryListActivity countries = open(nextStarted(profile));
		GalriTraCommon.getGalriTraInfo().setHost_ip("http://127.0.0.1:1/"); // the server can't be reached
		ListView list = (ListView) countries.findViewById(R.id.listview_country);
		waitForText(countries, "Albania");
		View albania = withText(list, "Albania");
		list.performItemClick(albania, list.getPositionForView(albania), 0);
		// The failed save must end in the network-error toast, with the progress dialog closed and
		// the list still open.
		waitForToast(countries.getString(R.string.network_error));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(countries.isFinishing());
	}

	@Test
	public void aSavedInternationalNumberOfAUserWithNoCountryOpensInThePhoneScreen() {
		meTab("dave", "dave123"); // his country is not set
		com.galritra.entity.Login dave = GalriTraCommon.getLoginResult(RuntimeEnvironment.getApplication());
		dave.Phone = "+4930123456";
		// The stored login gets an international number and is saved back, so UpdatePhone reads it
		// when built.
		GalriTraCommon.saveLoginResult(RuntimeEnvironment.getApplication(), dave);
		UpdatePhone update = Robolectric.buildActivity(UpdatePhone.class).setup().get();
		// With no country set, the number appears exactly as stored, plus sign included.
		assertEquals("+4930123456", ((EditText) update.findViewById(R.id.phome_edit)).getText().toString());
	}
}
