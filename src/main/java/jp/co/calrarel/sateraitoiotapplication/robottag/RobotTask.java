/*
 * Turns a tag's flat command list into the list that is run. Each if, elseif or else carries its
 * branch as subcommands, and each jump carries its label's body. Label bodies are skipped at this
 * level. Null is returned when a branch or a jumped-to label does not close.
 */
package jp.co.calrarel.sateraitoiotapplication.robottag;

import java.util.ArrayList;

import jp.co.calrarel.sateraitoiotapplication.data.CommandClass;

/**
 *  タグの命令を整理するクラス
 * 
 *
 */
public class RobotTask {
	
	public ArrayList<CommandClass> OrderAnalysis(
			ArrayList<CommandClass> orderList) {					// 解析するコード表
		
		ArrayList<CommandClass> result = new ArrayList<CommandClass>();		// 解析する命令
		
		for (int i =0;orderList.size() > i;i++){
			CommandClass order =orderList.get(i);
			String command = order.getCommand();
			if("if".equals(command) || "elseif".equals(command) || "else".equals(command)) {
				IfValue value = new IfValue(i+1,orderList,false);
				if ( value.Analysis() ){
					order.setSubCommand(value.getSubCommands());
					result.add(order);
					i = value.getEndPoint() -1;
				}else{
					return null;
				}
			}else if("jump".equals(command)){
				if(order.getRequest().size()> 1 ){
					// Every command equal to the lower-cased label name is resolved, not just the
					// first. A jump with fewer than two request values is left out of the result.
					for ( int j=0;orderList.size() > j; j++){
						CommandClass label =orderList.get(j);
						if ( order.getRequest().get(1).toLowerCase().equals(label.getCommand()) ){
							JumpIfValue value = new JumpIfValue(j+1,orderList,false);
							if ( value.Analysis() ){
								order.setSubCommand(value.getSubCommands());
								result.add(order);
							}else{
								return null;
							}
						}
					}
				}
			}else if(command.startsWith("label")){
				// ++i moves to the first command of the body, and EndCheck returns the index of
				// its endlabel, which the loop increment then passes.
				JumpIfValue value = new JumpIfValue(++i,orderList,false);
				i = value.EndCheck();
			}else{
				result.add(order);
			}
		}

		return result;
	}

}
