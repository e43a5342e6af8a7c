package com.dalrito.sdk;

import java.util.Iterator;

public class IdIterator implements Iterator {
    private Iterator iterator;

    public IdIterator(Iterable iterable) {
        this.iterator = iterable.iterator();
    }

    @Override
    public boolean hasNext() {
        return this.iterator.hasNext();
    }

    public Integer nextId() {
        return ((CacheEntry) this.iterator.next()).getId();
    }

    @Override
    public void remove() {
        this.iterator.remove();
    }

    @Override
    public Object next() {
        return nextId();
    }
}
