/*
 * Shows the phone's synced contacts in a horizontal paged list, with a letter indicator for
 * jumping by initial and a T9 popup keypad for searching. onResume loads contacts from the
 * BtPhoneManager singleton and calls updateUI, which picks exactly one of three panels: warning,
 * synchronizing or the contact list. Manager callbacks reload the adapter and rerun updateUI while
 * the fragment is resumed. For search, each key goes through handleKey and setSearchNumber into
 * the adapter's search. The adapter's result callback then resets the index label, and closing the
 * keypad by any route ends search mode.
 */
package com.selronia.bluetoothphone;

import android.app.Fragment;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selronia.bluetoothphone.adapter.ContactsListAdapter;
import com.selronia.bluetoothphone.common.BluetoothAssist;
import com.selronia.bluetoothphone.custom.HorizontalListView;
import com.selronia.bluetoothphone.custom.LetterIndicator;
import com.selronia.bluetoothphone.custom.MultiImageButton;
import com.selronia.bluetoothphone.custom.MultiImageTextView;
import com.selronia.bluetoothphone.custom.RotateAnimatorView;
import com.selronia.bluetoothphone.utils.Utils;
import com.selronia.proxy.bt.BtPhoneManager;

public class FragmentContacts extends Fragment {

	private static final String TAG = "FragmentContacts";
	private static final boolean DBG = true;

	/**
	 * Letter indicator positions index into this string, so position 0 is 'A' and position 25 is
	 * 'Z'. The scroll and selection listeners convert between positions and letters with this
	 * layout.
	 */
	private static final String indicatorLetters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/**
	 * The character of each T9 key, in the order of key_top_day and key_top_night.
	 */
	private static final String keyCharacters = "123456789*0#";

	/**
	 * viewWarning, viewSynchronizing and viewContacts are mutually exclusive panels, and
	 * showContactsView makes exactly one of them visible. The turn-page and search-delete groups
	 * below swap with each other as search starts and stops.
	 */
	private View viewWarning;
	private View viewSynchronizing;
	private View viewContacts;
	private View viewContactsTurnPage;
	private View viewContactsSearchDelete;

	private TextView warningTextView;
	private RotateAnimatorView waitingSync;
	private TextView synchronizingTextView;

	private TextView tvContactIndex;

	private MultiImageTextView tvContactSearch;
	private MultiImageButton btnContactPrev;
	private MultiImageButton btnContactNext;

	private HorizontalListView contactListView;

	private ContactsListAdapter contactsListAdapter;

	private LetterIndicator mLetterIndicator;

	private BtPhoneManager mBtPhoneManager;

	private ImageView leftWarningIcon;

	/**
	 * The adapter reports each finished search here, and passing -1 makes the label show only the
	 * total count with no contact selected.
	 */
	private ContactsListAdapter.OnSearchResultListener onSearchResultListener = new ContactsListAdapter.OnSearchResultListener() {

		@Override
		public void onResult(int count) {
			Log.d(TAG, "onSearchResultListener.onResult(" + count + ")");
			setContactIndex(-1);
		}
	};


	/**
	 * Non-null only while the keypad is showing. The popup's dismiss listener sets it back to
	 * null, and the theme update and dismissT9Keyboard use that null check to tell whether a
	 * keypad is open.
	 */
	private PopupWindow t9KeyboardPopupWindow = null;

	/**
	 * Indexed by grid position, so these 12 entries must stay in the same order as keyCharacters
	 * and match T9KeyboardAdapter.getCount. Position 9 is '*', 10 is '0' and 11 is '#'.
	 */
	int key_top_day[] = { R.drawable.selector_contact_search_t9_1_top_day,
			R.drawable.selector_contact_search_t9_2_top_day,
			R.drawable.selector_contact_search_t9_3_top_day,
			R.drawable.selector_contact_search_t9_4_top_day,
			R.drawable.selector_contact_search_t9_5_top_day,
			R.drawable.selector_contact_search_t9_6_top_day,
			R.drawable.selector_contact_search_t9_7_top_day,
			R.drawable.selector_contact_search_t9_8_top_day,
			R.drawable.selector_contact_search_t9_9_top_day,
			R.drawable.selector_contact_search_t9_p_top_day,
			R.drawable.selector_contact_search_t9_0_top_day,
			R.drawable.selector_contact_search_t9_w_top_day };

	/**
	 * Night counterpart of key_top_day, with the same 12 positions in the same order.
	 */
	int key_top_night[] = { R.drawable.selector_contact_search_t9_1_top_night,
			R.drawable.selector_contact_search_t9_2_top_night,
			R.drawable.selector_contact_search_t9_3_top_night,
			R.drawable.selector_contact_search_t9_4_top_night,
			R.drawable.selector_contact_search_t9_5_top_night,
			R.drawable.selector_contact_search_t9_6_top_night,
			R.drawable.selector_contact_search_t9_7_top_night,
			R.drawable.selector_contact_search_t9_8_top_night,
			R.drawable.selector_contact_search_t9_9_top_night,
			R.drawable.selector_contact_search_t9_p_top_night,
			R.drawable.selector_contact_search_t9_0_top_night,
			R.drawable.selector_contact_search_t9_w_top_night };

	/**
	 * Converts a grid position into the key's character, following the keyCharacters order. For
	 * example, position 4 gives '1' + 4 = '5', and position 10 gives '0'.
	 */
	private AdapterView.OnItemClickListener t9KeyboardItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Log.d(TAG, "t9KeyboardItemClickListener.onItemClick");
			switch (position) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				handleKey((char) ('1' + position));
				break;
			case 9:
				handleKey('*');
				break;
			case 10:
				handleKey('0');
				break;
			case 11:
				handleKey('#');
				break;
			}
		}
	};

	/**
	 * Only the '0' key at position 10 reacts to a long press, and it enters '+'. Returning true
	 * marks that long press as handled, while other positions return false and get normal click
	 * handling.
	 */
	private AdapterView.OnItemLongClickListener t9KeyboardItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			Log.d(TAG, "t9KeyboardItemLongClickListener.onItemLongClick");
			boolean flag = true;
			switch (position) {
			case 10:
				handleKey('+');
				break;
			default:
				flag = false;
				break;
			}
			return flag;
		}
	};

	/**
	 * The search box acts as a toggle. Its activated state flips first, and the new state decides
	 * whether to open the keypad and search controls or close them.
	 */
	private View.OnClickListener searchContactClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.i(TAG, "searchContactClickListener");

			tvContactSearch.setActivated(!tvContactSearch.isActivated());

			if (tvContactSearch.isActivated()) {
				startSearchContact();
			} else {
				stopSearchContact();
			}

		}
	};

	/**
	 * Removes the last character of the current search text, so "123" becomes "12". Empty text
	 * becomes null, which clears the search and re-enables the letter indicator in
	 * setSearchNumber.
	 */
	private View.OnClickListener deleteSearchContactClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d(TAG, "deleteSearchContactClickListener");

			String tel = tvContactSearch.getText().toString();
			tel = TextUtils.isEmpty(tel) ? null : tel.substring(0, tel.length() - 1);
			Log.d(TAG, "tel = " + tel);
			setSearchNumber(tel);

		}
	};

	/**
	 * A long press on delete clears the whole search text at once. Returning true keeps the click
	 * listener from also firing.
	 */
	private View.OnLongClickListener deleteSearchContactLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			Log.d(TAG, "deleteSearchContactLongClickListener");

			setSearchNumber(null);

			return true;
		}
	};

	/**
	 * Scrolls back by the list's current width, which pages one screen of contacts at a time. The
	 * next button uses the same width with a positive sign.
	 */
	private View.OnClickListener prevContactClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.i(TAG, "prevContactClickListener");

			contactListView.scroll(-contactListView.getWidth());
		}
	};

	private View.OnClickListener nextContactClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d(TAG, "nextContactClickListener");

			contactListView.scroll(contactListView.getWidth());
		}
	};

	private AdapterView.OnItemSelectedListener contactsListItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			Log.d(TAG, "contactsListItemSelectedListener");

			setContactIndex(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			Log.d(TAG, "contactsListItemSelectedListener");

			setContactIndex(-1);
		}
	};

	/**
	 * Keeps the letter indicator in step with the list. The first visible contact's sort key
	 * initial becomes an index into indicatorLetters, so 'C' selects position 2. An empty list
	 * selects position 0.
	 */
	private HorizontalListView.OnScrollListener contactsListScrollListener = new HorizontalListView.OnScrollListener() {
		
		@Override
		public void onScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (totalItemCount > 0) {
				// Assumes every item has a non-empty sortKey; charAt(0) is read without a length
				// check.
				char letter = contactsListAdapter.getItem(firstVisibleItem).sortKey.charAt(0);
				mLetterIndicator.select(letter - 'A');
			} else {
				mLetterIndicator.select(0);
			}
		}
	};

	/**
	 * Jumps to the first contact whose sort key starts with the tapped letter, or with the next
	 * letter that has contacts. For example, tapping 'D' with no D contacts but some E contacts
	 * selects the first E contact. If no letter from the tapped one to 'Z' matches, the selection
	 * stays as it is.
	 */
	private LetterIndicator.OnItemSelectedListener letterSelectedListener = new LetterIndicator.OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(int position) {
			Log.d(TAG, "onItemSelected(" + position + ")");

			for (int pos = position; pos < indicatorLetters.length(); pos++) {
				char letter = indicatorLetters.charAt(pos);
				for (int i = 0; i < contactsListAdapter.getCount(); i++) {
					if (contactsListAdapter.getItem(i).sortKey.charAt(0) == letter) {
						Log.i(TAG, "index = " + i);
						contactListView.setSelection(i);
						return;
					}
				}
			}
		}
	};

	/**
	 * Runs only while registered between onResume and onPause. It reloads the adapter from the
	 * manager and recomputes which panel to show.
	 */
	private BtPhoneManager.OnContactChangedListener mOnContactChangedListener = new BtPhoneManager.OnContactChangedListener() {

		public void onContactChanged() {
			Log.i(TAG, "onContactChanged()");

			contactsListAdapter.setContacts(mBtPhoneManager.getContacts());
			updateUI();
		}
	};

	private BtPhoneManager.OnHfpConnectedListener mOnHfpConnectedListener = new BtPhoneManager.OnHfpConnectedListener() {

		public void onHfpConnectionChanged(int status) {
			Log.i(TAG, "onHfpConnectionChanged(" + status + ")");

			// Only a connected status loads the contact list; any other status clears it before the view is
			// refreshed.
			contactsListAdapter.setContacts(BluetoothProfile.STATE_CONNECTED == status
					? mBtPhoneManager.getContacts() : null);

			updateUI();
		}
	};

	/**
	 * Looks up and wires every view once per view creation. The adapter is created here and lives
	 * as long as the view. The letter indicator listener set here is later removed and restored by
	 * setSearchNumber as the search text changes.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");

		mBtPhoneManager = BtPhoneManager.getInstance();

		View fragmentView = inflater.inflate(R.layout.fragment_contacts, container, false);

		viewWarning = fragmentView.findViewById(R.id.common_warning);
		viewSynchronizing = fragmentView.findViewById(R.id.common_synchronizing);
		viewContacts = fragmentView.findViewById(R.id.contacts_container);
		viewContactsTurnPage = fragmentView.findViewById(R.id.contacts_turn_page_group);
		viewContactsSearchDelete = fragmentView.findViewById(R.id.contacts_search_delete_group);

		waitingSync = (RotateAnimatorView) fragmentView.findViewById(R.id.common_sync_waiting);
		synchronizingTextView = (TextView) fragmentView.findViewById(R.id.common_synchronizing_text);
		warningTextView = (TextView) fragmentView.findViewById(R.id.common_warning_text);

		tvContactSearch = (MultiImageTextView) fragmentView.findViewById(R.id.tvContactSearch);
		tvContactIndex = (TextView) fragmentView.findViewById(R.id.tv_contact_index);
		btnContactPrev = (MultiImageButton) fragmentView.findViewById(R.id.btn_left_prev_contact);
		btnContactNext = (MultiImageButton) fragmentView.findViewById(R.id.btn_right_next_contact);
		mLetterIndicator = (LetterIndicator) fragmentView.findViewById(R.id.contacts_letter_indicator);
		// The letters must be set before the indicator is used, because every selection callback
		// indexes into this same string.
		mLetterIndicator.setLetters(indicatorLetters);
		mLetterIndicator.setOnItemSelectedListener(letterSelectedListener);

		tvContactSearch.setOnClickListener(searchContactClickListener);
		btnContactPrev.setOnClickListener(prevContactClickListener);
		btnContactNext.setOnClickListener(nextContactClickListener);

		contactListView = (HorizontalListView) fragmentView.findViewById(R.id.contacts_list);
		contactsListAdapter = new ContactsListAdapter(getActivity());
		contactsListAdapter.setOnSearchResultListener(onSearchResultListener);
		contactListView.setAdapter(contactsListAdapter);
		contactListView.setOnItemSelectedListener(contactsListItemSelectedListener);
		contactListView.setOnScrollListener(contactsListScrollListener);
		
		return fragmentView;
	}

	/**
	 * Loads contacts before registering the listeners, so the first updateUI uses current state.
	 * Contacts are loaded only if HFP is connected; otherwise the adapter gets null. Records the
	 * contacts screen as the last function through BluetoothAssist.
	 */
	@Override
	public void onResume() {
		Log.i(TAG, "onResume");

		BluetoothAssist.setLastAppFunction(BluetoothAssist.FUNC_CONTACT);
		contactsListAdapter.setContacts(mBtPhoneManager.isHfpConnected()
				? mBtPhoneManager.getContacts() : null);
		updateUI();

		// These two registrations are undone in onPause, so manager callbacks reach the fragment
		// only while it is resumed.
		mBtPhoneManager.registerOnContactChangedListener(mOnContactChangedListener);
		mBtPhoneManager.registerOnHfpConnectedListener(mOnHfpConnectedListener);
		super.onResume();
	}

	/**
	 * Unregisters the manager callbacks and closes any open keypad, so search mode never carries
	 * over past a pause.
	 */
	@Override
	public void onPause() {
		Log.i(TAG, "onPause");

		mBtPhoneManager.unregisterOnContactChangedListener(mOnContactChangedListener);
		mBtPhoneManager.unregisterOnHfpConnectedListener(mOnHfpConnectedListener);

		stopSearchContact();
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.i(TAG, "onStop");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		Log.i(TAG, "onDetach");
		super.onDetach();
	}

	/**
	 * Restyles the fragment for a theme: exactly R.style.DaytimeTheme means day, and any other
	 * value falls through to the night resources. It sets colors, images, margins and padding
	 * directly on each view. It reaches into the T9 popup only when one is open.
	 */
	public void setNewTheme(int theme) {
		boolean isDay = R.style.DaytimeTheme == theme;
		Log.i(TAG, "setNewTheme() isDay == " + isDay);

		warningTextView.setTextColor(getResources().getColor(isDay ? R.color.white : R.color.selroniaWhite));
		synchronizingTextView.setTextColor(getResources().getColor(isDay ? R.color.white : R.color.selroniaWhite));

		RelativeLayout.LayoutParams rlp;

		rlp = (RelativeLayout.LayoutParams) btnContactNext.getLayoutParams();
		rlp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		rlp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		rlp.topMargin = (getResources().getDimensionPixelSize
				(isDay ? R.dimen.contacts_turn_page_button_margin_top_day : R.dimen.contacts_turn_page_button_margin_top_night));
		rlp.rightMargin = (getResources().getDimensionPixelSize
				(isDay ? R.dimen.btn_right_next_contact_margin_right_day : R.dimen.btn_right_next_contact_margin_right_night));
		btnContactNext.setLayoutParams(rlp);

		tvContactIndex.setTextColor(getResources().getColor(isDay ? R.color.white : R.color.selroniaWhite));

		btnContactNext.setMiddleImageResource(isDay
				? R.drawable.selector_button_common_middle_day : R.drawable.selector_button_common_middle_night);
		btnContactNext.setTopImageResource(isDay
				? R.drawable.selector_contacts_turn_right_top_day : R.drawable.selector_contacts_turn_right_top_night);

		btnContactNext.setPadding(
				getResources().getDimensionPixelSize(isDay ? R.dimen.button_padding_common_left_day : R.dimen.button_padding_common_left_night),
				getResources().getDimensionPixelSize(isDay ? R.dimen.button_padding_common_top_day : R.dimen.button_padding_common_top_night),
				getResources().getDimensionPixelSize(isDay ? R.dimen.button_padding_common_right_day : R.dimen.button_padding_common_right_night),
				getResources().getDimensionPixelSize(isDay ? R.dimen.button_padding_common_bottom_day : R.dimen.button_padding_common_bottom_night)
				);

		rlp = (RelativeLayout.LayoutParams) btnContactPrev.getLayoutParams();
		rlp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		rlp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		rlp.topMargin = (getResources().getDimensionPixelSize
				(isDay ? R.dimen.contacts_turn_page_button_margin_top_day : R.dimen.contacts_turn_page_button_margin_top_night));
		rlp.rightMargin = (getResources().getDimensionPixelSize
				(isDay ? R.dimen.btn_left_prev_contact_margin_right_day : R.dimen.btn_left_prev_contact_margin_right_night));
		btnContactPrev.setLayoutParams(rlp);

		btnContactPrev.setMiddleImageResource(isDay
				? R.drawable.selector_button_common_middle_day : R.drawable.selector_button_common_middle_night);
		btnContactPrev.setTopImageResource(isDay
				? R.drawable.selector_contacts_turn_left_top_day : R.drawable.selector_contacts_turn_left_top_night);

		btnContactPrev.setPadding(
				getResources().getDimensionPixelSize(isDay ? R.dimen.button_padding_common_left_day : R.dimen.button_padding_common_left_night),
				getResources().getDimensionPixelSize(isDay ? R.dimen.button_padding_common_top_day : R.dimen.button_padding_common_top_night),
				getResources().getDimensionPixelSize(isDay ? R.dimen.button_padding_common_right_day : R.dimen.button_padding_common_right_night),
				getResources().getDimensionPixelSize(isDay ? R.dimen.button_padding_common_bottom_day : R.dimen.button_padding_common_bottom_night)
				);

		rlp = (RelativeLayout.LayoutParams) tvContactIndex.getLayoutParams();
		rlp.rightMargin = (getResources().getDimensionPixelSize
				(isDay ? R.dimen.tv_contact_index_margin_right_day : R.dimen.tv_contact_index_margin_right_night));
		tvContactIndex.setLayoutParams(rlp);

		tvContactSearch.setTextColor(getResources().getColor(isDay ? R.color.white : R.color.selroniaWhite));
		tvContactSearch.setHintTextColor(getResources().getColor(isDay ? R.color.selroniaLightGray : R.color.selroniaDarkGray));

		tvContactSearch.setMiddleImageResource(isDay
				? R.drawable.selector_contact_search_bar_middle_day : R.drawable.selector_contact_search_bar_middle_night);
		tvContactSearch.setTopImageResource(isDay
				? R.drawable.selector_contact_search_bar_top_day : R.drawable.selector_contact_search_bar_top_night);

		tvContactSearch.setPadding(
				getResources().getDimensionPixelSize(isDay ? R.dimen.button_padding_common_left_day : R.dimen.button_padding_common_left_night),
				getResources().getDimensionPixelSize(isDay ? R.dimen.button_padding_common_top_day : R.dimen.button_padding_common_top_night),
				getResources().getDimensionPixelSize(isDay ? R.dimen.button_padding_common_right_day : R.dimen.button_padding_common_right_night),
				getResources().getDimensionPixelSize(isDay ? R.dimen.button_padding_common_bottom_day : R.dimen.button_padding_common_bottom_night)
				);

		rlp = (RelativeLayout.LayoutParams) contactListView.getLayoutParams();
		rlp.topMargin = (getResources().getDimensionPixelSize
				(isDay ? R.dimen.contacts_hs_list_margin_top_day : R.dimen.contacts_hs_list_margin_top_night));
		contactListView.setLayoutParams(rlp);

		// Makes the contact list rebuild its item views so they pick up the new theme.
		contactsListAdapter.notifyDataSetChanged();

		mLetterIndicator.setLetterBoxResource(isDay ? R.drawable.letter_box_day : R.drawable.letter_box_night);
		mLetterIndicator.setLetterBarResource(isDay ? R.drawable.letter_bar_day : R.drawable.letter_bar_night);
		mLetterIndicator.setLetterIndicatorResource(isDay ? R.drawable.letter_shade_day : R.drawable.letter_shade_night);

		// A closed keypad needs no update, because showT9Keyboard inflates it fresh and
		// T9KeyboardAdapter.getView reads the current theme each time a key is built.
		if (null != t9KeyboardPopupWindow) {
			MultiImageButton t9DeleteButton = (MultiImageButton) t9KeyboardPopupWindow
					.getContentView().findViewById(R.id.btn_contact_search_delete);
			rlp = (RelativeLayout.LayoutParams) t9DeleteButton.getLayoutParams();
			rlp.bottomMargin = getResources().getDimensionPixelSize
					(isDay ? R.dimen.contact_search_delete_margin_bottom_day : R.dimen.contact_search_delete_margin_bottom_night);
			t9DeleteButton.setLayoutParams(rlp);
			t9DeleteButton.setMiddleImageResource(isDay ?
					R.drawable.selector_button_common_middle_day : R.drawable.selector_button_common_middle_night);
			t9DeleteButton.setTopImageResource(isDay ?
					R.drawable.selector_contact_search_delete_top_day : R.drawable.selector_contact_search_delete_top_night);
			t9DeleteButton.setPadding(
					getResources().getDimensionPixelSize(isDay ? R.dimen.button_padding_common_left_day : R.dimen.button_padding_common_left_night),
					getResources().getDimensionPixelSize(isDay ? R.dimen.button_padding_common_top_day : R.dimen.button_padding_common_top_night),
					getResources().getDimensionPixelSize(isDay ? R.dimen.button_padding_common_right_day : R.dimen.button_padding_common_right_night),
					getResources().getDimensionPixelSize(isDay ? R.dimen.button_padding_common_bottom_day : R.dimen.button_padding_common_bottom_night)
					);

			GridView t9GridView = (GridView) t9KeyboardPopupWindow.getContentView().findViewById(R.id.contactSearchKeyGridView);
			rlp = (RelativeLayout.LayoutParams) t9GridView.getLayoutParams();
			rlp.height = getResources().getDimensionPixelSize
					(isDay ? R.dimen.contact_search_key_gridview_height_day : R.dimen.contact_search_key_gridview_height_night);
			t9GridView.setLayoutParams(rlp);
			t9GridView.setBackgroundResource(isDay ?
					R.drawable.contact_search_t9_background_day : R.drawable.contact_search_t9_background_night);
			t9GridView.setPadding(
					getResources().getDimensionPixelSize(R.dimen.contact_search_key_gridview_padding_left),
					getResources().getDimensionPixelSize(R.dimen.contact_search_key_gridview_padding_top),
					getResources().getDimensionPixelSize(R.dimen.contact_search_key_gridview_padding_right),
					getResources().getDimensionPixelSize(R.dimen.contact_search_key_gridview_padding_bottom)
					);
			t9GridView.setVerticalSpacing(getResources().getDimensionPixelSize
					(isDay ? R.dimen.contact_search_t9_keyboard_vertical_space_day : R.dimen.contact_search_t9_keyboard_vertical_space_night));
			t9GridView.setHorizontalSpacing(getResources().getDimensionPixelSize
					(isDay ? R.dimen.contact_search_t9_keyboard_horizontal_space_day : R.dimen.contact_search_t9_keyboard_horizontal_space_night));

			// Rebuilds the key buttons, because getView picks day or night key images at build
			// time.
			T9KeyboardAdapter mKeyboardAdapter = (T9KeyboardAdapter) t9GridView.getAdapter();
			mKeyboardAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Supplies the 12 T9 keys to the popup grid. Items carry no data, so getItem returns null and
	 * getItemId returns 0, and a click is understood only by its position. Each getView call
	 * builds a fresh button styled for the theme in force at that moment.
	 */
	private class T9KeyboardAdapter extends BaseAdapter {
		private Context mContext;

		public T9KeyboardAdapter(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			return 12;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MultiImageButton multiImageButton = new MultiImageButton(mContext);

			// The theme is read on every call, so a notifyDataSetChanged after a theme change is
			// enough to restyle the keys.
			if (Utils.isDayTheme(FragmentContacts.this.getActivity())) {
				multiImageButton.setMiddleImageResource(R.drawable.selector_button_common_middle_day);
				multiImageButton.setTopImageResource(key_top_day[position]);
				multiImageButton.setPadding(2, 1, 3, 8);
			} else {
				multiImageButton.setMiddleImageResource(R.drawable.selector_button_common_middle_night);
				multiImageButton.setTopImageResource(key_top_night[position]);
				multiImageButton.setPadding(0, 0, 0, 0);
			}

			multiImageButton.setRadian(4.0f);
			// The key images carry no figure, so each key shows its character as text.
			multiImageButton.setText(String.valueOf(keyCharacters.charAt(position)));
			multiImageButton.setTextSize(24);
			multiImageButton.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT,
					AbsListView.LayoutParams.WRAP_CONTENT));

			return multiImageButton;
		}

	}

	/**
	 * Sets the warning text first, then switches to the warning panel.
	 */
	private void showContactsWarning(int resid) {
		warningTextView.setText(resid);
		showContactsView(viewWarning);
	}

	/**
	 * Sets visibility for all three panels and runs the sync spinner's rotation only while the
	 * synchronizing panel is shown.
	 */
	private void showContactsView(View view) {
		// Logs the part of the view's string after its last '/'.
		if (DBG) Log.i(TAG, "showContactsView(@id" + view.toString().substring(view.toString().lastIndexOf('/')) + ")");

		viewWarning.setVisibility(view == viewWarning ? View.VISIBLE : View.GONE);
		viewSynchronizing.setVisibility(view == viewSynchronizing ? View.VISIBLE : View.GONE);
		waitingSync.setRotated(view == viewSynchronizing);

		// Ends search whenever the contact panel's visibility is about to change, whether it is
		// becoming shown or hidden. This check must come before the setVisibility below, because
		// isShown reflects the state before the switch.
		if (view == viewContacts && !viewContacts.isShown()) {
			stopSearchContact();
		} else if (view != viewContacts && viewContacts.isShown()) {
			stopSearchContact();
		}
		viewContacts.setVisibility(view == viewContacts ? View.VISIBLE : View.GONE);
	}

	/**
	 * Checks preconditions in a fixed order: power setting, HFP connection, the contact-sync
	 * setting, whether the permission answer is still pending, whether permission was granted, and
	 * finally the sync outcome. The first failing check picks the panel. A pending permission
	 * answer shows the synchronizing panel with the permit text, while a refused one shows the
	 * warning panel with the same text.
	 */
	private void updateUI() {
		if (DBG) Log.i(TAG, "updateUI()");

		if (!mBtPhoneManager.getBtPowerSetting()) {
			showContactsWarning(R.string.please_turn_on_power_sync);
		} else if (!mBtPhoneManager.isHfpConnected()) {
			showContactsWarning(R.string.please_connect_phone);
		} else if (!mBtPhoneManager.getSyncContacts()) {
			showContactsWarning(R.string.please_turn_on_sync_contacts);
		} else if (!mBtPhoneManager.isContactsSyncAllowComplete()) {
			synchronizingTextView.setText(R.string.please_permit_sync_contacts);
			showContactsView(viewSynchronizing);
		} else if (!mBtPhoneManager.isContactsSyncAllow()) {
			showContactsWarning(R.string.please_permit_sync_contacts);
		} else if (BtPhoneManager.getInstance().isContactsSyncComplete()) {
			if (BtPhoneManager.getInstance().isContactsSyncSuccess()) {
				// Refreshes the index label from the list's current selection before showing the
				// list. An invalid position such as -1 falls back to showing the count alone.
				setContactIndex(contactListView.getSelectedItemPosition());
				showContactsView(viewContacts);
			} else {
				showContactsWarning(R.string.sync_common_failed);
			}
		} else {
			synchronizingTextView.setText(R.string.contacts_synchronizing);
			showContactsView(viewSynchronizing);
		}
	}

	/**
	 * Shows a 1-based position over the list count when the index is in range, so index 2 of 10
	 * shows "3/10" and that contact is selected. Any other index, including -1, shows just "10"
	 * and clears the adapter's selection.
	 */
	private void setContactIndex(int index) {
		if (-1 < index && index < contactListView.getCount()) {
			tvContactIndex.setText("" + (index + 1) + "/" + contactListView.getCount());
			contactsListAdapter.selectContact(index);
		} else {
			tvContactIndex.setText("" + contactListView.getCount());
			contactsListAdapter.selectContact(-1);
		}
	}

	/**
	 * Passes the search text, which may be null, to both the search box and the adapter. The
	 * adapter reports back through onSearchResultListener.
	 */
	private void setSearchNumber(String tel) {
		tvContactSearch.setText(tel);
		contactsListAdapter.searchContact(tel);
		// Jumping by letter is turned off while a search string is present and turned back on once
		// the text is empty or null.
		mLetterIndicator.setOnItemSelectedListener(TextUtils.isEmpty(tel) ? letterSelectedListener : null);
	}

	/**
	 * Inflates a new keypad popup on each call and wires its delete button and key grid to this
	 * fragment's listeners. The popup is focusable, and it is placed relative to the search box.
	 */
	private void showT9Keyboard() {
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_keyboard_t9, null);

		MultiImageButton btnDeleteSearchContact = (MultiImageButton) contentView.findViewById(R.id.btn_contact_search_delete);
		btnDeleteSearchContact.setOnClickListener(deleteSearchContactClickListener);
		btnDeleteSearchContact.setOnLongClickListener(deleteSearchContactLongClickListener);

		GridView mT9GridView = (GridView) contentView.findViewById(R.id.contactSearchKeyGridView);
		mT9GridView.setAdapter(new T9KeyboardAdapter(getActivity()));
		mT9GridView.setOnItemClickListener(t9KeyboardItemClickListener);
		mT9GridView.setOnItemLongClickListener(t9KeyboardItemLongClickListener);

		t9KeyboardPopupWindow = new PopupWindow(contentView,
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT, true);

		// Any dismissal ends search mode. The field is nulled before stopSearchContact runs, so
		// the dismissT9Keyboard call inside it finds null and does not dismiss again.
		t9KeyboardPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				Log.d(TAG, "t9KeyboardPopupWindow.onDismiss()");
				t9KeyboardPopupWindow = null;
				tvContactSearch.setActivated(false);
				stopSearchContact();
			}
		});

		Utils.setPopupWindowTouchModal(t9KeyboardPopupWindow, false);
		t9KeyboardPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.contact_search_t9_background_day));
		t9KeyboardPopupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
		// The horizontal offset comes from the screen width. For example, a 1280-pixel-wide screen
		// gives an x offset of 920, with a fixed -52 vertical offset from the search box.
		t9KeyboardPopupWindow.showAsDropDown(tvContactSearch, Utils.getScreenWidthPixels(getActivity()) - 360, -52);
	}

	/**
	 * Safe to call when no keypad is open. When one is open, dismissing it triggers the onDismiss
	 * listener, which clears the field and resets search state.
	 */
	private void dismissT9Keyboard() {
		if (null != t9KeyboardPopupWindow) {
			Log.i(TAG, "dismissT9Keyboard()");
			t9KeyboardPopupWindow.dismiss();
		}
	}

	/**
	 * Swaps the page buttons for the search delete group, then opens the keypad.
	 */
	private void startSearchContact() {
		viewContactsTurnPage.setVisibility(View.GONE);
		viewContactsSearchDelete.setVisibility(View.VISIBLE);
		showT9Keyboard();
	}

	/**
	 * Reverses startSearchContact. It can be called repeatedly, for example from onPause,
	 * showContactsView and the dismiss listener, because the keypad is dismissed only if it is
	 * still open.
	 */
	private void stopSearchContact() {
		Log.i(TAG, "stopSearchContact()");
		viewContactsTurnPage.setVisibility(View.VISIBLE);
		viewContactsSearchDelete.setVisibility(View.GONE);
		dismissT9Keyboard();
	}

	/**
	 * Adds a key to the current search text and runs the search. For example, "12" plus '3'
	 * becomes "123", and a long press on '0' adds '+'. The text is read back from the search box,
	 * so the box is the single source of the current search string.
	 */
	private void handleKey(char key) {
		Log.d(TAG, "handleKey(" + key + ")");
		String tel = tvContactSearch.getText().toString();
		Log.d(TAG, "tel = " + tel);

		switch (key) {
		case 'D':
			tel = null;
			break;
		case 'd':
			tel = TextUtils.isEmpty(tel) ? null : tel.substring(0, tel.length() - 1);
			break;
		default:
			tel += key;
			break;
		}
		setSearchNumber(tel);
	}
}
