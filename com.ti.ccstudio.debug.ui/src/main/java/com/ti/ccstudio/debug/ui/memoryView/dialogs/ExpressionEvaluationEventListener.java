package com.ti.ccstudio.debug.ui.memoryView.dialogs;

import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.types.IExpressionEvaluationEventListener;

/**
 * Hands an evaluation reply to a waiting caller: stores it in the caller's one-element array and
 * notifies the caller's lock.
 */
public class ExpressionEvaluationEventListener implements IExpressionEvaluationEventListener {
	private final IExpressionEvaluationData[] result;
	private final Object lock;

	public ExpressionEvaluationEventListener(IExpressionEvaluationData[] result, Object lock) {
		this.result = result;
		this.lock = lock;
	}

	@Override
	public void event(IExpressionEvaluationData data) {
		synchronized (lock) {
			result[0] = data;
			lock.notifyAll();
		}
	}
}
