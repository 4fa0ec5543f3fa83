/*
 * Bidirectional cursor over the subscripts under a node, with ListIterator-like stepping. It works
 * on its own clone of the node reference with one extra trailing subscript, and moves that
 * subscript onto each returned element so remove and set act on that node. __lastMove records the
 * last step, so alternating next and previous return the same element twice. __lastSubscript lets
 * a failed step put the cursor back where it was.
 */
package com.selberix.mds;

import java.util.NoSuchElementException;

public class MDSIterator {

	private MDSNodeReference         __nodeRef;
	private String                   __subscript;
	private MDSSubscriptAndValue     __subscriptAndValue;
	/**
	 * Direction of the last successful step, or remove. It is None until the first step, which
	 * blocks previous, remove and set.
	 */
	private int                      __lastMove;
	private static final int         __lastMoveNone     = 0;
	private static final int         __lastMoveNext     = 1;
	private static final int         __lastMovePrevious = 2;
	private static final int         __lastMoveRemove   = 3;
	/**
	 * Subscript of the last returned element, used to restore the cursor when a step fails or runs
	 * off the end.
	 */
	private String                   __lastSubscript;
	
	public MDSIterator (MDSNodeReference nodeRef) {
		try {
			// Cloned so that moving the iterator's trailing subscript never changes the caller's
			// reference.
			this.__nodeRef = (MDSNodeReference) nodeRef.clone();
		} catch (CloneNotSupportedException ex) {
		}
		// A negative count is reset to zero before the iterator appends its own level.
		if (this.__nodeRef.subscriptCount() < 0)
			try {
				this.__nodeRef.setSubscriptCount(0);
			} catch (MDSException ex) {
				
			}
		// An empty subscript marks the position before the first element; every move method also
		// treats an empty subscript coming back as no element.
		this.__nodeRef.addSubscript("");
		this.__lastSubscript  = "";
		this.__lastMove       = __lastMoveNone;
	}
	public boolean hasNext() {
		// After previous, the element it returned is still available to next, so no lookup is
		// needed.
		if (this.__lastMove == __lastMovePrevious)
			return true;
		try {
			// Only peeks: the cursor moves through setSubscript, which this method never calls,
			// and any MDSException counts as no next element.
			String nextSubscript = this.__nodeRef.nextSubscript();
			if (nextSubscript.length() > 0)
				return true;
		} catch (MDSException ex) {
			
		}
		return false;
	}
	public boolean hasPrevious() {
		// With no step yet there is nothing to go back to; after next, the element it returned is
		// the previous one.
		if (this.__lastMove == __lastMoveNone) {
			return false;
		}
		if (this.__lastMove == __lastMoveNext) {
			return true;
		}
		try {
			String previousSubscript = this.__nodeRef.previousSubscript();
			if (previousSubscript.length() > 0)
				return true;
		} catch (MDSException ex) {
			
		}
		return false;
		
	}
	public String nextSubscript() throws NoSuchElementException{
		try {
			String nextSubscript;
			// After previous the cursor sits on the element to return, so step back one and let
			// nextSubscript land on it again. With A, B, C: next gives A, next gives B, previous
			// gives B, then this moves to A and next gives B again.
			if (this.__lastMove == __lastMovePrevious) {
				nextSubscript = this.__nodeRef.previousSubscript();
				this.__nodeRef.setSubscript(this.__nodeRef.subscriptCount(), nextSubscript);
			}
			nextSubscript = this.__nodeRef.nextSubscript();
			// At the end, put the cursor back on the last returned element so the iterator stays
			// usable, then signal the end.
			if (nextSubscript.length() == 0) {
				this.__nodeRef.setSubscript(this.__nodeRef.subscriptCount(), this.__lastSubscript);
				throw new NoSuchElementException();
			}
			this.__lastMove        = __lastMoveNext;
			this.__lastSubscript   = nextSubscript;
			// Move the cursor onto the returned element so remove and set address it.
			this.__nodeRef.setSubscript(this.__nodeRef.subscriptCount(), nextSubscript);
			return nextSubscript;
		} catch (MDSException ex) {
			// A store failure also puts the cursor back on the last returned element before
			// reporting no element.
			try {
				this.__nodeRef.setSubscript(this.__nodeRef.subscriptCount(), this.__lastSubscript);
			} catch (MDSException ex2) {
				
			}
			throw new NoSuchElementException();
		}
	}
	public MDSValue next() throws NoSuchElementException{
		try {
			if (this.__lastMove == __lastMovePrevious) {
				String nextSubscript = this.__nodeRef.previousSubscript();
				this.__nodeRef.setSubscript(this.__nodeRef.subscriptCount(), nextSubscript);
			}
			// Reads subscript and value in one call rather than with a separate lookup.
			MDSSubscriptAndValue sav = this.__nodeRef.nextSubscriptAndValue();
			if (sav.subscript().length() == 0) {
				this.__nodeRef.setSubscript(this.__nodeRef.subscriptCount(), this.__lastSubscript);
				throw new NoSuchElementException();
			}
			this.__lastMove        = __lastMoveNext;
			this.__lastSubscript   = sav.subscript();
			this.__nodeRef.setSubscript(this.__nodeRef.subscriptCount(), sav.subscript());
			return sav.value();
		} catch (MDSException ex) {
			try {
				this.__nodeRef.setSubscript(this.__nodeRef.subscriptCount(), this.__lastSubscript);
			} catch (MDSException ex2) {
				
			}
			throw new NoSuchElementException();
		}
	}
	/**
	 * Same steps as next, but returns the subscript together with its value.
	 */
	public MDSSubscriptAndValue nextSubscriptAndValue() throws NoSuchElementException {
		try {
			if (this.__lastMove == __lastMovePrevious) {
				String nextSubscript = this.__nodeRef.previousSubscript();
				this.__nodeRef.setSubscript(this.__nodeRef.subscriptCount(), nextSubscript);
			}
			MDSSubscriptAndValue sav = this.__nodeRef.nextSubscriptAndValue();
			if (sav.subscript().length() == 0) {
				this.__nodeRef.setSubscript(this.__nodeRef.subscriptCount(), this.__lastSubscript);
				throw new NoSuchElementException();
			}
			this.__lastMove        = __lastMoveNext;
			this.__lastSubscript   = sav.subscript();
			this.__nodeRef.setSubscript(this.__nodeRef.subscriptCount(), sav.subscript());
			return sav;
		} catch (MDSException ex) {
			try {
				this.__nodeRef.setSubscript(this.__nodeRef.subscriptCount(), this.__lastSubscript);
			} catch (MDSException ex2) {
				
			}
			throw new NoSuchElementException();
		}
	}
	public String previousSubscript() throws NoSuchElementException {
		// There is no previous element before the first step.
		if (this.__lastMove == __lastMoveNone) {
			throw new NoSuchElementException();
		}
		try {
			String previousSubscript;
			// Mirror of the step in nextSubscript: after next, move one forward so
			// previousSubscript lands on the element next just returned. With A, B, C: next gives
			// A, next gives B, then this moves to C and previousSubscript gives B.
			if (this.__lastMove == __lastMoveNext) {
				previousSubscript = this.__nodeRef.nextSubscript();
				this.__nodeRef.setSubscript(this.__nodeRef.subscriptCount(), previousSubscript);
			}
			previousSubscript = this.__nodeRef.previousSubscript();
			if (previousSubscript.length() == 0) {
				this.__nodeRef.setSubscript(this.__nodeRef.subscriptCount(), this.__lastSubscript);
				throw new NoSuchElementException();
			}
			this.__lastMove        = __lastMovePrevious;
			this.__lastSubscript   = previousSubscript;
			this.__nodeRef.setSubscript(this.__nodeRef.subscriptCount(), previousSubscript);
			return previousSubscript;
		} catch (MDSException ex) {
			try {
				this.__nodeRef.setSubscript(this.__nodeRef.subscriptCount(), this.__lastSubscript);
			} catch (MDSException ex2) {
				
			}
			throw new NoSuchElementException();
		}
	}
	/**
	 * Same steps as previousSubscript, but reads the value along with the subscript.
	 */
	public MDSValue previous() throws NoSuchElementException {
		if (this.__lastMove == __lastMoveNone) {
			throw new NoSuchElementException();
		}
		try {
			if (this.__lastMove == __lastMoveNext) {
				String previousSubscript = this.__nodeRef.nextSubscript();
				this.__nodeRef.setSubscript(this.__nodeRef.subscriptCount(), previousSubscript);
			}
			MDSSubscriptAndValue sav = this.__nodeRef.previousSubscriptAndValue();
			if (sav.subscript().length() == 0) {
				this.__nodeRef.setSubscript(this.__nodeRef.subscriptCount(), this.__lastSubscript);
				throw new NoSuchElementException();
			}
			this.__lastMove        = __lastMovePrevious;
			this.__lastSubscript   = sav.subscript();
			this.__nodeRef.setSubscript(this.__nodeRef.subscriptCount(), sav.subscript());
			return sav.value();
		} catch (MDSException ex) {
			try {
				this.__nodeRef.setSubscript(this.__nodeRef.subscriptCount(), this.__lastSubscript);
			} catch (MDSException ex2) {
				
			}
			throw new NoSuchElementException();
		}
	}
	public MDSSubscriptAndValue previousSubscriptAndValue() throws NoSuchElementException {
		if (this.__lastMove == __lastMoveNone) {
			throw new NoSuchElementException();
		}
		try {
			if (this.__lastMove == __lastMoveNext) {
				String previousSubscript = this.__nodeRef.nextSubscript();
				this.__nodeRef.setSubscript(this.__nodeRef.subscriptCount(), previousSubscript);
			}
			MDSSubscriptAndValue sav = this.__nodeRef.previousSubscriptAndValue();
			if (sav.subscript().length() == 0) {
				this.__nodeRef.setSubscript(this.__nodeRef.subscriptCount(), this.__lastSubscript);
				throw new NoSuchElementException();
			}
			this.__lastMove        = __lastMovePrevious;
			this.__lastSubscript   = sav.subscript();
			this.__nodeRef.setSubscript(this.__nodeRef.subscriptCount(), sav.subscript());
			return sav;
		} catch (MDSException ex) {
			try {
				this.__nodeRef.setSubscript(this.__nodeRef.subscriptCount(), this.__lastSubscript);
			} catch (MDSException ex2) {
				
			}
			throw new NoSuchElementException();
		}
	}
    public void remove() throws IllegalStateException, MDSException {
    	// Allowed only right after a next or previous step, so each step permits one removal.
    	if (__lastMove != __lastMoveNext && __lastMove != __lastMovePrevious) {
    		throw new IllegalStateException();
    	}
    	__lastMove  = __lastMoveRemove;
    	// killNode runs after the state change, so even if it throws, a second remove fails with
    	// IllegalStateException until the next step.
    	__nodeRef.killNode();
    }
    /**
     * Writes at the last returned element; it may be repeated, but not before the first step or
     * after remove.
     */
    public void set(int value) throws IllegalStateException, MDSException {
    	if (__lastMove != __lastMoveNext && __lastMove != __lastMovePrevious) {
    		throw new IllegalStateException();
    	}
    	__nodeRef.set(value);
    }
    public void set(double value) throws IllegalStateException, MDSException {
    	if (__lastMove != __lastMoveNext && __lastMove != __lastMovePrevious) {
    		throw new IllegalStateException();
    	}
    	__nodeRef.set(value);
    }
    public void set(String value) throws IllegalStateException, MDSException {
    	if (__lastMove != __lastMoveNext && __lastMove != __lastMovePrevious) {
    		throw new IllegalStateException();
    	}
    	__nodeRef.set(value);
    }
    /**
     * Releases the cloned node reference and, when present, the held subscript-and-value object.
     */
    public void cleanup() {
    	__nodeRef.cleanup();
    	if (__subscriptAndValue != null)
    		__subscriptAndValue.cleanup();
    }
}
