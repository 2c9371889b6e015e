package com.pelmelix;

import android.content.Context;

/**
 * Base of the managers a host app creates: it builds the manager with the no-arg constructor, calls
 * onCreate(context) once, then the manager's own API.
 */
public abstract class BaseManager {

    public abstract int getManagerType();

    public abstract void onCreate(Context context);
}
