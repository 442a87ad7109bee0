/*
 * Holds files in a TreeSet, so iteration follows File's natural ordering by pathname, and a file
 * already present is not added again (add returns false). Every Collection method forwards to that
 * set.
 */
package com.mathworks.cmlink.util.adapter;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * A sorted collection of files backed by a TreeSet, which can also be
 * constructed with a single member.
 */
public class FileCollection implements Collection<File> {
    private final Collection<File> fCollection;

    public FileCollection() {
        fCollection = new TreeSet<File>();
    }

    /**
     * A null initVal makes TreeSet.add throw NullPointerException, because natural ordering cannot
     * compare null.
     */
    public FileCollection(File initVal) {
        fCollection = new TreeSet<File>();
        fCollection.add(initVal);
    }

    public Iterator<File> iterator() {
        return fCollection.iterator();
    }

    public int size() {
        return fCollection.size();
    }

    public boolean isEmpty() {
        return fCollection.isEmpty();
    }

    public boolean contains(Object o) {
        return fCollection.contains(o);
    }

    public Object[] toArray() {
        return fCollection.toArray();
    }

    public <T> T[] toArray(T[] ts) {
        return fCollection.toArray(ts);
    }

    public boolean add(File file) {
        return fCollection.add(file);
    }

    public boolean remove(Object o) {
        return fCollection.remove(o);
    }

    public boolean containsAll(Collection<?> objects) {
        return fCollection.containsAll(objects);
    }

    public boolean addAll(Collection<? extends File> objects) {
        return fCollection.addAll(objects);
    }

    public boolean removeAll(Collection<?> objects) {
        return fCollection.removeAll(objects);
    }

    public boolean retainAll(Collection<?> objects) {
        return fCollection.retainAll(objects);
    }

    public void clear() {
        fCollection.clear();
    }

    public String toString() {
        return fCollection.toString();
    }

    /**
     * Another FileCollection is compared by its inner set. Any other object goes to
     * TreeSet.equals, which is true for any Set holding the same files.
     */
    public boolean equals(Object o) {
        if (o instanceof FileCollection) {
            return fCollection.equals(((FileCollection) o).fCollection);
        }
        return fCollection.equals(o);
    }

    /**
     * Stays consistent with equals by using the set's hash, which is the sum of the files' hash
     * codes.
     */
    public int hashCode() {
        return fCollection.hashCode();
    }
}
