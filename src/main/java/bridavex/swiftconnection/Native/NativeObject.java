/*
 * Root of the native wrappers. It has three long handles that start at 0, two of them with
 * getters, and an abstract nativeRelease that every subclass must supply.
 */
package bridavex.swiftconnection.Native;

public abstract class NativeObject {
    protected long mPtr = 0L;
    public long getNative(){ return mPtr; }

    protected long mPtrAddress = 0L;
    public long getNativeAddress(){ return mPtrAddress; }

    protected long mJPtr = 0L;

    protected abstract void nativeRelease();
}
