/*
 * Provides the product search entry screen: a keyword field that strips emoji and shows a clear
 * icon, and a list of earlier keywords kept in a private SharedPreferences file. Submitting from
 * the keyboard, or tapping a history row, starts ProductSearchResultActivity with the keyword
 * under key_keyword; the arrow on a row only copies its keyword into the field. History is stored
 * in slots history-0, history-1 and so on, newest in slot 0, with max_history holding how many
 * slots are in use. onResume reloads these slots into the list each time the page returns, and the
 * static helpers let other screens add to or wipe the history.
 */
package com.bellelin.coral.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellelin.coral.R;
import com.bellelin.coral.util.EmojiFilterUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductSearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 历史数据
     */
    private static final String SHARED_PREFERENCES_FILE_NAME = "product_search_history";
    /**
     * A slot key is this prefix plus an index, for example history-0 for the newest keyword.
     */
    private static String XML_KEY = "history-";
    /**
     * Number of slots in use, capped at 10 by addHistory; when absent it reads as 0, meaning no
     * history.
     */
    private static String MAX_HISTORY = "max_history";

    private EditText mKeyWordView;
    private ImageView editClearView;

    private ListView searchHistoryView;
    private View clearView;

    /**
     * Filled in onResume and handed by reference to the adapter, so the item click guard below
     * reads the same list.
     */
    private List<String> data;

    @Override
    @SuppressWarnings("ConstantConditions")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_search);

        findViewById(R.id.action_bar_ok).setOnClickListener(this);
        mKeyWordView = (EditText) findViewById(R.id.search_result_action_bar_title);
        mKeyWordView.setOnClickListener(this);
        mKeyWordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Setting the filtered text fires this watcher once more, but the new text has no
                // emoji, so it stops there; the caret is then placed at the end of the filtered
                // text.
                if (EmojiFilterUtils.containsEmoji(s.toString())) {
                    String str = EmojiFilterUtils.filterEmoji(s.toString());
                    mKeyWordView.setText(str);
                    mKeyWordView.setSelection(str.length());
                }
            }
        });
        editClearView = (ImageView) findViewById(R.id.icon_product_search_edit_clear);

        searchHistoryView = (ListView) findViewById(R.id.product_search_history);
        searchHistoryView.setFooterDividersEnabled(false);

        View footer = getLayoutInflater().inflate(R.layout.search_product_history_footer, null);
        searchHistoryView.addFooterView(footer);
        clearView = footer.findViewById(R.id.search_product_history_item_view);
        clearView.setOnClickListener(this);

        View emptyView = findViewById(R.id.search_empty);
        searchHistoryView.setEmptyView(emptyView);

        searchHistoryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer that clears history sits at position data.size(), so this guard keeps
                // its clicks from indexing past the list. With three keywords, positions 0 to 2
                // search and position 3 is ignored here.
                if (position < data.size()) {
                    Intent intent = new Intent(ProductSearchActivity.this, ProductSearchResultActivity.class);
                    intent.putExtra("key_keyword", data.get(position));
                    startActivity(intent);
                }
            }
        });

        mKeyWordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Blank or whitespace-only text shows a toast instead of searching; returning
                // false lets the keyboard's own handling of the action run as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(mKeyWordView.getText().toString().trim())) {
                        makeToast(R.string.search_1);
                    } else {
                        search();
                    }
                }
                return false;
            }
        });

        mKeyWordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is visible only while the field has text.
                if (TextUtils.isEmpty(s)) {
                    editClearView.setVisibility(View.GONE);
                } else {
                    editClearView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mKeyWordView.setText("");
                editClearView.setVisibility(View.GONE);
            }
        });

        data = new ArrayList<>();

    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences p = getSharedPreferences(this);
        // Reads slots 0 to max-1 in order, so the newest keyword is listed first; a missing slot
        // comes back as an empty string.
        int max = p.getInt(MAX_HISTORY, 0);
        data.clear();
        for (int i = 0; i < max; i++) {
            data.add(getHistory(this, i));
        }
        // A new adapter is set each time; with no keywords the list's empty view is shown instead
        // of rows.
        searchHistoryView.setAdapter(new SearchHistoryAdapter(data));
    }

    public class SearchHistoryAdapter extends BaseAdapter {
        private List<String> data;

        public SearchHistoryAdapter(List<String> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data == null ? null : data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            public TextView keyView;
            public ImageView arrowsView;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_product_search, null);
                holder.keyView = (TextView) convertView.findViewById(R.id.product_search_key_view);
                holder.arrowsView = (ImageView) convertView.findViewById(R.id.product_search_arrows);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Rows are recycled, so the arrow listener is set again on every bind to capture the
            // current position.
            convertView.setBackgroundColor(Color.WHITE);
            holder.keyView.setText(data.get(position));
            holder.arrowsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The arrow copies the keyword into the field without searching and puts the
                    // caret at the end.
                    mKeyWordView.setText(data.get(position));
                    mKeyWordView.setSelection(mKeyWordView.getText().length());
                }
            });
            return convertView;
        }

    }

    private void search() {
        Intent intent = new Intent(this, ProductSearchResultActivity.class);
        // Sends the untrimmed text; the editor-action check trims only to test for blank input.
        intent.putExtra("key_keyword", mKeyWordView.getText().toString());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_ok:
                finish();
                break;
            case R.id.search_product_history_item_view:
                // setAdapter(null) removes the rows and footer from view and leaves the empty
                // view; the list comes back in onResume.
                clearHistory(this);
                searchHistoryView.setAdapter(null);
                break;
            default:
                break;
        }
    }

    /**
     * Shifts every slot up by one, working from the top down so each value is copied before it is
     * overwritten, then writes the keyword into slot 0. Example with max 2 holding a and b: slot 2
     * gets b, slot 1 gets a, slot 0 gets the new keyword, and max becomes 3. The count stops at
     * 10, so from then on the shifted last entry lands in slot 10, past what onResume reads.
     * Repeated keywords are not merged.
     */
    public static void addHistory(Context context, String keyword) {
        SharedPreferences p = getSharedPreferences(context);
        int max = p.getInt(MAX_HISTORY, 0);
        for (int i = max; i > 0; i--) {
            p.edit().putString(XML_KEY + i, p.getString(XML_KEY + (i - 1), "")).apply();
        }
        p.edit().putString(XML_KEY + "0", keyword).apply();
        if (max < 10) {
            p.edit().putInt(MAX_HISTORY, (max + 1)).apply();
        }
    }

    /**
     * Shared by all the history helpers; MODE_PRIVATE keeps the file to this app.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, MODE_PRIVATE);
    }

    public static String getHistory(Context context, int pos) {
        SharedPreferences p = getSharedPreferences(context);
        return p.getString(XML_KEY + pos, "");
    }

    /**
     * Removes the value of one slot but leaves max_history unchanged, so that slot later reads
     * back as an empty string.
     */
    public static void deleteHistory(Context context, int pos) {
        SharedPreferences p = getSharedPreferences(context);
        p.edit().remove(XML_KEY + pos).apply();
    }

    /**
     * This overload takes a slot index and stores an empty string there, without shifting other
     * slots or changing the count.
     */
    public static void addHistory(Context context, int pos){
        SharedPreferences p = getSharedPreferences(context);
        p.edit().putString(XML_KEY + pos, "").apply();
    }

    /**
     * Clears the whole file, count included, so onResume then loads nothing.
     */
    public static void clearHistory(Context context) {
        getSharedPreferences(context).edit().clear().apply();
    }
}
