/*
 * Collects the commands of one if, elseif or else branch from a flat command list, starting just
 * after the branch keyword. Analysis walks forward from endPoint and keeps plain commands in
 * result. It stops on endif, or on else or elseif when EndIfAdd is false. Nested ifs are gathered
 * by MoreIf, jumps are resolved by MoreJumpIf, and nested label bodies are skipped through
 * JumpIfValue. On a true result endPoint is left on the terminating command, so the caller
 * continues from it.
 */
package jp.co.calrarel.sateraitoiotapplication.robottag;

import java.util.ArrayList;

import jp.co.calrarel.sateraitoiotapplication.data.CommandClass;

/**
 *  IF文　中の命令を検索するする
 *
 */
public class IfValue {
	private ArrayList<CommandClass> result;
	ArrayList<CommandClass> OrderList;					//命令
	boolean EndIfAdd = false;
	private int endPoint ;
	
	/**
	 * @param orderList 命令リスト
	 */
	public IfValue(int point, ArrayList<CommandClass> orderList , boolean endIfAdd) {
		this.OrderList = orderList;
		this.endPoint = point;
		this.EndIfAdd = endIfAdd;
		this.result = new ArrayList<CommandClass>();
	}

	
	/**
	 * Returns false when the list ends before any terminator. Example: for [if, a, else, b, endif]
	 * started at 1, a is kept and the method returns true with endPoint 2 on the else.
	 */
	public boolean Analysis(){
		for (;OrderList.size() != endPoint;endPoint++){
			CommandClass order =OrderList.get(endPoint);
			String command = order.getCommand();
			if ("endif".equals(command)){
				return true;
			}else if("else".equals(command)){
				if(!EndIfAdd){
					return true;
				}
			}else if("elseif".equals(command)){
				if(!EndIfAdd){
					return true;
				}
			}else if("if".equals(command)){
				MoreIf();
			}else if("jump".equals(command)){
				MoreJumpIf();
			}else if ( command.startsWith("label")){
				// A nested label body is skipped, not collected. EndCheck leaves endPoint on its
				// endlabel and the loop's increment moves past it.
				JumpIfValue jValue = new JumpIfValue(endPoint+1,OrderList,false);
				endPoint = jValue.EndCheck();
			}else{
				result.add(order);
			}
		}
		return false;
	}
	
	private boolean MoreIf(){
		for ( int i = endPoint;OrderList.size() > i;i++){
			CommandClass order =OrderList.get(i);
			String command = order.getCommand();
			// Each branch of the nested chain gets its own IfValue. Setting i to its endPoint
			// minus one lets the loop's increment land on that branch's terminator, which is then
			// handled as the next branch or as endif.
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
				// Leaving endPoint on the endif lets the Analysis loop's increment step past it.
				this.endPoint = i;
				return true;
			}
		}
		return false;
	}
	
	private boolean MoreJumpIf(){
		for ( int j = endPoint;OrderList.size() > j;j++){
			CommandClass jump =OrderList.get(j);
			String command = jump.getCommand();
			// The jump's second request value names the label. The whole list is searched for a
			// command equal to it in lower case, and the first label whose body closes is attached
			// to the jump.
			if ("jump".equals(command) && jump.getRequest().size() > 1 ){
					for ( int i = 0;OrderList.size() > i; i++){
						CommandClass label =OrderList.get(i);
						if ( jump.getRequest().get(1).toLowerCase().equals(label.getCommand()) ){
							JumpIfValue value = new JumpIfValue(i+1,OrderList,false);
							if ( value.Analysis() ){
								jump.setSubCommand(value.getSubCommands());
								result.add(jump);
								return true;
							}
						}
					}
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
