/*
 * Callback that receives a finished download's text or its marker string.
 */
package net.solvizo.solvizo;

public interface AsyncResponse {
    
	void processResult(String output);
}
