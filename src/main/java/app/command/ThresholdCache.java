/*
 * Stores values per key and counts increments per key, marking a key as reached once its count
 * hits threshold, for example on the fourth increment with the default of 4. put stores a value
 * and resets that key's count and reached flag, while clear drops all three maps.
 */
package app.command;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ThresholdCache<K,D>
{

    Integer threshold=4;
    HashMap<K,D>values=new HashMap<K,D>();
    HashMap<K,Integer>counts=new HashMap<>();
    Set<K>reached=new HashSet<K>();

    public void increment(K k)
    {
        Integer n=counts.get(k);
        if(n==null)
            n=1;
        else n=n+1;
        counts.put( k, n );
        if(n>=threshold) {
            reached.add( k );            
        }        
    }
    
    
    public void clear()
    {
        values.clear();
        counts.clear();
        reached.clear();
    }
    
    public D getValue(K k)
    {
        return values.get( k );
    }
    
    public boolean isReached(K k)
    {
        return reached.contains( k );
    }
    
    public boolean hasCount(K k)
    {
        return counts.containsKey( k );
    }
    
    public void put(K k,D d)
    {
        values.put( k,d );
        counts.remove( k );
        reached.remove(k);
    }
    
}
