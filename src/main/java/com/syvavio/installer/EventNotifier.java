/*
 * Forwards every doWork argument to the single callback given at construction.
 */
package com.syvavio.installer;

public class EventNotifier {
	
	private CompleteCallBack completeCallBack;
	
	public interface CompleteCallBack {
		void callBack(Object obj);
	}
	
	public EventNotifier(CompleteCallBack callBack) {
		completeCallBack = callBack;
	}
	
	public void doWork(Object obj) {
		completeCallBack.callBack(obj);
	}
}
