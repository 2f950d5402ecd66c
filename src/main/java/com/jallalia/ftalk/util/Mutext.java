/*
 * Counting lock: acquire waits while count holders are inside, then takes a slot; release frees
 * one and wakes all waiters. An interrupt is printed and the wait continues.
 */
package com.jallalia.ftalk.util;

public class Mutext {
	
	private final int count;
	private int currentCount = 0;
	private final Object LOCK = new Object();
	
	public Mutext(int count){
		this.count = count;
	}
	
	public void acquire(){
		synchronized(LOCK){
			while (currentCount >= count){
				try {
					LOCK.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			currentCount++;
		}
	}
	
	public void release(){
		synchronized(LOCK){
			currentCount--;
			LOCK.notifyAll();
		}
	}
}
