/*
 * Keeps an ordered list of paths and the index of the current one. Inserts and removals adjust
 * that index so it stays on the same entry, and next and previous step through the list with
 * wrap-around.
 */
package com.syvavio.vlc;

import java.util.ArrayList;
import java.util.List;

public class PlayList {
	List<String> list = new ArrayList<String>();
	int playIndex = 0;
	
	/**
	 * Stores the caller's list object itself, so later addItem and removeItem calls change it.
	 * Invalid input leaves the state unchanged.
	 */
	public boolean setPlayList(List<String> list, int playIndex){
		if (list == null) return false;
		if (playIndex < 0 || playIndex >= list.size()) return false;
		this.list = list;
		this.playIndex= playIndex;
		return true;
	}
	
	public boolean addItem(String item, int index){
		if (index < 0 || index > list.size()) return false;
		list.add(index, item);
		// Inserting at or before the current item shifts it right, so playIndex keeps pointing at
		// the same entry. The first item of an empty list becomes the current one.
		if (index <= playIndex && list.size() > 1) playIndex++;  
		return true;
	}
	public boolean removeItem(int index){
		if (index < 0 || index >= list.size()) return false;
		list.remove(index);
		// Example: with playIndex 2, removing item 0 gives playIndex 1. Removing the current item
		// makes the one before it current, or keeps index 0.
		if (index <= playIndex  && playIndex > 0) playIndex--;  
		return true;
	}
	
	public int getListCount(){
		return list.size();
	}
	
	public int getPlayIndex(){
		return playIndex;
	}
	
	public boolean setPlayIndex(int index){
		
		if (index < 0 || index >= list.size()) return false;
		playIndex = index;  
		return true;
	}
	
	public String getPlayPath(){
		if (playIndex < 0 || playIndex >= list.size()) return null;
		return list.get(playIndex);
	}
	
	public String next(){
		if (playIndex+1 >= list.size()) playIndex = 0;
		else playIndex++;
		return getPlayPath();
	}
	
	public String previous(){
		// On an empty list this sets playIndex to -1, and getPlayPath then returns null.
		if (playIndex-1 < 0) playIndex = getListCount()-1;
		else playIndex--;
		return getPlayPath();
	}
	
	public boolean reachEnd(){
		if (playIndex+1 >= list.size()) return true;
		return false;
	}
	
	public boolean reachHead(){
		if (playIndex-1 < 0) return true;
		return false;
	}
	
	public void dispose(){
		list.clear();
		playIndex = 0;
	}
	
}
