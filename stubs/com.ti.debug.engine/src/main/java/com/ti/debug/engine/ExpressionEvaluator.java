/*
 * Stand-in for the debug engine's expression evaluator (com.ti.debug.engine): evaluates sums and differences
 * of numbers (C notation: decimal, 0x hex, 0 octal) and symbols of the loaded program (optionally with &).
 */
package com.ti.debug.engine;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.types.IExpressionEvaluationEventListener;
import com.ti.xpcom.XPCOMException;

public class ExpressionEvaluator
{
    private static final Pattern TERM = Pattern.compile("\\s*([+-]?)\\s*&?([A-Za-z_$.][\\w$.]*|\\d\\w*)\\s*"); //$NON-NLS-1$

    private final Task task;

    /** An evaluation's reply: the error, or the value. */
    private record Reply(String getErrorMessage, IDspValue getDspValue)
            implements IExpressionEvaluationData, IExpressionEvaluationData.ILValue, IExpressionEvaluationData.IValue
    {
        @Override
        public ILValue getLValue()
        {
            return getDspValue == null ? null : this;
        }

        @Override
        public IValue getValue()
        {
            return this;
        }
    }

    ExpressionEvaluator(Task task)
    {
        this.task = task;
    }

    public long evaluate(String expression) throws XPCOMException
    {
        Matcher m = TERM.matcher(expression);
        long value = 0;
        int pos = 0;
        do
        {
            m.region(pos, expression.length());
            if (!m.lookingAt() || (pos > 0 && m.group(1).isEmpty()))
            {
                throw new XPCOMException("Syntax error in expression: " + expression); //$NON-NLS-1$
            }
            long term = term(m.group(2));
            value = m.group(1).equals("-") ? value - term : value + term; //$NON-NLS-1$
            pos = m.end();
        }
        while (pos < expression.length());
        return value;
    }

    /**
     * Evaluates an expression on the engine's thread and answers the listener.
     *
     * @param allowSideEffects not used: the expressions of the stand-in have none
     */
    public void requestEvaluation(String expression, IExpressionEvaluationEventListener listener, boolean allowSideEffects)
    {
        Task.ENGINE.execute(() -> {
            Reply reply;
            try
            {
                long value = evaluate(expression);
                reply = new Reply(null, () -> value);
            }
            catch (XPCOMException e)
            {
                reply = new Reply(e.getMessage(), null);
            }
            listener.event(reply);
        });
    }

    private long term(String text) throws XPCOMException
    {
        if (Character.isDigit(text.charAt(0)))
        {
            try
            {
                return Long.decode(text);
            }
            catch (NumberFormatException e)
            {
                throw new XPCOMException("Bad number: " + text); //$NON-NLS-1$
            }
        }
        Long address = task.getSymbolManager().getSymbolAddress(text);
        if (address == null)
        {
            throw new XPCOMException("Identifier not found: " + text); //$NON-NLS-1$
        }
        return address;
    }
}
