package holder;

/**
 * Holds one value set only in the constructor, with no setter.
 */
public abstract class ValueHolder<T>
{
    private T value;

    /**
     * @param value ValueHolder initial value
     * */
    protected ValueHolder(T value)
    {
        this.value = value;
    }

    public abstract void onValueChanged();

    /**
     * @return stored value of ValueHolder
     * */
    public T getValue() {
        return value;
    }
}
