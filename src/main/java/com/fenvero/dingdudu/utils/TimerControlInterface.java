/*
 * Callbacks that TimerControl forwards each countdown tick and the final finish to.
 */
package com.fenvero.dingdudu.utils;

public interface TimerControlInterface {

	void TimerOnFinish();

	void TimerOnTick(long millisUntilFinished);

}
