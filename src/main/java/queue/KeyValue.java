/*
 * Mutable pair of a public string name and string value.
 */
package queue;

public class KeyValue
{
    public String name;
    public String value;

    public KeyValue(String name, String value)
    {
        this.name = name;
        this.value = value;
    }
}
