/*
 * Stand-in for the debug engine's evaluation reply listener (com.ti.debug.engine.events.types): told the
 * outcome of an expression evaluation.
 */
package com.ti.debug.engine.events.types;

import com.ti.debug.engine.events.data.IExpressionEvaluationData;

public interface IExpressionEvaluationEventListener
{
    void event(IExpressionEvaluationData data);
}
