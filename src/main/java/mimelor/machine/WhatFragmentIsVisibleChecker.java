/*
 * Reports whether the page with the given fragment number is currently shown.
 */
package mimelor.machine;

public interface WhatFragmentIsVisibleChecker {
	
	boolean isVisible(int fragmentNumber);

}
