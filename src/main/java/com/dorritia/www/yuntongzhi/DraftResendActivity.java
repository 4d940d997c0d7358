/*
 * Shows the numbers carried in from a draft as a checkable list, lets the user pick a message
 * template, and sends the message to the checked numbers either now or at a chosen date and time.
 * The send and clock buttons first run checkresult(), then diag() opens a confirm dialog whose
 * submit button calls sendsms(). sendsms() posts the joined numbers, template ID, clock time and
 * draft ID through Api. The network callback turns each outcome into a Message code for mhandler,
 * which dismisses the loading dialog and updates the screen. The template ID and text are kept in
 * PreferenceUtils and restored on every start.
 */
package com.dorritia.www.yuntongzhi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorritia.www.yuntongzhi.adapter.ResendAdapter;
import com.dorritia.www.yuntongzhi.bean.Resend;
import com.dorritia.www.yuntongzhi.net.Api;
import com.dorritia.www.yuntongzhi.net.HttpClientUtil;
import com.dorritia.www.yuntongzhi.util.PreferenceUtils;
import com.dorritia.www.yuntongzhi.util.StringUtils;
import com.dorritia.www.yuntongzhi.util.UIHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Cookie;

/**
 * @description 短信发送界面
 */

public class DraftResendActivity extends Activity implements View.OnClickListener,TextWatcher
{
	/**
	 * Taken from the "id" extra in onCreate and passed to Api.sms with each send.
	 */
	private String                     draft_id		=  "";           // 草稿ID
	/**
	 * The adapter and these views are static so the static sumtext() can reach them; they hold
	 * whatever the most recently created instance assigned.
	 */
	private static ResendAdapter       mAdapter      = null;
	private static TextView            headtext      = null;			//标题
	private static TextView            sumtext       = null;			//号码总数
	private static TextView            resulttext    = null;			//结果
	private static TextView            tpl_id        = null;			//模板ID
	private static TextView            lentext       = null;			//短信长度
	private CheckBox            all_cb             ;			//全选按钮
	private EditText            tpl_content        ;			//短信输入框
	private Spinner             spinner            ;			//时间选择
	private ListView            listview           ;			//列表中所有电话号码
	/**
	 * Loading dialog shown by sendsms(); mhandler dismisses it on every message, so it must
	 * already be assigned when a message arrives.
	 */
	Dialog              dlg                ;			//加载对话框
	private ArrayAdapter<String> adapter           ;			//时间选择适配器

	private List<Resend>         sourcelist;					//主界面上已经选择了的所有电话号码
	/**
	 * Separate copy of sourcelist that backs the adapter; mhandler clears it after a successful
	 * send.
	 */
	private List<Resend>         list       ;					//列表中所有电话号码

	private static final int   DATE_DIALOG       = 0;			//日期选择对话框
	private static final int   TIME_DIALOG       = 1;			//时间选择对话框
	protected static Button    smsdate           = null;		//日期选择按钮
	protected static Button    smstime           = null;		//时间选择按钮
	private Context context       = null;		//上下文
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode,resultCode,data);
		
		// Request code 1 is the template picker started from onClick; the chosen ID and text are
		// saved to preferences so initview() restores them on the next start.
		if(requestCode==1 && data != null)
		{
			String tpl_id_str  = data.getStringExtra("tpl_id");			//用户模稍ID
			String tpl_content_str    = data.getStringExtra("tpl_content");	//用户模板内容

			PreferenceUtils.setPrefString("sms_tpl_id",tpl_id_str);    //保存用户模板
			PreferenceUtils.setPrefString("sms_tpl_content",tpl_content_str);     //保存用户模板
			
			tpl_content.setText(tpl_content_str);
			tpl_id.setText(tpl_id_str);
		}
	}


	/**
	 * @description 覆写父类方法,短信发送界面初始化方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
			
		setContentView(R.layout.resend);
		
		initview();
		
		// The starting Intent must carry a serializable list under "resendlist"; if it is absent,
		// sourcelist is null and the addAll below throws.
		sourcelist = (List<Resend>)getIntent().getSerializableExtra("resendlist");		//获得传进来的列表数
		draft_id    = getIntent().getStringExtra("id");				//获得传过来的草稿ID
		
		// The adapter gets this separate ArrayList, so clearing it later leaves sourcelist
		// unchanged.
		list.addAll(sourcelist);
		
		mAdapter     = new ResendAdapter(context,list,"draft");
		
		listview.setAdapter(mAdapter);
		
		//显示号码总数
		sumtext();
	}


	/**
	 * @description 初始化页面
	 */
	private void initview()
	{
		//建立上下文
		context = this;
		//全局初始化
		PreferenceUtils.getInstance(context);	
		
		list           = new ArrayList<Resend>();
		
		headtext = (TextView)findViewById(R.id.headtext);
		headtext.setText("群发短信");		//标题
		
		listview        = (ListView) findViewById(R.id.listview);
		tpl_content     =(EditText)  findViewById(R.id.tpl_content);
		sumtext         =(TextView)  findViewById(R.id.sumtext);
		resulttext      =(TextView)  findViewById(R.id.resulttext);
		tpl_id          =(TextView)  findViewById(R.id.tpl_id);
		lentext         =(TextView)  findViewById(R.id.lentext);
		all_cb          =(CheckBox)  findViewById(R.id.all_cb);
		spinner         = (Spinner) findViewById(R.id.spinnergrid);
		
		// The time spinner is hidden; a scheduled time is chosen with the date and time buttons in
		// the confirm dialog instead.
		spinner.setVisibility(View.GONE);
		
		//恢复编辑的短信模板
		tpl_id.setText(PreferenceUtils.getPrefString("sms_tpl_id",""));       
		tpl_content.setText(PreferenceUtils.getPrefString("sms_tpl_content",""));       
		
		findViewById(R.id.headimg).setOnClickListener(this);
		// Tapping the text box opens the template picker, the same as tpl_btn, through one shared
		// onClick case.
		tpl_content.setOnClickListener(this);
		all_cb.setOnClickListener(this);         //全选按钮
		findViewById(R.id.tpl_btn).setOnClickListener(this);
		findViewById(R.id.send_btn).setOnClickListener(this);                //发送，返回数据对话框
		findViewById(R.id.clock_btn).setOnClickListener(this);		//定时发送，返回数据对话框
		
		// The listener is attached after the restore above, so the restored text does not trigger
		// onTextChanged, while text set in onActivityResult does.
		tpl_content.addTextChangedListener(this);                  //短想发送内容输入框
	}


	/**
	 * @description 点击事件
	 * 
	 * @param v
	 */
	public void onClick(View v)
	{
		String resc;
		String ress;
		
		switch(v.getId())
		{
			case R.id.headimg:		//返回
				this.finish();
				break;
				
			case R.id.tpl_content:		//短信输入框
			case R.id.tpl_btn:		//点击短信选择模板按钮
				Intent intent = new Intent();
				intent.putExtra("select_sms_tpl",true);
				intent.setClass(context,SmstplActivity.class);
				startActivityForResult(intent,1);
				break;
				
			case R.id.send_btn:		//发送
				//检查是否符合发送要求
				ress = checkresult();
				// checkresult() returns an empty string when a check failed and a toast was
				// already shown, so no dialog opens then; otherwise the string is the
				// selected-count text for the dialog.
				if(ress!="")
				{
					diag(ress,false);
				}
				break;
				
			case R.id.clock_btn:		//定时发送
				//检查是否符合发送要求
				resc = checkresult();
				if(resc != "")
				{
					// Same check, but the dialog opens with the date and time row shown, for a
					// scheduled send.
					diag(resc,true);
				};
				break;
		
			case R.id.all_cb:    //全选按钮
				if(all_cb.isChecked())
				{
					// The checkbox state after the click decides the action: checked selects every
					// row through the adapter, unchecked clears them, and the label flips to offer
					// the opposite.
					mAdapter.selectALL();
					all_cb.setText("全不选");
				}
				else
				{
					mAdapter.cancelALL();
					all_cb.setText("全选");
				}
				break;
				
		}
	}


	/**
	 * @description 覆写方法，在系统结束时调用
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}


	/**
	 * @description 覆写方法，在短信内容框中输入了一个字符
	 * 
	 * 
	 */
	public void beforeTextChanged(CharSequence s,int start,int count,int after)
	{	
	}
	
	
	public void onTextChanged(CharSequence s,int start,int before,int count)
	{
		//按字数计算短信长度
		String tpl_contentstr = tpl_content.getText().toString();
		int smslen = tpl_contentstr.length();
		
		// The hint is updated only for non-empty text, so clearing the box leaves the last billing
		// count on screen; StringUtils.smslen turns the character count into the number of billed
		// messages.
		if(smslen > 0)
		{
			lentext.setText("此短信内容按 "+StringUtils.smslen(smslen)+" 条计费");
		}
	}
	
	public void afterTextChanged(Editable s)
	{
	}
	
	//取已知号码总数
	public static void sumtext()
	{
		// Counts every adapter row, not only checked ones; after a successful send the list is
		// empty, so this shows 0.
		sumtext.setText(	"共有"+mAdapter.getCount()+"个号码");
	}
	
	
	//发送短信前的信息检查
	private String checkresult()
	{
		// An empty result means a check failed; onClick relies on this to skip the dialog.
		String returnmsg = "";
		//定义字符串，字符串结果检查
		String tpl_idstr,tpl_contentstr;
		int listcount,i,temp =0;
		
		//获取模板ID
		tpl_idstr  = tpl_id.getText().toString();
		//获取短信输入框内容
		tpl_contentstr  = tpl_content.getText().toString();
		
		//判断短信是否合法
		if(tpl_contentstr.equals(""))
		{
			UIHelper.ToastMessage(context,"发送短信内容不能为空！");
			tpl_content.requestFocus();
		}
		else if(tpl_idstr.equals(""))
		{
			UIHelper.ToastMessage(context,"请选择短信模板!");
			tpl_content.requestFocus();
		}

		else     //符合发送短信要求
		{
			// Counts rows whose state is true, e.g. 5 rows with 3 checked gives "共选择 3 个号码需要发送"; a
			// count of 0 still returns text and the dialog still opens, and sendsms() rejects it
			// later.
			listcount =list.size();
						
			for(i=0;i<listcount; i++)
			{
				if((boolean)list.get(i).getState()==true)
				{
					temp++;
				}
			}
			
			returnmsg = "共选择 "+temp+" 个号码需要发送";
		}
		
		return returnmsg;
	}
	

	//显示请确认提示框
	public void diag(String tempreturn,Boolean isclock)
	{
		//定义提示框显示界面
		View view = (getLayoutInflater().inflate(R.layout.diagnotice,null));
    	AlertDialog builder = new AlertDialog.Builder(context).create();
    	builder.setIcon(null);
    	builder.setTitle(null);
    	builder.setView(view,0,0,0,0);
    	
		TextView diagnotice   = (TextView) view.findViewById(R.id.diagnotice);
    	Button btn_submit     = (Button) view.findViewById(R.id.btn_submit);
    	Button btn_cancel     = (Button) view.findViewById(R.id.btn_cancel);
		LinearLayout layout_clock  = (LinearLayout)   view.findViewById(R.id.layout_clock);
		
		//对定时取日期和时间框的操作
		if(isclock)
		{
			// Only the scheduled path shows the date and time row.
			layout_clock.setVisibility(LinearLayout.VISIBLE);
		}
		else
		{
			layout_clock.setVisibility(LinearLayout.GONE);
		}
		
    	// These are static, so the picker listeners in onCreateDialog write into the buttons of
    	// whichever confirm dialog was opened last.
    	smsdate = (Button)view.findViewById(R.id.smsdate);
    	smstime = (Button)view.findViewById(R.id.smstime);

    	smsdate.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v)
    		{
    			showDialog(DATE_DIALOG);
    		}
    	});

    	smstime.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v)
    		{
    			showDialog(TIME_DIALOG);
    		}
    	});

    	//信息确定按钮
    	btn_submit.setOnClickListener(new View.OnClickListener()
    	{
    		@Override
    		public void onClick(View arg0)
    		{
    			if(isclock)
    			{
    				// A button whose text still contains 选择 has not been set by a picker, because
    				// the picker listeners write only digits, '-' and ':'.
    				if(smsdate.getText().toString().contains("选择"))
    				{
    					UIHelper.ToastMessage(context,"请选择日期");
    					return;
    				}
    				else if(smstime.getText().toString().contains("选择"))
    				{
    					UIHelper.ToastMessage(context,"请选择时间");
    					return;
    				}
    				else
    				{
    					// The scheduled time is the two button texts joined by a space, in the
    					// unpadded forms that onCreateDialog writes.
    					String clock_time = smsdate.getText().toString()+" "+smstime.getText().toString();
    					sendsms(clock_time);
    				}
    			}
    			else
    			{
    				//发送短信
    				sendsms("");
    			}
				// Dismisses the confirm dialog on every path that gets this far, including when
				// sendsms() stopped at a validation toast.
				builder.dismiss();
    		}
    	});

    	//取消按钮
    	btn_cancel.setOnClickListener(new View.OnClickListener()
    	{
    		@Override
    		public void onClick(View arg0)
    		{
    			builder.dismiss();
    		}
    	});
    	
    	diagnotice.setText(tempreturn);
    	builder.show();
	}


	@Override
	protected Dialog onCreateDialog(int id)
	{
		// showDialog() calls this only the first time each id is used and the Activity keeps the
		// dialog afterwards, so the picker's starting date and time come from that first opening.
		final Calendar c;
		Dialog dialog = null;

		switch(id)
		{
			case DATE_DIALOG:
				c = Calendar.getInstance();
				dialog = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener()
				{
					public void onDateSet(DatePicker dp,int year,int month,int dayOfMonth)
					{
						// DatePicker months are zero-based, so month+1 gives the calendar month;
						// e.g. month 0, day 7 in year Y gives "Y-1-7".
						smsdate.setText((year)+"-"+(month+1)+"-"+dayOfMonth);
					} 
				},c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
				
				dialog.setTitle("请选择发送日期,最多3天");
				break;
				
			case TIME_DIALOG:
				c = Calendar.getInstance();
				dialog = new TimePickerDialog(this,new TimePickerDialog.OnTimeSetListener()
				{
					public void onTimeSet(TimePicker view,int hourOfDay,int minute)
					{
						// Seconds are always written as 00 and nothing is zero-padded, so hour 9,
						// minute 5 becomes "9:5:00".
						smstime.setText(hourOfDay+":"+minute+":00");
					}
				},c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE),false);
				
				dialog.setTitle("请选择发送时间");
				break;
		}
		
		return dialog;
	}

	//发送短信
	private void sendsms(String clock_time)
	{
		//定义字符串，字符串结果检查
		String tpl_idstr,tpl_contentstr,tmobile,mobilesstr;
		int listcount,i;
		
		// Repeats checkresult()'s two checks; a failure shows a toast and nothing is sent.
		tpl_idstr  = tpl_id.getText().toString();
		tpl_contentstr = tpl_content.getText().toString();
		
		//判定短信是否合法
		if(tpl_contentstr.equals(""))
		{
			UIHelper.ToastMessage(context,"发送短信内容不能为空！");
			tpl_content.requestFocus();
		}
		else if(tpl_idstr.equals(""))
		{
			UIHelper.ToastMessage(context,"请选择短信模板!");
			tpl_content.requestFocus();
		}
		else
		//符合发送短信要求
		{
			mobilesstr = "";
			listcount = list.size();
			 
			if(listcount == 0)
			{
				UIHelper.ToastMessage(context,"没有需要发送的手机号码");
			}
			else 
			{
				// Joins the checked numbers with ';' after removing '-', e.g. checked "12-34" and
				// "56-78" give "1234;5678"; unchecked rows are skipped.
				for(i=0;i<listcount; i++)
				{
					tmobile = list.get(i).getMobile().toString();
					
					if(list.get(i).getState())
					{
						if(mobilesstr=="")
						{
							mobilesstr = tmobile.replace("-","");
						}
						else
						{
							mobilesstr = mobilesstr +";"+ tmobile.replace("-","");
						}
					}
				}
				// Rows that exist but are all unchecked also end here, without a request.
				if(mobilesstr.equals(""))
				{
					UIHelper.ToastMessage(context,"没有需要发送的手机号码");
					return;
				}

				//读取用户信息
				String usernamet = PreferenceUtils.getPrefString("username","");
				//读取token
				String ttoken    = PreferenceUtils.getPrefString("token","");
				//去空格
				usernamet     = StringUtils.str_trim_utf8(usernamet);
				
				//发送网络请求
				dlg = Api.createLoadingDialog(context,"正在提交，请稍后");
				// The dialog stays up until mhandler or the negative-code runnable dismisses it.
				dlg.show();
				
				// clock_time is empty for an immediate send; draft_id goes with every request.
				Api.getInstance().sms(usernamet,ttoken,mobilesstr,tpl_idstr,clock_time,draft_id,new HttpClientUtil.NetClientCallback()
				{
					@Override
					public void execute(int status,String response,List<Cookie> cookies)
					{
						//判定是否返回正确
						if(status == HttpClientUtil.NET_SUCCESS)
						{
							JSONObject obj = null;
							final int return_code;
							
							// A body that is not JSON, or that lacks a numeric return_code,
							// becomes code -4, which mhandler shows as a data error.
							try
							{
								obj = JSON.parseObject(response);
								return_code = Integer.parseInt(obj.getString("return_code"));
							}
							catch(Exception e)
							{
								Message msg = new Message();
								msg.what = -4;
								mhandler.sendMessage(msg);
								return;
							}
							
							final String return_info = obj.getString("return_info");
							
							//如果有错误
							if(return_code<0)
							{
								// Negative codes are handled on the handler's thread through post.
								// Codes below -9998, e.g. -9999, mean a repeated submission and
								// are forwarded as code 0 with info "99", so mhandler shows the
								// do-not-resubmit success text and clears the list; other negative
								// codes only show return_info.
								mhandler.post(new Runnable()
								{
									@Override
									public void run()
									{
										dlg.dismiss();
										System.out.println(return_info);
										//如果是有重复提交的类型返回值通知用户不要重复提交
										if((return_code+9998) < 0)
										{
											Message msg = new Message();
											msg.what=0;  //重复提交，按提交成功处理
											Bundle bundle = new Bundle();
											msg.setData(bundle);
											// Put after setData; it still arrives because the
											// message holds this same Bundle.
											bundle.putString("info","99");
											mhandler.sendMessage(msg);
										}
										else
										{
											UIHelper.ToastMessage(context,return_info);
										}
									}
								});
								return;
							}
							else
							{
								// Codes 0, 1 and 2 map one to one onto handler cases: 0 is
								// success, 1 shows return_info, and 2 sends the user to log in
								// again.
								Message msg = new Message();
								
								if(return_code == 0)
								{
									msg.what=0;
									mhandler.sendMessage(msg);
									return;
								}
								
								if(return_code == 1)
								{
									msg.what = 1;
									Bundle bundle = new Bundle();
									bundle.putString("info",return_info);
									
									msg.setData(bundle);
									mhandler.sendMessage(msg);
									return;
								}
								
								if(return_code == 2)
								{
									msg.what = 2; //未登录
									mhandler.sendMessage(msg);
									return;
								}
							}
						}
						
						// Positive codes other than 0, 1 and 2 with status -1 also land here as -1,
						// which closes the screen.
						mhandler.sendEmptyMessage(status);
					}
				});
			}
		}
	}
	
	//获取子线程消息
	private Handler mhandler = new Handler()
	{
		// Messages are handled on the thread that created this Handler while the Activity was
		// being constructed, so the view updates below happen there.
		public void handleMessage(android.os.Message msg)
		{
			//消除进度提示对话框
			dlg.dismiss();
			
			switch(msg.what)
			{
				case 0:
					String info = msg.getData().getString("info");
					if(info != null && info.equals("99"))
					{
						UIHelper.ToastMessage(context,"短信提交成功,请勿重复提交");
						resulttext.setText("短信提交成功,请勿重复提交");
					}
					else
					{
						UIHelper.ToastMessage(context,"短信提交成功");
						resulttext.setText("短信提交成功");
					}
					// Emptying the list means a second send from this screen finds no numbers, and
					// the total is refreshed to 0.
					list.clear();
					mAdapter.notifyDataSetChanged();
					sumtext();
					break;
					
				case 1:
					String showinfo = msg.getData().getString("info");
					resulttext.setText(showinfo);
					UIHelper.ToastMessage(context,showinfo);
					break;
					
				case 2:
					UIHelper.ToastMessage(context,"请重新登录!");
					UIHelper.showActivity(context,LoginActivity.class);
					finish();
					break;
					
				case -3:
					UIHelper.ToastMessage(context,R.string.net_timeout);
					break;
					
				case -2:
					UIHelper.ToastMessage(context,R.string.net_failed);
					break;
					
				// -1 closes the screen silently, while -3 and -2 show the timeout and failure
				// texts.
				case -1:
					finish();
					break;
					
				case -4:
					UIHelper.ToastMessage(context,R.string.data_error);
					break;
					
				default:
					break;
	        }
	    }
	};



}
