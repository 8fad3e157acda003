/*
 * Collects the body of a label, from the command after it up to its endlabel, so a jump can carry
 * it. Analysis keeps plain commands in result, gathers if chains with MoreIf, resolves further
 * jumps with MoreJumpIf and skips nested label bodies with EndCheck. endPoint is the cursor that
 * all of these move. A true result means an endlabel was reached, and false means the list ran out
 * first.
 */
package jp.co.calrarel.sateraitoiotapplication.robottag;

import java.util.ArrayList;

import jp.co.calrarel.sateraitoiotapplication.data.CommandClass;

/**
 * Jump文の命令を検索する
 * 
 *
 */
public class JumpIfValue {
	private int endPoint ;
	private ArrayList<CommandClass> result;
	ArrayList<CommandClass> OrderList;					//命令
	boolean EndIfAdd = false;
	
	/**
	 * ただのコンストラクタ
	 */
	public JumpIfValue(int point, ArrayList<CommandClass> orderList , boolean endIfAdd) {
		this.OrderList = orderList;
		this.endPoint = point;
		this.EndIfAdd = endIfAdd;
		this.result = new ArrayList<CommandClass>();
	}
	
	public boolean Analysis(){
		while (endPoint < OrderList.size()){
			CommandClass order =OrderList.get(endPoint);
			String command = order.getCommand();
			if("jump".equals(command)){
				MoreJumpIf();
			}else if("if".equals(command)){
				MoreIf();
			}else if("endlabel".equals(command)){
				return true;
			}else if ( command.startsWith("label")){
				// ネストしたラベルの終わりまで進めて、その次から再判定する
				endPoint++;
				EndCheck();
			}else{
				result.add(order);
			}
			endPoint++;
		}
		return false;
	}
	
	/**
	 * Finds the endlabel at the current depth. Each label command met raises level, and each
	 * endlabel met at a nonzero level lowers it. Example: started at 0 on [a, label2, b, endlabel,
	 * endlabel], label2 makes level 1, index 3 brings it back to 0, and index 4 is returned. When
	 * nothing matches, the list size is returned.
	 */
	public int EndCheck(){
		int level = 0;
		for (;OrderList.size() != endPoint;endPoint++){
			CommandClass order =OrderList.get(endPoint);
			String command = order.getCommand();
			if("endlabel".equals(command)){
				if( level == 0 ){
					return endPoint;
				}else{
					level--;
				}
			}
			if(!"jump".equals(command) && command.startsWith("label")){
				level++;
			}
		}
		return endPoint;
	}
	
	/**
	 * The resolved jump gets the target label's body as its subcommands. This method does not add
	 * the jump to result.
	 */
	private boolean MoreJumpIf(){
		for ( int j = endPoint;OrderList.size() > j;j++){
			CommandClass jump =OrderList.get(j);
			String command = jump.getCommand();
			if ("jump".equals(command) && jump.getRequest().size() > 1 ){
					for ( int i = 0;OrderList.size() > i; i++){
						CommandClass label =OrderList.get(i);
						if ( jump.getRequest().get(1).toLowerCase().equals(label.getCommand()) ){
							JumpIfValue value = new JumpIfValue(i+1,OrderList,false);
							if ( value.Analysis() ){
								jump.setSubCommand(value.getSubCommands());
								return true;
							}
						}
					}
				}
		}
		return false;
	}
	
	private boolean MoreIf(){
		for ( int i = endPoint;OrderList.size() > i;i++){
			CommandClass order =OrderList.get(i);
			String command = order.getCommand();
			if ("if".equals(command) || "elseif".equals(command) || "else".equals(command)){
				IfValue value = new IfValue(i+1,OrderList,false);
				if ( value.Analysis() ){
					order.setSubCommand(value.getSubCommands());
					result.add(order);
					i = value.getEndPoint() - 1;

				}else{
					return false;
				}
			}else if ("endif".equals(command)){
				result.add(order);
				// endPoint is left on the endif, so the increment at the end of Analysis steps
				// past it.
				this.endPoint = i;
				return true;
			}
		}
		return false;
	}
	
	public ArrayList<CommandClass> getSubCommands() {
		return result;
	}

	public void setSubCommands(ArrayList<CommandClass> orderList) {
		this.result = orderList;
	}

	public int getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(int endPoint) {
		this.endPoint = endPoint;
	}

}
