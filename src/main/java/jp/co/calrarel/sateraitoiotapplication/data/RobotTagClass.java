/*
 * Holds one robot tag: its ordered CommandClass list plus settings such as type, event name,
 * logging flag, server names, sequence number and request mode. BrowserData keeps a list of these
 * and selects them by type, so type and action name decide whether a tag can be found there.
 */
package jp.co.calrarel.sateraitoiotapplication.data;

import java.util.ArrayList;
import java.util.Iterator;

// ROBOTタグクラス
public class RobotTagClass {

	// コマンド順
	private ArrayList<CommandClass> order_list = new ArrayList<CommandClass>();

	// 種別
	private int type;

	// Event名
	private String action_name ;

	// ログ出力
	private boolean log = false;

	// 実行アプリ名
	private String robot_name;

	// 実行アプリバージョン
	private String program_version;

	// コマンドサーバ名
	private String command_server_name;

	// Pooling処理実行のサーバ名
	private String polling_server_name;

	// シーケンス
	private String seqno;

	// リクエストコマンド
	private String command;

	// リクエストモード
	private boolean request_mode = false;

	/**
	 * All strings default to "" except program_version, which defaults to "001". type 0 is matched
	 * by neither CloseEventCheck (type 1) nor getCommand (type 2).
	 */
	public RobotTagClass(){
		this.order_list = new ArrayList<CommandClass>();
		// 種別
		this.type = 0;

		// Event名
		this.action_name = "";

		// ログ出力
		this.log = false;

		// 実行アプリ名
		this.robot_name = "";

		// 実行アプリバージョン
		this.program_version = "001";

		// コマンドサーバ名
		this.command_server_name = "";

		// Pooling処理実行のサーバ名
		this.polling_server_name = "";

		// シーケンス
		this.seqno = "";

		// リクエストコマンド
		this.command = "";

		// リクエストモード
		this.request_mode = false;
	}

	/**
	 * Returns the live list, so setOrderList and callers both add to this same object.
	 */
	public ArrayList<CommandClass> getOrderList(){
		return this.order_list;
	}
	public int getType(){
		return this.type;
	}
	/**
	 * BrowserData.getCommand compares this with equals, so the match is exact and case-sensitive.
	 */
	public String getActionName(){
		return this.action_name;
	}
	public boolean getLog(){
		return this.log;
	}
	public String getRobotName(){
		return this.robot_name;
	}
	public String getProgramVersion(){
		return this.program_version;
	}
	public String getCommandServerName(){
		return this.command_server_name;
	}
	public String getPollingServerName(){
		return this.polling_server_name;
	}
	public String getSeqno(){
		return this.seqno;
	}
	public String getCommand(){
		return this.command;
	}
	public boolean getRequestMode(){
		return this.request_mode;
	}

	/**
	 * Appends each item after any already present instead of replacing the list, so calling it
	 * twice with [a] and then [b] yields [a, b].
	 */
	public void setOrderList(ArrayList<CommandClass> orderList){
		Iterator<CommandClass> it = orderList.iterator();
		while(it.hasNext()){
			this.order_list.add(it.next());
		}
	}
	public void setType(int type){
		this.type = type;
	}
	public void setActionName(String actionName){
		this.action_name = actionName;
	}
	public void setLog(boolean log){
		this.log = log;
	}
	public void setRobotName(String robotName){
		this.robot_name = robotName;
	}
	public void setProgramVersion(String programVersion){
		this.program_version = programVersion;
	}
	public void setCommandServerName(String commandServerName){
		this.command_server_name = commandServerName;
	}
	public void setPollingServerName(String pollingServerName){
		this.polling_server_name = pollingServerName;
	}
	public void setSeqno(String seqno){
		this.seqno = seqno;
	}
	public void setCommand(String command){
		this.command = command;
	}
	public void setRequestMode(boolean requestMode ){
		this.request_mode = requestMode;
	}

}
