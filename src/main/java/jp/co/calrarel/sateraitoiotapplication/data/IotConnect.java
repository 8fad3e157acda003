/*
 * Plain holder for three strings, each defaulting to empty, describing one IoT send; BrowserData
 * collects these in a list through setIotConnect.
 */
package jp.co.calrarel.sateraitoiotapplication.data;

// Iotクラス
public class IotConnect {

	private String sendapp = "";

	private String command = "";

	private String request = "";

	public String getCommand(){
		return this.command;
	}

	public String getRequest(){
		return this.request;
	}

	public String getSendApp(){
		return this.sendapp;
	}

	public void setCommand(String command){
		this.command = command;
	}

	public void setRequest(String request){
		this.request = request;
	}

	public void setSendApp(String app){
		this.sendapp = app;
	}
}
