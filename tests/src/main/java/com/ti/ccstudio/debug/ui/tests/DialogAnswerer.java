package com.ti.ccstudio.debug.ui.tests;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Answers a dialog that a test opens on the UI thread: waits for a shell with the given title and hands it
 * to the answer, from the event loop of the dialog.
 */
public class DialogAnswerer
{
    /** Set when the dialog was seen. */
    public volatile boolean answered;

    public DialogAnswerer(String title, Consumer<Shell> answer)
    {
        Display display = Display.getCurrent();
        Runnable poll = new Runnable() {
            int tries = 0;

            @Override
            public void run()
            {
                for (Shell shell : display.getShells())
                {
                    if (shell.isVisible() && title.equals(shell.getText()))
                    {
                        answered = true;
                        answer.accept(shell);
                        return;
                    }
                }
                if (tries++ < 200)
                {
                    display.timerExec(50, this);
                }
            }
        };
        display.timerExec(50, poll);
    }

    /** Finds a control of the given type, and with the given text when one is given, under a composite. */
    public static <T extends Control> T find(Composite parent, Class<T> type, String text)
    {
        for (Control child : parent.getChildren())
        {
            if (type.isInstance(child) && (text == null || (child instanceof Button && text.equals(((Button) child).getText()))))
            {
                return type.cast(child);
            }
            if (child instanceof Composite)
            {
                T found = find((Composite) child, type, text);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses a button as a click would. */
    public static void press(Button button)
    {
        if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0)
        {
            button.setSelection(!button.getSelection());
        }
        button.notifyListeners(SWT.Selection, new Event());
    }

    /** The texts of the labels under a composite (a message dialog's message), joined. */
    public static String text(Composite parent)
    {
        String text = "";
        for (Control child : parent.getChildren())
        {
            text += child instanceof Label ? ((Label) child).getText() : child instanceof Composite ? text((Composite) child) : "";
        }
        return text;
    }
}
