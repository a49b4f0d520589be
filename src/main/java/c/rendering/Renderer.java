/*
 * Turns a value into text through the overridable renderValue. If the call is interrupted, the
 * thread's interrupt flag is restored; fatal errors are rethrown. Any other failure returns the
 * value's class name plus ".errorRendering".
 */
package c.rendering;

import rx.exceptions.Exceptions;

public abstract class Renderer {
    protected String renderValue(Object value) throws InterruptedException {
        return null;
    }

    public final String render(Object value) {
        try {
            return renderValue(value);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Throwable e) {
            Exceptions.throwIfFatal(e);
        }
        return value.getClass().getName() + ".errorRendering";
    }

    public void reportError(Throwable t) {
    }
}
