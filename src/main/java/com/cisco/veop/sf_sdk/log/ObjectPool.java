package com.cisco.veop.sf_sdk.log;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * The {@code ObjectPool} class provides a resource pool for creating and recycling referenced type instances.
 * <p>
 * Available instances are keyed by the hash codes obtained from {@link Object#hashCode()}, so instances
 * with equal hash codes replace one another in the pool.
 * <p>
 * When bounded, the pool keeps at most the maximum size that is provided at construction time.
 *
 * @param <T>
 *  The instance type to recycle.
 */
public class ObjectPool<T> {
	/** Defines a factory interface used to provide a fine-grain method of object creation. */
	public static interface Factory<T> {
		/**
		 * Creates an instance.
		 * 
		 * @return
		 *  The instance.
		 */
		T create();
	}
	
	private static final Method hashCodeMethod;
	static {
		// obtain the method that might throw an exception once
		Method method;
		try {
			// The method is looked up on Object, but invoke dispatches virtually, so a class that
			// overrides hashCode still gets its own hash.
			method = Object.class.getMethod("hashCode");
		} catch (Exception e) {ErrorLogger.logException(e); method = null;}
		hashCodeMethod = method;
	}

	
	
	/** The number of instances created at once when the pool is empty. */
	public final int initialSize; 
	/** The maximum number of instances kept in the pool while it is bounded. */
	public final int maxSize;
	
	/** The type of the instances in this pool. */
	protected final Class<T> type;
	
	/** The factory for creating additional instances, if the pool is empty. */
	protected final Factory<T> factory;
	
	/** The pool of available instances. */
	protected final Map<Integer, T> pool = new HashMap<Integer, T>();
	
	/** Whether the pool is limited to {@link #maxSize} instances. */
	protected boolean bounded = false;
	
	// --------------------------------------------------------------------------------------------
	
	/**
	 * Creates a new pool. Instances are created by the factory whenever the pool is empty.
	 * 
	 * @param initialSize
	 *  The number of instances created when the pool is empty.
	 * @param maxSize
	 *  The maximum size.
	 * @param factory
	 *  The factory to be used to create (or re-obtain) instances.  
	 */
	public ObjectPool(int initialSize, int maxSize, Factory<T> factory) {
		this.initialSize = initialSize;
		this.maxSize = maxSize;
		this.type = null;
		this.factory = factory;
	}
	
	/**
	 * Creates a new pool. Instances are created whenever the pool is empty.
	 * <p>
	 * The created instances are the return value of an implied call to {@link Class#newInstance()}. 
	 * 
	 * @param initialSize
	 *  The number of instances created when the pool is empty.
	 * @param maxSize
	 *  The maximum size.
	 * @param type
	 *  The type of instances to create.
	 */
	public ObjectPool(int initialSize, int maxSize, Class<T> type) {
		this.initialSize = initialSize;
		this.maxSize = maxSize;
		this.type = type;
		this.factory = null;
	}	

	
	// --------------------------------------------------------------------------------------------
	
	public void setBounded(boolean bounded) {
		// Turning bounds on trims at once. Turning them off keeps the current contents.
		this.bounded = bounded;
		if(bounded) {
			trim();
		}
	}
	
	/**
	 * Obtains any instance from the pool, removing it as well. If the pool is empty, it is refilled
	 * with new instances and a new instance is returned.
	 * 
	 * @return
	 * 	An object instance.
	 */
	public T obtain() {
		synchronized(pool) {
			if(pool.isEmpty()) {
				try {
					// An empty pool makes initialSize instances in all: initialSize - 1 are stored
					// and one is returned. For example, 10 gives 9 pooled plus 1 returned.
					// Instances with equal hash codes overwrite one another, so fewer may stay
					// stored.
					for(int i = 0; i < initialSize - 1; i++)
						put(create());
					return create();
				} catch (Exception exception) {
					ErrorLogger.logException(exception);
					throw new RuntimeException("shouldn't happen: ObjectPool could not obtain an instance: " + exception.getMessage());
				} 
			} else {
				// This takes whichever key HashMap iteration yields first, and no order is
				// implied.
				return pool.remove(pool.keySet().iterator().next());
			}
		}
	}
	
	/**
	 * Releases an instance to the pool again, marking it available for later reuse.
	 * 
	 * @param object
	 *  The instance to release.
	 */
	public void release(T object) {
		synchronized(pool) {
			if(!bounded || pool.size() < maxSize) {
				put(object);
			}
		}
	}
	
	/**
	 * Releases a collection of instances to the pool again, marking them available for later reuse.
	 * 
	 * @param objects
	 *  The instances to release.
	 */
	public void releaseAll(Collection<T> objects) {
		synchronized(pool) {
			// The bound is checked once, before the whole collection goes in, and trim then cuts
			// back. For example, maxSize 10, size 9 and 5 released gives 14, trimmed to 10. A pool
			// already at maxSize drops the whole collection.
			if(!bounded || pool.size() < maxSize) {
				for(T object : objects) {
					put(object);
				}
				if(bounded) {
					trim();
				}
			}
		}
	}
	
	/**
	 * Trims the number of instances currently contained in this pool, coercing it to the size provided
	 * by {@link #maxSize}.
	 */
	public void trim() {
		synchronized(pool) {
			if(pool.size() > maxSize) {
				// This iterates a copy of the keys, because removing from the map while iterating
				// its own key set would throw.
				Iterator<Integer> keys = new HashSet<Integer>(pool.keySet()).iterator();
				for(int i = 0, removes = pool.size() - maxSize; i < removes; i++) {
					pool.remove(keys.next());
				}
			}
		}
	}
	
	/**
	 * Removes all objects for the current pool.
	 */
	public void clear() {
		synchronized(pool) {
			pool.clear();
		}
	}
	
	// --------------------------------------------------------------------------------------------
	
	private T put(T object) {
		return pool.put(hashOf(object), object);
	}
	
	private T create() throws IllegalAccessException, InstantiationException {
		// Each constructor sets exactly one of type and factory, and type wins when it is set.
		return type != null ? type.newInstance() : factory.create();
	}
	
	private Integer hashOf(T object) {
		try {
			// A null object is stored under key 0.
			return object != null ? (Integer)hashCodeMethod.invoke(object) : 0;
		} catch (Exception e) {ErrorLogger.logException(e);}

		return 0;
	}
}
