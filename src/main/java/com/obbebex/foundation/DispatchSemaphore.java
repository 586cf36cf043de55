/*
 * Counting semaphore built on the object's monitor: Wait blocks while the count is zero or less
 * and then takes one, and signal adds one and wakes a waiter.
 */
package com.obbebex.foundation;

public class DispatchSemaphore {
	private int value = 0;
	
	public static class DispatchSemaphore_value {}
	
	public DispatchSemaphore(int value,DispatchSemaphore_value dSemaphore_value) {
		this.value = value;
	}
	
	public void Wait() {
		synchronized(this) {
			try {
				while (value <= 0)
					wait();
				value--;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void signal() {
		synchronized(this) {
			value++;
			notify();
		}
	}
}
