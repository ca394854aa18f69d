package app.pdf.cos;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import app.pdf.model.CosObjectSource;

/**
 * This class represents an array of objects in the PDF document.
 *
 */
public class COSArray extends COSBase implements Iterable<COSBase>, ActionCheckout {

    public void addBase(final COSBase object) {
        this.items.add(object);
    }

    /**
     * Returns the values as floats, with 0 for entries that are not numbers.
     * 
     * @return a float array with the values
     */
    public float[] toFloatArray() {
        // Entries are resolved first, so references to numbers are followed. Any entry that is not
        // a COSNumber, including a null entry, gives 0.
        float[] retval = new float[this.size()];
        for (int i = 0; i < retval.length; i++) {
            COSBase base = this.getResolved(i);
            retval[i] = base instanceof COSNumber ? ((COSNumber) base).floatValue() : 0;
        }
        return retval;
    }

    public void addObject(CosObjectSource object) {
        // Stores the direct object, not the source passed in.
        this.items.add(object.getDirectObject());
    }

    /**
     * This will add all of the objects in the collection.
     * @param index The index to insert at
     * @param objects The objects to add.
     */
    public void addAllAt(int index, Collection<COSBase> objects) {
        // Throws if index is outside 0..size().
        this.items.addAll(index, objects);
    }

    /**
     * This will add all of the objects in the collection.
     * @param objects The objects to add.
     */
    public void addAll(Collection<COSBase> objects) {
        this.items.addAll(objects);
    }

    public COSBase get(int index) {
        return this.items.get(index);
    }

    public int getIntOrDefault(int index, int def) {
        // Only the upper bound is checked. The entry is not resolved, so a COSObject
        // wrapping a number yields def.
        if (index < size()) {
            COSBase base = this.items.get(index);
            if (base instanceof COSNumber) {
                return ((COSNumber) base).intValue();
            }
        }
        return def;
    }

    @Override
    public boolean isDirect() {
        return this.direct;
    }

    /**
     * Remove all elements from this array.
     */
    public void clear() {
        this.items.clear();
    }

    public String getString(int index) {
        return getStringOrDefault(index, null);
    }

    public String getStringOrDefault(int index, String def) {
        String retval = def;
        if (index < size()) {
            COSBase base = this.items.get(index);
            // As with ints, the entry is not resolved before the type test.
            if (base instanceof COSString) {
                retval = ((COSString) base).getString();
            }
        }
        return retval;
    }

    /**
     * @param index The index to the array.
     * @return The resolved object at the index, null for a null entry.
     */
    public COSBase getResolved(int index) {
        // Unwraps one COSObject level. A COSNull, whether stored or
        // unwrapped, is reported as null.
        COSBase actualBase = this.items.get(index);
        if (actualBase instanceof COSObject) {
            actualBase = ((COSObject) actualBase).getObject();
        }
        return actualBase instanceof COSNull ? null : actualBase;
    }

    /**
     * @param object The object to search for.
     * @return The index to the found object, -1 if not found.
     */
    public int indexOf(COSBase object) {
        int retval = -1;
        for (int i = 0; i < size(); i++) {
            COSBase current = get(i);
            // A null slot matches only a null argument. Otherwise the slot matches if it equals
            // object or is a wrapper whose target equals it. The first match wins.
            if (current == null ? current == object :
                    current.equals(object)
                            || current instanceof COSObject && ((COSObject) current).getObject().equals(object))
            {
                retval = i;
                break;
            }
        }
        return retval;
    }

    public int getInt(int index) {
        // A stored -1 cannot be told apart from a missing or non-numeric entry.
        return getIntOrDefault(index, -1);
    }

    /**
     * visitor pattern double dispatch method.
     * 
     * @param visitor The object to notify when visiting this object.
     * @return any object, depending on the visitor implementation, or null
     * @throws IOException If an error occurs while visiting this object.
     */
    @Override
    public Object accept(ICOSVisitor visitor) throws IOException {
        return visitor.visitArray(this);
    }

    /**
     * Removes the object at the position.
     * @param index The position to remove the COSBase object.
     * @return the object.
     */
    public COSBase removeAt(int index) {
        return this.items.remove(index);
    }

    /**
     * Removes the object from the index, returning true if it was removed.
     * @param object The object to remove.
     * @return true if the object was removed.
     */
    public boolean removeItem(COSBase object) {
        // Removes only the first equal element and does not look through wrappers.
        return this.items.remove(object);
    }

    @Override
    public Iterator<COSBase> iterator() {
        // The iterator is over the live list, so removing through it changes this array. Entries
        // are returned unresolved.
        return this.items.iterator();
    }

    /**
     * @param object The object to remove
     * @return true if the object was removed
     */
    public boolean removeResolved(COSBase object) {
        // Tries the object itself first, then the first wrapper whose target equals it.
        boolean retval = removeItem(object);
        if (!retval) {
            for (int i = 0; i < size(); i++) {
                COSBase localObject = get(i);
                if (localObject instanceof COSObject && ((COSObject) localObject).getObject().equals(object)) {
                    retval = removeItem(localObject);
                    break;
                }
            }
        }
        return retval;
    }

    public void setAt(int index, COSBase object) {
        this.items.set(index, object);
    }

    /**
     * This will set the values of this COSArray from float values.
     *
     * @param floats The float data to set.
     */
    public void setFloats(float[] floats) {
        // Replaces the whole contents. Each float becomes a new COSFloat.
        clear();
        for (float value : floats) {
            addBase(new COSFloat(value));
        }
    }

    public int size() {
        return this.items.size();
    }

    /**
     * Adds the given COS object to the given index.
     *
     * @param index The 0-based index to add the object at (e.g. 0 for first).
     * @param object The object to add.
     */
    public void insertAt(int index, COSBase object) {
        this.items.add(index, object);
    }

    public List<? extends COSBase> toList()
    {
        // The list is a copy, so changing it leaves this array unchanged, but the elements are
        // shared.
        return new ArrayList<>(this.items);
    }

    @Override
    public String toString() {
        return "COSArray{" + this.items + "}";
    }

    private final List<COSBase> items = new ArrayList<>();
    /**
     * Starts false, and nothing in this class sets it.
     */
    private boolean direct;
}
