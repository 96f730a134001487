package net.engio.mbassy.common;

/**
 *
 * A special kind of set that is designed for concurrent environments.
 */
public interface IConcurrentSet<T> extends Iterable<T>{

    /**
     * Add an item to this set
     *
     * @return this set
     */
    public IConcurrentSet<T> add(T item);

    /**
     * Add a bunch of items to this set
     *
     * @return this set containing the new values, wrapped as an IConcurrentSet
     */
    public IConcurrentSet<T> addAll(Iterable<T> items);


    /**
     *  Remove an item from this set.
     *
     * @return true if the item has been removed, false if the item was not part of this set
     */
    public boolean remove(T item);

    /**
     * @return true if this item is part of this collection, false otherwise
     */
    public boolean contains(T item);

    /**
     * @return the size of this collection
     */
    public int size();

}
