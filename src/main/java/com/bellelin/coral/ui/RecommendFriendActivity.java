/*
 * Loads the device's phone contacts in the background and shows them as a letter-indexed list with
 * a checkbox on each row for choosing whom to invite. onCreate binds PhoneAdapter to the empty
 * mValues list and starts an asynchronous phone query. onQueryComplete turns each row that has a
 * number into name, number and one-letter-based sort key values, sorts them and refreshes the
 * adapter. While drawing rows, the adapter records each position's first letter in mCachePeople to
 * decide where to show a letter header. Checkbox listeners write the chosen positions and numbers
 * into mInvitePhone.
 */
package com.bellelin.coral.ui;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.ui.widget.CoralLoadDialog;
import com.bellelin.coral.ui.widget.indexablelistview.IndexableListView;
import com.bellelin.coral.ui.widget.indexablelistview.util.StringMatcher;
import com.bellelin.coral.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;

public class RecommendFriendActivity extends BaseActivity {
	private static final String TAG = LogUtils.makeLogTag("RecommendFriendActivity");

	// 显示的字段
	private static final String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER };

	// 联系人显示名称
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	// 电话号码
	private static final int PHONES_NUMBER_INDEX = 1;

	/**
	 * Keys for the per-contact ContentValues in mValues; SORT_KEY holds "#", an upper-case letter,
	 * or the first upper-case pinyin reading of the name's first character.
	 */
	private static final String DISPLAY_NAME = "name";
	private static final String NUMBER = "phone_number";
	private static final String SORT_KEY = "spell_index";

	private CoralLoadDialog dialog;
	private PhoneAdapter mAdapter;
	private IndexableListView mListView;
	private TextView mPersonEmpty;

	/**
	 * Filled once by onQueryComplete and only read by the adapter afterwards, so adapter positions
	 * refer to the sorted order.
	 */
	private final List<ContentValues> mValues = new ArrayList<ContentValues>();
	/**
	 * Position to first letter, filled as rows are drawn; only positions already drawn are
	 * present.
	 */
	private final HashMap<Integer, String> mCachePeople = new HashMap<Integer, String>();
	/**
	 * Checked positions mapped to their space-free phone numbers; keyed by position, so it depends
	 * on mValues keeping its order.
	 */
	private HashMap<Integer, String> mInvitePhone = new HashMap<Integer, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_friends);
		setTitle(getString(R.string.invite_by_note));
		dialog = new CoralLoadDialog(this);
		mPersonEmpty = (TextView) findViewById(R.id.person_empty);
		mAdapter = new PhoneAdapter(RecommendFriendActivity.this);
		mListView = (IndexableListView) findViewById(R.id.listview);
		mListView.setAdapter(mAdapter);

		mListView.setFastScrollEnabled(true);
		// The query runs off the main thread and its result arrives in onQueryComplete on the
		// thread that created this handler.
		MyAsyncQueryHandler asyncQuery = new MyAsyncQueryHandler(getContentResolver());

		Uri contactsUri = Phone.CONTENT_URI;
		// 查询字段
		asyncQuery.startQuery(0, null, contactsUri, PHONES_PROJECTION, null, null, "sort_key COLLATE LOCALIZED ASC");

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Item缓存,提高ListView运行效率
	 * 
	 */
	class ViewHolder {
		public TextView contractName;
		public CheckBox invite;
		public TextView indexScroller;

		public ViewHolder(View parent) {
			contractName = (TextView) parent.findViewById(R.id.contract_name);
			invite = (CheckBox) parent.findViewById(R.id.invite);
			indexScroller = (TextView) parent.findViewById(R.id.index_scroller);
		}
	}

	private class InviteCheckChangeListener implements CheckBox.OnCheckedChangeListener {
		private final int position;
		private final String phoneNumber;

		public InviteCheckChangeListener(int position, String phoneNumber) {
			this.position = position;
			this.phoneNumber = phoneNumber;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// Checking adds the number only when the position is absent; every other change,
			// including unchecking, removes the entry.
			if (isChecked && !mInvitePhone.containsKey(position)) {
				mInvitePhone.put(position, phoneNumber);
			} else {
				mInvitePhone.remove(position);
			}
		}
	}

	/* 类SectionIndexer需要的方法：getSections、getPositionForSection、getSectionForPosition */
	private class PhoneAdapter extends BaseAdapter implements SectionIndexer {
		/**
		 * Section index 0, "#", stands for contacts whose key starts with a digit or a non-letter.
		 */
		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		private Context mContext;

		public PhoneAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return mValues.size();
		}

		@Override
		public ContentValues getItem(int position) {
			return mValues.get(position);
		}

		public char getFirstLetter(int position) {
			// Only the first character of the key is used, e.g. "ZHANG" gives 'Z'.
			return String.valueOf(getItem(position).get(SORT_KEY)).charAt(0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view;
			if (convertView == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.activity_recommend_friends_item, null);
				holder = new ViewHolder(view);
				// 使用holder特性
				view.setTag(holder);

			} else {

				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			ContentValues contractInfo = getItem(position);
			String currentTitle = String.valueOf(getFirstLetter(position));
			// A header shows unless the previous position is cached with the same letter: with "A"
			// cached at 4, position 5 with "A" hides its header.
			mCachePeople.put(position, currentTitle);
			boolean isCura = true;

			if (mCachePeople.containsKey(position - 1)) {
				if (currentTitle.equals(mCachePeople.get(position - 1))) {
					isCura = false;
				}
			}

			holder.indexScroller.setVisibility(isCura ? View.VISIBLE : View.GONE);
			holder.indexScroller.setText(currentTitle);
			String contractName = "" + String.valueOf(contractInfo.get(DISPLAY_NAME));
			// Spaces are stripped, so "12 34" is stored as "1234".
			String phoneNum = ("" + contractInfo.get(NUMBER)).replace(" ", "");
			holder.contractName.setText(contractName);

			// Detaching first stops setChecked on a recycled view from firing the previous row's
			// listener and changing mInvitePhone.
			holder.invite.setOnCheckedChangeListener(null);

			holder.invite.setChecked(mInvitePhone.containsKey(position));

			holder.invite.setOnCheckedChangeListener(new InviteCheckChangeListener(position, phoneNum));

			return view;
		}

		@Override
		public Object[] getSections() {
			String[] sections = new String[mSections.length()];

			for (int i = 0; i < mSections.length(); i++)
				sections[i] = String.valueOf(mSections.charAt(i));

			return sections;
		}

		@Override
		public int getPositionForSection(int section) {

			// Scans from the requested section downwards, so a letter without rows jumps to the
			// nearest earlier letter that has rows (for 'C' with none: 'B', then 'A'); section 0
			// looks for a key matching a digit 0 to 9, and 0 is returned when nothing matches.
			for (int i = section; i >= 0; i--) {
				for (int j = 0; j < getCount(); j++) {
					if (i == 0) {
						for (int k = 0; k <= 9; k++) {
							if (StringMatcher.match(String.valueOf(getFirstLetter(j)), String.valueOf(k)))
								return j;
						}
					} else {
						if (StringMatcher.match(String.valueOf(getFirstLetter(j)), String.valueOf(mSections.charAt(i))))
							return j;
					}
				}
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int arg0) {
			return 0;
		}

	}

	private class MyAsyncQueryHandler extends AsyncQueryHandler {

		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// Matches a first character that is a single ASCII letter.
			Pattern englishPatter = Pattern.compile("^([a-zA-Z])$");
			if (cursor != null && cursor.getCount() > 0) {
				try {
					for (int i = 0; i < cursor.getCount(); i++) {
						cursor.moveToPosition(i);
						ContentValues value = new ContentValues();
						String name = cursor.getString(PHONES_DISPLAY_NAME_INDEX);
						String number = cursor.getString(PHONES_NUMBER_INDEX);
						HanyuPinyinOutputFormat mPinyinFormat = new HanyuPinyinOutputFormat();
						mPinyinFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
						// pinyin4j returns null when the character has no Chinese reading; an
						// empty or null name throws here, ending the loop through the catch below.
						String[] arrayTitle = PinyinHelper.toHanyuPinyinStringArray(name.charAt(0), mPinyinFormat);

						// Contacts without a number are skipped entirely.
						if (!TextUtils.isEmpty(number)) {

							if (number.startsWith("+86")) {
								number = number.replace("+86", "");
							}

							// Fallback key for non-Chinese first characters: "bob" gives "B",
							// "1st" gives "#".
							if (arrayTitle == null) {
								arrayTitle = new String[2];
								String firstChar = String.valueOf(name.charAt(0));
								Matcher matcher = englishPatter.matcher(firstChar);
								if (matcher.matches()) {
									arrayTitle[0] = firstChar.toUpperCase();
								} else {
									arrayTitle[0] = "#";
								}
							}

							value.put(DISPLAY_NAME, name);
							value.put(NUMBER, number);
							value.put(SORT_KEY, arrayTitle[0]);
							mValues.add(value);
						}
					}

					if (mValues.size() > 0) {
						// Compares whole keys as strings, so "#" sorts before letters;
						// Collections.sort is stable, keeping the provider's order among equal
						// keys.
						Collections.sort(mValues, new Comparator<ContentValues>() {

							@Override
							public int compare(ContentValues lhs, ContentValues rhs) {
								String lhsFirst = String.valueOf(lhs.get(SORT_KEY));
								String rhsFirst = String.valueOf(rhs.get(SORT_KEY));
								int value = 0;
								if (!lhsFirst.equals(rhsFirst)) {
									value = lhsFirst.compareTo(rhsFirst);
								}
								return value;
							}
						});
						mAdapter.notifyDataSetChanged();
						mListView.setVisibility(View.VISIBLE);
						mPersonEmpty.setVisibility(View.GONE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Closes the cursor whether the loop finished or threw.
					if (!cursor.isClosed()) {
						cursor.close();
					}
				}
			} else {
				// A null or empty cursor shows the empty-state text instead of the list.
				mListView.setVisibility(View.GONE);
				mPersonEmpty.setVisibility(View.VISIBLE);
			}
			dialog.dismiss();
		}
	}

}
