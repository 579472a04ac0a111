/*
 * Stand-in for the debug engine's evaluation reply (com.ti.debug.engine.events.data): the error of an
 * expression evaluation, or the value it gave.
 */
package com.ti.debug.engine.events.data;

import com.ti.debug.engine.IDspValue;

public interface IExpressionEvaluationData
{
    /** The expression's value as an lvalue. */
    interface ILValue
    {
        IValue getValue();
    }

    /** A value of the target. */
    interface IValue
    {
        IDspValue getDspValue();
    }

    /** @return the evaluator's error, or null when the expression was evaluated */
    String getErrorMessage();

    /** @return the value, or null on an error */
    ILValue getLValue();
}
