/*
 * Loads the device contacts on a background thread, keeps those having a number that
 * StringUtils.isMobileNum accepts, sorts them with PinyinComparator and shows them in a
 * letter-indexed list where each entry carries a checked state. The loader thread hands its result
 * to mhandler in a Message; mhandler dismisses the loading dialog, replaces the shared list field
 * and builds the SortAdapter. Select-all, the side bar, the search dialog and the confirm button
 * all work on that same list. The actions that touch mAdapter run only when the list is non-empty,
 * which is the only case where mhandler created the adapter. Confirming returns the checked
 * mobiles, comma-joined, under "mobiles" with result code 11.
 */
package com.dorritia.www.yuntongzhi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dorritia.www.yuntongzhi.custom.ClearEditText;
import com.dorritia.www.yuntongzhi.custom.phonelist.CharacterParser;
import com.dorritia.www.yuntongzhi.custom.phonelist.PinyinComparator;
import com.dorritia.www.yuntongzhi.custom.phonelist.SearchAdapter;
import com.dorritia.www.yuntongzhi.custom.phonelist.SideBar;
import com.dorritia.www.yuntongzhi.custom.phonelist.SortAdapter;
import com.dorritia.www.yuntongzhi.custom.phonelist.SortModel;
import com.dorritia.www.yuntongzhi.net.Api;
import com.dorritia.www.yuntongzhi.util.StringUtils;
import com.dorritia.www.yuntongzhi.util.UIHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddPhoneActivity extends Activity implements
        View.OnClickListener, SideBar.OnTouchingLetterChangedListener {
    /**
     * Replaced wholesale by mhandler when loading finishes; until then it is empty, which keeps
     * the adapter-dependent actions disabled.
     */
    private List<SortModel> list = new ArrayList<SortModel>();
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter mAdapter;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private TextView sumtext;
    private CheckBox all_cb;
    /**
     * Comma-separated checked numbers built on confirm; it starts empty so the first accepted
     * number is written without a leading comma.
     */
    private String mobilestr = "";
    private Context context;
    /**
     * Loading dialog created in getPhonelist and dismissed by mhandler on every message it
     * handles.
     */
    Dialog dlg;
    private Button searchbtn;

    @Override
    public void onClick(android.view.View v) {
        switch (v.getId()) {
            case R.id.headimg:
                finish();
                break;
            case R.id.headbutton:
                // Walks the list in its current pinyin order, so the returned string follows
                // display order, and entries whose number fails isMobileNum are dropped; checked
                // A, unchecked B, checked C gives "A,C".
                if (list.size() == 0) {
                    mobilestr = "";
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getState()) {
                            if (mobilestr.length() == 0) {
                                if (StringUtils.isMobileNum(list.get(i)
                                        .getMobile())) {
                                    mobilestr = list.get(i).getMobile();
                                }
                            } else if (StringUtils.isMobileNum(list.get(i)
                                    .getMobile())) {
                                mobilestr += ("," + list.get(i).getMobile());
                            }
                        }
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("mobiles", mobilestr);
                // 结果码 11
                ((Activity) context).setResult(11, intent);
                finish();
                break;
            case R.id.all_cb:
                if (list.size() != 0) {
                    // The checkbox state read here is already the new one, since a CompoundButton
                    // toggles before calling its click listener.
                    if (all_cb.isChecked()) {
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).setState(true);
                        }
                    } else {
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).setState(false);
                        }
                    }
                    // Redraws rows so their check marks follow the new state.
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.searchlayout:
            case R.id.searchbtn:
                if (list.size() != 0) {
                    serchdiag(context, list);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addphone);
        initViews();
        // Must run after initViews, because the context field passed here is set there.
        getPhonelist(context);
    }

    private void initViews() {
        context = AddPhoneActivity.this;
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sumtext = (TextView) findViewById(R.id.sumtext);
        all_cb = (CheckBox) findViewById(R.id.all_cb);
        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        searchbtn = (Button) findViewById(R.id.searchbtn);

        // The side bar shows the touched letter in this overlay TextView.
        sideBar.setTextView(dialog);

        findViewById(R.id.headimg).setOnClickListener(this);

        findViewById(R.id.headbutton).setOnClickListener(this);

        all_cb.setOnClickListener(this);

        sideBar.setOnTouchingLetterChangedListener(this);

        searchbtn.setOnClickListener(this);

        findViewById(R.id.searchlayout).setOnClickListener(this);
    }

    /**
     * 为ListView填充数据
     */
    Handler mhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Dismissed before the switch so the dialog closes whatever code arrives; message 0
            // carries the list in the Bundle under "result", and 2 signals an exception in the
            // loader.
            dlg.dismiss();
            switch (msg.what) {
                case 0:
                    list = (List<SortModel>) msg.getData().getSerializable(
                            "result");
                    // An empty result leaves mAdapter unset; the size checks elsewhere rely on
                    // this.
                    if (list.size() == 0) {
                        UIHelper.ToastMessage(context, "没有任何联系人");
                    } else {
                        // Sorting before the adapter is built lets getPositionForSection find each
                        // letter's first row.
                        Collections.sort(list, pinyinComparator);
                        mAdapter = new SortAdapter(context, list);
                        sortListView.setAdapter(mAdapter);
                        sumtext.setText("共有 " + list.size() + " 位联系人");
                    }
                    break;
                case 2:
                    UIHelper.ToastMessage(context, "读取通讯录失败，请重试！");
                    break;
                default:
                    break;
            }
        };
    };

    private void getPhonelist(final Context context) {
        // Shown before the thread starts; only mhandler closes it, after the thread posts message
        // 0 or 2.
        dlg = Api.createLoadingDialog(context, "正在加载,请稍后");
        dlg.show();
        Thread thread = new Thread() {

            @Override
            public void run() {
                Message msg = new Message();
                try {
                    List<SortModel> templist = new ArrayList<SortModel>();

                    // 获得通讯录信息 ，URI是ContactsContract.Contacts.CONTENT_URI
                    Cursor cursor = context.getContentResolver().query(
                            ContactsContract.Contacts.CONTENT_URI, null, null,
                            null, null);

                    int _idColumn = 0;
                    int display_nameColumn = 0;
                    // Column indexes are looked up only when there are rows; with zero rows the
                    // loop below never reads them.
                    if (cursor.getCount() > 0) {
                        _idColumn = cursor.getColumnIndex("_id");
                        display_nameColumn = cursor.getColumnIndex("display_name");
                    }

                    // Ids count accepted numbers, not contacts, starting at 1; the search dialog
                    // uses them to locate entries in list.
                    int tid = 1;
                    while (cursor.moveToNext()) {
                        // One model per contact; when a contact has several valid mobiles each
                        // overwrites the previous one, so only the last is kept while tid still
                        // advances for each, e.g. a contact with two valid numbers after tid 4
                        // gets id 5 and leaves tid at 6.
                        SortModel sm = new SortModel();
                        String contactId = cursor.getString(_idColumn);
                        String name = cursor.getString(display_nameColumn);
                        // 查询该联系人的phone信息，多个
                        Cursor phones = context.getContentResolver().query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                "contact_id=" + contactId, null,
                                null);

                        int numberColumn = 0;
                        if (phones.getCount() > 0) {
                            numberColumn = phones
                                    .getColumnIndex("data1");
                        }

                        // Only numbers passing isMobileNum fill the model; other numbers of the
                        // contact are skipped.
                        while (phones.moveToNext()) {
                            String phoneNumber = phones
                                    .getString(numberColumn);
                            // 判断是否是合法的手机号码格式
                            if (StringUtils.isMobileNum(phoneNumber)) {
                                sm.setName(name);
                                sm.setMobile(phoneNumber);
                                sm.setState(false);
                                sm.setId(tid);
                                tid++;
                                String pinyin = characterParser
                                        .getSelling(name);
                                sm.setPinyin(pinyin);
                                // The sort letter is the upper-cased first pinyin character when
                                // it is A to Z, otherwise "#"; "zhang" gives "Z", while an empty
                                // pinyin or one starting with a digit gives "#".
                                if ("".equals(pinyin)) {
                                    sm.setSortLetters("#");
                                } else {
                                    String sortString = pinyin.substring(0, 1)
                                            .toUpperCase();
                                    if (sortString.matches("[A-Z]")) {
                                        sm.setSortLetters(sortString);
                                    } else {
                                        sm.setSortLetters("#");
                                    }
                                }
                            }
                        }
                        phones.close();
                        // 添加Model到数据列表
                        // 这里只将有电话的联系人放入List
                        if (sm.getSortLetters() != null) {
                            templist.add(sm);
                        }
                    }
                    cursor.close();

                    msg.what = 0;
                    Bundle bundle = new Bundle();
                    // The cast holds because templist is an ArrayList, which is Serializable.
                    bundle.putSerializable("result", (Serializable) templist);
                    msg.setData(bundle);
                    mhandler.sendMessage(msg);

                } catch (Exception e) {
                    // Any exception during the queries ends the run with message 2 and no partial
                    // list.
                    msg.what = 2;
                    mhandler.sendMessage(msg);
                }
            }

        };
        thread.start();
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // Guarded because mAdapter exists only after a non-empty load; a position of -1 means no
        // row starts with that letter.
        if (list.size() != 0) {
            // 该字母首次出现的位置
            int position = mAdapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                sortListView.setSelection(position);
            }
        }
    }

    /**
     * Full-screen dialog that searches tlist as the user types and, on a tap, checks the chosen
     * contact in list, scrolls the main list near it and closes.
     */
    public void serchdiag(final Context context, final List<SortModel> tlist) {
        View view = ((Activity) context).getLayoutInflater().inflate(
                R.layout.addphonediag, null);
        final Dialog builder = new Dialog(context, R.style.DialogStyle);
        builder.setTitle(null);
        builder.setContentView(view);
        builder.getWindow().setLayout(android.app.ActionBar.LayoutParams.MATCH_PARENT,
                android.app.ActionBar.LayoutParams.MATCH_PARENT);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        ClearEditText searchbox = (ClearEditText) view
                .findViewById(R.id.searchbox);
        final ListView mlistview = (ListView) view.findViewById(R.id.mlistview);
        searchbox.addTextChangedListener(new TextWatcher() {

            @Override
            @SuppressLint("NewApi")
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Rebuilt on every keystroke; an empty query leaves it empty, so the size check
                // below dims the list and keeps its previous adapter.
                List<SortModel> filterDateList = new ArrayList<SortModel>();
                // 过滤的list
                String filterStr = s.toString();
                if (TextUtils.isEmpty(filterStr)) {
                    mlistview.setAlpha(50);
                } else {
                    filterDateList.clear();
                    for (SortModel sortModel : tlist) {
                        // 姓名包含输入内容或拼音以输入内容开头时保留
                        String name = sortModel.getName();
                        // Keeps a contact when the name contains the query anywhere or its pinyin
                        // starts with it, so "zh" matches any name whose pinyin begins with "zh".
                        if (name.indexOf(filterStr) != -1
                                || characterParser.getSelling(name).startsWith(
                                filterStr)) {
                            filterDateList.add(sortModel);
                        }
                    }
                }
                final List<SortModel> filterDateList2;
                filterDateList2 =
                        // 匹配完成之后重新赋值给filterDateList，供adapter填充数据
                        filterDateList;

                if (filterDateList2.size() == 0) {
                    mlistview.setAlpha(50);
                } else {
                    mlistview.setAlpha(255);
                    Collections.sort(filterDateList2, pinyinComparator);
                    SearchAdapter diagAdapter = new SearchAdapter(context,
                            filterDateList2);
                    mlistview.setAdapter(diagAdapter);
                    mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            // Finds the tapped contact in list by id, marks it checked and records
                            // its letter; firstid is the id of the first entry with the same sort
                            // letter met before the match, or 0 if none.
                            int tempid = filterDateList2.get(position).getId();
                            int firstid = 0;
                            String templetter = filterDateList2.get(position)
                                    .getSortLetters();
                            String selectletter = "";
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).getSortLetters() == templetter) {
                                    if (firstid == 0) {
                                        firstid = list.get(i).getId();
                                    }
                                }
                                if (list.get(i).getId() == tempid) {
                                    list.get(i).setState(true);
                                    selectletter = list.get(i).getSortLetters();
                                    break;
                                }
                            }
                            Collections.sort(list, pinyinComparator);
                            mAdapter.notifyDataSetChanged();
                            // 该字母首次出现的位置
                            int pos = mAdapter
                                    .getPositionForSection(selectletter.charAt(0))
                                    + (tempid - firstid);
                            if (pos != -1) {
                                sortListView.setSelection(pos);
                            }
                            // Closing after the scroll leaves the updated main list in view.
                            builder.dismiss();
                        }
                    });
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Cancel closes the dialog without changing any selection.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                builder.dismiss();
            }

        });
        builder.show();
    }

}
