/*
 * Checks the pool's release and acquire order, its capacity and its argument checks, on both
 * SynchronizedObjectPool and ObjectPool.
 */
package app.pool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ObjectPoolTest {

    @Test
    public void handsBackTheLastReleasedInstanceFirstAndKeepsNoMoreThanItsSize() {
        SynchronizedObjectPool<StringBuilder> pool = new SynchronizedObjectPool<>(2);
        StringBuilder a = new StringBuilder();
        StringBuilder b = new StringBuilder();
        StringBuilder c = new StringBuilder();

        assertTrue(pool.release(a));
        assertTrue(pool.release(b));
        // With a size of 2 the pool is full after a and b, so c is refused and release returns
        // false.
        assertFalse(pool.release(c));

        // acquire returns the last released instance first, then null once the pool is empty.
        assertSame(b, pool.acquire());
        assertSame(a, pool.acquire());
        assertNull(pool.acquire());
    }

    @Test(expected = IllegalStateException.class)
    public void releasingAnInstanceTwiceThrows() {
        ObjectPool<Object> pool = new ObjectPool<>(3);
        Object o = new Object();
        pool.release(o);
        // Releasing o again while it is still pooled throws IllegalStateException.
        pool.release(o);
    }

    @Test(expected = IllegalArgumentException.class)
    public void sizeMustBePositive() {
        new ObjectPool<Object>(0);
    }
}
