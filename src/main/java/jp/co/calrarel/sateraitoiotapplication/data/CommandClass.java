/*
 * Holds one parsed command: its name, a question, a number, an input value, request and choice
 * strings, and nested subcommands. The list setters append non-null items to the existing lists
 * instead of replacing them, and the getters return those live lists.
 */
package jp.co.calrarel.sateraitoiotapplication.data;

import java.util.ArrayList;

// コマンドクラス
public class CommandClass {

	private String command;

	private String question;

	private int number;

	private String input_value;

	private ArrayList<String> request = new ArrayList<String>();

	private ArrayList<String> choice = new ArrayList<String>();

	private ArrayList<CommandClass> subcommand = new ArrayList<CommandClass>();


	public String getCommand(){
		return this.command;
	}

	public String getQuestion(){
		return this.question;
	}
	public int getNumber(){
		return this.number;
	}

	public String getInputValue(){
		return this.input_value;
	}

	/**
	 * Returns the list itself, so changes made by the caller are seen here.
	 */
	public ArrayList<String> getRequest(){
		return this.request;
	}

	public ArrayList<String> getChoice(){
		return this.choice;
	}

	public ArrayList<CommandClass> getSubCommand(){
		return this.subcommand;
	}

	public void setCommand(String command){
		this.command = command;
	}

	public void setQuestion(String question){
		this.question = question;
	}

	public void setNumber(int number){
		this.number = number;
	}

	public void setInputValue(String input_value){
		this.input_value = input_value;
	}

	/**
	 * Because items are appended, two calls accumulate: setting ["a"] and then ["b", null] leaves
	 * ["a", "b"].
	 */
	public void setRequest(ArrayList<String> request){
		for(String item : request){
			if(item != null){
				this.request.add(item);
			}
		}
	}


	public void setChoice(ArrayList<String> choice){
		for(String item : choice){
			if(item != null){
				this.choice.add(item);
			}
		}
	}

	public void setSubCommand(ArrayList<CommandClass> subcommand){
		for(CommandClass item : subcommand){
			if(item != null){
				this.subcommand.add(item);
			}
		}
	}

}
