package com.lorbemex.rate;

/**
 * Told which button of the rate dialog was chosen: RateApp.ACTION_CANCEL, ACTION_NEEDWORK or
 * ACTION_RATE.
 */
public interface RateListener {
	/**
	 * In the rate dialog the negative button gives ACTION_RATE, the neutral ACTION_NEEDWORK and
	 * the positive ACTION_CANCEL.
	 */
	void onRateClickListener(int action);
}
