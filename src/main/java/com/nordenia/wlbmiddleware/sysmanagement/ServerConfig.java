/*
 * Form for adding or editing a t_sys_serverlist row, with the mode and row id taken from the
 * intent extras isAdd and id. Edit mode fills the fields from the row; add mode hides delete. Save
 * checks for empty fields and a duplicate address and port, writes the row, then asks that server
 * for its database guid and stores it with oldversion in the row. The screen closes when that
 * request succeeds or fails. Delete refuses the demo server row.
 */
package com.nordenia.wlbmiddleware.sysmanagement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfig extends ActivitySupportParent {

	/**
	 * Stays 0 for a new row until the insert, then becomes last_insert_rowid so the later guid
	 * update targets the new row.
	 */
	private int serverId = 0;
	private boolean isAdd = true;
	/**
	 * Cleared once a save starts so further taps just close the screen; restored only if the SQL
	 * write throws.
	 */
	private boolean isEnable = true;
	private EditText edtServerName;
	private EditText edtServerAddress;
	private EditText edtServerPort;
	private Button btnOk;
	private Button btnDelete;
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		getWlbMiddlewareApplication().addActivity(this);
					
		setContentView(R.layout.server_config);
		if (Constants.DEFINED_ACTIONBAR)
		{
			Title(R.string.menu_detail_linkset);
		}else{
			
			getActionBar().setTitle(R.string.menu_detail_linkset);
			getActionBar().setDisplayHomeAsUpEnabled(true);	
		}
				
		setupViews();
		IniParams();
	}

	
	private void IniParams()
	{
		isAdd = getIntent().getBooleanExtra("isAdd", true);
		serverId = getIntent().getIntExtra("id", 0);
		// The query skips rows with sys='no', so opening the demo row leaves the fields empty.
		if (!isAdd )
		{
			sysDb.queryForObject(new SQLiteTemplate.RowMapper<Cursor>(){
				public Cursor mapRow(Cursor cursor, int index) {
					edtServerName.setText(cursor.getString(cursor.getColumnIndex("name")));
					edtServerAddress.setText(cursor.getString(cursor.getColumnIndex("address")));
					edtServerPort.setText(cursor.getString(cursor.getColumnIndex("port")));
					return cursor;
				}
			}, "select name, address, port from [t_sys_serverlist] where _id = ? and ifnull(sys,'') <> 'no' ", 
			new String[]{String.valueOf(serverId)});
		} else
		{
			btnDelete.setVisibility(View.INVISIBLE);
		}
	}
	
	private void setupViews()
	{
		edtServerName = (EditText) findViewById(R.id.webconfigure_name);
		edtServerAddress = (EditText) findViewById(R.id.webconfigure_address);
		edtServerPort = (EditText) findViewById(R.id.webconfigure_port);
		btnOk = (Button) findViewById(R.id.webconfigure_Ok);
		btnOk.setOnClickListener(new SaveOnClick());
		btnDelete = (Button) findViewById(R.id.webconfigure_delete);
		btnDelete.setOnClickListener(new DeleteOnClick());
	}

	/**
	 * 验证是否为合法的IP地址
	 */
	private boolean isIpAddress(String value)
	{
		int start = 0;
		int end = value.indexOf('.');
		int numBlocks = 0;

		while (start < value.length())
		{
			if (end == -1)
			{
				end = value.length();
			}

			try
			{
				int block = Integer.parseInt(value.substring(start, end));
				if ((block > 255) || (block < 0))
				{
					return false;
				}
			}
			catch (NumberFormatException e)
			{
				return false;
			}

			numBlocks++;

			start = end + 1;
			end = value.indexOf('.', start);
		}

		return (numBlocks == 4);
	}

	class DeleteOnClick implements View.OnClickListener
	{
		public void onClick(View v)
		{
			
			AlertDialog dlg = new AlertDialog.Builder(mContext).setTitle(R.string.deleteserver_hint)
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.confirm, new DialogInterfaceOnOkClick()).create();
			dlg.show();
		}
	}

	class DialogInterfaceOnOkClick implements DialogInterface.OnClickListener
	{

		public void onClick(DialogInterface dialog, int whichButton)
		{
			//是否存在演示服务器。
			boolean isExistsDemoServer =sysDb.isExistsBySQL("select * from t_sys_serverlist  where _id=? and name=? and address=?", new String[]{
					String.valueOf(serverId),
					Constants.TESTSERVERNAME,
					Constants.TESTSERVERIP});
			if(isExistsDemoServer){
				ToastUtil.showMessage(mContext, "演示服务器不能删除。");
				dialog.dismiss();
				finish();
			}else {
				sysDb.deleteByField("t_sys_serverlist", "_id", String.valueOf(serverId));
				dialog.dismiss();
				finish();
			}
			
		}
	}

	
	class SaveOnClick implements View.OnClickListener {

		public void onClick(View v){
			// A save is already under way, so this tap closes the screen without writing again.
			if(!isEnable)
				finish();
			else
			{		
					String sName = edtServerName.getText().toString().trim();
					String sIp = edtServerAddress.getText().toString().trim();
					String sPort = edtServerPort.getText().toString().trim();
					
					// Checks run in order name, address, port; the first empty one shows its toast
					// and nothing is saved.
					if (sName.length() == 0)
					{
						Toast.makeText(mContext, R.string.ServerConfig_msg_wrongnullname, Toast.LENGTH_LONG).show();
						edtServerName.setFocusable(true);
						} 
				else if (sIp.length() == 0)
					{
						Toast.makeText(mContext, R.string.ServerConfig_msg_wrongnulladdress, Toast.LENGTH_LONG).show();
						edtServerAddress.setFocusable(true);
					} else if (sPort.length() == 0)
					{
						Toast.makeText(mContext, R.string.ServerConfig_msg_wrongnullport, Toast.LENGTH_LONG).show();
						edtServerPort.setFocusable(true);
					} else{
						// Excluding the row's own _id means an edited row that keeps its address
						// and port is not counted as its own duplicate.
						if(sysDb.isExistsBySQL("select * from t_sys_serverlist where address=? and port=? and _id<>?", 
								new String[]{sIp, sPort, String.valueOf(serverId)})){
							Toast.makeText(mContext, R.string.ServerConfig_msg_existsipandport, Toast.LENGTH_LONG).show();
							edtServerAddress.setFocusable(true);
						} else{
							isEnable = false; //避免多次插入
							// 单引号转义，防止拼接的SQL被破坏
							String qName = sName.replace("'", "''");
							String qIp = sIp.replace("'", "''");
							String qPort = sPort.replace("'", "''");
							String sSql;
							if (isAdd)
								sSql = String.format("INSERT INTO [t_sys_serverlist]([name], [address], [port]) Values('%s','%s','%s')", qName, qIp, qPort);
							else
								sSql = String.format("update [t_sys_serverlist] set [name]='%s', [address]='%s', [port]='%s' where _id=%s", qName, qIp, qPort, serverId);
							try
							{
								sysDb.execSQL(sSql);
								
								if (isAdd)
								{
									// Read straight after the insert so the id belongs to the row
									// just added.
									serverId = sysDb.getIntFromSQL("select last_insert_rowid() from t_sys_serverlist", null);
								}
								String httpUrl = String.format("http://%s:%s/uPhoneServer.pas", sIp, sPort);
		
								// Sends FuncType=DbGuid to the server's uPhoneServer.pas endpoint.
								HttpUtils.httpGetObject(mContext, httpUrl, new String[]
											{ "FuncType" }, new String[]
											{ "DbGuid" }, 0,
											new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>()
											{
												@Override
												public void doHttpSucess(JSONObject result)
												{
													try
													{
														String guid = result.getString("dbguid");
														// An empty guid leaves the row unchanged; the screen
														// finishes either way. A missing key lands in the
														// JSONException catch.
														if (!guid.equals(""))
														{
															sysDb.execSQL(String
																	.format(
																			"update [t_sys_serverlist] set [guid]='%s',[deletebaseinfo]='%s' where _id=%d",
																			guid.replace("'", "''"), result
																					.getString("oldversion").replace("'", "''"),
																			serverId));
														}
													} catch (JSONException e)
													{
														e.printStackTrace();
													}
													finish();
												}
											}, null, new HttpAsyncTaskBase.OnHttpErroListener()
											{

												@Override
												public void doHttpError()
												{
													// On a failed request the saved row stays without a
													// guid and the screen closes.
													finish();
												}
											}, false);
								
								
							} catch (SQLException e){
								// A write failure re-enables saving and shows the database
								// message.
								isEnable = true;
								Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
							}				
						}
					}			
				}				
		}		
	}
}
