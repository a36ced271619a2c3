package cache;

import androidx.core.util.Supplier;

import java.util.Arrays;

/**
 * A stack of reusable buffers; factory makes one when the stack is empty.
 */
public final class BufferPool {
    public int size;
    public Object[] items;
    public final Supplier factory;

    public BufferPool(int capacity, Supplier factory) {
        this.items = new Object[capacity];
        this.factory = factory;
    }

    /** Buffers beyond a smaller capacity are dropped. */
    public void setCapacity(int capacity) {
        items = Arrays.copyOf(items, capacity);
        size = Math.min(size, capacity);
    }

    public Object acquire() {
        if (size == 0) return factory.get();
        Object item = items[--size];
        items[size] = null;
        return item;
    }

    public void release(Object item) {
        if (size < items.length) items[size++] = item;
    }
}
