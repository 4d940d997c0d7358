/*
 * Lists the locally stored text templates and lets the user add, rename, edit, delete or pick one.
 * The list is read from local storage in onCreate and shared with the adapter. Every change is
 * made in place, then saved back through MediaUtils.saveTxts and shown by refreshing the adapter.
 * Rename and delete open boards on the host activity, which are tracked in two fields so onKeyDown
 * can close them. Adding and editing go through AddTxtActivity and come back in onActivityResult,
 * and picking an approved template finishes the host activity with that template as its result.
 */
package com.dorritia.www.yuntongzhi.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.dorritia.www.yuntongzhi.AddTxtActivity;
import com.dorritia.www.yuntongzhi.R;
import com.dorritia.www.yuntongzhi.TxtNoteActivity;
import com.dorritia.www.yuntongzhi.adapter.TxtTempletAdapter;
import com.dorritia.www.yuntongzhi.bean.Sound;
import com.dorritia.www.yuntongzhi.bean.Txt;
import com.dorritia.www.yuntongzhi.custom.DeleteTempletView;
import com.dorritia.www.yuntongzhi.custom.EditNameView;
import com.dorritia.www.yuntongzhi.net.Api;
import com.dorritia.www.yuntongzhi.net.HttpClientUtil;
import com.dorritia.www.yuntongzhi.util.ActivityUtils;
import com.dorritia.www.yuntongzhi.util.MediaUtils;
import com.dorritia.www.yuntongzhi.util.StringUtils;
import com.dorritia.www.yuntongzhi.util.UIHelper;
import com.dorritia.www.yuntongzhi.util.Utils;

import java.util.List;

import okhttp3.Cookie;

public class TxtTempletFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{

    final String tag="TxtTempletFragment";

    private ListView listview;
    /**
     * Positions read from view tags and modifyIndex index into this list, so the list is replaced
     * only through setTxtList, which also rebuilds the adapter.
     */
    private List<Txt> list;
    private TxtTempletAdapter adapter;
    private EditNameView mEditNameView;
    private DeleteTempletView mDeleteTempletView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before any view exists so that onViewCreated can hand the same list object to the
        // adapter.
        list = MediaUtils.readLocalTxts(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_templet_txt,null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.txt_add).setOnClickListener(this);
        view.findViewById(R.id.help).setOnClickListener(this);
        listview = (ListView) view.findViewById(R.id.listview);
        listview.setOnItemClickListener(this);
        // The adapter receives this fragment as its click listener, and onClick reads a row
        // position from each clicked view's tag.
        adapter = new TxtTempletAdapter(list,this);
        listview.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id==R.id.txt_add){
            startActivityForResult(new Intent(getActivity(), AddTxtActivity.class),AddNew);
        }else if(id==R.id.help){
            startActivity(new Intent(getActivity(),TxtNoteActivity.class));
        }else{
            // A position of -1 or one past the end of the list matches no row, so the click is
            // ignored before list.get could throw.
            int index= Utils.integerValue(v.getTag());
            if(index==-1||index>=list.size()){
                return;
            }
            final Txt txt = list.get(index);

            if(id==R.id.editname){
                mEditNameView = new EditNameView(getActivity(), new EditNameView.OnEditBoardClickListener() {
                    @Override
                    public void onCancle() {
                        ActivityUtils.removeFromSuperView(mEditNameView.getView());
                        mEditNameView = null;
                    }

                    @Override
                    public void onSuccess(String title) {
                        ActivityUtils.removeFromSuperView(mEditNameView.getView());
                        mEditNameView = null;
                        // The position captured when the board opened is used again on success, so
                        // the entry is changed in place and keeps its id.
                        Txt temp=list.get(index);
                        temp.setTitle(title);
                        adapter.notifyDataSetChanged();
                        //保存数据
                        MediaUtils.saveTxts(getActivity(),list);
                    }
                });
                mEditNameView.setTitle("修改模板名称");
                ActivityUtils.showBoardOnActivity(getActivity(), mEditNameView.getView());
            }else if(id==R.id.edit_content){
                // The returned intent does not say which entry it edits, so the position is
                // remembered here for onActivityResult.
                modifyIndex=index;
                startActivityForResult(new Intent(getActivity(), AddTxtActivity.class)
                        .putExtra("name",txt.getTitle())
                        .putExtra("content",txt.getContent())
                        .putExtra("tpl_id",String.valueOf(txt.getId())),Modify);
            }else if(id==R.id.delete){
                mDeleteTempletView = new DeleteTempletView(getActivity(), new EditNameView.OnEditBoardClickListener() {
                    @Override
                    public void onCancle() {
                        ActivityUtils.removeFromSuperView(mDeleteTempletView.getView());
                        mDeleteTempletView = null;
                    }

                    @Override
                    public void onSuccess(String str) {
                        ActivityUtils.removeFromSuperView(mDeleteTempletView.getView());
                        mDeleteTempletView = null;
                        // The entry is removed and saved locally before the server delete is sent,
                        // so the local list changes even if that request fails.
                        Txt temp=list.remove(index);
                        adapter.notifyDataSetChanged();
                        //保存数据
                        MediaUtils.saveTxts(getActivity(),list);
                        deleteTemplet(temp);
                    }
                });
                ActivityUtils.showBoardOnActivity(getActivity(), mDeleteTempletView.getView());
            }
        }
    }

    private void deleteTemplet(Txt temp){
        // Credentials come from the private "user_set" preferences, defaulting to empty strings,
        // and are trimmed before use.
        SharedPreferences userset = getActivity().getSharedPreferences("user_set", Context.MODE_PRIVATE);
        String username=userset.getString("username","");
        String ttoken=userset.getString("token","");
        username= StringUtils.str_trim_utf8(username);
        ttoken=StringUtils.str_trim_utf8(ttoken);
        // The template id is sent as a decimal string, and the result is only logged without
        // changing the list.
        Api.getInstance().voice_del(username, ttoken, "" + temp.getId(), new HttpClientUtil.NetClientCallback() {
            @Override
            public void execute(int result, String message, List<Cookie> clist) {
                Log.e(tag, temp.getId() + ":" + message);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Txt txt = list.get(position);
        // The pass state decides the outcome: 0 and 3 show a not-approved toast, 1 shows an
        // under-review toast, 2 returns the template, and any other value does nothing.
        int state = txt.isPass();
        if (state == 0) {
            UIHelper.ToastMessage(getActivity(), "没有通过审核不能选择!");
        } else if (state == 1) {
            UIHelper.ToastMessage(getActivity(), "模板审核中不能选择!");
        } else if (state == 2) {
            // The host receives the template's id, title and content, with the type tagged
            // Sound.STYPE_TXT.
            Intent data = new Intent();
            data.putExtra("data", txt.getId());
            data.putExtra("title", txt.getTitle());
            data.putExtra("con", txt.getContent());
            data.putExtra("stype", Sound.STYPE_TXT);
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        } else if (state == 3) {
            UIHelper.ToastMessage(getActivity(), "没有通过审核不能选择!");
        }
    }

    /**
     * Request codes passed to startActivityForResult: 24 for a new template and 25 for editing the
     * entry at modifyIndex.
     */
    private final int AddNew=24;
    private final int Modify=25;
    //待修改项在list中的index
    private int modifyIndex;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode!=Activity.RESULT_OK){
            if(resultCode==AddNew){
                // The "data" extra holds a Txt as JSON, and a null parse result adds nothing.
                String txtData = data.getStringExtra("data");
                Gson gson=new Gson();
                Txt txt=gson.fromJson(txtData,Txt.class);
                if(txt==null){
                    return;
                }
                list.add(txt);
                adapter.notifyDataSetChanged();
                //保存新本地文字数据
                MediaUtils.saveTxts(getActivity(),list);
            }else if(resultCode==Modify){
                String datastr = data.getStringExtra("data");
                Gson gson=new Gson();
                Txt tmp=gson.fromJson(datastr,Txt.class);
                // The entry at modifyIndex takes the returned title, pass state and content but
                // keeps its own id.
                Txt txt = list.get(modifyIndex);
                txt.setTitle(tmp.getTitle());
                txt.setisPass(tmp.isPass());
                txt.setContent(tmp.getContent());
                MediaUtils.saveTxts(getActivity(),list);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fragment has no key callback, so the host activity must forward key events here. This
     * returns true when the rename or the delete board was open and is closed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN) {
            if (mEditNameView != null) {// 隐藏修改名称页面
                ActivityUtils.removeFromSuperView(mEditNameView.getView());
                mEditNameView = null;
                return true;
            }
            if (mDeleteTempletView != null) {// 隐藏删除模板页面
                ActivityUtils.removeFromSuperView(mDeleteTempletView.getView());
                mDeleteTempletView = null;
                return true;
            }
        }
        return false;
    }

    /**
     * The list reference is swapped, and a new adapter is built only when the view already exists.
     * Otherwise onViewCreated picks up the new list. In both cases the list is saved.
     */
    public void setTxtList(List<Txt> listTts) {
        list=listTts;
        if(listview!=null){
            adapter = new TxtTempletAdapter(list,this);
            listview.setAdapter(adapter);
        }
        MediaUtils.saveTxts(getActivity(),listTts);
    }
}
