// Stand-in for the ad SDK's callback with a value.
package com.lorratra.utils;

public interface RunnableT<T> {
    void run(T value);
}
