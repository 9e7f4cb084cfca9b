/*
 * Holds a Runnable in the superclass and runs it through runAction() when the superclass calls
 * onDisposed(); toString() reports the disposed state and the held value.
 */
package rx.disposables;

final class RunnableDisposable extends ReferenceDisposable {

    private static final long serialVersionUID = -8219729196779211169L;

    RunnableDisposable(Runnable value) {
        super(value);
    }

    @Override
    protected void onDisposed(Object value) {
        runAction((Runnable) value);
    }

    protected void runAction(Runnable value) {
        value.run();
    }

    @Override
    public String toString() {
        return "RunnableDisposable(disposed=" + isDisposed() + ", " + String.valueOf(get()) + ")";
    }
}
