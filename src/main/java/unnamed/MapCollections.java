/*
 * Views over an index-based map. Subclasses supply the storage through the abstract methods:
 * valueAt(index, 0) is the key and valueAt(index, 1) the value at an index. On top of that this
 * class builds the key set, the values collection and the entry set, each created lazily and
 * cached by its getter. The iterators walk indices upward from 0 and call removeAt, so the storage
 * must shift later entries down one place on removal for their index bookkeeping to hold. Some
 * key-set bulk operations go through toMap instead. Adding through the key set or values, and
 * several entry-set operations, throw UnsupportedOperationException.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public abstract class MapCollections<K, V> {
    /**
     * Cached views, created on first use by getEntrySet, getKeySet and getValues.
     */
    public EntrySet entrySet;
    public KeySet keySet;
    public ValuesCollection values;

    public abstract void clearMap();

    /**
     * An offset of 0 selects the key and 1 selects the value.
     */
    public abstract Object valueAt(int index, int offset);

    /**
     * A negative result means the key is missing, as contains and remove assume.
     */
    public abstract int indexOfKey(Object key);

    public abstract int indexOfValue(Object value);

    public abstract void putImpl(K key, V value);

    public abstract void removeAt(int index);

    /**
     * Returns the previous value, which MapEntryIterator.setValue passes on.
     */
    public abstract V setValueAt(int index, V value);

    public abstract int sizeImpl();

    /**
     * containsAll, removeAll and retainAll on the key set operate on the map returned here.
     */
    public abstract Map<K, V> toMap();

    /**
     * Stops at the first missing key; an empty collection gives true.
     */
    public static <K, V> boolean containsAllKeys(Map<K, V> map, Collection<?> collection) {
        for (Object obj : collection) {
            if (!map.containsKey(obj)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets are equal when their sizes match and set contains every element of obj; a
     * ClassCastException or NullPointerException from that check means not equal.
     */
    public static <T> boolean equalsSetImpl(Set<T> set, Object obj) {
        if (set == obj) {
            return true;
        }
        if (obj instanceof Set) {
            Set otherSet = (Set) obj;
            try {
                if (set.size() == otherSet.size() && set.containsAll(otherSet)) {
                    return true;
                }
            } catch (ClassCastException | NullPointerException ignored) {
            }
        }
        return false;
    }

    /**
     * Reports a change by comparing sizes before and after, so keys in collection that are absent
     * or repeated do not count.
     */
    public static <K, V> boolean removeAllFromMap(Map<K, V> map, Collection<?> collection) {
        int size = map.size();
        for (Object obj : collection) {
            map.remove(obj);
        }
        return size != map.size();
    }

    /**
     * Removes, through the key-set iterator, each key not in collection; keys {a, b, c} with
     * collection {b} leave {b} and return true.
     */
    public static <K, V> boolean retainAllFromMap(Map<K, V> map, Collection<?> collection) {
        int size = map.size();
        Iterator<K> it = map.keySet().iterator();
        while (it.hasNext()) {
            if (!collection.contains(it.next())) {
                it.remove();
            }
        }
        return size != map.size();
    }

    /**
     * Iterates keys (offset 0) or values (offset 1) by index. Size is read once at creation and
     * changed only by this iterator's own remove.
     */
    public final class ArrayIterator<T> implements Iterator<T> {
        /**
         * Set by next and cleared by remove, so remove is allowed once per call to next.
         */
        public boolean canRemove = false;
        public int cursor;
        public final int offset;
        public int size;

        public ArrayIterator(int offset) {
            this.offset = offset;
            this.size = MapCollections.this.sizeImpl();
        }

        @Override // java.util.Iterator
        public boolean hasNext() {
            return this.cursor < this.size;
        }

        @Override // java.util.Iterator
        public T next() {
            if (hasNext()) {
                Object element = MapCollections.this.valueAt(this.cursor, this.offset);
                this.cursor++;
                this.canRemove = true;
                return (T) element;
            }
            throw new NoSuchElementException();
        }

        @Override // java.util.Iterator
        public void remove() {
            if (this.canRemove) {
                // Steps cursor back onto the removed index, since removeAt shifts the following
                // entry into it. After next returned index 2, cursor is 3; remove deletes index 2
                // and sets cursor to 2, so the next call reads the entry that moved there.
                int i = this.cursor - 1;
                this.cursor = i;
                this.size--;
                this.canRemove = false;
                MapCollections.this.removeAt(i);
                return;
            }
            throw new IllegalStateException();
        }
    }

    /**
     * One object is both the iterator and the current entry: next returns this, and the entry
     * methods read the index it is at now. An entry kept past the next call to next therefore
     * shows the new position. The entry methods need a current entry (canRemove true); otherwise
     * they call IllegalStateThrower.throwIllegalState.
     */
    public final class MapEntryIterator implements Iterator<Map.Entry<K, V>>, Map.Entry<K, V> {
        public boolean canRemove = false;
        /**
         * end is the last index and index starts before the first one. Size 3 gives end 2, and
         * next moves index to 0, 1 and then 2.
         */
        public int end = MapCollections.this.sizeImpl() - 1;
        public int index = -1;

        @Override // java.util.Map.Entry
        public boolean equals(Object obj) {
            if (this.canRemove) {
                if (!(obj instanceof Map.Entry)) {
                    return false;
                }
                Map.Entry entry = (Map.Entry) obj;
                return ObjectsCompat.objectsEqual(entry.getKey(), MapCollections.this.valueAt(this.index, 0)) && ObjectsCompat.objectsEqual(entry.getValue(), MapCollections.this.valueAt(this.index, 1));
            }
            IllegalStateThrower.throwIllegalState("This container does not support retaining Map.Entry objects", "");
            return false;
        }

        @Override // java.util.Map.Entry
        public K getKey() {
            if (this.canRemove) {
                return (K) MapCollections.this.valueAt(this.index, 0);
            }
            IllegalStateThrower.throwIllegalState("This container does not support retaining Map.Entry objects", "");
            return null;
        }

        @Override // java.util.Map.Entry
        public V getValue() {
            if (this.canRemove) {
                return (V) MapCollections.this.valueAt(this.index, 1);
            }
            IllegalStateThrower.throwIllegalState("This container does not support retaining Map.Entry objects", "");
            return null;
        }

        @Override // java.util.Iterator
        public boolean hasNext() {
            return this.index < this.end;
        }

        @Override // java.util.Map.Entry
        public int hashCode() {
            if (!this.canRemove) {
                IllegalStateThrower.throwIllegalState("This container does not support retaining Map.Entry objects", "");
                return 0;
            }
            Object key = MapCollections.this.valueAt(this.index, 0);
            Object value = MapCollections.this.valueAt(this.index, 1);
            // Same formula as Map.Entry.hashCode: the key hash XOR the value hash, with null
            // counting as 0.
            return (key == null ? 0 : key.hashCode()) ^ (value != null ? value.hashCode() : 0);
        }

        @Override // java.util.Iterator
        public void remove() {
            if (this.canRemove) {
                // After removeAt the following entry slides into index, so index and end both drop
                // by one and the next call to next lands on that entry.
                MapCollections.this.removeAt(this.index);
                this.index--;
                this.end--;
                this.canRemove = false;
                return;
            }
            throw new IllegalStateException();
        }

        @Override // java.util.Map.Entry
        public V setValue(V value) {
            if (this.canRemove) {
                return MapCollections.this.setValueAt(this.index, value);
            }
            IllegalStateThrower.throwIllegalState("This container does not support retaining Map.Entry objects", "");
            return null;
        }

        @Override
        public String toString() {
            // Calls getKey and getValue, so it needs a current entry as well.
            return getKey() + "=" + getValue();
        }

        @Override // java.util.Iterator
        public Map.Entry<K, V> next() {
            if (hasNext()) {
                this.index++;
                this.canRemove = true;
                return this;
            }
            throw new NoSuchElementException();
        }
    }

    /**
     * Entry set backed by the map. add, remove, removeAll, retainAll and both toArray methods
     * throw UnsupportedOperationException, while addAll puts each entry.
     */
    public final class EntrySet implements Set<Map.Entry<K, V>> {
        @Override // java.util.Collection
        public boolean add(Map.Entry<K, V> entry) {
            throw new UnsupportedOperationException();
        }

        /**
         * Puts each entry through putImpl and reports a change only if the size differs, so
         * replacing existing values returns false.
         */
        @Override // java.util.Collection
        public boolean addAll(Collection<? extends Map.Entry<K, V>> collection) {
            int sizeImpl = MapCollections.this.sizeImpl();
            for (Map.Entry<K, V> entry : collection) {
                MapCollections.this.putImpl(entry.getKey(), entry.getValue());
            }
            return sizeImpl != MapCollections.this.sizeImpl();
        }

        @Override // java.util.Collection, java.util.Set
        public void clear() {
            MapCollections.this.clearMap();
        }

        /**
         * Matches only when the key is present and its stored value equals the entry's value, with
         * nulls compared safely through ObjectsCompat.
         */
        @Override // java.util.Collection, java.util.Set
        public boolean contains(Object obj) {
            if (!(obj instanceof Map.Entry)) {
                return false;
            }
            Map.Entry entry = (Map.Entry) obj;
            int indexOfKey = MapCollections.this.indexOfKey(entry.getKey());
            if (indexOfKey < 0) {
                return false;
            }
            return ObjectsCompat.objectsEqual(MapCollections.this.valueAt(indexOfKey, 1), entry.getValue());
        }

        @Override // java.util.Collection, java.util.Set
        public boolean containsAll(Collection<?> collection) {
            for (Object obj : collection) {
                if (!contains(obj)) {
                    return false;
                }
            }
            return true;
        }

        @Override // java.util.Collection, java.util.Set
        public boolean equals(Object obj) {
            return MapCollections.equalsSetImpl(this, obj);
        }

        @Override // java.util.Collection, java.util.Set
        public int hashCode() {
            // Sum of entry hash codes, as Set.hashCode requires; the sum does not depend on the
            // order of the walk.
            int i = 0;
            for (int sizeImpl = MapCollections.this.sizeImpl() - 1; sizeImpl >= 0; sizeImpl--) {
                Object key = MapCollections.this.valueAt(sizeImpl, 0);
                Object value = MapCollections.this.valueAt(sizeImpl, 1);
                i += (key == null ? 0 : key.hashCode()) ^ (value != null ? value.hashCode() : 0);
            }
            return i;
        }

        @Override // java.util.Collection, java.util.Set
        public boolean isEmpty() {
            return MapCollections.this.sizeImpl() == 0;
        }

        @Override // java.util.Collection, java.util.Set, java.lang.Iterable
        public Iterator<Map.Entry<K, V>> iterator() {
            return new MapEntryIterator();
        }

        @Override // java.util.Collection, java.util.Set
        public boolean remove(Object obj) {
            throw new UnsupportedOperationException();
        }

        @Override // java.util.Collection, java.util.Set
        public boolean removeAll(Collection<?> collection) {
            throw new UnsupportedOperationException();
        }

        @Override // java.util.Collection, java.util.Set
        public boolean retainAll(Collection<?> collection) {
            throw new UnsupportedOperationException();
        }

        @Override // java.util.Collection, java.util.Set
        public int size() {
            return MapCollections.this.sizeImpl();
        }

        @Override // java.util.Collection, java.util.Set
        public Object[] toArray() {
            throw new UnsupportedOperationException();
        }

        @Override // java.util.Collection, java.util.Set
        public <T> T[] toArray(T[] array) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Values view. Values can repeat, and remove deletes only the entry at the index that
     * indexOfValue returns.
     */
    public final class ValuesCollection implements Collection<V> {
        @Override // java.util.Collection
        public boolean add(V v) {
            throw new UnsupportedOperationException();
        }

        @Override // java.util.Collection
        public boolean addAll(Collection<? extends V> collection) {
            throw new UnsupportedOperationException();
        }

        @Override // java.util.Collection
        public void clear() {
            MapCollections.this.clearMap();
        }

        @Override // java.util.Collection
        public boolean contains(Object obj) {
            return MapCollections.this.indexOfValue(obj) >= 0;
        }

        @Override // java.util.Collection
        public boolean containsAll(Collection<?> collection) {
            for (Object obj : collection) {
                if (!contains(obj)) {
                    return false;
                }
            }
            return true;
        }

        @Override // java.util.Collection
        public boolean isEmpty() {
            return MapCollections.this.sizeImpl() == 0;
        }

        @Override // java.util.Collection, java.lang.Iterable
        public Iterator<V> iterator() {
            return new ArrayIterator(1);
        }

        @Override // java.util.Collection
        public boolean remove(Object obj) {
            int indexOfValue = MapCollections.this.indexOfValue(obj);
            if (indexOfValue >= 0) {
                MapCollections.this.removeAt(indexOfValue);
                return true;
            }
            return false;
        }

        @Override // java.util.Collection
        public boolean removeAll(Collection<?> collection) {
            // After removeAt(i) the next entry moves to i, so i and the bound both step back
            // before i++ to check that index again. Values [x, x, y] with collection {x} remove
            // index 0 twice, leaving [y].
            int sizeImpl = MapCollections.this.sizeImpl();
            boolean changed = false;
            int i = 0;
            while (i < sizeImpl) {
                if (collection.contains(MapCollections.this.valueAt(i, 1))) {
                    MapCollections.this.removeAt(i);
                    i--;
                    sizeImpl--;
                    changed = true;
                }
                i++;
            }
            return changed;
        }

        @Override // java.util.Collection
        public boolean retainAll(Collection<?> collection) {
            // Same index stepping as removeAll, but removes the values that are not in collection.
            int sizeImpl = MapCollections.this.sizeImpl();
            boolean changed = false;
            int i = 0;
            while (i < sizeImpl) {
                if (!collection.contains(MapCollections.this.valueAt(i, 1))) {
                    MapCollections.this.removeAt(i);
                    i--;
                    sizeImpl--;
                    changed = true;
                }
                i++;
            }
            return changed;
        }

        @Override // java.util.Collection
        public int size() {
            return MapCollections.this.sizeImpl();
        }

        @Override // java.util.Collection
        public Object[] toArray() {
            return MapCollections.this.toArrayImpl(1);
        }

        @Override // java.util.Collection
        public <T> T[] toArray(T[] array) {
            return (T[]) MapCollections.this.toTypedArrayImpl(array, 1);
        }
    }

    /**
     * Copies keys (offset 0) or values (offset 1) into a new Object array, in index order.
     */
    public Object[] toArrayImpl(int offset) {
        int sizeImpl = sizeImpl();
        Object[] result = new Object[sizeImpl];
        for (int index = 0; index < sizeImpl; index++) {
            result[index] = valueAt(index, offset);
        }
        return result;
    }

    /**
     * Follows the Collection.toArray(T[]) contract. When the given array is too small, a new one
     * of the same component type is allocated. Otherwise the array is filled and null is put just
     * after the last element: size 2 with an array of length 5 fills slots 0 and 1 and sets slot 2
     * to null.
     */
    public <T> T[] toTypedArrayImpl(T[] array, int offset) {
        int sizeImpl = sizeImpl();
        if (array.length < sizeImpl) {
            array = (T[]) ((Object[]) Array.newInstance(array.getClass().getComponentType(), sizeImpl));
        }
        for (int index = 0; index < sizeImpl; index++) {
            array[index] = (T) valueAt(index, offset);
        }
        if (array.length > sizeImpl) {
            array[sizeImpl] = null;
        }
        return array;
    }

    /**
     * Key set backed by the map. add and addAll throw UnsupportedOperationException; single
     * removal goes through removeAt, and bulk removal through toMap.
     */
    public final class KeySet implements Set<K> {
        @Override // java.util.Collection
        public boolean add(K k) {
            throw new UnsupportedOperationException();
        }

        @Override // java.util.Collection
        public boolean addAll(Collection<? extends K> collection) {
            throw new UnsupportedOperationException();
        }

        @Override // java.util.Collection, java.util.Set
        public void clear() {
            MapCollections.this.clearMap();
        }

        @Override // java.util.Collection, java.util.Set
        public boolean contains(Object obj) {
            return MapCollections.this.indexOfKey(obj) >= 0;
        }

        @Override // java.util.Collection, java.util.Set
        public boolean containsAll(Collection<?> collection) {
            return MapCollections.containsAllKeys(MapCollections.this.toMap(), collection);
        }

        @Override // java.util.Collection, java.util.Set
        public boolean equals(Object obj) {
            return MapCollections.equalsSetImpl(this, obj);
        }

        /**
         * Sum of key hash codes with null counting as 0, as Set.hashCode requires.
         */
        @Override // java.util.Collection, java.util.Set
        public int hashCode() {
            int i = 0;
            for (int sizeImpl = MapCollections.this.sizeImpl() - 1; sizeImpl >= 0; sizeImpl--) {
                Object key = MapCollections.this.valueAt(sizeImpl, 0);
                i += key == null ? 0 : key.hashCode();
            }
            return i;
        }

        @Override // java.util.Collection, java.util.Set
        public boolean isEmpty() {
            return MapCollections.this.sizeImpl() == 0;
        }

        @Override // java.util.Collection, java.util.Set, java.lang.Iterable
        public Iterator<K> iterator() {
            return new ArrayIterator(0);
        }

        @Override // java.util.Collection, java.util.Set
        public boolean remove(Object obj) {
            int indexOfKey = MapCollections.this.indexOfKey(obj);
            if (indexOfKey >= 0) {
                MapCollections.this.removeAt(indexOfKey);
                return true;
            }
            return false;
        }

        @Override // java.util.Collection, java.util.Set
        public boolean removeAll(Collection<?> collection) {
            return MapCollections.removeAllFromMap(MapCollections.this.toMap(), collection);
        }

        @Override // java.util.Collection, java.util.Set
        public boolean retainAll(Collection<?> collection) {
            return MapCollections.retainAllFromMap(MapCollections.this.toMap(), collection);
        }

        @Override // java.util.Collection, java.util.Set
        public int size() {
            return MapCollections.this.sizeImpl();
        }

        @Override // java.util.Collection, java.util.Set
        public Object[] toArray() {
            return MapCollections.this.toArrayImpl(0);
        }

        @Override // java.util.Collection, java.util.Set
        public <T> T[] toArray(T[] array) {
            return (T[]) MapCollections.this.toTypedArrayImpl(array, 0);
        }
    }

    /**
     * Each getter creates its view on the first call and returns that same instance afterwards;
     * there is no synchronization.
     */
    public Set<Map.Entry<K, V>> getEntrySet() {
        if (this.entrySet == null) {
            this.entrySet = new EntrySet();
        }
        return this.entrySet;
    }

    public Set<K> getKeySet() {
        if (this.keySet == null) {
            this.keySet = new KeySet();
        }
        return this.keySet;
    }

    public Collection<V> getValues() {
        if (this.values == null) {
            this.values = new ValuesCollection();
        }
        return this.values;
    }
}
